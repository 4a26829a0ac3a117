/*
 * Persistence operations for Evolucao entities, inherited from BO, in Odonto.
 */
package br.com.melrator.evolucao.bo;

import br.com.melrator.common.bo.BO;
import br.com.melrator.odonto.entity.Evolucao;

public class EvolucaoBO extends BO<Evolucao> {

	private static final long serialVersionUID = 1L;

	public EvolucaoBO() {
		super("Odonto");
		setClazz(Evolucao.class);
	}
}
