/*
 * Persistence operations for Agendamento entities, all inherited from BO, in the Odonto
 * persistence unit.
 */
package br.com.melrator.agendamento.bo;

import br.com.melrator.common.bo.BO;
import br.com.melrator.odonto.entity.Agendamento;

public class AgendamentoBO extends BO<Agendamento> {

	private static final long serialVersionUID = 1L;

	public AgendamentoBO() {
		super("Odonto");
		this.setClazz(Agendamento.class);
	}
}
