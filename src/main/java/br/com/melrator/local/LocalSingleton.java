/*
 * Shared controller, created on first use and backed by LocalBO, with no methods of its own;
 * location lookups such as getLocalPorDescricao go through getBo.
 */
package br.com.melrator.local;

import br.com.melrator.common.bo.SingletonController;
import br.com.melrator.local.bo.LocalBO;

import java.io.Serializable;

public class LocalSingleton extends SingletonController<LocalBO> implements Serializable {

	private static final long serialVersionUID = 1L;
	private static LocalSingleton INSTANCE;

	public LocalSingleton() {
		setClazz(LocalBO.class);
	}

	public static LocalSingleton getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new LocalSingleton();
		}
		return INSTANCE;
	}
}
