/*
 * Data access for FaturaItemOrcamentoItem links using only inherited operations;
 * FaturaItemOrcamentoProcedimentoSingleton persists and finds through it.
 */
package br.com.melrator.faturamento.bo;

import br.com.melrator.common.bo.BO;
import br.com.melrator.odonto.entity.FaturaItemOrcamentoItem;

public class FaturaItemOrcamentoItemBO extends BO<FaturaItemOrcamentoItem> {

	private static final long serialVersionUID = 1L;

	public FaturaItemOrcamentoItemBO() {
		super("Odonto");
		setClazz(FaturaItemOrcamentoItem.class);
	}
}
