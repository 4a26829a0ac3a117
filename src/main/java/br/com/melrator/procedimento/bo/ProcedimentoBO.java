/*
 * Plain data access for Procedimento; it passes "Odonto" to the BO base and defines no queries of
 * its own.
 */
package br.com.melrator.procedimento.bo;

import br.com.melrator.common.bo.BO;
import br.com.melrator.odonto.entity.Procedimento;

public class ProcedimentoBO extends BO<Procedimento> {

	private static final long serialVersionUID = 1L;

	public ProcedimentoBO() {
		super("Odonto");
		setClazz(Procedimento.class);
	}
}
