/*
 * Binds the generic BO to PacienteSaldoOrigemFaturaItem entities under "Odonto", supplying the
 * persist calls used by the origin singleton.
 */
package br.com.melrator.paciente.bo;

import br.com.melrator.common.bo.BO;
import br.com.melrator.odonto.entity.PacienteSaldoOrigemFaturaItem;

public class PacienteSaldoOrigemFaturaItemBO extends BO<PacienteSaldoOrigemFaturaItem> {

	private static final long serialVersionUID = 1L;
	
	public PacienteSaldoOrigemFaturaItemBO() {
		super("Odonto");
		this.setClazz(PacienteSaldoOrigemFaturaItem.class);
	}
	
}
