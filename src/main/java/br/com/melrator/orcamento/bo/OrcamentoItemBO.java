/*
 * Data access for OrcamentoItem that adds one lookup from a treatment-plan procedure to its item
 * in an approved budget.
 */
package br.com.melrator.orcamento.bo;

import br.com.melrator.common.bo.BO;
import br.com.melrator.common.log.LogIntelidenteSingleton;
import br.com.melrator.odonto.entity.OrcamentoItem;
import br.com.melrator.odonto.entity.PlanoTratamentoProcedimento;

import java.util.List;

public class OrcamentoItemBO extends BO<OrcamentoItem> {

	private static final long serialVersionUID = 1L;

	public OrcamentoItemBO() {
		super("Odonto");
		setClazz(OrcamentoItem.class);
	}

	/**
	 * Item do orçamento aprovado, ativo e não versionado ligado ao procedimento, ou null.
	 */
	public OrcamentoItem getOIAprovadoFromPTP(PlanoTratamentoProcedimento ptp) {
		try {
			// Joins through OrcamentoProcedimento to the budget; a null versao counts as not
			// versioned, and op.id descending with one result keeps the newest link.
			List<OrcamentoItem> itens = castCollection(getDao().createQuery("SELECT op.orcamentoItem FROM OrcamentoProcedimento op JOIN op.orcamentoItem.orcamento o"
					+ " WHERE op.planoTratamentoProcedimento = ?1 AND o.status = 'Aprovado' AND o.ativo = 'S' AND (o.versao IS NULL OR o.versao <> 'S') ORDER BY op.id DESC")
					.setParameter(1, ptp).setMaxResults(1).getResultList(), OrcamentoItem.class);
			return itens.isEmpty() ? null : itens.get(0);
		} catch (Exception e) {
			LogIntelidenteSingleton.getInstance().makeLog(e);
		}
		return null;
	}
}
