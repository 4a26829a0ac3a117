/*
 * Computes money totals for a treatment plan, changes the plan's state, and walks entity chains
 * from an invoice back to the plan it came from. getTotalRestanteAPagar sums procedures that have
 * no approved budget item or no origin invoice item. It then adds the unpaid patient total of each
 * distinct origin invoice once. calculaValorTotal sums the discounted values of live procedures,
 * and getTotalPago sums the entries that have a payment date. Exclusion and closure set status
 * fields and persist through the BO from SingletonController, while the two invoice lookups log
 * any failure and return null.
 */
package br.com.melrator.planoTratamento;

import br.com.melrator.ajustes.AjusteContasSingleton;
import br.com.melrator.common.bo.SingletonController;
import br.com.melrator.common.log.LogIntelidenteSingleton;
import br.com.melrator.faturamento.FaturaItemSingleton;
import br.com.melrator.faturamento.FaturaSingleton;
import br.com.melrator.lancamento.LancamentoSingleton;
import br.com.melrator.odonto.entity.AjusteContas;
import br.com.melrator.odonto.entity.Dominio;
import br.com.melrator.odonto.entity.Fatura;
import br.com.melrator.odonto.entity.FaturaItem;
import br.com.melrator.odonto.entity.Lancamento;
import br.com.melrator.odonto.entity.OrcamentoItem;
import br.com.melrator.odonto.entity.PlanoTratamento;
import br.com.melrator.odonto.entity.PlanoTratamentoProcedimento;
import br.com.melrator.odonto.entity.Profissional;
import br.com.melrator.odonto.entity.RepasseFaturasItem;
import br.com.melrator.orcamento.OrcamentoItemSingleton;
import br.com.melrator.planoTratamento.bo.PlanoTratamentoBO;
import br.com.melrator.repasse.RepasseFaturasItemSingleton;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PlanoTratamentoSingleton extends SingletonController<PlanoTratamentoBO> implements Serializable {

	private static final long serialVersionUID = 7651100449565415591L;
	private static PlanoTratamentoSingleton INSTANCE;

	public PlanoTratamentoSingleton() {
		this.setClazz(PlanoTratamentoBO.class);
	}

    /**
     * Example: procedure A worth 100 has no approved item, and B and C are both billed on invoice
     * F whose unpaid patient total is 50; the result is 100 + 50 = 150, with F counted once.
     */
    public BigDecimal getTotalRestanteAPagar(PlanoTratamento pt) {
        BigDecimal totalAPagar = BigDecimal.ZERO;
        // Each origin invoice goes in at most once (indexOf relies on Fatura.equals), so
        // procedures that share an invoice don't add its unpaid total twice.
        List<Fatura> faturasCriadasDeRecebimento = new ArrayList<Fatura>();
        if (pt.getPlanoTratamentoProcedimentos() != null) {
            for (PlanoTratamentoProcedimento ptp : pt.getPlanoTratamentoProcedimentos()) {
                // A procedure with no approved budget item is owed in full at its own value, which
                // is zero once it is excluded or cancelled.
                BigDecimal valor = "N".equals(ptp.getExcluido()) && !ptp.isCancelado() ? ptp.getValor() : BigDecimal.ZERO;
                OrcamentoItem aprovado = OrcamentoItemSingleton.getInstance().getBo().getOIAprovadoFromPTP(ptp);
                if (aprovado == null) {
                    totalAPagar = totalAPagar.add(valor);
                    continue;
                }

                // An approved procedure that has no origin invoice item yet is still owed at its
                // own value.
                FaturaItem faturaItemRecebimento = FaturaItemSingleton.getInstance().getBo().faturaItemOrigemFromPTP(ptp);
                if (faturaItemRecebimento == null) {
                    totalAPagar = totalAPagar.add(valor);
                    continue;
                }

                if (faturasCriadasDeRecebimento.indexOf(faturaItemRecebimento.getFatura()) == -1) {
                    faturasCriadasDeRecebimento.add(faturaItemRecebimento.getFatura());
                }
            }
        }
        // Billed procedures are counted through the invoice's unpaid total rather than their own
        // values, so payments made on the invoice lower the result.
        for (Fatura fatura : faturasCriadasDeRecebimento) {
            totalAPagar = totalAPagar.add(FaturaSingleton.getInstance().getTotalNaoPagoFromPaciente(fatura));
        }
        return totalAPagar;
    }

    /**
     * Creates the shared instance on the first call; later calls return that same object.
     */
    public static PlanoTratamentoSingleton getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new PlanoTratamentoSingleton();
        }
        return INSTANCE;
    }

    /**
     * A null or empty procedure list gives zero; excluded or cancelled procedures are skipped.
     * Example: live values 200 and 150 and a cancelled 80 give 350.
     */
    public BigDecimal calculaValorTotal(PlanoTratamento p) {
		if (p.getPlanoTratamentoProcedimentos() == null)
			return BigDecimal.ZERO;

		BigDecimal valorTotal = BigDecimal.ZERO;
		for (PlanoTratamentoProcedimento ptp : p.getPlanoTratamentoProcedimentos()) {
			if ("N".equals(ptp.getExcluido()) && !ptp.isCancelado()) {
				valorTotal = valorTotal.add(ptp.getValorDesconto());
			}
		}

		return valorTotal;
	}

	/**
	 * Only entries with a payment date count; the listing is asked for with the flag true.
	 */
	public BigDecimal getTotalPago(PlanoTratamento p) {
		BigDecimal valorPago = BigDecimal.ZERO;
		for (Lancamento lan : LancamentoSingleton.getInstance().getBo().listLancamentosFromPlanoTratamento(p, true)) {
			if (lan.getDataPagamento() != null)
				valorPago = valorPago.add(lan.getValor());
		}

		return valorPago;
	}

    /**
     * Soft delete: the plan stays stored with ativo "N" and the author set, and any failure is
     * logged and reported as false instead of thrown.
     */
    public boolean excluiPlanoTratamento(PlanoTratamento pt, Profissional logado) {
        try {
            pt.setAtivo("N");
            pt.setAlteradoPor(logado);
            pt.setDataAlteracaoStatus(new Date());
            getBo().persist(pt);
            return true;
        } catch (Exception e) {
            LogIntelidenteSingleton.getInstance().makeLog(e);
        }
        return false;
    }

    /**
     * With no justification the status becomes "E" and the justification text null; otherwise the
     * status becomes "S" with the justification's name. Errors are logged and rethrown, so the
     * method returns true or throws.
     */
    public boolean encerrarPlanoTratamento(PlanoTratamento pt, Dominio justificativa, Profissional profissionalLogado) throws Exception {
        try {
            pt.setJustificativa(justificativa == null ? null : justificativa.getNome());
            if (justificativa == null) {
                pt.setStatus("E");
            } else {
                pt.setStatus("S");
            }
            pt.setDataFinalizado(new Date());
            pt.setFinalizadoPorProfissional(profissionalLogado);
            PlanoTratamentoSingleton.getInstance().getBo().persist(pt);
            pt = getBo().find(pt);
            return true;
        } catch (Exception e) {
            LogIntelidenteSingleton.getInstance().makeLog(e);
            throw e;
        }
    }

    /**
     * Professional adjustment invoices are first resolved through their AjusteContas to the
     * original repasse invoice. The origin repasse item then leads through invoice item, budget
     * origin, budget item and procedure to the plan. A null or empty list anywhere along the chain
     * throws, is logged, and gives null.
     */
    public PlanoTratamento getPlanoTratamentoFromFaturaRepasse(Fatura repasse) {
        try {
            RepasseFaturasItem repasseItem = null;
            if (repasse.getTipoFatura() == Fatura.TipoFatura.AJUSTE_DEVOLUCAO_PROFISSIONAL || repasse.getTipoFatura() == Fatura.TipoFatura.AJUSTE_PAGAMENTO_PROFISSIONAL) {
                AjusteContas ac = AjusteContasSingleton.getInstance().getBo().findByFaturaAjusteRepasse(repasse);
                // Only the first filtered item is consulted, so the plan returned is the one
                // behind that item.
                repasseItem = RepasseFaturasItemSingleton.getInstance().getBo().getItemOrigemFromRepasse(ac.getOrigensRepasse().getRepasseFaturas().getFaturaRepasse().getItensFiltered().get(0));
            } else {
                repasseItem = RepasseFaturasItemSingleton.getInstance().getBo().getItemOrigemFromRepasse(repasse.getItensFiltered().get(0));
            }
            return repasseItem.getFaturaItemOrigem().getOrigemOrcamento().getOrcamentoItem().getOrigemProcedimento().getPlanoTratamentoProcedimento().getPlanoTratamento();
        } catch (Exception e) {
            LogIntelidenteSingleton.getInstance().makeLog(e);
        }
        return null;
    }

	/**
	 * Works like the repasse lookup but for patient invoices: refund and receipt adjustments go
	 * through the AjusteContas PTP origin invoice, and other invoices use their own first filtered
	 * item; any failure is logged and gives null.
	 */
	public PlanoTratamento getPlanoTratamentoFromFaturaOrigem(Fatura fatura) {
		try {
			if (fatura.getTipoFatura() == Fatura.TipoFatura.AJUSTE_DEVOLUCAO_PACIENTE
					|| fatura.getTipoFatura() == Fatura.TipoFatura.AJUSTE_RECEBIMENTO_PACIENTE) {
				AjusteContas ac = AjusteContasSingleton.getInstance().getBo().findByFaturaAjustePTP(fatura);

				return ac.getOrigensPTP().getFaturaOrigem().getItensFiltered().get(0).getOrigemOrcamento().getOrcamentoItem()
						.getOrigemProcedimento().getPlanoTratamentoProcedimento().getPlanoTratamento();
			} else {
				return fatura.getItensFiltered().get(0).getOrigemOrcamento().getOrcamentoItem().getOrigemProcedimento()
						.getPlanoTratamentoProcedimento().getPlanoTratamento();
			}
		} catch (Exception e) {
			LogIntelidenteSingleton.getInstance().makeLog(e);
		}
		return null;
	}
}
