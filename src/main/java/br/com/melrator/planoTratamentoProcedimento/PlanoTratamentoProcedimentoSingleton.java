/*
 * Builds and updates the procedures of a treatment plan and answers payment and repasse questions
 * about them. carregaProcedimento creates a procedure and passes it to
 * atualizaPlanoTratamentoProcedimento. That method resets its per-tooth and status fields, then
 * prices it from the insurance table when resolveValorConvenio finds a valid agreement, otherwise
 * from the catalog price. The paid checks read entries with filter 1 through LancamentoSingleton.
 * The repasse checks go from an entry to its repasse link, then through
 * getProcedimentoFromFaturaItem back to the procedure.
 */
package br.com.melrator.planoTratamentoProcedimento;

import br.com.melrator.common.bo.SingletonController;
import br.com.melrator.common.log.LogIntelidenteSingleton;
import br.com.melrator.convenioProcedimento.ConvenioProcedimentoSingleton;
import br.com.melrator.lancamento.LancamentoSingleton;
import br.com.melrator.odonto.entity.Convenio;
import br.com.melrator.odonto.entity.ConvenioProcedimento;
import br.com.melrator.odonto.entity.FaturaItem;
import br.com.melrator.odonto.entity.Lancamento;
import br.com.melrator.odonto.entity.Paciente;
import br.com.melrator.odonto.entity.PlanoTratamento;
import br.com.melrator.odonto.entity.PlanoTratamentoProcedimento;
import br.com.melrator.odonto.entity.Procedimento;
import br.com.melrator.odonto.entity.Profissional;
import br.com.melrator.odonto.entity.RepasseFaturasLancamento;
import br.com.melrator.planoTratamentoProcedimento.bo.PlanoTratamentoProcedimentoBO;
import br.com.melrator.repasse.RepasseFaturasLancamentoSingleton;
import br.com.melrator.repasse.RepasseFaturasSingleton;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Calendar;
import java.util.List;

public class PlanoTratamentoProcedimentoSingleton extends SingletonController<PlanoTratamentoProcedimentoBO> implements Serializable {

    private static final long serialVersionUID = 7651100449565415591L;
    private static PlanoTratamentoProcedimentoSingleton INSTANCE;

    public PlanoTratamentoProcedimentoSingleton() {
        this.setClazz(PlanoTratamentoProcedimentoBO.class);
    }

    /**
     * Creates the shared instance on the first call; later calls return that same object.
     */
    public static PlanoTratamentoProcedimentoSingleton getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new PlanoTratamentoProcedimentoSingleton();
        }
        return INSTANCE;
    }

    /**
     * Only the first budget link is checked: true when it has a budget item whose budget is
     * approved, and false for a null procedure or any missing step.
     */
    public boolean getDisponivelRepasse(PlanoTratamentoProcedimento ptp) {
        if (ptp != null && ptp.getOrcamentoProcedimentos() != null
                && ptp.getOrcamentoProcedimentos().size() > 0
                && ptp.getOrcamentoProcedimentos().get(0).getOrcamentoItem() != null
                && ptp.getOrcamentoProcedimentos().get(0).getOrcamentoItem().getOrcamento() != null
                && ptp.getOrcamentoProcedimentos().get(0).getOrcamentoItem().getOrcamento().isAprovado()) {
            return true;
        }
        return false;
    }

    /**
     * Does nothing when either argument is null; otherwise it stores the new executor and persists
     * at once.
     */
    public void alteraDentistaExecutor(PlanoTratamentoProcedimento ptp, Profissional profissionalDentroAgenda) throws Exception {
        if (ptp != null && profissionalDentroAgenda != null) {
            ptp.setDentistaExecutor(profissionalDentroAgenda);
            PlanoTratamentoProcedimentoSingleton.getInstance().getBo().persist(ptp);
        }
    }

    /**
     * All repasse logic lives in RepasseFaturasSingleton; this only forwards the procedure and the
     * logged professional.
     */
    public void verificaRepasses(PlanoTratamentoProcedimento ptProcedimento, Profissional profissionalLogado) throws Exception {
        RepasseFaturasSingleton.getInstance().verificaAgendamentoCriacaoRepasse(ptProcedimento, profissionalLogado);
    }

    /**
     * Returns the table price only when the plan is flagged for insurance, and the agreement
     * exists and is valid now, strictly between its start and end dates. The agreement must also
     * not be excluded and must have type "PS" or "Em"; otherwise it returns null. An exception,
     * such as a null date or no table row, is logged and also gives null, which the caller treats
     * as using the catalog price.
     */
    private BigDecimal resolveValorConvenio(PlanoTratamentoProcedimento ptProcedimento) {
        try {
            PlanoTratamento pt = ptProcedimento.getPlanoTratamento();
            Procedimento procedimento = ptProcedimento.getProcedimento();
            // The agreement checked is the plan's, not the one set on the procedure from the
            // patient.
            Convenio convenio = pt.getConvenio();

            // The table lookup runs before the validity checks, so it also runs when the agreement
            // is null.
            ConvenioProcedimento cp = ConvenioProcedimentoSingleton.getInstance().getBo().findByConvenioAndProcedimento(convenio, procedimento);
            if (pt.isBconvenio() && convenio != null && convenio.getDataInicioVigencia().before(Calendar.getInstance().getTime()) && convenio.getDataFimVigencia().after(Calendar.getInstance().getTime()) && convenio.getExcluido().equals("N") && (convenio.getTipo().equals("PS") || convenio.getTipo().equals("Em"))) {
                return cp.getValor();
            }
            return null;
        } catch (Exception e) {
            LogIntelidenteSingleton.getInstance().makeLog(e);
        }
        return null;
    }

    public void atualizaPlanoTratamentoProcedimento(PlanoTratamentoProcedimento planoTratamentoProcedimento, PlanoTratamento planoTratamento, Procedimento procedimento, Paciente paciente) {
        planoTratamentoProcedimento.setPlanoTratamento(planoTratamento);
        planoTratamentoProcedimento.setProcedimento(procedimento);
        // Labels are set before repricing: the discount label keeps the value the procedure had
        // before this call (null for a new one), and the list label gets the catalog price.
        planoTratamentoProcedimento.setValorDescontoLabel(planoTratamentoProcedimento.getValor());
        planoTratamentoProcedimento.setValorLabel(procedimento.getValor());
        planoTratamentoProcedimento.setQtdConsultas(0);
        planoTratamentoProcedimento.setDenteObj(null);
        planoTratamentoProcedimento.setStatusDente(null);
        planoTratamentoProcedimento.setPlanoTratamentoProcedimentoFaces(null);
        planoTratamentoProcedimento.setStatus(null);
        planoTratamentoProcedimento.setStatusNovo(null);
        // The patient's agreement is copied only for insurance plans and when it is not excluded;
        // otherwise whatever agreement the procedure had stays.
        if(planoTratamento.isBconvenio() && paciente.getConvenio() != null && paciente.getConvenio().getExcluido().equals("N")){
            planoTratamentoProcedimento.setConvenio(paciente.getConvenio());
        }

        BigDecimal valorConvenio = this.resolveValorConvenio(planoTratamentoProcedimento);

        // Example: catalog price 300 and a valid table price 180 give valor 180, the procedure's
        // insurance code and the flag true; with no valid agreement valor is 300 and the flag
        // false.
        if (valorConvenio != null){
            planoTratamentoProcedimento.setValor(valorConvenio);
            planoTratamentoProcedimento.setCodigoConvenio(procedimento.getCodigoConvenio());
            planoTratamentoProcedimento.setValorConvenio(true);
        }else {
            planoTratamentoProcedimento.setValor(procedimento.getValor());
            planoTratamentoProcedimento.setValorConvenio(false);
        }

        // The discounted value starts equal to the chosen price.
        planoTratamentoProcedimento.setValorDesconto(planoTratamentoProcedimento.getValor());
    }

    /**
     * The new procedure leaves this method reset and priced exactly as an update would leave it.
     */
    public PlanoTratamentoProcedimento carregaProcedimento(PlanoTratamento planoTratamento, Procedimento procedimento, Paciente paciente) {
        PlanoTratamentoProcedimento planoTratamentoProcedimento = new PlanoTratamentoProcedimento();
        this.atualizaPlanoTratamentoProcedimento(planoTratamentoProcedimento, planoTratamento, procedimento, paciente);
        return planoTratamentoProcedimento;
    }

    /**
     * True as soon as any entry exists under filter 1, whatever the amounts, so a fully paid
     * procedure also counts.
     */
    public boolean isPTPParcialmentePago(PlanoTratamentoProcedimento planoTratamentoProcedimento) {
        List<Lancamento> lancamentos = LancamentoSingleton.getInstance().getBo().listLancamentosFromPlanoTratamentoProcedimento(planoTratamentoProcedimento, 1);
        if (lancamentos != null && lancamentos.size() > 0) {
            return true;
        }
        return false;
    }

    /**
     * True when the entries returned with filter 1 add up to at least the procedure's discounted
     * value.
     */
    public boolean isPTPTotalmentePago(PlanoTratamentoProcedimento planoTratamentoProcedimento) {
        List<Lancamento> lancamentos = LancamentoSingleton.getInstance().getBo().listLancamentosFromPlanoTratamentoProcedimento(planoTratamentoProcedimento, 1);
        if (lancamentos != null && lancamentos.size() > 0) {
            BigDecimal pago = BigDecimal.ZERO;
            for (Lancamento l : lancamentos) {
                pago = pago.add(l.getValor());
            }
            // Example: entries 100 and 50 against a discounted value of 150 give true, and against
            // 200 give false. A null or empty list gives false.
            return pago.compareTo(planoTratamentoProcedimento.getValorDesconto()) >= 0;
        }
        return false;
    }

    /**
     * Follows the invoice item's origin chain back to the procedure.
     */
    public PlanoTratamentoProcedimento getProcedimentoFromFaturaItem(FaturaItem fi) {
        try {
            return fi.getOrigemOrcamento().getOrcamentoItem().getOrigemProcedimento().getPlanoTratamentoProcedimento();
        } catch (Exception e) {
            // an incomplete origin chain means there is no procedure
        }
        return null;
    }

    /**
     * False when the entry has no repasse link or the link leads to no procedure.
     */
    public boolean isPtpCustoDiretoValidado(Lancamento l) {
        RepasseFaturasLancamento repasseLancamento = RepasseFaturasLancamentoSingleton.getInstance().getBo().getFaturaRepasseLancamentoFromLancamentoRepasse(l);
        if (repasseLancamento != null) {
            PlanoTratamentoProcedimento ptp = PlanoTratamentoProcedimentoSingleton.getInstance().getProcedimentoFromFaturaItem(repasseLancamento.getFaturaItem());
            // Only the flag "S" counts; a null flag gives false because equals is called on the
            // constant.
            return ptp != null && "S".equals(ptp.getCustoDiretoValido());
        }
        return false;
    }

    /**
     * Finds the repasse link for the entry and applies the same test as the overload that takes
     * the link.
     */
    public boolean isPtpFinalizado(Lancamento l) {
        RepasseFaturasLancamento repasseLancamento = RepasseFaturasLancamentoSingleton.getInstance().getBo().getFaturaRepasseLancamentoFromLancamentoRepasse(l);
        return isPtpFinalizado(repasseLancamento);
    }

    /**
     * A null link, or one that leads to no procedure, gives false.
     */
    public boolean isPtpFinalizado(RepasseFaturasLancamento repasseLancamento) {
        if (repasseLancamento != null) {
            PlanoTratamentoProcedimento ptp = PlanoTratamentoProcedimentoSingleton.getInstance().getProcedimentoFromFaturaItem(repasseLancamento.getFaturaItem());
            return ptp != null && ptp.isFinalizado();
        }
        return false;
    }

    /**
     * Unlike alteraDentistaExecutor, it checks for no nulls and persists even a null executor.
     */
    public void atualizaExecutor(PlanoTratamentoProcedimento ptp, Profissional executor) throws Exception {
        ptp.setDentistaExecutor(executor);
        this.getBo().persist(ptp);
    }
}
