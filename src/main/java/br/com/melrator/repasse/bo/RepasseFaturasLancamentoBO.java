/*
 * Data access for RepasseFaturasLancamento, linking origin and repasse lancamentos. Every lookup
 * goes through lista, which returns rows oldest first.
 */
package br.com.melrator.repasse.bo;

import br.com.melrator.common.bo.BO;
import br.com.melrator.common.log.LogIntelidenteSingleton;
import br.com.melrator.odonto.entity.FaturaItem;
import br.com.melrator.odonto.entity.Lancamento;
import br.com.melrator.odonto.entity.RepasseFaturasLancamento;

import java.util.ArrayList;
import java.util.List;

public class RepasseFaturasLancamentoBO extends BO<RepasseFaturasLancamento> {

	private static final long serialVersionUID = 1L;

	public RepasseFaturasLancamentoBO() {
		super("Odonto");
		setClazz(RepasseFaturasLancamento.class);
	}

	private List<RepasseFaturasLancamento> lista(String condicao, Object parametro) {
		try {
			// A null parameter skips the query and returns an empty list, as does any logged
			// error.
			if (parametro != null) {
				return castCollection(getDao().createQuery("SELECT o FROM RepasseFaturasLancamento o WHERE " + condicao + " ORDER BY o.id")
						.setParameter(1, parametro).getResultList(), RepasseFaturasLancamento.class);
			}
		} catch (Exception e) {
			LogIntelidenteSingleton.getInstance().makeLog(e);
		}
		return new ArrayList<>();
	}

	/**
	 * Ligações dos lançamentos de repasse ativos lançados na fatura do item de repasse.
	 */
	public List<RepasseFaturasLancamento> getFaturaRepasseLancamentoFromItemRepasse(FaturaItem itemRepasse) {
		// Matches on the whole invoice of the item, so every active repasse lancamento of that
		// invoice comes back, not only those for this item; a null item becomes a null parameter
		// and an empty list.
		return lista("o.lancamentoRepasse.fatura = ?1 AND o.lancamentoRepasse.ativo = 'S'", itemRepasse == null ? null : itemRepasse.getFatura());
	}

	/**
	 * Ligação do lançamento de repasse, ou null.
	 */
	public RepasseFaturasLancamento getFaturaRepasseLancamentoFromLancamentoRepasse(Lancamento lancamentoRepasse) {
		List<RepasseFaturasLancamento> lista = lista("o.lancamentoRepasse = ?1", lancamentoRepasse);
		// lista orders by id ascending, so the last element is the link with the highest id.
		return lista.isEmpty() ? null : lista.get(lista.size() - 1);
	}

	public List<RepasseFaturasLancamento> getFaturaRepasseLancamentoFromLancamentoOrigem(Lancamento lancamentoOrigem) {
		return lista("o.lancamentoOrigem = ?1", lancamentoOrigem);
	}
}
