/*
 * Data access for OrcamentoProcedimento, adding a filtered, newest-first list of the budget links
 * of one treatment-plan procedure.
 */
package br.com.melrator.orcamento.bo;

import br.com.melrator.common.bo.BO;
import br.com.melrator.common.log.LogIntelidenteSingleton;
import br.com.melrator.odonto.entity.OrcamentoProcedimento;
import br.com.melrator.odonto.entity.PlanoTratamentoProcedimento;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class OrcamentoProcedimentoBO extends BO<OrcamentoProcedimento> {

	private static final long serialVersionUID = 1L;

	public OrcamentoProcedimentoBO() {
		super("Odonto");
		setClazz(OrcamentoProcedimento.class);
	}

	/**
	 * Ligações do procedimento com orçamentos não versionados, a mais recente primeiro.
	 */
	public List<OrcamentoProcedimento> getOrcamentoProcedimentoFromPtp(PlanoTratamentoProcedimento ptp) {
		try {
			Map<String, Object> campos = new LinkedHashMap<>();
			campos.put("planoTratamentoProcedimento", ptp);
			// The key is a raw condition written against alias o rather than a field name, paired
			// with FILTRO_GENERICO_QUERY instead of a value; both a null and a non-'S' versao
			// pass.
			campos.put("(o.orcamentoItem.orcamento.versao IS NULL OR o.orcamentoItem.orcamento.versao <> 'S')", FILTRO_GENERICO_QUERY);
			return listByFields(campos, new String[] { "id DESC" });
		} catch (Exception e) {
			// On error the failure is logged and null, not an empty list, is returned.
			LogIntelidenteSingleton.getInstance().makeLog(e);
		}
		return null;
	}
}
