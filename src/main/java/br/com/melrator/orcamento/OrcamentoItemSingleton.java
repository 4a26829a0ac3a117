/*
 * Gives shared access to an OrcamentoItemBO through the SingletonController base, which setClazz
 * binds to that class. getInstance builds the instance on its first call and hands back that same
 * one afterwards.
 */
package br.com.melrator.orcamento;

import br.com.melrator.common.bo.SingletonController;
import br.com.melrator.orcamento.bo.OrcamentoItemBO;

import java.io.Serializable;

public class OrcamentoItemSingleton extends SingletonController<OrcamentoItemBO> implements Serializable {

	private static final long serialVersionUID = 1L;

	private static OrcamentoItemSingleton INSTANCE;

	public OrcamentoItemSingleton() {
		setClazz(OrcamentoItemBO.class);
	}

	public static OrcamentoItemSingleton getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new OrcamentoItemSingleton();
		}
		return INSTANCE;
	}
}
