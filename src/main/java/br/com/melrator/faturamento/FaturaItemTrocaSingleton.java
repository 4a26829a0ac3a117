/*
 * Records that one invoice item replaced another, with a note and the professional involved,
 * through a shared instance created on first use and backed by FaturaItemTrocaBO.
 */
package br.com.melrator.faturamento;

import br.com.melrator.common.bo.SingletonController;
import br.com.melrator.faturamento.bo.FaturaItemTrocaBO;
import br.com.melrator.odonto.entity.FaturaItem;
import br.com.melrator.odonto.entity.FaturaItemTroca;
import br.com.melrator.odonto.entity.Profissional;

import java.io.Serializable;

public class FaturaItemTrocaSingleton extends SingletonController<FaturaItemTrocaBO> implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Set by the first getInstance call and reused after that.
	 */
	private static FaturaItemTrocaSingleton INSTANCE;

	public FaturaItemTrocaSingleton() {
		setClazz(FaturaItemTrocaBO.class);
	}

	public static FaturaItemTrocaSingleton getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new FaturaItemTrocaSingleton();
		}
		return INSTANCE;
	}

	/** Registra que o item novo substitui o antigo (qualquer um pode faltar). */
	public boolean logaTroca(FaturaItem novo, FaturaItem antigo, String observacao, Profissional profissional)
			throws Exception {
		// Returns persist's result as it is; unlike associaOrigem, exceptions reach the caller and
		// nothing is read back.
		return getBo().persist(new FaturaItemTroca(novo, antigo, observacao, profissional));
	}
}
