/*
 * Data access for RepasseFaturasItem, the link between an origin invoice item and the invoice item
 * created for the repasse. All three lookups share primeiro, which runs a condition and keeps the
 * newest match.
 */
package br.com.melrator.repasse.bo;

import br.com.melrator.common.bo.BO;
import br.com.melrator.common.log.LogIntelidenteSingleton;
import br.com.melrator.odonto.entity.FaturaItem;
import br.com.melrator.odonto.entity.PlanoTratamentoProcedimento;
import br.com.melrator.odonto.entity.RepasseFaturasItem;

import java.util.List;

public class RepasseFaturasItemBO extends BO<RepasseFaturasItem> {

	private static final long serialVersionUID = 1L;

	public RepasseFaturasItemBO() {
		super("Odonto");
		setClazz(RepasseFaturasItem.class);
	}

	/**
	 * condicao is pasted into the JPQL, so it must use alias o and bind its one value as ?1; id
	 * descending with one result returns the highest id.
	 */
	private RepasseFaturasItem primeiro(String condicao, Object parametro) {
		try {
			List<RepasseFaturasItem> lista = castCollection(getDao().createQuery("SELECT o FROM RepasseFaturasItem o WHERE " + condicao + " ORDER BY o.id DESC")
					.setParameter(1, parametro).setMaxResults(1).getResultList(), RepasseFaturasItem.class);
			return lista.isEmpty() ? null : lista.get(0);
		} catch (Exception e) {
			// Errors are logged and give null, the same as no match.
			LogIntelidenteSingleton.getInstance().makeLog(e);
		}
		return null;
	}

	/**
	 * Ligação do item de repasse ativo do procedimento.
	 */
	public RepasseFaturasItem getRepasseItemFromPTP(PlanoTratamentoProcedimento ptp) {
		return primeiro("o.repasseFaturas.planoTratamentoProcedimento = ?1 AND o.faturaItemRepasse.ativo = 'S'", ptp);
	}

	/**
	 * Ligação do item de repasse ativo gerado do item de origem.
	 */
	public RepasseFaturasItem getItemRepasseFromOrigem(FaturaItem itemOrigem) {
		return primeiro("o.faturaItemOrigem = ?1 AND o.faturaItemRepasse.ativo = 'S'", itemOrigem);
	}

	/**
	 * Ligação do item de repasse; a origem pode ser nula.
	 */
	public RepasseFaturasItem getItemOrigemFromRepasse(FaturaItem itemRepasse) {
		// Unlike the other lookups, no ativo filter is applied, so an inactive repasse item still
		// matches.
		return primeiro("o.faturaItemRepasse = ?1", itemRepasse);
	}
}
