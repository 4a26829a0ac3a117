package br.com.melrator.faturamento.bo;

import br.com.melrator.common.bo.BO;
import br.com.melrator.odonto.entity.FaturaItem;

public class FaturaItemBO extends BO<FaturaItem> {

	private static final long serialVersionUID = 1L;

	public FaturaItemBO() {
		super("Odonto");
		setClazz(FaturaItem.class);
	}
}
