/*
 * Gives shared, lazily created access to a SingletonController bound to PacoteConfirmacaoAutoBO:
 * getInstance builds the single instance on its first call, and the constructor hands the BO class
 * to setClazz.
 */
package br.com.melrator.integracao;

import br.com.melrator.common.bo.SingletonController;
import br.com.melrator.integracao.bo.PacoteConfirmacaoAutoBO;

import java.io.Serializable;

public class PacoteConfirmacaoAutoSingleton extends SingletonController<PacoteConfirmacaoAutoBO> implements Serializable {

	private static final long serialVersionUID = 1L;
	private static PacoteConfirmacaoAutoSingleton INSTANCE;
	
	public PacoteConfirmacaoAutoSingleton() {
		this.setClazz(PacoteConfirmacaoAutoBO.class);
	}
	
	public static PacoteConfirmacaoAutoSingleton getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new PacoteConfirmacaoAutoSingleton();
		}
		return INSTANCE;
	}
	
}
