/*
 * Builds JPQL over Lancamento by appending filter fragments from filtros to a base condition, then
 * runs it through lista, which adds ordering by id and binds the single parameter ?1. The invoice,
 * budget, treatment plan and procedure lists differ only in their base condition; the budget, plan
 * and procedure ones pick invoices through a subquery on FaturaItemOrcamentoItem. The sum uses the
 * same filters, and failures become an empty list or zero after being logged.
 */
package br.com.melrator.lancamento.bo;

import br.com.melrator.common.bo.BO;
import br.com.melrator.common.log.LogIntelidenteSingleton;
import br.com.melrator.common.util.Utils;
import br.com.melrator.odonto.entity.Fatura;
import br.com.melrator.odonto.entity.FaturaItem;
import br.com.melrator.odonto.entity.Lancamento;
import br.com.melrator.odonto.entity.Orcamento;
import br.com.melrator.odonto.entity.PlanoTratamento;
import br.com.melrator.odonto.entity.PlanoTratamentoProcedimento;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.Query;

/**
 * Consultas de lançamentos. pago = true deixa só os de data de pagamento já chegada (null ou
 * false: todos); VALIDADO = validado 'S', NAO_VALIDADO = 'N' ou 'C'; ativos = só ativo 'S'.
 */
public class LancamentoBO extends BO<Lancamento> {

	private static final long serialVersionUID = 1L;

	public LancamentoBO() {
		super("Odonto");
		setClazz(Lancamento.class);
	}

	/**
	 * Each fragment starts with " AND " so it can follow any WHERE clause; with pago null or
	 * false, validacao null and ativos false it returns an empty string and adds no filter.
	 */
	private String filtros(Boolean pago, Utils.ValidacaoLancamento validacao, boolean ativos) {
		StringBuilder sb = new StringBuilder();
		if (Boolean.TRUE.equals(pago)) {
			sb.append(" AND o.dataPagamento <= CURRENT_TIMESTAMP");
		}
		if (validacao == Utils.ValidacaoLancamento.VALIDADO) {
			sb.append(" AND o.validado = 'S'");
		} else if (validacao == Utils.ValidacaoLancamento.NAO_VALIDADO) {
			// Rows whose validado is null match neither this nor the VALIDADO branch, by SQL
			// comparison rules.
			sb.append(" AND o.validado <> 'S'");
		}
		if (ativos) {
			sb.append(" AND o.ativo = 'S'");
		}
		return sb.toString();
	}

	private List<Lancamento> lista(String jpql, Object parametro) {
		try {
			// ORDER BY is appended here, so the caller's JPQL must end in a condition or a closed
			// subquery plus filters.
			Query query = getDao().createQuery(jpql + " ORDER BY o.id");
			query.setParameter("1", parametro);
			// Copied into a new ArrayList; errors give an empty list, never null.
			return new ArrayList<>(list(query));
		} catch (Exception e) {
			LogIntelidenteSingleton.getInstance().makeLog(e);
			return new ArrayList<>();
		}
	}

	public List<Lancamento> listLancamentosFromFatura(Fatura fatura, Boolean pago, Utils.ValidacaoLancamento validacao,
			boolean ativos) {
		return lista("SELECT o FROM Lancamento o WHERE o.fatura = ?1" + filtros(pago, validacao, ativos), fatura);
	}

	/** Soma dos valores dos lançamentos das faturas; zero quando não há. */
	public BigDecimal listLancamentosFromFaturaValor(List<Fatura> faturas, Boolean pago,
			Utils.ValidacaoLancamento validacao, boolean ativos) {
		try {
			Query query = getDao().createQuery("SELECT SUM(o.valor) FROM Lancamento o WHERE o.fatura IN ?1"
					+ filtros(pago, validacao, ativos));
			query.setParameter("1", faturas);
			Object soma = query.getSingleResult();
			// SUM over no matching rows is null, hence the zero.
			return soma == null ? BigDecimal.ZERO : (BigDecimal) soma;
		} catch (Exception e) {
			LogIntelidenteSingleton.getInstance().makeLog(e);
			return BigDecimal.ZERO;
		}
	}

	/** Os lançamentos ativos da fatura do item. */
	public List<Lancamento> listLancamentosFromFaturaItem(FaturaItem faturaItem, boolean pago) {
		// pago true keeps only lancamentos whose payment date has arrived; false keeps all of
		// them.
		return listLancamentosFromFatura(faturaItem.getFatura(), pago, null, true);
	}

	// lançamentos ativos das faturas cujos itens vêm dos itens de orçamento da condição
	private static final String DAS_FATURAS_DE = "SELECT o FROM Lancamento o WHERE o.ativo = 'S' AND o.fatura IN "
			+ "(SELECT x.faturaItem.fatura FROM FaturaItemOrcamentoItem x";

	/**
	 * Joined in when the condition starts from the budget procedure; it ends in AND, and the
	 * caller supplies the final predicate and the ')' that closes the subquery.
	 */
	private static final String DO_PROCEDIMENTO = ", OrcamentoProcedimento op WHERE op.orcamentoItem = x.orcamentoItem AND ";

	public List<Lancamento> listLancamentosFromOrcamento(Orcamento orcamento, boolean pago) {
		// The inner WHERE and ')' close the subquery; ativos is false because the prefix already
		// requires ativo 'S', and validation is not filtered.
		return lista(DAS_FATURAS_DE + " WHERE x.orcamentoItem.orcamento = ?1)" + filtros(pago, null, false), orcamento);
	}

	public List<Lancamento> listLancamentosFromOrcamento(Orcamento orcamento) {
		// pago false, so every active lancamento of the budget's invoices is returned whatever its
		// payment date.
		return listLancamentosFromOrcamento(orcamento, false);
	}

	public List<Lancamento> listLancamentosFromPlanoTratamento(PlanoTratamento planoTratamento, boolean pago) {
		// Reaches the plan through the budget procedure's treatment plan procedure; payment
		// filtering follows pago.
		return lista(DAS_FATURAS_DE + DO_PROCEDIMENTO + "op.planoTratamentoProcedimento.planoTratamento = ?1)" + filtros(pago, null, false),
				planoTratamento);
	}

	/** Os lançamentos da fatura do procedimento; validado 1 deixa só os validados. */
	public List<Lancamento> listLancamentosFromPlanoTratamentoProcedimento(PlanoTratamentoProcedimento ptp, int validado) {
		// Any validado other than 1 (0 or 2, say) means no validation filter; payment date is
		// never filtered here.
		return lista(DAS_FATURAS_DE + DO_PROCEDIMENTO + "op.planoTratamentoProcedimento = ?1)"
				+ filtros(null, validado == 1 ? Utils.ValidacaoLancamento.VALIDADO : null, false), ptp);
	}
}
