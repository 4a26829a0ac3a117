/*
 * Creates one shared controller on first use; its base class builds the AgendamentoBO reflectively
 * the first time getBo is called and keeps it.
 */
package br.com.melrator.agendamento;

import br.com.melrator.agendamento.bo.AgendamentoBO;
import br.com.melrator.common.bo.SingletonController;

import java.io.Serializable;

public class AgendamentoSingleton extends SingletonController<AgendamentoBO> implements Serializable {

	private static final long serialVersionUID = 1L;
	private static AgendamentoSingleton INSTANCE;

	public AgendamentoSingleton() {
		// Gives the base class the BO type to instantiate; that class needs a no-argument
		// constructor.
		this.setClazz(AgendamentoBO.class);
	}

	public static AgendamentoSingleton getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new AgendamentoSingleton();
		}
		return INSTANCE;
	}
}
