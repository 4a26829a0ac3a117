/*
 * Binds the generic BO to PacienteSaldo entities under the "Odonto" name passed to the BO
 * constructor.
 */
package br.com.melrator.paciente.bo;

import br.com.melrator.common.bo.BO;
import br.com.melrator.odonto.entity.PacienteSaldo;

public class PacienteSaldoBO extends BO<PacienteSaldo> {

	private static final long serialVersionUID = 1L;
	
	public PacienteSaldoBO() {
		super("Odonto");
		this.setClazz(PacienteSaldo.class);
	}
	
}
