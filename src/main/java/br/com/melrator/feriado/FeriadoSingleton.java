/*
 * Provides one lazily created, shared controller whose managed class is set to FeriadoBO when it
 * is constructed.
 */
package br.com.melrator.feriado;

import br.com.melrator.common.bo.SingletonController;
import br.com.melrator.feriado.bo.FeriadoBO;

import java.io.Serializable;

public class FeriadoSingleton extends SingletonController<FeriadoBO> implements Serializable{

	private static final long serialVersionUID = 7651100449565415591L;

    private static FeriadoSingleton INSTANCE = null;

	public FeriadoSingleton() {
		setClazz(FeriadoBO.class);
	}

	/**
	 * Synchronized so concurrent first calls cannot each create an instance; later calls return
	 * the stored one.
	 */
	public static synchronized FeriadoSingleton getInstance() {
		if (INSTANCE == null)
			INSTANCE = new FeriadoSingleton();
		
		return INSTANCE;
	}

}
