/*
 * Shared controller for OrcamentoBO: the constructor binds the SingletonController base to that
 * class, and getInstance creates the single stored instance when first called, then keeps
 * returning it.
 */
package br.com.melrator.orcamento;

import br.com.melrator.common.bo.SingletonController;
import br.com.melrator.orcamento.bo.OrcamentoBO;

import java.io.Serializable;

public class OrcamentoSingleton extends SingletonController<OrcamentoBO> implements Serializable {

	private static final long serialVersionUID = 1L;

	private static OrcamentoSingleton INSTANCE;

	public OrcamentoSingleton() {
		setClazz(OrcamentoBO.class);
	}

	public static OrcamentoSingleton getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new OrcamentoSingleton();
		}
		return INSTANCE;
	}
}
