/*
 * Shared controller for ProfissionalBO: setClazz binds the SingletonController base to that class,
 * and getInstance creates the single stored instance on first call and returns it from then on.
 */
package br.com.melrator.profissional;

import br.com.melrator.common.bo.SingletonController;
import br.com.melrator.profissional.bo.ProfissionalBO;

import java.io.Serializable;

public class ProfissionalSingleton extends SingletonController<ProfissionalBO> implements Serializable {

	private static final long serialVersionUID = 1L;

	private static ProfissionalSingleton INSTANCE;

	public ProfissionalSingleton() {
		setClazz(ProfissionalBO.class);
	}

	public static ProfissionalSingleton getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new ProfissionalSingleton();
		}
		return INSTANCE;
	}
}
