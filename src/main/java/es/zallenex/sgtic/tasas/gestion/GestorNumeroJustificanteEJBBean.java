package es.zallenex.sgtic.tasas.gestion;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;

import javax.ejb.SessionBean;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

import org.apache.log4j.Logger;
import org.apache.log4j.xml.DOMConfigurator;

public abstract class GestorNumeroJustificanteEJBBean
        implements SessionBean {

    public GestorNumeroJustificanteEJBBean() {
        ejbLogger = Logger.getLogger(this.getClass().getName());
        DOMConfigurator.configure(System.getProperty("sgtic.configpath") + "/tasas/gestorNumeroJustificante_log4j.xml");
    }

    public String getNumJustificante(String cdModelo, String cdTasa, String cdProvincia) {

        String numJustificante = null;

        getPropiedades();

        ejbLogger.debug("Hay una llamada al método getNumeroJustificante.");
        ejbLogger.debug("parámetros de llamada:" + cdModelo + ":" + cdTasa + ":" + cdProvincia);

        // devolvemos null si el modelo está vacío
        if (cdModelo == null) {
            ejbLogger.error("El modelo de documento es nulo");
            return null;
        }
        // devolvemos null si el código de tasa está vacío
        if (cdTasa == null) {
            ejbLogger.error("El código de tasa es nulo");
            return null;
        }
        // devolvemos null si el código de provincia está vacío
        if (cdProvincia == null) {
            ejbLogger.error("El código de provincia es nulo");
            return null;
        }
        ejbLogger.debug("Paso los tres primeros if");
        // devolvemos null si el código de provincia no está entre los valores lógicos
        try {
            if ((Integer.parseInt(cdProvincia) <= 0) | (Integer.parseInt(cdProvincia) > MAXCODPROVINCIA)) {
                ejbLogger.error("El código de provincia no es correcto:" + cdProvincia);
                return null;
            }
        } catch (NumberFormatException nfe) {
            ejbLogger.error("El código de provincia no es correcto:" + cdProvincia);
            return null;
        }
        ejbLogger.debug("el código de provincia es correcto");

        NumeroJustificanteBean numJust = new NumeroJustificanteBean();

        numJust.setCdModelo(cdModelo);
        numJust.setCdTasa(cdTasa);
        numJust.setCdProvincia(cdProvincia);
        numJust = getContador(numJust);
        ejbLogger.debug("Vuelve de getContador(). matriz = " + cdProvincia);
        if (numJust == null) {
            return null;
        }

        // construímos el número de justificante
        // concatenamos cdModelo + cdTasa + matriz
        numJustificante = numJust.getCdModelo() + numJust.getCdTasa() + numJust.getMatriz();

        // Worked example: modelo "790" + tasa "01" + matriz "3" gives 790013, times 10000 plus
        // contador 25 gives 7900130025.
        long auxJustificante = 0;
        // pasamos el resto a long
        auxJustificante = Long.parseLong(numJustificante) * 10000;
        // añadimos el contador a la derecha, en los 4 últimos dígitos
        auxJustificante = auxJustificante + numJust.getContador();

        // calculamos el dígito de control
        long aux = (auxJustificante % 7);
        // Check digit is 7 minus the remainder modulo 7, or 0 when there is none: for 7900130025,
        // 7900130025 % 7 = 4, so the digit is 3.
        long digito = (aux != 0) ? 7 - aux : 0;
        // añadimos el digito de control como el último dígito de la derecha.
        auxJustificante = (auxJustificante * 10) + digito;

        numJustificante = Long.toString(auxJustificante);

        return numJustificante;

    }

    /**
     * Da el número de justificante para los casos en que no hay matriz (códigos volantes, etc.)
     */
    public String getNumJustificante(String cdModelo, String cdTasa) {
        String numJustificante = null;

        getPropiedades();

        ejbLogger.debug("Hay una llamada al método getNumeroJustificante.");
        ejbLogger.debug("parámetros de llamada:" + cdModelo + ":" + cdTasa);

        // devolvemos null si el modelo está vacío
        if (cdModelo == null) {
            ejbLogger.error("El modelo de documento es nulo");
            return null;
        }
        // devolvemos null si el código de tasa está vacío
        if (cdTasa == null) {
            ejbLogger.error("El código de tasa es nulo");
            return null;
        }
        NumeroJustificanteBean numJust = new NumeroJustificanteBean();

        // sin matriz usamos la provincia nula
        numJust.setCdModelo(cdModelo);
        numJust.setCdTasa(cdTasa);
        numJust.setCdProvincia(CODPROVINCIANULO);
        numJust = getContador(numJust);
        if (numJust == null) {
            return null;
        }

        // construímos el número de justificante
        numJustificante = numJust.getCdModelo() + numJust.getCdTasa();

        long auxJustificante = 0;
        // pasamos el resto a long
        auxJustificante = Long.parseLong(numJustificante) * 1000000;
        // añadimos el contador a la derecha, en los 6 últimos dígitos
        auxJustificante = auxJustificante + numJust.getContador();

        // calculamos el dígito de control
        long aux = (auxJustificante % 7);
        long digito = (aux != 0) ? 7 - aux : 0;
        // añadimos el digito de control como el último dígito de la derecha.
        auxJustificante = (auxJustificante * 10) + digito;

        numJustificante = Long.toString(auxJustificante);

        return numJustificante;
    }

    //Da el contador para una matriz, modelo, tasa y provincia determinados.
    //Devuelve null si hay algún error.
    private NumeroJustificanteBean getContador(NumeroJustificanteBean numJust) {
        ejbLogger.debug("Se ha conseguido el datasource.");
        String matriz = null;
        // conseguimos el datasource para las conexiones con la base de datos
        DataSource dsTasas = getDataSource();
        if (dsTasas == null) {
            return null;
        }
        Connection ctxTasas = null;
        try {

// creamos la sentencia para acceder a la BBDD y crear el ResultSet

            ctxTasas = dsTasas.getConnection();

            ejbLogger.debug("Se ha conseguido la conexión.");

            String sentencia =
                    "SELECT matriz, contador, incremento, modulo, minimo, maximo "
                            + "  FROM TBLTASContadoresNJ "
                            + " WHERE cdModelo = ? "
                            + "   AND cdTasa = ? "
                            + "   AND cdProvincia = ? "
                            + "   FOR UPDATE";

            ejbLogger.debug(sentencia);

            PreparedStatement staNumJustificante = ctxTasas.prepareStatement(sentencia,
                    ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_UPDATABLE);
            staNumJustificante.setString(1, numJust.getCdModelo());
            staNumJustificante.setString(2, numJust.getCdTasa());
            staNumJustificante.setString(3, numJust.getCdProvincia());

            ejbLogger.debug("Se ha conseguido crear el statement.");

// creamos el RS que se usará para recorrer los contadores

            ResultSet rsNumJustificante = staNumJustificante.executeQuery();

            ejbLogger.debug("Se ha conseguido ejecutar la sentencia y crear el RS.");

// cogemos el elemento de la tabla

            if (rsNumJustificante.next()) {

// apuntamos al primer elemento

                ejbLogger.debug("apuntamos al primer elemento.");

                long contador = rsNumJustificante.getLong("contador");
                long maximo = rsNumJustificante.getLong("maximo");
                matriz = rsNumJustificante.getString("matriz");

                ejbLogger.debug("el primer elemento: matriz = " + matriz + ":contador = " + contador + ":maximo = " + maximo);

// mientras el contador esté en su máximo y no hemos llegado al final de los registros
// recorremos los contadores agotados

                while ((contador == maximo) & (!rsNumJustificante.isLast())) {
                    rsNumJustificante.next();
                    contador = rsNumJustificante.getLong("contador");
                    maximo = rsNumJustificante.getLong("maximo");
                    matriz = rsNumJustificante.getString("matriz");
                    ejbLogger.debug("siguiente elemento: matriz = " + matriz + ":contador = " + contador + ":maximo = " + maximo);
                }

// si hemos llegado al último y el contador sigue en su máximo,
// no hay ningún contador activo

                if (contador == maximo) {
                    rsNumJustificante.close();
                    staNumJustificante.close();
                    ctxTasas.close();
                    ejbLogger.error("No hay contador activo:" + numJust.getCdModelo() + ":" + numJust.getCdTasa() + ":" + numJust.getCdProvincia());
                    return null;

                }

                int incremento = rsNumJustificante.getInt("incremento");
                int modulo = rsNumJustificante.getInt("modulo");

                numJust.setMatriz(rsNumJustificante.getString("matriz"));

                ejbLogger.debug("el contador que está activo: matriz = " + numJust.getMatriz() + ":contador = " + contador);

// se adecua el valor del contador al módulo

                int resto = (int) (contador % incremento);
                if (resto < modulo) {
                    contador = contador - resto + modulo;
                }
                if (resto > modulo) {
                    contador = contador - resto + incremento + modulo;
                }
                numJust.setContador(contador);

// si, con el incremento pertinente, el contador alcanza el máximo, ponemos el contador a su valor máximo

                // Once the next step would reach maximo, the current row is marked exhausted and
                // the next matriz, wrapping to the first row, is reset to its minimo. The number
                // returned still uses the current contador.
                if ((contador + incremento) >= maximo) {
                    ejbLogger.debug("el contador ha llegado al máximo");

                    // This row has to be written before the cursor moves, or the exhausted mark
                    // would be lost.
                    rsNumJustificante.updateLong("contador", maximo);
                    rsNumJustificante.updateRow();

// si es el último contador, nos quedamos con el primero

                    if (rsNumJustificante.isLast()) {
                        ejbLogger.debug("La matriz es la última de la provincia. Voy a la primera.");
                        rsNumJustificante.first();
                    }
// sino, nos quedamos con el siguiente

                    else {
                        ejbLogger.debug("Paso a la siguiente matriz.");
                        rsNumJustificante.next();
                    }

// y cogemos el valor de la matriz que hay en esa fila

                    long minimo = rsNumJustificante.getLong("minimo");

                    String newMatriz = rsNumJustificante.getString("matriz");
                    ejbLogger.debug("la nueva matriz activa es : " + newMatriz);
// nos ponemos al principio del contador con esa matriz
                    rsNumJustificante.updateLong("contador", minimo);
                }

// sino, incrementamos el contador

                else {
                    rsNumJustificante.updateLong("contador", contador + incremento);
                }

// actualizamos el RS

                rsNumJustificante.updateRow();

// cerramos los objetos

                rsNumJustificante.close();

                staNumJustificante.close();

                ctxTasas.close();

            }// resset vacio

            else {
                rsNumJustificante.close();
                staNumJustificante.close();
                ctxTasas.close();
                ejbLogger.error("Contador no existe:" + numJust.getCdModelo() + ":" + numJust.getCdTasa() + ":" + numJust.getCdProvincia());
                return null;
            }

            // Any path out of the if branches above has already closed the result set, statement
            // and connection.
            return numJust;
        }// try
// es posible que tengamos errores de SQL también
        catch (SQLException sqle) {
// devolvemos el error
            ejbLogger.error("Ha fallado la conexión con la base de datos.");
            sqle.printStackTrace();
            return null;
        }
// cerramos la conexión también cuando ha fallado alguna sentencia
        finally {
            if (ctxTasas != null) {
                try {
                    ctxTasas.close();
                } catch (SQLException sqle) {
                    // la conexión ya está cerrada o no se puede cerrar; no afecta al resultado
                }
            }
        }
    }

    //Cargamos las propiedades
    private void getPropiedades() {
        // Reloaded on every call, so edits to the file take effect without a redeploy; a missing
        // file only logs, and the dataSource name is then null.
        ejbPropiedades = new Properties();

        FileInputStream fisPropiedades = null;
        try {
            fisPropiedades = new FileInputStream(System.getProperty("sgtic.configpath") + "/tasas/gestorNumeroJustificante.properties");
            ejbPropiedades.load(fisPropiedades);
        } catch (FileNotFoundException fnfe) {
            ejbLogger.error("No se encuentra el fichero properties:" + System.getProperty("sgtic.configpath") + "/tasas/gestorNumeroJustificante.properties");
        } catch (IOException ne) {
            ejbLogger.error("No se puede leer el fichero properties" + System.getProperty("sgtic.configpath") + "/tasas/gestorNumeroJustificante.properties");
        } finally {
            if (fisPropiedades != null) {
                try {
                    fisPropiedades.close();
                } catch (IOException ioe) {
                    // el fichero ya se ha leído; el fallo al cerrarlo no afecta
                }
            }
        }
    }

    // Conseguimos el dataSource
    private DataSource getDataSource() {
        try {
// Vamos a coger uno de los pools de la variable ENC del contenedor
            if (iniContext == null) {
                iniContext = new InitialContext();
            }
            if (ejbPropiedades.getProperty("dataSource") == null) {
                throw new NamingException("Falta la propiedad dataSource");
            }
            return (DataSource) iniContext.lookup(ejbPropiedades.getProperty("dataSource"));
        } catch (NamingException ne) {
            ejbLogger.error("No se encuentra el DataSource");
            return null;
        }
    }

//=======================================================
// ATRIBUTOS
//=======================================================
    //Constantes de la clase
    private final int MAXCODPROVINCIA = 59;

    /**
     * Provincia key used for counters with no matriz.
     */
    private final String CODPROVINCIANULO = "**";

    //El contexto JNDI
    private InitialContext iniContext = null;
    //Las propiedades
    private Properties ejbPropiedades = null;
    //Variable de logging
    private Logger ejbLogger = null;
}
