/*
 * Shared controller for OrigemBO: the constructor ties the SingletonController base to that class,
 * and getInstance creates the stored instance on first call and reuses it.
 */
package br.com.melrator.origem;

import br.com.melrator.common.bo.SingletonController;
import br.com.melrator.origem.bo.OrigemBO;

import java.io.Serializable;

public class OrigemSingleton extends SingletonController<OrigemBO> implements Serializable {

	private static final long serialVersionUID = 1L;

	private static OrigemSingleton INSTANCE;

	public OrigemSingleton() {
		setClazz(OrigemBO.class);
	}

	public static OrigemSingleton getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new OrigemSingleton();
		}
		return INSTANCE;
	}
}
