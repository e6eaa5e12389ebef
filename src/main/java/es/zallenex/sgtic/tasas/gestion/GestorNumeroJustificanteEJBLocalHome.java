package es.zallenex.sgtic.tasas.gestion;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;

public interface
        GestorNumeroJustificanteEJBLocalHome
        extends EJBLocalHome {

    /* COMP_NAME es el nombre bajo el ENC que se
     * crea la referencia. Si el nombre local no
     * corresponde para ambas referencias, algo
     * ha ido mal al ensamblar, desplegar, etc..
     */
    String COMP_NAME = "java:comp/env/ejb/GestorNumeroJustificanteEJBLocal";

    // Este es el nombre local de nuestro EJB
    String JNDI_NAME = "GestorNumeroJustificanteEJBLocal";

    public GestorNumeroJustificanteEJBLocal create()
            throws CreateException;

}
