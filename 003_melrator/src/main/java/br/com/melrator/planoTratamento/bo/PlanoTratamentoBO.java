package br.com.melrator.planoTratamento.bo;

import br.com.melrator.common.bo.BO;
import br.com.melrator.odonto.entity.PlanoTratamento;

public class PlanoTratamentoBO extends BO<PlanoTratamento> {

	private static final long serialVersionUID = 1L;

	public PlanoTratamentoBO() {
		super("Odonto");
		setClazz(PlanoTratamento.class);
	}
}
