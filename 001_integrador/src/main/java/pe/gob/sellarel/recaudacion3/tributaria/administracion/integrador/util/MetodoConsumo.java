/*
 * Names the three HTTP verbs GET, POST and PUT as plain constants with no attached data.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util;

public enum MetodoConsumo
{
    GET, POST, PUT;
}
