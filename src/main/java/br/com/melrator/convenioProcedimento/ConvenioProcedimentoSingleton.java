/*
 * Creates one shared controller on first use, whose base class builds and keeps the
 * ConvenioProcedimentoBO reflectively the first time getBo is called.
 */
package br.com.melrator.convenioProcedimento;

import br.com.melrator.common.bo.SingletonController;
import br.com.melrator.convenioProcedimento.bo.ConvenioProcedimentoBO;

import java.io.Serializable;

public class ConvenioProcedimentoSingleton extends SingletonController<ConvenioProcedimentoBO> implements Serializable {

	private static final long serialVersionUID = 1L;

	private static ConvenioProcedimentoSingleton INSTANCE;

	public ConvenioProcedimentoSingleton() {
		setClazz(ConvenioProcedimentoBO.class);
	}

	public static ConvenioProcedimentoSingleton getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new ConvenioProcedimentoSingleton();
		}
		return INSTANCE;
	}
}
