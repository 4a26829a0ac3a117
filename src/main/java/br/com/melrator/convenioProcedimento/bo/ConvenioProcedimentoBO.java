/*
 * Looks up the ConvenioProcedimento row for one convenio and one procedimento through BO's field
 * query.
 */
package br.com.melrator.convenioProcedimento.bo;

import br.com.melrator.common.bo.BO;
import br.com.melrator.odonto.entity.Convenio;
import br.com.melrator.odonto.entity.ConvenioProcedimento;
import br.com.melrator.odonto.entity.Procedimento;

import java.util.LinkedHashMap;
import java.util.Map;

public class ConvenioProcedimentoBO extends BO<ConvenioProcedimento> {

	private static final long serialVersionUID = 1L;

	public ConvenioProcedimentoBO() {
		super("Odonto");
		setClazz(ConvenioProcedimento.class);
	}

	/**
	 * Preço do procedimento no convênio, ou null quando não há convênio ou linha.
	 */
	public ConvenioProcedimento findByConvenioAndProcedimento(Convenio convenio, Procedimento procedimento) throws Exception {
		if (convenio == null || procedimento == null) {
			return null;
		}
		// LinkedHashMap keeps convenio before procedimento in the generated WHERE clause, so
		// positional parameters follow that order.
		Map<String, Object> campos = new LinkedHashMap<>();
		campos.put("convenio", convenio);
		campos.put("procedimento", procedimento);
		return findByFields(campos);
	}
}
