package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean;

import javafx.scene.control.RadioButton;

import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSEntidadFinanciera;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSMedioPago;

/**
 * Links a bank-choice radio button to its payment method and, once set, its financial entity.
 */
public class ElementoBanco {
	private RadioButton radioButton;
	private WSMedioPago medioPago;
	private WSEntidadFinanciera entidadFinanciera;

	/**
	 * entidadFinanciera is not set here and stays null until setEntidadFinanciera is called.
	 */
	public ElementoBanco(RadioButton radioButton, WSMedioPago medioPago) {
		this.radioButton = radioButton;
		this.medioPago = medioPago;
	}

	/**
	 * @return the radioButton
	 */
	public RadioButton getRadioButton() {
		return radioButton;
	}

	/**
	 * @param radioButton
	 *            the radioButton to set
	 */
	public void setRadioButton(RadioButton radioButton) {
		this.radioButton = radioButton;
	}

	/**
	 * @return the medioPago
	 */
	public WSMedioPago getMedioPago() {
		return medioPago;
	}

	/**
	 * @param medioPago
	 *            the medioPago to set
	 */
	public void setMedioPago(WSMedioPago medioPago) {
		this.medioPago = medioPago;
	}
 
	/**
	 * @return the entidadFinanciera
	 */
	public WSEntidadFinanciera getEntidadFinanciera() {
		return entidadFinanciera;
	}

	/**
	 * @param entidadFinanciera
	 *            the entidadFinanciera to set
	 */
	public void setEntidadFinanciera(WSEntidadFinanciera entidadFinanciera) {
		this.entidadFinanciera = entidadFinanciera;
	}

}
