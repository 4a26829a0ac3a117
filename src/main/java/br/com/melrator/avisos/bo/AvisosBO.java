/*
 * Persistence operations for Avisos entities, inherited from BO, in Odonto.
 */
package br.com.melrator.avisos.bo;

import br.com.melrator.common.bo.BO;
import br.com.melrator.odonto.entity.Avisos;

public class AvisosBO extends BO<Avisos> {

	private static final long serialVersionUID = 1L;

	public AvisosBO() {
		super("Odonto");
		this.setClazz(Avisos.class);
	}
}
