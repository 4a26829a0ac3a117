/*
 * Data access for PlanoTratamento that can trace a Lancamento back to the treatment plan its
 * invoice was billed from.
 */
package br.com.melrator.planoTratamento.bo;

import br.com.melrator.common.bo.BO;
import br.com.melrator.common.log.LogIntelidenteSingleton;
import br.com.melrator.odonto.entity.Lancamento;
import br.com.melrator.odonto.entity.PlanoTratamento;

import java.util.List;

public class PlanoTratamentoBO extends BO<PlanoTratamento> {

	private static final long serialVersionUID = 1L;

	public PlanoTratamentoBO() {
		super("Odonto");
		setClazz(PlanoTratamento.class);
	}

	/**
	 * Plano de tratamento de onde veio a fatura do lançamento, ou null.
	 */
	public PlanoTratamento getPlanoTratamentoFromLancamento(Lancamento lancamento) {
		try {
			// Path navigation makes inner joins, so invoice items with no origin procedure drop
			// out; ordering by o.id with one result picks the oldest link. A null lancamento
			// throws inside the try and ends in a logged null.
			List<PlanoTratamento> planos = castCollection(getDao().createQuery("SELECT o.orcamentoItem.origemProcedimento.planoTratamentoProcedimento.planoTratamento"
					+ " FROM FaturaItemOrcamentoItem o WHERE o.faturaItem.fatura = ?1 ORDER BY o.id").setParameter(1, lancamento.getFatura()).setMaxResults(1)
					.getResultList(), PlanoTratamento.class);
			return planos.isEmpty() ? null : planos.get(0);
		} catch (Exception e) {
			LogIntelidenteSingleton.getInstance().makeLog(e);
		}
		return null;
	}
}
