/*
 * Data access for FaturaItemTroca records using only inherited operations;
 * FaturaItemTrocaSingleton persists through it.
 */
package br.com.melrator.faturamento.bo;

import br.com.melrator.common.bo.BO;
import br.com.melrator.odonto.entity.FaturaItemTroca;

public class FaturaItemTrocaBO extends BO<FaturaItemTroca> {

	private static final long serialVersionUID = 1L;

	public FaturaItemTrocaBO() {
		super("Odonto");
		setClazz(FaturaItemTroca.class);
	}
}
