/*
 * Local EJB interface that declares no business methods of its own.
 */
package es.zallenex.sgtic.tasas.gestion;

import javax.ejb.EJBLocalObject;

public interface
        GestorNumeroJustificanteEJBLocal
        extends EJBLocalObject {

}
