/*
 * Plain data access for ReciboRepasseProfissional: it hands "Odonto" to the BO base, sets the
 * entity class and adds no queries.
 */
package br.com.melrator.repasse.bo;

import br.com.melrator.common.bo.BO;
import br.com.melrator.odonto.entity.ReciboRepasseProfissional;

public class ReciboRepasseProfissionalBO extends BO<ReciboRepasseProfissional> {

	private static final long serialVersionUID = 1L;

	public ReciboRepasseProfissionalBO() {
		super("Odonto");
		setClazz(ReciboRepasseProfissional.class);
	}
}
