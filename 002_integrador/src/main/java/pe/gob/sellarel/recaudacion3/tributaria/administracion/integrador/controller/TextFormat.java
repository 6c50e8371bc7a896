package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.controller;

import javafx.scene.control.TextField;

import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Util;

public class TextFormat {

	/**
	 * AGREGA FORMATO DE MILES EN LA CASILLA
	 * @param casilla   CONTROL A FORMATEAR
	 * @param valor     VALOR A INGRESAR
	 */
	public static void setTextFormat(TextField casilla,String valor){
		if(casilla!=null){
			if(valor!=null){
				// A "." selects decimal thousands formatting, otherwise integer formatting. A null
				// value is passed to setText unchanged.
				valor= (valor.contains("."))?Util.formatearMiles(valor):Util.formatearMilesEntero(valor);
			}
			casilla.setText(valor);
		}
	}

	/**
	 * QUITA EL FORMATO DE MILES EN LA CASILLA
	 * @param casilla CONTROL A QUITAR FORMATO
	 * @return        VALOR DEL CONTROL QUITANDO FORMATO
	 */
	public static String getTextFormat(TextField casilla) {
		// Strips every comma. A null control or text gives "".
		if(casilla!=null&&casilla.getText()!=null)
		return (casilla.getText().replaceAll(",",""));
		else return "";
	}

    /**
     * Same as getTextFormat, but a null control or text gives "0" so numeric parsing still
     * succeeds.
     */
    public static String getTextFormatNumber(TextField casilla) {
        if(casilla!=null&&casilla.getText()!=null)
            return (casilla.getText().replaceAll(",",""));
        else return "0";
    }
}
