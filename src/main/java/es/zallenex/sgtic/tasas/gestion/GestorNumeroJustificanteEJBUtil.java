package es.zallenex.sgtic.tasas.gestion;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.rmi.Remote;
import java.security.SecureRandom;
import java.util.Hashtable;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

/**
 * Generated lookup helper. The no-argument getters cache homes in unsynchronized statics, so
 * concurrent first calls may each do a lookup, and the last one wins.
 */
public class GestorNumeroJustificanteEJBUtil {

    // Our cached references.
    private static GestorNumeroJustificanteEJBHome cachedRemoteHome = null;
    private static GestorNumeroJustificanteEJBLocalHome cachedLocalHome = null;

    /** This method performs the JNDI lookup and PortableRemoteObject.narrow call for
     * obtaining an EJBHome object. */
    private static Object lookupHome(Hashtable environment,
            String jndiName,
            Class narrowTo)
            throws NamingException {
        // Obtain the default initial JNDI context.
        // This is used to look up the home object.
        InitialContext initialContext = new InitialContext(environment);
        try {
            Object objRef = initialContext.lookup(jndiName);

            // Only narrow things that require narrowing (remote interfaces).
            if (!Remote.class.isAssignableFrom(narrowTo))
                return objRef;
            return PortableRemoteObject.narrow(objRef, narrowTo);
        } finally {
            // The context is closed even when the lookup or narrow throws.
            initialContext.close();
        }
    }

    /** Obtain a reference to the home object */
    public static GestorNumeroJustificanteEJBHome getHome()
            throws NamingException {
        if (cachedRemoteHome == null) {
            cachedRemoteHome =
                    (GestorNumeroJustificanteEJBHome) lookupHome(null,
                    GestorNumeroJustificanteEJBHome.JNDI_NAME,
                    GestorNumeroJustificanteEJBHome.class);
        }
        return cachedRemoteHome;
    }

    /** Obtain a reference to the home object */
    public static GestorNumeroJustificanteEJBHome getHome(Hashtable environment)
            throws NamingException {
        return (GestorNumeroJustificanteEJBHome) lookupHome(environment,
                GestorNumeroJustificanteEJBHome.JNDI_NAME,
                GestorNumeroJustificanteEJBHome.class);
    }

    /** Obtain a reference to the local home object. */
    public static GestorNumeroJustificanteEJBLocalHome getLocalHome()
            throws NamingException {
        if (cachedLocalHome == null) {
            cachedLocalHome =
                    (GestorNumeroJustificanteEJBLocalHome) lookupHome(null,
                    GestorNumeroJustificanteEJBLocalHome.JNDI_NAME,
                    GestorNumeroJustificanteEJBLocalHome.class);
        }
        return cachedLocalHome;
    }

    // Static members for generating a GUID.
    private static String hexServerIP = null;
    private static final SecureRandom seeder = new SecureRandom();

    /** Utility method to generate a GUID from the server IP address, the identity
     * hash of the given object, the current time and a random number. */
    public static final String generateGUID(Object o) {
        // Get the hex-formatted IP address of the server.
        StringBuffer tmpBuffer = new StringBuffer(16);

        // The IP hex is computed once; if the host cannot be resolved, every call returns null
        // until it can.
        if (hexServerIP == null) {
            InetAddress localInetAddress = null;
            try {
                localInetAddress = InetAddress.getLocalHost();
            } catch (UnknownHostException uhe) {
                System.err.println("GestorNumeroJustificanteEJBUtil: Could not get the local IP address using InetAddress.getLocalHost()!");
                uhe.printStackTrace();
                return null;
            }
            byte[] serverIP = localInetAddress.getAddress();
            hexServerIP = hexFormat(getInt(serverIP), 8);
        }

        // Get the hex-format of the identity hash of the object.
        String hashcode = hexFormat(System.identityHashCode(o), 8);
        tmpBuffer.append(hexServerIP);
        tmpBuffer.append(hashcode);

        // Now, generate the random number.
        long timeNow = System.currentTimeMillis();
        // Keeps the low 32 bits of the millisecond clock.
        int timeLow = (int) timeNow & 0xFFFFFFFF;
        int node = seeder.nextInt();

        // Layout: 8 hex digits of time, 8 of IP, 8 of identity hash, 8 of random, 32 characters in
        // all.
        StringBuffer guid = new StringBuffer(32);
        guid.append(hexFormat(timeLow, 8));
        guid.append(tmpBuffer.toString());
        guid.append(hexFormat(node, 8));

        return guid.toString();
    }

    // A small helper method to convert a byte array to a numeric value.
    private static int getInt(byte[] bytes) {
        int result = 0;
        int i = 24;

        for (int j = 0; i >= 0; j++) {
            int bits = bytes[j] & 0xFF;
            result += bits << i;
            i -= 8;
        }

        return result;
    }

    // A small helper method to format a numeric value as hex.
    private static String hexFormat(int value, int width) {
        String s = Integer.toHexString(value);
        // Left-pads with zeros up to width; longer strings are not cut.
        return (padHex(s, width)) + s;
    }

    private static String padHex(String s, int width) {
        StringBuffer tmpBuffer = new StringBuffer();
        if (s.length() < width) {
            for (int i = 0; i < (width - s.length()); i++) {
                tmpBuffer.append('0');
            }
        }

        return tmpBuffer.toString();
    }
}
