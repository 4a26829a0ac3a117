/*
 * Queries accounting entries that are not marked excluded by sending every finder through lista,
 * which prefixes excluido = 'N' and binds two positional parameters. remove is a soft delete that
 * sets excluido to 'S', so a removed entry drops out of every finder here.
 */
package br.com.melrator.lancamentoContabil.bo;

import br.com.melrator.common.bo.BO;
import br.com.melrator.odonto.entity.Fatura;
import br.com.melrator.odonto.entity.Lancamento;
import br.com.melrator.odonto.entity.LancamentoContabil;
import br.com.melrator.odonto.entity.Motivo;

import java.util.Date;
import java.util.List;

import javax.persistence.Query;

/**
 * Consultas dos lançamentos contábeis não excluídos.
 */
public class LancamentoContabilBO extends BO<LancamentoContabil> {

	private static final long serialVersionUID = 1L;

	public LancamentoContabilBO() {
		super("Odonto");
		setClazz(LancamentoContabil.class);
	}

	/**
	 * condicao must use both ?1 and ?2, since both are always bound; exceptions reach the caller
	 * instead of being logged.
	 */
	private List<LancamentoContabil> lista(String condicao, Object p1, Object p2) throws Exception {
		Query query = getDao().createQuery(
				"SELECT o FROM LancamentoContabil o WHERE o.excluido = 'N' AND " + condicao + " ORDER BY o.id");
		query.setParameter("1", p1);
		query.setParameter("2", p2);
		return list(query);
	}

	public List<LancamentoContabil> listByLancamento(Lancamento lancamento, Long idEmpresa) throws Exception {
		// Restricts by company id as well as by lancamento.
		return lista("o.lancamento = ?1 AND o.idEmpresa = ?2", lancamento, idEmpresa);
	}

	public List<LancamentoContabil> findByLancamentoRecebimento(Lancamento lancamento, Motivo motivo) throws Exception {
		return lista("o.lancamento = ?1 AND o.motivo = ?2", lancamento, motivo);
	}

	/** Os do motivo em todos os lançamentos ativos da fatura. */
	public List<LancamentoContabil> findByFaturaRP(Fatura fatura, Motivo motivo) throws Exception {
		// Goes from the entry to its lancamento's invoice.
		return lista("o.lancamento.fatura = ?1 AND o.motivo = ?2 AND o.lancamento.ativo = 'S'", fatura, motivo);
	}

	/**
	 * Exclui o lançamento contábil pelo profissional: a linha fica, marcada excluída com data e
	 * autor.
	 */
	public boolean remove(LancamentoContabil lc, Long idProfissional) throws Exception {
		lc.setExcluido("S");
		lc.setDataExclusao(new Date());
		// Passes the id as given, null included; the row itself is kept.
		lc.setExcluidoPorProfissional(idProfissional);
		return persist(lc);
	}
}
