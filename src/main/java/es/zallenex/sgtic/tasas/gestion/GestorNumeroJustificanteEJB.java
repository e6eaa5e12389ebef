/*
 * Remote business interface of the session EJB, offering two getNumJustificante overloads that
 * return the number as a String.
 */
package es.zallenex.sgtic.tasas.gestion;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

public interface GestorNumeroJustificanteEJB
        extends EJBObject {

    public String getNumJustificante(String cdmodelo, String cdtasa, String provincia)
            throws RemoteException;

    public String getNumJustificante(String cdmodelo, String cdtasa)
            throws RemoteException;

}
