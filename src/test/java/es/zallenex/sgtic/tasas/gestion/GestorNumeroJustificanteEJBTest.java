package es.zallenex.sgtic.tasas.gestion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Hashtable;

import javax.naming.Context;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Pruebas del EJB desplegado en OpenEJB embebido, sobre una base de datos HSQLDB en memoria con
 * los contadores de src/main/sql. Los números esperados están calculados a mano.
 */
public class GestorNumeroJustificanteEJBTest {

    private static final String URL = "jdbc:hsqldb:mem:tasas";

    // Modelo y tasa de los contadores que crean las pruebas
    private static final String MODELO = "100";
    private static final String TASA = "02";

    private static GestorNumeroJustificanteEJB gestor;

    @BeforeClass
    public static void despliega() throws Exception {
        Hashtable<String, String> env = new Hashtable<String, String>();
        env.put(Context.INITIAL_CONTEXT_FACTORY, "org.apache.openejb.core.LocalInitialContextFactory");
        env.put("Tasas", "new://Resource?type=DataSource");
        env.put("Tasas.JdbcUrl", URL);
        // una sola conexión en el pool: si una llamada no la devuelve, la siguiente no la consigue
        env.put("Tasas.MaxTotal", "1");
        // With only one connection, a call that leaks it makes the next one fail after one second
        // instead of hanging.
        env.put("Tasas.MaxWaitTime", "1 second");
        gestor = GestorNumeroJustificanteEJBUtil.getHome(env).create();
    }

    /**
     * Runs before every test, so each test starts from the counters the script sets up;
     * errorDeSqlDevuelveLaConexion also calls it to recreate the dropped table.
     */
    @Before
    public void cargaContadores() throws Exception {
        String sql = new String(Files.readAllBytes(Paths.get("src/main/sql/TBLTASContadoresNJ.sql")),
                StandardCharsets.UTF_8);
        try (Connection con = DriverManager.getConnection(URL, "SA", "");
                Statement sta = con.createStatement()) {
            // Line comments are stripped before splitting on ';' so a semicolon inside a comment
            // does not cut a statement.
            for (String sentencia : sql.replaceAll("--.*", "").split(";")) {
                // Skips the blank piece left after the final ';'.
                if (!sentencia.trim().isEmpty()) {
                    sta.execute(sentencia);
                }
            }
        }
    }

    private static void inserta(String cdProvincia, String matriz, long contador, int incremento,
            int modulo, long minimo, long maximo) throws Exception {
        try (Connection con = DriverManager.getConnection(URL, "SA", "");
                PreparedStatement sta = con.prepareStatement(
                        "INSERT INTO TBLTASContadoresNJ VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)")) {
            sta.setString(1, MODELO);
            sta.setString(2, TASA);
            sta.setString(3, cdProvincia);
            sta.setString(4, matriz);
            sta.setLong(5, contador);
            sta.setInt(6, incremento);
            sta.setInt(7, modulo);
            sta.setLong(8, minimo);
            sta.setLong(9, maximo);
            sta.executeUpdate();
        }
    }

    private static long contador(String cdProvincia, String matriz) throws Exception {
        try (Connection con = DriverManager.getConnection(URL, "SA", "");
                PreparedStatement sta = con.prepareStatement("SELECT contador FROM TBLTASContadoresNJ "
                        + "WHERE cdModelo = ? AND cdTasa = ? AND cdProvincia = ? AND matriz = ?")) {
            sta.setString(1, MODELO);
            sta.setString(2, TASA);
            sta.setString(3, cdProvincia);
            sta.setString(4, matriz);
            ResultSet rs = sta.executeQuery();
            // Fails the test here if the row is missing, rather than in getLong.
            assertTrue(rs.next());
            return rs.getLong(1);
        }
    }

    // modelo + tasa + matriz, contador de 4 dígitos y dígito de control; la siguiente llamada avanza
    @Test
    public void numeroConMatriz() throws Exception {
        // 790 + 01 + matriz 1 + counter 9997 + control 0, then counter 9998 with control 6.
        assertEquals("79001199970", gestor.getNumJustificante("790", "01", "28"));
        assertEquals("79001199986", gestor.getNumJustificante("790", "01", "28"));
    }

    // modelo + tasa, contador de 6 dígitos de la provincia '**' y dígito de control; la siguiente
    // llamada avanza
    @Test
    public void numeroSinMatriz() throws Exception {
        // 790 + 01 + counter 000001 + control 0, then 000002 with control 6.
        assertEquals("790010000010", gestor.getNumJustificante("790", "01"));
        assertEquals("790010000026", gestor.getNumJustificante("790", "01"));
    }

    @Test
    public void localizaLosHome() throws Exception {
        assertNotNull(GestorNumeroJustificanteEJBUtil.getHome().create());
        assertNotNull(GestorNumeroJustificanteEJBUtil.getLocalHome().create());
    }

    // 8 dígitos de la hora, 8 de la IP, 8 del hash de identidad y 8 aleatorios
    @Test
    public void generaGuid() throws Exception {
        Object o = new Object();
        String guid = GestorNumeroJustificanteEJBUtil.generateGUID(o);
        assertTrue(guid, guid.matches("[0-9a-f]{32}"));
        byte[] ip = InetAddress.getLocalHost().getAddress();
        // %02x prints a negative byte as its unsigned two digits, so (byte) -64 appears as c0.
        assertEquals(String.format("%02x%02x%02x%02x", ip[0], ip[1], ip[2], ip[3]), guid.substring(8, 16));
        // Padded to 8 digits to fill positions 16 to 24.
        assertEquals(String.format("%08x", System.identityHashCode(o)), guid.substring(16, 24));
        assertFalse(guid.equals(GestorNumeroJustificanteEJBUtil.generateGUID(o)));
    }

    // al llegar al máximo la fila queda agotada y sigue la matriz siguiente desde su mínimo;
    // tras la última se vuelve a la primera
    @Test
    public void pasaDeMatrizAlAgotarse() throws Exception {
        // Matriz 1 hands out 9 and stores 10, its maximum. Matriz 2 is reset to its minimum 1,
        // hands that out and stores 2, its own maximum. Matriz 1 then restarts at 1.
        inserta("01", "1", 9, 1, 0, 1, 10);
        inserta("01", "2", 10, 1, 0, 1, 2);

        assertEquals("10002100096", gestor.getNumJustificante(MODELO, TASA, "01"));
        assertEquals(10, contador("01", "1"));
        assertEquals(1, contador("01", "2"));

        assertEquals("10002200013", gestor.getNumJustificante(MODELO, TASA, "01"));
        assertEquals(2, contador("01", "2"));
        assertEquals(1, contador("01", "1"));

        assertEquals("10002100010", gestor.getNumJustificante(MODELO, TASA, "01"));
        assertEquals(2, contador("01", "1"));
    }

    // el contador se ajusta hacia arriba hasta que su resto con el incremento es el módulo
    @Test
    public void ajustaElContadorAlModulo() throws Exception {
        // Counter 12 rises to 13 (13 % 10 = 3), which is issued, and 23 is stored. Counter 15
        // rises to 23, and 33 is stored.
        inserta("01", "1", 12, 10, 3, 3, 9993);
        inserta("02", "1", 15, 10, 3, 3, 9993);

        assertEquals("10002100132", gestor.getNumJustificante(MODELO, TASA, "01"));
        assertEquals(23, contador("01", "1"));
        assertEquals("10002100236", gestor.getNumJustificante(MODELO, TASA, "02"));
        assertEquals(33, contador("02", "1"));
    }

    @Test
    public void rechazaArgumentosNoValidos() throws Exception {
        assertNull(gestor.getNumJustificante(null, "01", "28"));
        assertNull(gestor.getNumJustificante("790", null, "28"));
        assertNull(gestor.getNumJustificante("790", "01", null));
        assertNull(gestor.getNumJustificante(null, "01"));
        assertNull(gestor.getNumJustificante("790", null));
        // Provincias 0 and 60 are rejected as well as nulls.
        assertNull(gestor.getNumJustificante("790", "01", "0"));
        assertNull(gestor.getNumJustificante("790", "01", "60"));
    }

    @Test
    public void sinContadorActivo() throws Exception {
        assertNull(gestor.getNumJustificante("790", "01", "27"));
        assertNull(gestor.getNumJustificante(MODELO, TASA));

        // Both rows already hold their maximum, so no matriz is active.
        inserta("01", "1", 10, 1, 0, 1, 10);
        inserta("01", "2", 10, 1, 0, 1, 10);
        assertNull(gestor.getNumJustificante(MODELO, TASA, "01"));
    }

    // sin la tabla la sentencia falla y se devuelve null; la conexión vuelve al pool
    @Test
    public void errorDeSqlDevuelveLaConexion() throws Exception {
        try (Connection con = DriverManager.getConnection(URL, "SA", "");
                Statement sta = con.createStatement()) {
            sta.execute("DROP TABLE TBLTASContadoresNJ");
        }
        assertNull(gestor.getNumJustificante("790", "01", "28"));

        cargaContadores();
        // This call succeeds only if the failed call returned the pool's single connection.
        assertEquals("79001199970", gestor.getNumJustificante("790", "01", "28"));
    }
}
