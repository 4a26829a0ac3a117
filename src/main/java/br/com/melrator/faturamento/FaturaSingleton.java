package br.com.melrator.faturamento;

import br.com.melrator.common.bo.SingletonController;
import br.com.melrator.common.log.LogIntelidenteSingleton;
import br.com.melrator.common.util.Utils;
import br.com.melrator.faturamento.bo.FaturaBO;
import br.com.melrator.lancamento.bo.LancamentoBO;
import br.com.melrator.odonto.entity.Fatura;
import br.com.melrator.odonto.entity.FaturaItem;
import br.com.melrator.odonto.entity.Lancamento;
import br.com.melrator.odonto.entity.Orcamento;
import br.com.melrator.odonto.entity.Paciente;
import br.com.melrator.odonto.entity.Profissional;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Faturas: criação, totais (itens ativos contra lançamentos ativos) e situação.
 */
public class FaturaSingleton extends SingletonController<FaturaBO> implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Built on the first getInstance call and returned unchanged by every later call.
	 */
	private static FaturaSingleton INSTANCE;

	/**
	 * One LancamentoBO per instance. It serves both the lançamento sums and the listing used by
	 * atualizarStatusFatura.
	 */
	private final LancamentoBO lancamentoBO = new LancamentoBO();

	public FaturaSingleton() {
		setClazz(FaturaBO.class);
	}

	public static FaturaSingleton getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new FaturaSingleton();
		}
		return INSTANCE;
	}

	/**
	 * Sums the lançamentos of this one fatura only. A null validacao counts validated and not
	 * validated lançamentos alike.
	 */
	private BigDecimal getTotalLancamentos(Fatura fatura, Utils.ValidacaoLancamento validacao) {
		return lancamentoBO.listLancamentosFromFaturaValor(Arrays.asList(fatura), null, validacao, true);
	}

	/** Total a receber ou pagar: os itens ativos com desconto. */
	public BigDecimal getTotal(Fatura fatura) {
		return getBo().getTotalItens(fatura, true);
	}

	/** Os itens ativos pelo valor cheio. */
	public BigDecimal getValorTotal(Fatura fatura) {
		return getBo().getTotalItens(fatura, false);
	}

	/** Os lançamentos ativos validados. */
	public BigDecimal getTotalPago(Fatura fatura) {
		return getTotalLancamentos(fatura, Utils.ValidacaoLancamento.VALIDADO);
	}

	/**
	 * The discounted item total minus the validated payments. It goes negative when payments
	 * exceed the items: items 300 and validated 350 give -50.
	 */
	public BigDecimal getTotalRestante(Fatura fatura) {
		return getTotal(fatura).subtract(getTotalPago(fatura));
	}

	/** O que o paciente ainda não pagou da fatura. */
	public BigDecimal getTotalNaoPagoFromPaciente(Fatura fatura) {
		return getTotalRestante(fatura);
	}

	/** O total que ainda não tem lançamento (validado ou não). */
	public BigDecimal getTotalNaoPlanejado(Fatura fatura) {
		// Example: a total of 500, with 200 validated and 100 not yet validated, leaves 200 not
		// planned.
		return getTotal(fatura).subtract(getTotalLancamentos(fatura, null));
	}

	/**
	 * Returns the stored copy re-read with find, or null when persist reports failure. The
	 * criaFatura* methods pass that null on to their callers.
	 */
	private Fatura grava(Fatura fatura) throws Exception {
		return getBo().persist(fatura) ? getBo().find(fatura) : null;
	}

	/** A fatura de recebimento ativa com itens do orçamento, ou null. */
	public Fatura recuperaFatura(Orcamento orcamento) {
		// With several matches, the highest id wins. Any error is logged and also yields null, so
		// null covers both "none" and "failed".
		try {
			List<Fatura> lista = getBo().list(getBo().getDao().createQuery("SELECT x.faturaItem.fatura FROM FaturaItemOrcamentoItem x "
					+ "WHERE x.orcamentoItem.orcamento = ?1 AND x.faturaItem.fatura.ativo = 'S' "
					+ "AND x.faturaItem.fatura.tipoFatura = ?2 ORDER BY x.faturaItem.fatura.id DESC")
					.setParameter("1", orcamento).setParameter("2", Fatura.TipoFatura.RECEBIMENTO_PACIENTE).setMaxResults(1));
			return lista.isEmpty() ? null : lista.get(0);
		} catch (Exception e) {
			LogIntelidenteSingleton.getInstance().makeLog(e);
			return null;
		}
	}

	/** Fatura de recebimento, ativa e sem itens, do paciente na empresa dele. */
	public Fatura criaFaturaPaciente(Paciente paciente) throws Exception {
		Fatura fatura = new Fatura();
		fatura.setTipoFatura(Fatura.TipoFatura.RECEBIMENTO_PACIENTE);
		fatura.setPaciente(paciente);
		// The fatura takes the patient's company, so paciente must not be null.
		fatura.setIdEmpresa(paciente.getIdEmpresa());
		return grava(fatura);
	}

	/** Fatura de pagamento ao profissional (dono), criada por outro profissional. */
	public Fatura criaFaturaProfissional(Profissional profissional, Profissional criador, boolean gerarFaturaAutomatica)
			throws Exception {
		Fatura fatura = new Fatura();
		fatura.setTipoFatura(Fatura.TipoFatura.PAGAMENTO_PROFISSIONAL);
		fatura.setProfissional(profissional);
		fatura.setIdEmpresa(profissional.getIdEmpresa());
		fatura.setAlteradoPor(criador);
		fatura.setGeradaAutomaticamente(gerarFaturaAutomatica);
		return grava(fatura);
	}

	/**
	 * Same as criaFaturaProfissional, with the same arguments.
	 */
	public Fatura criaFatura(Profissional profissional, Profissional criador, boolean gerarFaturaAutomatica)
			throws Exception {
		return criaFaturaProfissional(profissional, criador, gerarFaturaAutomatica);
	}

	/**
	 * Records who changed the fatura and when. The result of persist is not checked.
	 */
	private void alteraStatus(Fatura fatura, Profissional profissional) throws Exception {
		fatura.setAlteradoPor(profissional);
		fatura.setDataAlteracaoStatus(new Date());
		getBo().persist(fatura);
	}

	/**
	 * Once a fatura is INTERROMPIDO, atualizarStatusFatura leaves it untouched. A later
	 * reativaFatura does not recalculate it either.
	 */
	public void interromperFatura(Fatura fatura, Profissional profissional) throws Exception {
		fatura.setStatusFatura(Fatura.StatusFatura.INTERROMPIDO);
		alteraStatus(fatura, profissional);
	}

	public void inativaFatura(Fatura fatura, Profissional profissional) throws Exception {
		fatura.setAtivo(false);
		alteraStatus(fatura, profissional);
	}

	/**
	 * The reactivation is persisted before the recalculation because atualizarStatusFatura works
	 * on a freshly read copy and saves that copy.
	 */
	public void reativaFatura(Fatura fatura, Profissional profissional) throws Exception {
		fatura.setAtivo(true);
		alteraStatus(fatura, profissional);
		atualizarStatusFatura(fatura, profissional);
	}

	/**
	 * Recalcula a situação da fatura: PAGO quando os lançamentos validados cobrem um total
	 * positivo, senão ABERTO; e as pendências: A_PLANEJAR com total sem lançamento, A_CONFERIR com
	 * lançamento vencido não conferido, LANCAMENTO_ATRASADO com lançamento não validado cujo
	 * crédito já passou. Uma fatura interrompida fica como está.
	 */
	public void atualizarStatusFatura(Fatura fatura, Profissional profissional) throws Exception {
		// Works on the stored state. Unsaved changes on the argument are ignored, and the argument
		// object itself is not updated.
		Fatura atual = getBo().find(fatura);
		if (atual == null || atual.getStatusFatura() == Fatura.StatusFatura.INTERROMPIDO) {
			return;
		}
		BigDecimal total = getTotal(atual);
		// A fatura with a zero or negative total stays ABERTO. A total of 100 with 100 validated
		// becomes PAGO.
		atual.setStatusFatura(total.signum() > 0 && getTotalPago(atual).compareTo(total) >= 0
				? Fatura.StatusFatura.PAGO : Fatura.StatusFatura.ABERTO);
		Set<Fatura.SubStatusFatura> subStatus = atual.getSubStatus();
		// The sub-statuses are rebuilt on every call, so ones that no longer apply disappear.
		subStatus.clear();
		if (getTotalNaoPlanejado(atual).signum() > 0) {
			subStatus.add(Fatura.SubStatusFatura.A_PLANEJAR);
		}
		Date agora = new Date();
		// Payment dates are compared with the current instant. Credit dates are compared with the
		// start of today, so a credit due at 09:00 today is not yet late.
		Date hoje = Utils.formataComecoDia(agora);
		for (Lancamento l : lancamentoBO.listLancamentosFromFatura(atual, null, Utils.ValidacaoLancamento.NAO_VALIDADO, true)) {
			// A null pagamentoConferido counts as not conferred.
			if (!"S".equals(l.getPagamentoConferido()) && l.getDataPagamento() != null && !l.getDataPagamento().after(agora)) {
				subStatus.add(Fatura.SubStatusFatura.A_CONFERIR);
			}
			if (l.getDataCredito() != null && l.getDataCredito().before(hoje)) {
				subStatus.add(Fatura.SubStatusFatura.LANCAMENTO_ATRASADO);
			}
		}
		getBo().persist(atual);
	}

	/**
	 * Each fatura's error is logged and the loop continues, so one failure does not block the
	 * rest.
	 */
	private void atualizaFaturas(Map<Long, Fatura> faturas, Profissional profissional) {
		for (Fatura fatura : faturas.values()) {
			try {
				atualizarStatusFatura(fatura, profissional);
			} catch (Exception e) {
				LogIntelidenteSingleton.getInstance().makeLog(e);
			}
		}
	}

	/** Atualiza uma vez cada fatura dos lançamentos. */
	public void solicitaAtualizacaoFaturaForLancamentos(List<Lancamento> lancamentos, Profissional profissional) {
		// Keyed by id, so a fatura shared by several lançamentos is recalculated once, in order of
		// first appearance. Faturas without an id collapse into a single entry.
		Map<Long, Fatura> faturas = new LinkedHashMap<>();
		for (Lancamento l : lancamentos) {
			if (l != null && l.getFatura() != null) {
				faturas.put(l.getFatura().getId(), l.getFatura());
			}
		}
		atualizaFaturas(faturas, profissional);
	}

	/** Atualiza uma vez cada fatura dos itens; itens nulos são ignorados. */
	public void solicitaAtualizacaoFaturaForFaturaItens(List<FaturaItem> itens, Profissional profissional) {
		// Same deduplication by fatura id as for lançamentos.
		Map<Long, Fatura> faturas = new LinkedHashMap<>();
		for (FaturaItem item : itens) {
			if (item != null && item.getFatura() != null) {
				faturas.put(item.getFatura().getId(), item.getFatura());
			}
		}
		atualizaFaturas(faturas, profissional);
	}
}
