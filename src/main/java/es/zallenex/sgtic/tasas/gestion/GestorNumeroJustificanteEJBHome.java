package es.zallenex.sgtic.tasas.gestion;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface GestorNumeroJustificanteEJBHome
        extends EJBHome {

    /* COMP_NAME es el nombre bajo el ENC que se
     * crea la referencia. Si los nombres JNDI
     * no corresponden para ambas referencias, algo
     * ha ido mal al ensamblar, desplegar, etc..
     */
    String COMP_NAME = "java:comp/env/ejb/GestorNumeroJustificanteEJB";

    // JNDI_NAME es el nombre bajo el que se registra en JNDI
    String JNDI_NAME = "NumeroJustificanteEjb";

    public GestorNumeroJustificanteEJB create()
            throws CreateException, RemoteException;

}
