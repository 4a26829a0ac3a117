package br.com.melrator.repasse.bo;

import br.com.melrator.common.bo.BO;
import br.com.melrator.common.log.LogIntelidenteSingleton;
import br.com.melrator.odonto.entity.Fatura;
import br.com.melrator.odonto.entity.FaturaItem;
import br.com.melrator.odonto.entity.PlanoTratamentoProcedimento;
import br.com.melrator.odonto.entity.Profissional;
import br.com.melrator.odonto.entity.RepasseFaturas;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.Query;

public class RepasseFaturasBO extends BO<RepasseFaturas> {

	private static final long serialVersionUID = 1L;

	public RepasseFaturasBO() {
		super("Odonto");
		setClazz(RepasseFaturas.class);
	}

	/**
	 * Binds parametros to ?1, ?2, ... in argument order, so each JPQL string must number its
	 * placeholders to match. Any failure is logged and gives an empty list, which callers cannot
	 * tell apart from no match. The result is a fresh ArrayList the caller may modify.
	 */
	private List<RepasseFaturas> lista(String jpql, Object... parametros) {
		try {
			Query q = getDao().createQuery(jpql);
			for (int i = 0; i < parametros.length; i++) {
				q.setParameter(i + 1, parametros[i]);
			}
			return new ArrayList<>(castCollection(q.getResultList(), RepasseFaturas.class));
		} catch (Exception e) {
			LogIntelidenteSingleton.getInstance().makeLog(e);
		}
		return new ArrayList<>();
	}

	/**
	 * Loads every match and keeps the first, so the ORDER BY of each query decides which row wins.
	 * Returns null when nothing matches or the query fails.
	 */
	private RepasseFaturas primeiro(String jpql, Object... parametros) {
		List<RepasseFaturas> lista = lista(jpql, parametros);
		return lista.isEmpty() ? null : lista.get(0);
	}

	/**
	 * Repasses com fatura de repasse ativa gerados da fatura de origem.
	 */
	public List<RepasseFaturas> getFaturaRepasseFromOrigem(Fatura origem) {
		return getFaturaRepasseFromOrigem(origem, true);
	}

	/**
	 * Repasses gerados da fatura de origem; somenteAtivas deixa só os de fatura de repasse ativa.
	 */
	public List<RepasseFaturas> getFaturaRepasseFromOrigem(Fatura origem, boolean somenteAtivas) {
		return lista("SELECT o FROM RepasseFaturas o WHERE o.faturaOrigem = ?1" + (somenteAtivas ? " AND o.faturaRepasse.ativo = 'S'" : "")
				+ " ORDER BY o.id", origem);
	}

	/**
	 * Repasse do item de origem, preferindo o de fatura ativa e o mais recente.
	 */
	public RepasseFaturas getFaturaRepasseFromItemOrigem(FaturaItem itemOrigem) {
		// ativo DESC puts 'S' before 'N', so an active repasse wins over any inactive one. Among
		// rows with the same status, the link with the highest id wins.
		return primeiro("SELECT i.repasseFaturas FROM RepasseFaturasItem i WHERE i.faturaItemOrigem = ?1"
				+ " ORDER BY i.repasseFaturas.faturaRepasse.ativo DESC, i.id DESC", itemOrigem);
	}

	/**
	 * Newest link of the repasse item, by highest id. The active status of the fatura is not
	 * considered.
	 */
	public RepasseFaturas getFaturaRepasseFromItemRepasse(FaturaItem itemRepasse) {
		return primeiro("SELECT i.repasseFaturas FROM RepasseFaturasItem i WHERE i.faturaItemRepasse = ?1 ORDER BY i.id DESC", itemRepasse);
	}

	/**
	 * Todos os repasses do procedimento, ativos ou não.
	 */
	public List<RepasseFaturas> getRepasseFaturasFromPTP(PlanoTratamentoProcedimento ptp) {
		return lista("SELECT o FROM RepasseFaturas o WHERE o.planoTratamentoProcedimento = ?1 ORDER BY o.id", ptp);
	}

	/**
	 * O repasse mais recente do procedimento, ou null.
	 */
	public RepasseFaturas getFaturaFromPtp(PlanoTratamentoProcedimento ptp) {
		return primeiro("SELECT o FROM RepasseFaturas o WHERE o.planoTratamentoProcedimento = ?1 ORDER BY o.id DESC", ptp);
	}

	/**
	 * Repasse do item de origem cuja fatura de repasse é do profissional; incluiInativas considera
	 * também as faturas inativas.
	 */
	public RepasseFaturas getFaturaRepasseFromOrigemAndProfissional(FaturaItem itemOrigem, Profissional profissional, boolean incluiInativas) {
		// Placeholders follow argument order: ?1 is itemOrigem, ?2 is profissional. When inactive
		// faturas are included, active ones still sort first.
		return primeiro("SELECT i.repasseFaturas FROM RepasseFaturasItem i WHERE i.faturaItemOrigem = ?1 AND i.repasseFaturas.faturaRepasse.profissional = ?2"
				+ (incluiInativas ? "" : " AND i.repasseFaturas.faturaRepasse.ativo = 'S'") + " ORDER BY i.repasseFaturas.faturaRepasse.ativo DESC, i.id DESC",
				itemOrigem, profissional);
	}
}
