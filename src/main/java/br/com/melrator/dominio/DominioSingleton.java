/*
 * Creates one shared controller on first use, whose base class builds and keeps the DominioBO when
 * getBo first runs.
 */
package br.com.melrator.dominio;

import br.com.melrator.common.bo.SingletonController;
import br.com.melrator.dominio.bo.DominioBO;

import java.io.Serializable;

public class DominioSingleton extends SingletonController<DominioBO> implements Serializable {

	private static final long serialVersionUID = 1L;

	private static DominioSingleton INSTANCE;

	public DominioSingleton() {
		setClazz(DominioBO.class);
	}

	public static DominioSingleton getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new DominioSingleton();
		}
		return INSTANCE;
	}
}
