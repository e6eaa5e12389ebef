package es.zallenex.sgtic.tasas.gestion;

import javax.ejb.SessionContext;

/**
 * Clase de sesión que instancia el contenedor: completa GestorNumeroJustificanteEJBBean con los
 * métodos del ciclo de vida de SessionBean, que el bean sin estado no usa.
 */
public class GestorNumeroJustificanteEJBSession
        extends GestorNumeroJustificanteEJBBean {

    /**
     * Bodies stay empty; nothing is acquired on create, so remove and passivation have nothing to
     * release.
     */
    public void ejbCreate() {
    }

    public void ejbActivate() {
    }

    public void ejbPassivate() {
    }

    public void ejbRemove() {
    }

    /**
     * The context is not kept.
     */
    public void setSessionContext(SessionContext ctx) {
    }
}
