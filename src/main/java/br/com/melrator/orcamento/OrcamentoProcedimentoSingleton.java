/*
 * Holds one shared controller whose setClazz call ties the SingletonController base to
 * OrcamentoProcedimentoBO.
 */
package br.com.melrator.orcamento;

import br.com.melrator.common.bo.SingletonController;
import br.com.melrator.orcamento.bo.OrcamentoProcedimentoBO;

import java.io.Serializable;

public class OrcamentoProcedimentoSingleton extends SingletonController<OrcamentoProcedimentoBO> implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Filled lazily by getInstance on first use; every later call returns this stored instance.
	 */
	private static OrcamentoProcedimentoSingleton INSTANCE;

	public OrcamentoProcedimentoSingleton() {
		setClazz(OrcamentoProcedimentoBO.class);
	}

	public static OrcamentoProcedimentoSingleton getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new OrcamentoProcedimentoSingleton();
		}
		return INSTANCE;
	}
}
