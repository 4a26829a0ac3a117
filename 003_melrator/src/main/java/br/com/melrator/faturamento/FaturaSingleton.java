package br.com.melrator.faturamento;

import br.com.melrator.common.bo.SingletonController;
import br.com.melrator.faturamento.bo.FaturaBO;

import java.io.Serializable;

public class FaturaSingleton extends SingletonController<FaturaBO> implements Serializable {

	private static final long serialVersionUID = 1L;

	private static FaturaSingleton INSTANCE;

	public FaturaSingleton() {
		setClazz(FaturaBO.class);
	}

	public static FaturaSingleton getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new FaturaSingleton();
		}
		return INSTANCE;
	}
}
