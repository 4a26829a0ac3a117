/*
 * Manages repasse invoices, which are invoices owed to a professional for a treatment-plan
 * procedure (PTP) and are linked to the patient's origin invoice item. The public entry points
 * react to events on origin invoices, to budget approval and to scheduling. Most paths end in
 * reajustaItemRepasse, which either updates the repasse item already tied to the PTP or, once
 * validarCriacaoRepasse allows it, creates one through RepasseFaturasItemSingleton.
 * geraFaturaRepasse builds the RepasseFaturas record with the professional's percentages and the
 * company's tax settings. All persistence goes through the business objects of this and the
 * related singletons, reached through their shared getInstance instances.
 */
package br.com.melrator.repasse;

import br.com.melrator.ajustes.AjusteContasSingleton;
import br.com.melrator.common.bo.IEnumController;
import br.com.melrator.common.bo.SingletonController;
import br.com.melrator.common.exception.business.OrcamentoNaoAprovadoException;
import br.com.melrator.common.exception.business.PTPSemDentistaExecutorException;
import br.com.melrator.common.exception.business.ProcedimentoNaoExecutadoException;
import br.com.melrator.common.exception.business.RepasseNaoPossuiRecebimentoException;
import br.com.melrator.common.log.LogIntelidenteSingleton;
import br.com.melrator.common.util.Utils;
import br.com.melrator.faturamento.FaturaItemSingleton;
import br.com.melrator.faturamento.FaturaSingleton;
import br.com.melrator.lancamento.LancamentoSingleton;
import br.com.melrator.odonto.entity.AjusteContas;
import br.com.melrator.odonto.entity.Fatura;
import br.com.melrator.odonto.entity.FaturaItem;
import br.com.melrator.odonto.entity.Orcamento;
import br.com.melrator.odonto.entity.OrcamentoItem;
import br.com.melrator.odonto.entity.OrcamentoProcedimento;
import br.com.melrator.odonto.entity.PlanoTratamentoProcedimento;
import br.com.melrator.odonto.entity.Profissional;
import br.com.melrator.odonto.entity.RepasseFaturas;
import br.com.melrator.odonto.entity.RepasseFaturasItem;
import br.com.melrator.orcamento.OrcamentoProcedimentoSingleton;
import br.com.melrator.planoTratamentoProcedimento.PlanoTratamentoProcedimentoSingleton;
import br.com.melrator.repasse.bo.RepasseFaturasBO;
import br.com.melrator.security.EmpresaSingleton;
import br.com.melrator.security.PerfilSingleton;
import br.com.melrator.security.entity.Empresa;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Lazily created singleton over RepasseFaturasBO; getInstance builds the instance on its first
 * call and returns the same object on later calls.
 */
public class RepasseFaturasSingleton extends SingletonController<RepasseFaturasBO> implements Serializable {

	private static final long serialVersionUID = 7651100449565415591L;

	private static RepasseFaturasSingleton INSTANCE;

	/**
	 * Repasse availability states; each constant carries a short code returned by getRotulo and a
	 * readable description.
	 */
	public enum StatusRepasse implements IEnumController {
		NAO_DISPONIVEL("N", "Não disponível para repasse"), DISPONIVEL("D", "Pendente de repasse"),INTERROMPIDO("I", "Interrompido");

		private String rotulo;
		private String descricao;

		private StatusRepasse(String rotulo, String descricao) {
			this.rotulo = rotulo;
			this.descricao = descricao;
		}

		@Override
		public String getRotulo() {
			return rotulo;
		}

		public String getDescricao() {
			return descricao;
		}
	}

	public RepasseFaturasSingleton() {
		super();
		// Passes RepasseFaturasBO to the base controller through setClazz, before getBo is used on
		// this instance.
		this.setClazz(RepasseFaturasBO.class);
	}

	public static RepasseFaturasSingleton getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new RepasseFaturasSingleton();
		}
		return INSTANCE;
	}

	/**
	 * For every repasse generated from the origin invoice, settles money already moved and then
	 * interrupts the repasse invoice. A repasse whose last item's procedure is not finalized gets
	 * a RECEBER adjustment for what was paid. A finalized one gets a PAGAR adjustment for what is
	 * still owed. Example: a finalized procedure on a repasse invoice of 300 with 200 paid gives a
	 * PAGAR adjustment of 100.
	 */
	public void faturaInterrompida(Fatura faturaOrigem, Profissional profissional) throws Exception {
		List<RepasseFaturas> repasses = getBo().getFaturaRepasseFromOrigem(faturaOrigem);
		if (repasses == null || repasses.isEmpty())
			return;
		
		for (RepasseFaturas repasse : repasses) {
			// Reassigned on each item, so the decision follows the procedure of the last item
			// only; a repasse with no items keeps false.
			boolean faturaValida = false;
			List<RepasseFaturasItem> itensRepasse = repasse.getItens();
			for (RepasseFaturasItem itemRepasse : itensRepasse) {
				PlanoTratamentoProcedimento ptp = PlanoTratamentoProcedimentoSingleton
						.getInstance().getProcedimentoFromFaturaItem(itemRepasse.getFaturaItemOrigem());
				faturaValida = ptp.isFinalizado();
			}
			if (!faturaValida) {
				BigDecimal valorPago = FaturaSingleton.getInstance().getTotalPago(repasse.getFaturaRepasse());
				// A repasse with nothing paid gets no RECEBER adjustment.
				if (valorPago.compareTo(BigDecimal.ZERO) > 0) {
					AjusteContasSingleton.getInstance().criarAjusteFromRepasse(valorPago, AjusteContas.TipoPagamento.RECEBER, repasse,
							"Valor repassado ao profissional referente à uma faura interrompida. O referente procedimento não foi executado.",
							profissional);
				}
			} else {
				BigDecimal valorRestante = FaturaSingleton.getInstance().getTotalRestante(repasse.getFaturaRepasse());
				// A fully paid invoice leaves a remainder of zero, so no PAGAR adjustment is
				// created.
				if (valorRestante.compareTo(BigDecimal.ZERO) > 0) {
					AjusteContasSingleton.getInstance().criarAjusteFromRepasse(valorRestante, AjusteContas.TipoPagamento.PAGAR, repasse,
							"Valor repassado ao profissional referente à uma faura interrompida. O referente procedimento foi executado porém houve disparidade entre valor pago e valor total a pagar.",
							profissional);
				}
				
				
			}
			// Runs for every repasse, whichever branch was taken above.
			FaturaSingleton.getInstance().interromperFatura(repasse.getFaturaRepasse(), profissional);
		}
	}
	
	/**
	 * Same scan as faturaInterrompida but creates no adjustments, and only interrupts repasse
	 * invoices whose last item's procedure is not finalized; finalized ones are left untouched.
	 */
	public void faturaInterrompidaSemAjuste(Fatura faturaOrigem, Profissional profissionalLogado) throws Exception {
		List<RepasseFaturas> repasses = getBo().getFaturaRepasseFromOrigem(faturaOrigem);
		if (repasses == null || repasses.isEmpty())
			return;
		
		for (RepasseFaturas repasse : repasses) {
			boolean faturaValida = false;
			List<RepasseFaturasItem> itensRepasse = repasse.getItens();
			for (RepasseFaturasItem itemRepasse : itensRepasse) {
				PlanoTratamentoProcedimento ptp = PlanoTratamentoProcedimentoSingleton
						.getInstance().getProcedimentoFromFaturaItem(itemRepasse.getFaturaItemOrigem());
				faturaValida = ptp.isFinalizado();
			}
			if (!faturaValida) {
				FaturaSingleton.getInstance().interromperFatura(repasse.getFaturaRepasse(), profissionalLogado);
			}
		}
	
	}

	/**
	 * Handles origin items with balance type "C" that have an active repasse. An unpaid repasse
	 * invoice is marked INTERROMPIDO and persisted directly. A paid one gets a new launch for the
	 * paid amount. Afterwards the "E" items are recalculated through validarLancamentosRepasse.
	 */
	public void validarItensFaturaRepasse(Fatura faturaOrigem, Profissional profissionalLogado) throws Exception {
		List<FaturaItem> itensFaturaOrigem = faturaOrigem.getItensFiltered().stream()
				.filter(item -> item.getTipoSaldo().equals("C")).collect(Collectors.toList());

		for (FaturaItem itemOrigem : itensFaturaOrigem) {
			RepasseFaturas repasse = this.getBo().getFaturaRepasseFromItemOrigem(itemOrigem);
			// No repasse, or an already inactive repasse invoice, means there is nothing to settle
			// for this item.
			if (repasse == null || !repasse.getFaturaRepasse().isAtivo())
				continue;

			BigDecimal valorPago = FaturaSingleton.getInstance().getTotalPago(repasse.getFaturaRepasse());
			Fatura faturaRepasse = repasse.getFaturaRepasse();
			if (valorPago.compareTo(BigDecimal.ZERO) == 0) {
				faturaRepasse.setStatusFatura(Fatura.StatusFatura.INTERROMPIDO);
				faturaRepasse.setAlteradoPor(profissionalLogado);
				faturaRepasse.setDataAlteracaoStatus(new Date());
				FaturaSingleton.getInstance().getBo().persist(faturaRepasse);
			} else if (valorPago.compareTo(BigDecimal.ZERO) == 1) {
				LancamentoSingleton.getInstance().novoLancamento(faturaRepasse, valorPago,
						"DI", 1, 1, new Date(), new Date(), null, profissionalLogado,
						null, true);
			}
		}
		
		validarLancamentosRepasse(faturaOrigem, profissionalLogado);
	}

	/**
	 * For each origin item of balance type "E" that has a repasse, calls recalculaRepasse with the
	 * PTP's current executor. The company passed along is looked up from the logged professional's
	 * company id.
	 */
	public void validarLancamentosRepasse(Fatura faturaOrigem, Profissional profissionalLogado) throws Exception {
		List<FaturaItem> itensFaturaOrigem = faturaOrigem.getItensFiltered().stream()
				.filter(item -> item.getTipoSaldo().equals("E")).collect(Collectors.toList());
		for (FaturaItem itemOrigem : itensFaturaOrigem) {
			RepasseFaturas repasse = this.getBo().getFaturaRepasseFromItemOrigem(itemOrigem);
			// An "E" item without a repasse has nothing to recalculate.
			if (repasse == null)
				continue;
			// Because recalculaRepasse returns at once for non-administrators, this loop changes
			// nothing when the logged professional is not an administrator.
			getInstance().recalculaRepasse(repasse.getPlanoTratamentoProcedimento(), repasse.getPlanoTratamentoProcedimento().getDentistaExecutor(),
					profissionalLogado, repasse.getFaturaRepasse(), EmpresaSingleton.getInstance().getBo().find(profissionalLogado.getIdEmpresa()));
		}
	}
	
	/**
	 * Runs after a budget is approved. It first collects the included items whose origin PTP is
	 * finalized, or already has an executor when the company does not require validated execution.
	 * Each collected PTP that already has repasses is revalidated with item checking on. Any other
	 * collected PTP goes through the normal repasse check.
	 */
	public void verificaPlanoTratamentoProcedimentoDeOrcamentoRecemAprovado(Orcamento orcamento,
			Profissional profissional) throws Exception {

		List<OrcamentoItem> jaFinalizados = new ArrayList<OrcamentoItem>();

		// When true, having an executor is not enough on its own and only finalized PTPs are
		// collected.
		boolean validarExecucao = EmpresaSingleton.getInstance().isValidarProcedimentoParaRepasse(profissional.getIdEmpresa());

		for (OrcamentoItem orcamentoItem : orcamento.getItens()) {
			if (!orcamentoItem.isIncluso() || orcamentoItem == null || orcamentoItem.getOrigemProcedimento() == null
					|| orcamentoItem.getOrigemProcedimento().getPlanoTratamentoProcedimento() == null) {
				continue;
			} else if (orcamentoItem.getOrigemProcedimento().getPlanoTratamentoProcedimento().isFinalizado()
					|| (orcamentoItem.getOrigemProcedimento().getPlanoTratamentoProcedimento()
							.getDentistaExecutor() != null && !validarExecucao)) {
				jaFinalizados.add(orcamentoItem);
				continue;
			} else {
				continue;
			}
		}

		for (OrcamentoItem jaFinalizado : jaFinalizados) {
			try {
				List<RepasseFaturas> repasses = getInstance().getBo()
						.getRepasseFaturasFromPTP(jaFinalizado.getOrigemProcedimento().getPlanoTratamentoProcedimento());
				if (repasses != null && !repasses.isEmpty())
					validarRepasseExistente(jaFinalizado.getOrigemProcedimento().getPlanoTratamentoProcedimento(),
							profissional, true);
				else {
					getInstance().verificaPlanoTratamentoProcedimentoRepasse(
							jaFinalizado.getOrigemProcedimento().getPlanoTratamentoProcedimento(),
							jaFinalizado
									.getOrigemProcedimento()
									.getPlanoTratamentoProcedimento().getDentistaExecutor(),
							profissional);
				}
			} catch (Exception e) {
				throw e;
			}
		}
	}

	/**
	 * Administrator-only rebuild of a PTP's repasse. It reconciles duplicates without item checks
	 * and reloads the PTP. Then it inactivates the first active repasse when its invoice is unpaid
	 * or zero. Finally it reattaches the repasse item to the given executor without automatic
	 * invoice generation.
	 */
	public void recalculaRepasse(PlanoTratamentoProcedimento ptp, Profissional executor, Profissional profissional, Fatura faturaRepasse, Empresa empresa) throws Exception {
		if (!PerfilSingleton.getInstance().isProfissionalAdministrador(profissional))
			return;
		
		validarRepasseExistente(ptp, profissional, false);
		PlanoTratamentoProcedimento p = PlanoTratamentoProcedimentoSingleton.getInstance().getBo()
				.find(ptp.getId());
		List<RepasseFaturas> repasses = p.getRepasseFaturas();
		// Drops repasses whose invoice is inactive from the reloaded PTP's list, so only active
		// ones are considered for inactivation.
		repasses.removeIf(rep -> !rep.getFaturaRepasse().isAtivo());
		if (repasses != null && !repasses.isEmpty()) 
			inativarFaturaRepasse(repasses.get(0), profissional, true);

		reajustaItemRepasse(ptp, executor, profissional, false, empresa);
	}

	/**
	 * Interrupts every active repasse invoice of the PTP. Items are removed, with their launches,
	 * only when the validated launches total exactly zero; a null total leaves the items in place.
	 * The invoice and the repasse record are persisted in both cases.
	 */
	public void inativarFaturaRepasseFromPT(PlanoTratamentoProcedimento ptp, Profissional profissional) throws Exception {
		List<RepasseFaturas> repasses = ptp.getRepasseFaturas();
		repasses.removeIf(rep -> !rep.getFaturaRepasse().isAtivo());
		if (repasses == null || repasses.isEmpty()) 
			return;
		
		for (RepasseFaturas repasse : repasses) {
			BigDecimal valorPago = LancamentoSingleton.getInstance().getTotalLancamentoPorFatura(repasse.getFaturaRepasse(),
					Utils.ValidacaoLancamento.VALIDADO);
			if (valorPago != null && valorPago.doubleValue() == 0)
				RepasseFaturasItemSingleton.getInstance().inativaItemRepasseProfissional(repasse.getFaturaRepasse().getItens(), repasse,
						repasse.getFaturaRepasse().getProfissional(), true);
			repasse.getFaturaRepasse().setStatusFatura(Fatura.StatusFatura.INTERROMPIDO);
			FaturaSingleton.getInstance().getBo().persist(repasse.getFaturaRepasse());
			this.getBo().persist(repasse);
		}
		
	}

	/**
	 * Administrator-only. Inactivates the repasse items only when the invoice total or the paid
	 * total is zero. Example: total 200 and paid 0 removes the items, while total 200 and paid 50
	 * leaves everything unchanged.
	 */
	private void inativarFaturaRepasse(RepasseFaturas repasse, Profissional profissionalOperacao, boolean removerLancamentosAssociados) throws Exception {
		if (!PerfilSingleton.getInstance().isProfissionalAdministrador(profissionalOperacao))
			return;
		
		BigDecimal totalFatura = FaturaSingleton.getInstance().getTotal(repasse.getFaturaRepasse());
		BigDecimal totalPago = FaturaSingleton.getInstance().getTotalPago(repasse.getFaturaRepasse());
		if (totalFatura.doubleValue() == 0 || totalPago.doubleValue() == 0) {
			RepasseFaturasItemSingleton.getInstance().inativaItemRepasseProfissional(repasse.getFaturaRepasse().getItens(), repasse,
					repasse.getFaturaRepasse().getProfissional(), removerLancamentosAssociados);
		}
	}

	/**
	 * Entry point for creating or updating a repasse from a PTP. Records whose plan is flagged "S"
	 * as old are skipped. Otherwise it runs reajustaItemRepasse with automatic invoice generation
	 * and the operating professional's company.
	 */
	public void verificaPlanoTratamentoProcedimentoRepasse(PlanoTratamentoProcedimento ptp, Profissional executor,
			Profissional profissional) throws Exception {

		if ("S".equals(ptp.getPlanoTratamento().getRegistroAntigo())) {
			return;
		}
		
		reajustaItemRepasse(ptp, executor, profissional, true, EmpresaSingleton.getInstance().getBo().find(profissional.getIdEmpresa()));
	}

	/**
	 * Removes the repasse item of a PTP whose appointment was not attended, unless the PTP is
	 * already cancelled or finalized. In that case the item is kept.
	 */
	private void verificaAgendamentoCanceladoRepasse(PlanoTratamentoProcedimento ptp, Profissional profissional) throws Exception {
		RepasseFaturasItem repasseItem = RepasseFaturasItemSingleton.getInstance().getBo().getRepasseItemFromPTP(ptp);
		boolean travado = ptp.isCancelado() || ptp.isFinalizado();
		if (repasseItem == null || travado) 
			return;
		
		RepasseFaturasItemSingleton.getInstance().inativaItemRepasseProfissional(repasseItem.getFaturaItemRepasse(), repasseItem.getRepasseFaturas(), profissional, true);
	}

	/**
	 * Reacts to scheduling. If the first linked appointment has the status description "Não
	 * Atendido", the repasse item is undone. Otherwise a repasse is created or updated for the
	 * current executor.
	 */
	public void verificaAgendamentoCriacaoRepasse(PlanoTratamentoProcedimento ptp, Profissional profissional) throws Exception {
		if ("S".equals(ptp.getPlanoTratamento().getRegistroAntigo())) {
			return;
		}
		
		// Only the first appointment in the list is checked.
		if (ptp.getAgendamentoPTP() != null && !ptp.getAgendamentoPTP().isEmpty() 
				&& ptp.getAgendamentoPTP().get(0).getAgendamento().getStatusAgendamento().getDescricao().equals("Não Atendido")) {
			verificaAgendamentoCanceladoRepasse(ptp, profissional);
		} else {
			// The company flag is read from the executor's company, while the Empresa passed below
			// comes from the operating professional's company. When the flag is set, scheduling
			// never creates the repasse here.
			boolean travado = (ptp.isCancelado() || ptp.isFinalizado()) 
					|| EmpresaSingleton.getInstance().isValidarProcedimentoParaRepasse(ptp.getDentistaExecutor().getIdEmpresa());
			if (travado) 
				return;

			reajustaItemRepasse(ptp, ptp.getDentistaExecutor(), profissional, true, EmpresaSingleton.getInstance().getBo().find(profissional.getIdEmpresa()));
		}
		
	}

	/**
	 * Reconciles the active repasses of a PTP. With more than one active, each one that is not
	 * fully paid, or has a zero total or zero paid amount, loses its items, so fully paid ones
	 * survive. Example: A at 100 paid 100 is kept, and B at 100 paid 40 is inactivated. With a
	 * single active repasse, its origin invoice is linked instead. When validarItens is set, the
	 * values are then rechecked without recalculation.
	 */
	private void validarRepasseExistente(PlanoTratamentoProcedimento ptp,
			Profissional profissionalResponsavelOperacao, boolean validarItens) throws Exception {
		List<RepasseFaturas> repasses = getBo().getRepasseFaturasFromPTP(ptp);
		if (repasses == null || repasses.isEmpty())
			return;
		
		repasses.removeIf(rep -> !rep.getFaturaRepasse().isAtivo());
		if (repasses.size() > 1) {
			// These start at zero but are overwritten for each repasse, so nothing accumulates
			// across iterations.
			BigDecimal totalFatura = BigDecimal.ZERO;
			BigDecimal totalPago = BigDecimal.ZERO;
			for (RepasseFaturas repasse : repasses) {
				totalFatura = FaturaSingleton.getInstance().getTotal(repasse.getFaturaRepasse());
				totalPago = FaturaSingleton.getInstance().getTotalPago(repasse.getFaturaRepasse());
				if (totalFatura.doubleValue() > totalPago.doubleValue() || totalFatura.doubleValue() == 0 || totalPago.doubleValue() == 0) {
					RepasseFaturasItemSingleton.getInstance().inativaItemRepasseProfissional(repasse.getFaturaRepasse().getItens(), repasse,
							repasse.getFaturaRepasse().getProfissional(), true);
				}
			}
		} else {
			// Also covers the case where every repasse was inactive; the loop then does nothing.
			for (RepasseFaturas repasse : repasses) {
				associaFaturaOrigem(repasse, profissionalResponsavelOperacao);
			}
		}

		if (validarItens) {
			FaturaItem faturaItem = FaturaItemSingleton.getInstance().getBo().faturaItemOrigemFromPTP(ptp);
			validaValoresItensRepasse(faturaItem, profissionalResponsavelOperacao);
		}
	}


	/**
	 * Core create-or-update step. With an existing repasse and item, it fills in a missing origin
	 * and moves the item to the new executor when the ids differ or either professional is null.
	 * It then creates the retroactive launches. With a repasse but no item, it creates the item.
	 * Either way the repasse invoice status is refreshed at the end.
	 */
	private void reajustaItemRepasse(PlanoTratamentoProcedimento ptp, Profissional novoExecutor,
			Profissional profissional, boolean gerarFaturaAutomatica, Empresa empresa) throws Exception {
		RepasseFaturasItem repasseItem = RepasseFaturasItemSingleton.getInstance().getBo().getRepasseItemFromPTP(ptp);
		RepasseFaturas repasse = getInstance().getBo().getFaturaFromPtp(ptp);
		
		if (repasse != null) {
			if (repasseItem != null) {
				if (repasseItem.getFaturaItemOrigem() == null) {
					associaFaturaOrigem(repasseItem.getRepasseFaturas(), profissional);
				}
				
				Profissional executorAtual = repasseItem.getFaturaItemRepasse().getFatura().getProfissional();
				// Comparing long values avoids comparing the Long wrappers by reference.
				if (executorAtual == null || novoExecutor == null || executorAtual.getId().longValue() != novoExecutor.getId().longValue()) {
					RepasseFaturasItemSingleton.getInstance().trocaItemRepasseProfissional(repasseItem.getFaturaItemRepasse(), "Troca de profissional no agendamento.", novoExecutor, profissional);
					PlanoTratamentoProcedimentoSingleton.getInstance().atualizaExecutor(ptp, novoExecutor);
				}
				
				RepasseFaturasLancamentoSingleton.getInstance().criaLancamentosRepasseRetroativos(repasseItem.getFaturaItemRepasse(), profissional, repasse, ptp);
			} else {
				RepasseFaturasItemSingleton.getInstance().criaItemRepasseProfissional(ptp, novoExecutor, profissional, false, gerarFaturaAutomatica, false, empresa);
			}
			
			FaturaSingleton.getInstance().atualizarStatusFatura(repasse.getFaturaRepasse(), profissional);
		} else if (validarCriacaoRepasse(ptp)) {
			RepasseFaturasItemSingleton.getInstance().criaItemRepasseProfissional(ptp, novoExecutor, profissional, true, gerarFaturaAutomatica, false, empresa);
			// The PTP is reloaded after the item is created and before its executor is updated.
			PlanoTratamentoProcedimento p = PlanoTratamentoProcedimentoSingleton.getInstance().getBo()
					.find(ptp.getId());
			PlanoTratamentoProcedimentoSingleton.getInstance().atualizaExecutor(p, novoExecutor);
			
			// Fetched again because the repasse was only created by the call above.
			RepasseFaturas rep = getInstance().getBo().getFaturaFromPtp(ptp);
			FaturaSingleton.getInstance().atualizarStatusFatura(rep.getFaturaRepasse(), profissional);
		}
	}

	/**
	 * Decides whether a new repasse may be created, returning true or false or throwing a business
	 * exception. The company flags are read from the patient's company. The orthodontic rule comes
	 * first, then the finalized-procedure rule, and otherwise the budget rule for "POR" executors.
	 */
	private boolean validarCriacaoRepasse(PlanoTratamentoProcedimento ptp) throws Exception {
		List<OrcamentoProcedimento> orcP = null;
		
		long idEmpresa = ptp.getPlanoTratamento().getPaciente().getIdEmpresa();
		boolean validarProcedimentoFinalizado = EmpresaSingleton.getInstance().isValidarProcedimentoParaRepasse(idEmpresa);
		boolean validarRecebimentoPaciente = EmpresaSingleton.getInstance().isValidarRecebimentoPaciente(idEmpresa);
		boolean validarRepasseRecebimentoOrigemValidado = EmpresaSingleton.getInstance().isValidarRepasseLancamentoOrigemValidadoOrtodontico(idEmpresa);
		
		// For orthodontic plans under this flag, only the presence of a patient origin invoice
		// item counts.
		if (ptp.getPlanoTratamento().isOrtodontico() && validarRepasseRecebimentoOrigemValidado) {
			if (FaturaItemSingleton.getInstance().getBo().faturaItemOrigemFromPTP(ptp) != null) {
				return true;
			} else {
				throw new RepasseNaoPossuiRecebimentoException();
			}
		} else if (validarProcedimentoFinalizado) {
			// With validation on, a finalized PTP with an executor is accepted. It is refused only
			// when its approved budget, "POR" executor and the patient-receipt flag together
			// require an origin item that is missing. No budget found, or an unapproved one, still
			// returns true.
			if (ptp.isFinalizado() && ptp.getDentistaExecutor() != null) {
				orcP = OrcamentoProcedimentoSingleton.getInstance().getBo()
						.getOrcamentoProcedimentoFromPtp(ptp);
				if (orcP != null && !orcP.isEmpty() && orcP.get(0).getOrcamentoItem().getOrcamento().isAprovado()) {
					if (ptp.getDentistaExecutor().getTipoRemuneracao().equals("POR")) {
						if (validarRecebimentoPaciente) {
							if (FaturaItemSingleton.getInstance().getBo().faturaItemOrigemFromPTP(ptp) != null) {
								return true;
							} else {
								throw new RepasseNaoPossuiRecebimentoException();
							}
						} else {
							return true;
						}
					} else {
						return true;
					}
				} else {
					return true;
				}
			} else if (ptp.isFinalizado()) {
				throw new ProcedimentoNaoExecutadoException();
			} else if (ptp.getDentistaExecutor() == null) {
				throw new PTPSemDentistaExecutorException();
			} else {
				// Not finalized but with an executor: creation simply waits, without an exception.
				return false;
			}
		} else {
			// Without procedure validation, an executor is required; "POR" executors also need the
			// first budget found to be approved. Example: a "PRO" executor returns true with no
			// budget check.
			if (ptp.getDentistaExecutor() != null) {
				if (ptp.getDentistaExecutor().getTipoRemuneracao().equals("POR")) {
					orcP = OrcamentoProcedimentoSingleton.getInstance().getBo()
							.getOrcamentoProcedimentoFromPtp(ptp);
					if (orcP != null && !orcP.isEmpty() && orcP.get(0).getOrcamentoItem().getOrcamento().isAprovado()) {
						return true;
					} else {
						throw new OrcamentoNaoAprovadoException();
					}
				} else {
					return true;
				}
			} else {
				throw new PTPSemDentistaExecutorException();
			}
		}
	}

	/**
	 * Rechecks the repasse values of the PTP's origin item with recalculation enabled; a PTP with
	 * no origin item is ignored.
	 */
	public void validaValoresItensRepasse(PlanoTratamentoProcedimento ptp, Profissional profissional) throws Exception {
		FaturaItem faturaItem = FaturaItemSingleton.getInstance().getBo().faturaItemOrigemFromPTP(ptp);
		if (faturaItem != null) {
			validaValoresItensRepasse(faturaItem, profissional, true);
		}
	}

	/**
	 * Same check with recalculation off, so the repasse item is recalculated in place instead of
	 * recreated.
	 */
	public void validaValoresItensRepasse(FaturaItem faturaItem, Profissional profissional) throws Exception {
		validaValoresItensRepasse(faturaItem, profissional, false);
	}

	/**
	 * Applies only to repasses whose calculation type is "POR"; other types return unchanged. The
	 * current item is inactivated, with launch removal following recalculaRepasses. It is then
	 * recreated, or recalculated, for the professional of the current repasse invoice.
	 */
	public void validaValoresItensRepasse(FaturaItem faturaItem, Profissional profissional,
			boolean recalculaRepasses) throws Exception {
		PlanoTratamentoProcedimento ptp = PlanoTratamentoProcedimentoSingleton.getInstance()
				.getProcedimentoFromFaturaItem(faturaItem);
		RepasseFaturasItem repasseOrigem = RepasseFaturasItemSingleton.getInstance().getBo()
				.getItemRepasseFromOrigem(faturaItem);

		if (repasseOrigem != null) {
			if (!"POR".equals(repasseOrigem.getRepasseFaturas().getTipoCalculo())) {
				return;
			}
			RepasseFaturasItemSingleton.getInstance().inativaItemRepasseProfissional(repasseOrigem.getFaturaItemRepasse(), repasseOrigem.getRepasseFaturas(), profissional, recalculaRepasses);
			if (recalculaRepasses) {
				RepasseFaturasItemSingleton.getInstance().criaItemRepasseProfissional(ptp,
						repasseOrigem.getRepasseFaturas().getFaturaRepasse().getProfissional(), profissional, recalculaRepasses, EmpresaSingleton.getInstance().getBo().find(profissional.getIdEmpresa()));
			} else {
				RepasseFaturasItemSingleton.getInstance().recalculoItemRepasseProfissional(ptp,
						repasseOrigem.getRepasseFaturas().getFaturaRepasse().getProfissional(), profissional, recalculaRepasses, EmpresaSingleton.getInstance().getBo().find(profissional.getIdEmpresa()));
			}
		}
	}

	/**
	 * Creates the repasse invoice and its RepasseFaturas record for the professional. "FIX"
	 * professionals are refused before anything is created. Tax settings come from the
	 * professional's company. For "POR" the percentage defaults to zero when unset, "PRO" always
	 * gets zero, and other types get no percentages. Returns the reloaded record, or null when
	 * persist reports failure.
	 */
	private RepasseFaturas geraFaturaRepasse(Fatura origem, Profissional profissional, Profissional profissionalCriacao, PlanoTratamentoProcedimento ptp, boolean gerarFaturaAutomatica) throws Exception {
		if ("FIX".equals(profissional.getTipoRemuneracao())) {
			throw new Exception(
					"Profissional com tipo de remuneração 'Fixa' não terá fatura de repasse criada neste momento.");
		}

		Empresa empresa = EmpresaSingleton.getInstance().getBo().find(profissional.getIdEmpresa());

		Fatura faturaRepasse = FaturaSingleton.getInstance().criaFatura(profissional, profissionalCriacao, gerarFaturaAutomatica);
		try {
			RepasseFaturas repasseFaturas = new RepasseFaturas();
			repasseFaturas.setFaturaOrigem(origem);
			repasseFaturas.setFaturaRepasse(faturaRepasse);
			repasseFaturas.setTipoCalculo(profissional.getTipoRemuneracao());
			repasseFaturas.setSubtraiImpostoRepasse(empresa.getRepasseAdicionaTributos());
			repasseFaturas.setValorImposto(empresa.getEmpFltImposto());
			repasseFaturas.setPlanoTratamentoProcedimento(ptp);
			// Adds the new record to the PTP's in-memory list, so code reading the list in this
			// session sees it.
			ptp.getRepasseFaturas().add(repasseFaturas);

			if ("POR".equals(profissional.getTipoRemuneracao())) {
				if (profissional.getRemuneracaoManutencao() != null) {
					// Percentages are rounded to 2 decimals half-up from their decimal value, so
					// 33.335 becomes 33.34.
					BigDecimal percentualManutencaoRepasse = BigDecimal.valueOf(profissional.getRemuneracaoManutencao().doubleValue());
					percentualManutencaoRepasse = percentualManutencaoRepasse.setScale(2, BigDecimal.ROUND_HALF_UP);
					repasseFaturas.setValorCalculoManutencao(percentualManutencaoRepasse);
				}
				if (profissional.getPercentualRemuneracao() != null) {
					BigDecimal percentualRepasse = BigDecimal.valueOf(profissional.getPercentualRemuneracao().doubleValue());
					percentualRepasse = percentualRepasse.setScale(2, BigDecimal.ROUND_HALF_UP);
					repasseFaturas.setValorCalculo(percentualRepasse);
				} else {
					repasseFaturas.setValorCalculo(BigDecimal.ZERO);
				}
			} else if ("PRO".equals(profissional.getTipoRemuneracao())) {
				if (profissional.getRemuneracaoManutencao() != null) {
					BigDecimal percentualManutencaoRepasse = BigDecimal.valueOf(profissional.getRemuneracaoManutencao().doubleValue());
					percentualManutencaoRepasse = percentualManutencaoRepasse.setScale(2, BigDecimal.ROUND_HALF_UP);
					repasseFaturas.setValorCalculoManutencao(percentualManutencaoRepasse);
				}
				repasseFaturas.setValorCalculo(BigDecimal.ZERO);
			}
			
			return getBo().persist(repasseFaturas) ? this.getBo().find(repasseFaturas) : null;
		
		} catch (Exception e) {
			// On any failure the invoice created above is removed before the exception is
			// rethrown.
			LogIntelidenteSingleton.getInstance().makeLog(e);
			FaturaSingleton.getInstance().getBo().remove(faturaRepasse, profissional.getId());
			throw e;
		}
	}

	/**
	 * Finds the repasse for an origin item and a professional, and reactivates its invoice when it
	 * is inactive. It throws when none exists, so callers always get a non-null result.
	 */
	protected RepasseFaturas recuperaRepasseFaturas(FaturaItem origem, Profissional novoProfissional,
			Profissional profissional) throws Exception {
		RepasseFaturas repasseFaturaNova = getInstance().getBo()
				.getFaturaRepasseFromOrigemAndProfissional(origem, novoProfissional, true);

		if (repasseFaturaNova == null) {
			throw new Exception("Não foi possível criar a fatura de repasse.");
		}

		if (!repasseFaturaNova.getFaturaRepasse().isAtivo()) {
			FaturaSingleton.getInstance().reativaFatura(repasseFaturaNova.getFaturaRepasse(), profissional);
		}

		return repasseFaturaNova;
	}

	/**
	 * Wraps geraFaturaRepasse, using the origin item's invoice or no origin at all, and turns a
	 * null result from a failed persist into an exception.
	 */
	protected RepasseFaturas criaRepasseFaturas(FaturaItem origem, Profissional novoProfissional,
			Profissional profissional, PlanoTratamentoProcedimento ptp, boolean gerarFaturaAutomatica) throws Exception {
		RepasseFaturas repasseFaturaNova = null;
		
		if (origem != null) {
			repasseFaturaNova = geraFaturaRepasse(origem.getFatura(), novoProfissional,
					profissional, ptp, gerarFaturaAutomatica);
		} else {
			repasseFaturaNova = geraFaturaRepasse(null, novoProfissional,
					profissional, ptp, gerarFaturaAutomatica);
		}
		
		if (repasseFaturaNova == null) {
			throw new Exception("Não foi possível criar a fatura de repasse.");
		}

		return repasseFaturaNova;
	}

	/**
	 * Returns the first repasse in list order whose invoice is active, or null when none is.
	 */
	public RepasseFaturas getRepasseFaturasComFaturaAtiva(PlanoTratamentoProcedimento ptp) {
		for (RepasseFaturas repasseFatura : ptp.getRepasseFaturas()) {
			if (repasseFatura.getFaturaRepasse().isAtivo()) {
				return repasseFatura;
			}
		}

		return null;
	}
	
	/**
	 * Links a repasse to the origin invoice of its PTP, and each of its items to the origin item.
	 * Nothing happens when no origin item exists or when the repasse already has an origin
	 * invoice.
	 */
	private void associaFaturaOrigem(RepasseFaturas repasse, Profissional profissional) throws Exception {
		FaturaItem faturaItemOrigem = FaturaItemSingleton.getInstance().getBo().faturaItemOrigemFromPTP(repasse.getPlanoTratamentoProcedimento());
		if (faturaItemOrigem == null || repasse.getFaturaOrigem() != null) return;
		
		repasse.setFaturaOrigem(faturaItemOrigem.getFatura());
		for (RepasseFaturasItem repasseItem : repasse.getItens()) {
			// Every item receives the same origin item, looked up again on each pass.
			FaturaItem itemOrigem = FaturaItemSingleton.getInstance().getBo().faturaItemOrigemFromPTP(repasse.getPlanoTratamentoProcedimento());
			repasseItem.setFaturaItemOrigem(itemOrigem);	
		}
		getInstance().getBo().persist(repasse);
	}

}
