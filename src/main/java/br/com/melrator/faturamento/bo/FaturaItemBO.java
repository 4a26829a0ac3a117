/*
 * Data access for invoice items, adding one lookup that goes from a treatment plan procedure,
 * through its budget procedure and budget item, to the invoice item generated from that budget
 * item.
 */
package br.com.melrator.faturamento.bo;

import br.com.melrator.common.bo.BO;
import br.com.melrator.common.log.LogIntelidenteSingleton;
import br.com.melrator.odonto.entity.Fatura;
import br.com.melrator.odonto.entity.FaturaItem;
import br.com.melrator.odonto.entity.PlanoTratamentoProcedimento;

import java.util.List;

import javax.persistence.Query;

public class FaturaItemBO extends BO<FaturaItem> {

	private static final long serialVersionUID = 1L;

	public FaturaItemBO() {
		super("Odonto");
		setClazz(FaturaItem.class);
	}

	/**
	 * O item ativo, numa fatura de recebimento ativa, gerado do item de orçamento do
	 * procedimento (o mais recente), ou null.
	 */
	public FaturaItem faturaItemOrigemFromPTP(PlanoTratamentoProcedimento ptp) {
		try {
			// Joins OrcamentoProcedimento to FaturaItemOrcamentoItem on the budget item they
			// share; only active items on active patient-receivable invoices count, and descending
			// id order puts the newest first.
			Query query = getDao().createQuery("SELECT x.faturaItem FROM FaturaItemOrcamentoItem x, OrcamentoProcedimento op "
					+ "WHERE op.orcamentoItem = x.orcamentoItem AND op.planoTratamentoProcedimento = ?1 "
					+ "AND x.faturaItem.ativo = 'S' AND x.faturaItem.fatura.ativo = 'S' AND x.faturaItem.fatura.tipoFatura = ?2 "
					+ "ORDER BY x.faturaItem.id DESC");
			query.setParameter("1", ptp);
			query.setParameter("2", Fatura.TipoFatura.RECEBIMENTO_PACIENTE);
			// setMaxResults(1) limits the result to one row, so an empty list means no match and
			// gives null.
			List<FaturaItem> itens = list(query.setMaxResults(1));
			return itens.isEmpty() ? null : itens.get(0);
		} catch (Exception e) {
			// Query errors are logged and reported as null, the same as no match.
			LogIntelidenteSingleton.getInstance().makeLog(e);
			return null;
		}
	}
}
