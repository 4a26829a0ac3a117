/*
 * Holds one shared controller bound to RelatorioFaturaBO, created on the first getInstance call
 * and returned on every later call.
 */
package br.com.melrator.relatorioFatura;

import br.com.melrator.common.bo.SingletonController;
import br.com.melrator.relatorioFatura.bo.RelatorioFaturaBO;

import java.io.Serializable;

public class RelatorioFaturaSingleton extends SingletonController<RelatorioFaturaBO> implements Serializable {

	private static final long serialVersionUID = 7651100449565415591L;

	private static RelatorioFaturaSingleton INSTANCE;
	/**
	 * Direct construction still works and yields a controller separate from INSTANCE.
	 */
	public RelatorioFaturaSingleton() {
		setClazz(RelatorioFaturaBO.class);
	}
	
	public static RelatorioFaturaSingleton getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new RelatorioFaturaSingleton();
		}
		return INSTANCE;
	}

}
