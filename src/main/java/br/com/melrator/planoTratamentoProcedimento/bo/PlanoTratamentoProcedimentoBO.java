/*
 * Data access for PlanoTratamentoProcedimento, adding a list of a plan's procedures that leaves
 * out excluded ones.
 */
package br.com.melrator.planoTratamentoProcedimento.bo;

import br.com.melrator.common.bo.BO;
import br.com.melrator.common.log.LogIntelidenteSingleton;
import br.com.melrator.odonto.entity.PlanoTratamento;
import br.com.melrator.odonto.entity.PlanoTratamentoProcedimento;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PlanoTratamentoProcedimentoBO extends BO<PlanoTratamentoProcedimento> {

	private static final long serialVersionUID = 1L;

	public PlanoTratamentoProcedimentoBO() {
		super("Odonto");
		setClazz(PlanoTratamentoProcedimento.class);
	}

	/**
	 * Procedimentos não excluídos do plano; lista vazia em caso de erro.
	 */
	public List<PlanoTratamentoProcedimento> listByPlanoTratamento(PlanoTratamento planoTratamento) {
		try {
			Map<String, Object> campos = new LinkedHashMap<>();
			campos.put("planoTratamento", planoTratamento);
			// Raw condition on alias o paired with the FILTRO_GENERICO_QUERY marker; rows whose
			// excluido is anything but 'N' are left out.
			campos.put("o.excluido = 'N'", FILTRO_GENERICO_QUERY);
			// Sorted ascending by sequencial.
			return listByFields(campos, new String[] { "sequencial" });
		} catch (Exception e) {
			// Failures are logged and callers get an empty list, never null.
			LogIntelidenteSingleton.getInstance().makeLog(e);
		}
		return new ArrayList<>();
	}
}
