package es.zallenex.sgtic.tasas.gestion;

/**
 * Ejemplo de cliente del EJB: pide un número de justificante con modelo, tasa y provincia, o sin
 * matriz con modelo y tasa.
 */
public class EjemploClienteNumeroJustificante {

    public static void main(String[] args) throws Exception {
        GestorNumeroJustificanteEJB gestor = GestorNumeroJustificanteEJBUtil.getHome().create();
        // Exactly three arguments select the provincia call; any other count needs at least two
        // arguments.
        if (args.length == 3) {
            System.out.println(gestor.getNumJustificante(args[0], args[1], args[2]));
        } else {
            System.out.println(gestor.getNumJustificante(args[0], args[1]));
        }
    }
}
