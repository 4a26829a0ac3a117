/*
 * Data access for PlanoTratamentoProcedimentoCusto, adding a lookup of the cost rows linked to one
 * procedure.
 */
package br.com.melrator.planoTratamentoProcedimentoCusto.bo;

import br.com.melrator.common.bo.BO;
import br.com.melrator.common.log.LogIntelidenteSingleton;
import br.com.melrator.odonto.entity.PlanoTratamentoProcedimento;
import br.com.melrator.odonto.entity.PlanoTratamentoProcedimentoCusto;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PlanoTratamentoProcedimentoCustoBO extends BO<PlanoTratamentoProcedimentoCusto> {

	private static final long serialVersionUID = 1L;

	public PlanoTratamentoProcedimentoCustoBO() {
		super("Odonto");
		setClazz(PlanoTratamentoProcedimentoCusto.class);
	}

	/**
	 * Custos diretos do procedimento; lista vazia quando não há procedimento ou em caso de erro.
	 */
	public List<PlanoTratamentoProcedimentoCusto> listFromPlanoTratamentoProcedimento(PlanoTratamentoProcedimento ptp) {
		try {
			// A null procedure skips the query and falls through to the empty list.
			if (ptp != null) {
				// singletonMap gives a one-entry, unmodifiable filter on
				// planoTratamentoProcedimento.
				return listByFields(Collections.singletonMap("planoTratamentoProcedimento", ptp));
			}
		} catch (Exception e) {
			// Errors are logged and also end in an empty list, so callers never receive null.
			LogIntelidenteSingleton.getInstance().makeLog(e);
		}
		return new ArrayList<>();
	}
}
