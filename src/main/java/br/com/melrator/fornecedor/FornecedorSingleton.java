/*
 * Shared controller, created on first use, whose BO is FornecedorBO; it adds no methods, so
 * supplier lookups such as findByDadosBasicos are reached through getBo.
 */
package br.com.melrator.fornecedor;

import br.com.melrator.common.bo.SingletonController;
import br.com.melrator.fornecedor.bo.FornecedorBO;

import java.io.Serializable;

public class FornecedorSingleton extends SingletonController<FornecedorBO> implements Serializable {

	private static final long serialVersionUID = 1L;

	private static FornecedorSingleton INSTANCE;

	public FornecedorSingleton() {
		setClazz(FornecedorBO.class);
	}

	public static FornecedorSingleton getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new FornecedorSingleton();
		}
		return INSTANCE;
	}
}
