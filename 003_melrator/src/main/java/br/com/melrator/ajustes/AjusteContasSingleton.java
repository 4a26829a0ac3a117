package br.com.melrator.ajustes;

import br.com.melrator.ajustes.bo.AjusteContasBO;
import br.com.melrator.common.bo.SingletonController;

import java.io.Serializable;

public class AjusteContasSingleton extends SingletonController<AjusteContasBO> implements Serializable {

	private static final long serialVersionUID = 1L;

	private static AjusteContasSingleton INSTANCE;

	public AjusteContasSingleton() {
		setClazz(AjusteContasBO.class);
	}

	public static AjusteContasSingleton getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new AjusteContasSingleton();
		}
		return INSTANCE;
	}
}
