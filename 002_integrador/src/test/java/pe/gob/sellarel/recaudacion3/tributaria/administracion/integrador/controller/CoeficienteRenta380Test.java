package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.AmbientePrueba.enFx;

import java.math.BigDecimal;

import javafx.scene.control.TextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.AmbientePrueba;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.AppScreen;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.OperacionCasilla;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.RutasVistas;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.CasillaGenerica;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.FXMLDialogo;

/**
 * Casilla 380 = impuesto calculado (891) / ingresos netos (892), a 4 decimales, por el factor del
 * regimen.
 */
class CoeficienteRenta380Test {

	static CDialogC380 dialogo;
	static TextField casilla380;

	@BeforeAll
	static void crear() throws Exception {
		AmbientePrueba.iniciarFx();
		enFx(() -> {
			// sin formulario abierto: el calculo no sigue con la casilla 312
			AppScreen.putInterfaz(RutasVistas.RUTA_VENTANA_FORMULARIO, new FXMLDialogo());
			casilla380 = new TextField();
			OperacionCasilla.putCasillaGenerica(new CasillaGenerica("C380", casilla380));
			dialogo = new CDialogC380();
			dialogo.txt_casilla_891 = new TextField();
			dialogo.txt_casilla_892 = new TextField();
			return null;
		});
	}

	static String calcular(String c891, String c892, String factor) throws Exception {
		return enFx(() -> {
			casilla380.setText("sin calcular");
			dialogo.txt_casilla_891.setText(c891);
			dialogo.txt_casilla_892.setText(c892);
			dialogo.factor = factor == null ? null : new BigDecimal(factor);
			dialogo.calcular380(false);
			return casilla380.getText();
		});
	}

	@Test
	void cocienteRedondeadoAntesDelFactor() throws Exception {
		assertEquals("0.0150", calcular("8,736", "582,400", null));
		assertEquals("0.7500", calcular("150", "400", "2"));
		// 1/3 = 0.3333 y luego por 3
		assertEquals("0.9999", calcular("1", "3", "3"));
	}

	@Test
	void casosLimite() throws Exception {
		// ingresos en cero se toman como 1
		assertEquals("0.0000", calcular("0", "0", null));
		// impuesto mayor que los ingresos: solo el aviso, la casilla no cambia
		assertEquals("sin calcular", calcular("9000", "8000", null));
		// sin impuesto calculado la casilla queda vacia
		assertEquals("", calcular("", "8000", null));
		// tambien cuando Salir devolvio a 892 un texto nulo
		assertEquals("", calcular("", null, null));
		// sin ingresos netos tampoco se calcula: la casilla queda vacia
		assertEquals("", calcular("9000", "", null));
	}
}
