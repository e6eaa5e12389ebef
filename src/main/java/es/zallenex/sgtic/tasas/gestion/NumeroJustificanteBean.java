/*
 * Plain serializable holder: the caller fills the model, tax and province codes, and the counter
 * lookup in GestorNumeroJustificanteEJBBean fills matriz and contador.
 */
package es.zallenex.sgtic.tasas.gestion;

import java.io.Serializable;

public class NumeroJustificanteBean
        implements Serializable {
    private String cdModelo;
    private String cdTasa;
    /**
     * Holds either a numeric province code from 1 to 59 or "**" when the two-argument call has no
     * matriz.
     */
    private String cdProvincia;
    private String matriz;
    /**
     * Counter value after alignment to the row's modulo, added into the last 4 or 6 digits of the
     * number.
     */
    private long contador;
    private int crc;

    public NumeroJustificanteBean() {
    }

    public String getCdModelo() {
        return cdModelo;
    }

    public void setCdModelo(String cdmodelo) {
        cdModelo = cdmodelo;
    }

    public String getCdTasa() {
        return cdTasa;
    }

    public void setCdTasa(String cdtasa) {
        cdTasa = cdtasa;
    }

    public String getCdProvincia() {
        return cdProvincia;
    }

    public void setCdProvincia(String cdprovincia) {
        cdProvincia = cdprovincia;
    }

    public String getMatriz() {
        return matriz;
    }

    public void setMatriz(String matriz) {
        this.matriz = matriz;
    }

    public long getContador() {
        return contador;
    }

    public void setContador(long cuenta) {
        contador = cuenta;
    }

    public int getCrc() {
        return crc;
    }

    public void setCrc(int crc) {
        this.crc = crc;
    }
}
