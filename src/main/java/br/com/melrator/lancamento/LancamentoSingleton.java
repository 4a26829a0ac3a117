/*
 * Holds the business rules for lancamentos, the payment entries of a Fatura: creating them one at
 * a time or as a series of instalments, totalling them, and moving them through the conferido,
 * validado and inactive states. A new lancamento is first persisted through the LancamentoBO from
 * getBo(). Then come an account transfer between the payer's and payee's Conta, LancamentoContabil
 * entries for tariff fees and for the payment itself, and a refresh of the fatura status. The two
 * creation methods remove their own accounting entries and inactivate the saved lancamento when a
 * later step throws, and then return null. State changes set the lancamento fields, update its
 * transfer, persist, and then ask FaturaSingleton to refresh the affected faturas.
 */
package br.com.melrator.lancamento;

import br.com.melrator.common.bo.SingletonController;
import br.com.melrator.common.log.LogIntelidenteSingleton;
import br.com.melrator.common.util.Utils;
import br.com.melrator.conta.ContaSingleton;
import br.com.melrator.dadosBasico.DadosBasicoSingleton;
import br.com.melrator.dominio.DominioSingleton;
import br.com.melrator.faturamento.FaturaSingleton;
import br.com.melrator.fornecedor.FornecedorSingleton;
import br.com.melrator.lancamento.bo.LancamentoBO;
import br.com.melrator.lancamento.objects.LancamentoParcelaInfo;
import br.com.melrator.lancamentoContabil.LancamentoContabilSingleton;
import br.com.melrator.motivo.MotivoSingleton;
import br.com.melrator.negociacao.NegociacaoFaturaSingleton;
import br.com.melrator.odonto.entity.Conta;
import br.com.melrator.odonto.entity.DadosBasico;
import br.com.melrator.odonto.entity.Fatura;
import br.com.melrator.odonto.entity.FaturaItem;
import br.com.melrator.odonto.entity.Fornecedor;
import br.com.melrator.odonto.entity.Lancamento;
import br.com.melrator.odonto.entity.LancamentoContabil;
import br.com.melrator.odonto.entity.Motivo;
import br.com.melrator.odonto.entity.NegociacaoFatura;
import br.com.melrator.odonto.entity.Orcamento;
import br.com.melrator.odonto.entity.OrcamentoItem;
import br.com.melrator.odonto.entity.OrcamentoProcedimento;
import br.com.melrator.odonto.entity.Origem;
import br.com.melrator.odonto.entity.Paciente;
import br.com.melrator.odonto.entity.PlanoTratamento;
import br.com.melrator.odonto.entity.PlanoTratamentoProcedimento;
import br.com.melrator.odonto.entity.Profissional;
import br.com.melrator.odonto.entity.RepasseFaturasLancamento;
import br.com.melrator.odonto.entity.Tarifa;
import br.com.melrator.origem.OrigemSingleton;
import br.com.melrator.paciente.PacienteSingleton;
import br.com.melrator.profissional.ProfissionalSingleton;
import br.com.melrator.repasse.RepasseFaturasLancamentoSingleton;
import br.com.melrator.repasse.RepasseFaturasSingleton;
import br.com.melrator.security.EmpresaSingleton;
import br.com.melrator.security.entity.Empresa;
import br.com.melrator.transferenciaConta.TransferenciaContaSingleton;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.MathContext;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * LancamentoSingleton.java
 * <hr>
 * Classe <code>Singleton</code> para objetos lançamento junçoes com REGRAS DE
 * NEGOCIO.
 */
public class LancamentoSingleton extends SingletonController<LancamentoBO>
        implements Serializable {

    private static final long serialVersionUID = 7651100449565415591L;
    /**
     * Shared instance, created lazily by getInstance; several methods below call getInstance()
     * instead of this, so they act on this shared instance.
     */
    private static LancamentoSingleton INSTANCE;

    public LancamentoSingleton() {

        // Registers LancamentoBO.class with the SingletonController base, whose getBo() this class
        // uses for every persistence call and every query.
        super.setClazz(LancamentoBO.class);

    }

    /**
     * Returns the shared instance, building it on the first call and returning the same object
     * afterwards.
     */
    public static LancamentoSingleton getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new LancamentoSingleton();
        }

        return INSTANCE;

    }

    /**
     * Obtem o valor total de uma lista de lancamentos
     *
     * @param lancamentos
     * @return
     */
    private BigDecimal getTotalLancamento(List<Lancamento> lancamentos) {

        // Starts at zero, so an empty list totals 0. Each element's valor is added with no check
        // of ativo or validado, so the caller must pass a list the BO query has already filtered.
        // A null valor in any element makes BigDecimal.add throw.
        BigDecimal valorTotal = BigDecimal.ZERO;

        for (Lancamento lancamento : lancamentos) {

            valorTotal = valorTotal.add(lancamento.getValor());
        }
        return valorTotal;

    }

    /**
     * Recupera o total de lancamentos lançado em uma fatura.
     *
     * @param fatura
     * @return
     */
    public BigDecimal getTotalLancamentoPorFatura(Fatura fatura, Utils.ValidacaoLancamento validacao) {
        // Passes pago as null to the list overload. What a null paid flag selects is decided
        // inside LancamentoBO.listLancamentosFromFaturaValor.
        return getTotalLancamentoPorFatura(fatura, null, validacao);
    }

    /**
     * Recupera o total de lancamentos lançado em uma fatura.
     *
     * @param fatura
     * @param pago
     * @return
     */
    public BigDecimal getTotalLancamentoPorFatura(Fatura fatura, Boolean pago, Utils.ValidacaoLancamento validacao) {

        // Wraps the fatura in a one-element list so that one BO query serves both the single and
        // the multiple case. The null guard of the list overload tests only the list, not its
        // elements.
        return getTotalLancamentoPorFatura(Arrays.asList(fatura), pago, validacao);
    }

    /**
     * Recupera o total de lancamentos lançado em uma fatura.
     *
     * @param faturas
     * @param pago
     * @return
     */
    public BigDecimal getTotalLancamentoPorFatura(List<Fatura> faturas, Boolean pago, Utils.ValidacaoLancamento validacao) {

        // Only a null list returns zero at once. An empty list is still passed to the BO.
        if (faturas == null) {

            return BigDecimal.ZERO;
        }

        // Unlike the other totals in this class, this sum is produced by the BO and not by
        // getTotalLancamento. The trailing true is passed through unchanged.
        return this.getBo().listLancamentosFromFaturaValor(faturas, pago, validacao, true);

    }

    /**
     * Recupera o total de lancamentos para um faturaItem.
     *
     * @param faturaItem
     * @return
     */
    public BigDecimal getTotalLancamentoPorFaturaItem(FaturaItem faturaItem, boolean pago) {

        // A null item gives zero without running any query.
        if (faturaItem == null) {

            return BigDecimal.ZERO;
        }
        // Adds up the valor of every lancamento the BO returns for this item and paid flag, using
        // getTotalLancamento.
        return getTotalLancamento(
                this.getBo().listLancamentosFromFaturaItem(faturaItem, pago));

    }

    /**
     * Recupera o total de lancamentos para um planoTratamento.
     *
     * @param planoTratamento
     * @return
     */
    public BigDecimal getTotalLancamentoPorPT(PlanoTratamento planoTratamento, boolean pago) {

        // A null plan gives zero without running any query.
        if (planoTratamento == null) {

            return BigDecimal.ZERO;
        }

        // Totals the BO's lancamentos for the plan and paid flag through getTotalLancamento.
        return getTotalLancamento(
                this.getBo().listLancamentosFromPlanoTratamento(planoTratamento, pago));

    }

    /**
     * Recupera o total de lancamentos para um orcamento.
     *
     * @param orcamento
     * @return
     */
    public BigDecimal getTotalLancamentoPorOrcamento(Orcamento orcamento, boolean pago) {

        // A null orcamento gives zero without running any query.
        if (orcamento == null) {

            return BigDecimal.ZERO;
        }

        // Totals the BO's lancamentos for the orcamento and paid flag. The one-argument BO query
        // of the same name is a different overload, used by existeLancamentoEmAberto.
        return getTotalLancamento(
                this.getBo().listLancamentosFromOrcamento(orcamento, pago));

    }

    /**
     * Método para associar um lançamento existente a uma negociacao
     *
     * @param lancamento
     * @param negociacao
     * @throws Exception
     */
    public void associaLancamentoANegociacao(Lancamento lancamento,
                                             NegociacaoFatura negociacao) throws Exception {

        // Only sets the link on the lancamento and persists it; the negotiation object is not
        // modified. novoLancamento calls this for patient receipts whose fatura already has an
        // approved negotiation.
        lancamento.setNegociacao(negociacao);

        this.getBo().persist(lancamento);

    }

    /**
     * Métodos para cancelar lançamento de repasses
     *
     * @param lancamento
     * @throws Exception
     */
    public void cancelaLancamentoRepasse(Lancamento lancamento,
                                         String justificativa, Profissional profissional) throws Exception {

        // Cancelling a repasse is an ordinary inactivation with a justification. It is therefore
        // refused, like any other, when the lancamento belongs to an active approved negotiation.
        inativaLancamento(lancamento, justificativa, profissional);

    }

    /**
     * Método para criação de lançamentos baseado na aprovação de uma negociaccao
     *
     * @param negociacao
     * @param formaPagamento
     * @param dataPagamento
     * @param dataCredito
     * @param profissional
     * @throws Exception
     */
    public void novoParcelamentoFromNegociacao(NegociacaoFatura negociacao,
                                               Tarifa formaPagamento, Date dataPagamento, Date dataCredito, Profissional profissional)
            throws Exception {

        // Uses the negotiation's final value and number of instalments, with the tarifa's tipo as
        // the forma de pagamento. The overload without a first-parcel value splits the value
        // evenly. The list of created lancamentos it returns is not kept here.
        novoParcelamento(negociacao.getFatura(), negociacao.getValorFinal(),
                formaPagamento.getTipo(), negociacao.getQuantidadeParcelas(), dataPagamento, dataCredito, formaPagamento,
                profissional);
    }

    /**
     * Creates one lancamento per LancamentoParcelaInfo, in list order, taking value, parcel
     * number, total, dates and tarifa from each entry. Any value split and date schedule must
     * already be worked out by the caller.
     */
    public List<Lancamento> novoParcelamento(Fatura fatura,
                                             List<LancamentoParcelaInfo> parcelas, Profissional profissional)
            throws Exception {

        List<Lancamento> lancamentos = new ArrayList<>();

        for (LancamentoParcelaInfo parcela : parcelas) {

            // Calls the ten-argument novoLancamento with no procedure. That chain returns null
            // instead of throwing when creation fails, and the null is still added to the result
            // list.
            Lancamento l = novoLancamento(fatura, parcela.getValor(), parcela.getFormaPagamento().getTipo(),
                    parcela.getParcela(), parcela.getTotal(), parcela.getDataPagamento(), parcela.getDataCredito(),
                    parcela.getFormaPagamento(), profissional, null);

            lancamentos.add(l);

            // A null (failed) lancamento is not conferred. When the parcel's tarifa is set to
            // receive automatically, the new lancamento is conferred at once, which also confirms
            // its transfer and refreshes the fatura.
            if (l != null && parcela.getFormaPagamento().getReceberAutomaticamenteBoolean()) {
                confereLancamento(l, profissional);
            }
        }

        return lancamentos;

    }
    /**
     * Metodo para criação de lançamentos baseado em uma fatura
     *
     * @param fatura
     * @param parcelaTotal
     * @param primeiraParcela
     * @param demaisParcelas
     * @param tarifa
     * @param dataPagamento
     * @param dataCredito
     * @param profissional
     * @throws Exception
     */
    public List<Lancamento> novoParcelamento(Fatura fatura,Integer parcelaTotal,BigDecimal primeiraParcela,List<BigDecimal> demaisParcelas,Tarifa tarifa,Date dataPagamento,Date dataCredito,Profissional profissional) throws Exception{
        // Parcel 1 takes primeiraParcela and the later parcels take entries of demaisParcelas,
        // with no remainder adjustment. The parcels therefore sum to exactly what the caller
        // supplied, whatever the fatura total is.
        List<Lancamento> lancamentos = new ArrayList<>();
        Lancamento l = null;
        // A null parcelaTotal gives a single parcel, but null is still passed through as the
        // parcelaTotal of that lancamento. The loop counter starts at 0 and is shown to
        // novoLancamento as parcela + 1.
        int parcelas = parcelaTotal != null ? parcelaTotal.intValue() : 1;
        // Two calendars advance separately: dataPagamentoParcela holds the current parcel's
        // payment date and data its credit date. Both start from the dates passed in.
        Calendar dataPagamentoParcela = Calendar.getInstance();
        dataPagamentoParcela.setTime(dataPagamento);
        Calendar data = Calendar.getInstance();
        data.setTime(dataCredito);
        for (int parcela = 0; parcela < parcelas; parcela++) {
            if (parcela == 0) {
                // The first parcel uses the unshifted dataPagamento and dataCredito.
                l = getInstance().novoLancamento(fatura,primeiraParcela,tarifa.getTipo(),parcela+1,parcelaTotal,dataPagamentoParcela.getTime(),data.getTime(),tarifa,profissional,null);
            } else {
                // Parcel number n (n ≥ 2) takes demaisParcelas.get(n - 2). For example, with
                // parcelaTotal 3, list entries 0 and 1 fill parcels 2 and 3 and any further
                // entries are ignored; a shorter list throws IndexOutOfBoundsException.
                l = getInstance().novoLancamento(fatura,
                        demaisParcelas.get((parcela - 1)),
                        tarifa.getTipo(),
                        parcela + 1,
                        parcelaTotal,dataPagamentoParcela.getTime(),data.getTime(),tarifa,profissional,null);
            }
            lancamentos.add(l);
            // Auto-conferral follows the same rule as the list-based overload: only lancamentos
            // that were created, and only when the tarifa receives automatically.
            if (l != null && tarifa.getReceberAutomaticamenteBoolean()) {
                confereLancamento(l, profissional);
            }
            // For tarifa tipo "CC", only the credit date moves, by tarifa.getPrazo() days, so
            // every parcel keeps the first payment date. For other tipos both dates move one
            // calendar month. Because the same calendar keeps being advanced and Calendar pins the
            // day to the month's end, a start of Jan 31 gives Feb 28 and then Mar 28 in a non-leap
            // year.
            if (tarifa != null && "CC".equals(tarifa.getTipo())) {
                data.add(Calendar.DAY_OF_MONTH, tarifa.getPrazo());
            } else if (!"CC".equals(tarifa.getTipo())) {
                dataPagamentoParcela.add(Calendar.MONTH, 1);
                data.add(Calendar.MONTH, 1);
            }
        }
        return lancamentos;
    }

    /**
     * Metodo para criar os lançamentos das parcelas de uma fatura.
     *
     * @param fatura
     * @param valor
     * @param formaPagamento
     * @param parcelaTotal
     * @param dataPagamento
     * @param dataCredito
     * @param tarifa
     * @param profissional
     * @return
     * @throws Exception
     */
    public List<Lancamento> novoParcelamento(Fatura fatura, BigDecimal valor, String formaPagamento,
                                             Integer parcelaTotal, Date dataPagamento, Date dataCredito, Tarifa tarifa, Profissional profissional)
            throws Exception {

        return novoParcelamento(fatura, valor, null, formaPagamento, parcelaTotal, dataPagamento, dataCredito, tarifa,
                profissional);
    }

    /**
     * Metodo para criar os lançamentos das parcelas de uma fatura.
     *
     * @param fatura
     * @param valor
     * @param valorPrimeiraParcela
     * @param formaPagamento
     * @param parcelaTotal
     * @param dataPagamento
     * @param dataCredito
     * @param tarifa
     * @param profissional
     * @return
     * @throws Exception
     */
    public List<Lancamento> novoParcelamento(Fatura fatura, BigDecimal valor, BigDecimal valorPrimeiraParcela,
                                             String formaPagamento, Integer parcelaTotal, Date dataPagamento, Date dataCredito, Tarifa tarifa,
                                             Profissional profissional) throws Exception {

        // Splits valor into parcelaTotal lancamentos. An optional first-parcel value is taken out
        // first, and the last parcel absorbs the rounding so the parts add up to valor.
        List<Lancamento> lancamentos = new ArrayList<>();

        Lancamento l = null;

        // A null parcelaTotal gives one parcel, while null is still stored as each lancamento's
        // parcelaTotal.
        int parcelas = parcelaTotal != null ? parcelaTotal : 1;
        BigDecimal valorLancamento = null;

        // Running total of the values given to earlier parcels. The last parcel uses it to compute
        // the rounding remainder.
        BigDecimal valorLancado = BigDecimal.ZERO;

        // Payment date and credit date advance independently, following the rule further down.
        Calendar dataPagamentoParcela = Calendar.getInstance();
        dataPagamentoParcela.setTime(dataPagamento);

        Calendar data = Calendar.getInstance();
        data.setTime(dataCredito);

        // The parcel counter here is 1-based and is passed to novoLancamento as the parcel number
        // unchanged.
        for (int parcela = 1; parcela <= parcelas; parcela++) {

            // When valorPrimeiraParcela is given, parcel 1 takes it and the other parcels share
            // the rest of valor over parcelas - 1; otherwise all parcels share valor over parcelas.
            if (valorPrimeiraParcela != null && parcela <= 1) {

                valorLancamento = valorPrimeiraParcela;
            } else {

                if (valorPrimeiraParcela == null) {
                    // Even split to four decimal places, rounding half up. Example: valor 100.00
                    // over 3 parcels gives 33.3333 per parcel.
                    valorLancamento = valor.divide(BigDecimal.valueOf(parcelas), 4,
                            BigDecimal.ROUND_HALF_UP);
                } else {
                    // Splits the rest after the first parcel over the other parcels. Example:
                    // valor 100, first parcel 40, 3 parcels gives (100 - 40) / 2 = 30.0000. With a
                    // single parcel and a first-parcel value, this division is never reached,
                    // because parcel 1 takes the branch above.
                    valorLancamento = valor.subtract(valorPrimeiraParcela).divide(BigDecimal.valueOf(parcelas - 1), 4,
                            BigDecimal.ROUND_HALF_UP);
                }

                // The last parcel is corrected so the total equals valor exactly. Example: 100
                // over 3 has 66.6666 launched before the last parcel, 66.6666 + 33.3333 = 99.9999,
                // the difference is 0.0001, so the last parcel gets 33.3334. With a single parcel
                // that uses valorPrimeiraParcela, no correction runs and the parcel keeps that
                // value.
                if (parcela == parcelas) {

                    BigDecimal valorLancadoEProximo = valorLancado.add(valorLancamento);

                    BigDecimal diferenca = valor.subtract(valorLancadoEProximo);

                    if (diferenca.compareTo(BigDecimal.ZERO) != 0) {
                        valorLancamento = valorLancamento.add(diferenca);
                    }

                }
            }

            // A failed creation returns null. The null is still added to the list, and its value
            // still counts toward valorLancado.
            l = getInstance().novoLancamento(fatura, valorLancamento, formaPagamento, parcela, parcelaTotal,
                    dataPagamentoParcela.getTime(), data.getTime(), tarifa, profissional, null);

            lancamentos.add(l);

            // Adds the value this parcel actually received, including any correction, so the
            // remainder arithmetic stays exact.
            valorLancado = valorLancado.add(valorLancamento);

            // Same schedule rule as the overload above, but decided by the formaPagamento argument
            // instead of the tarifa's tipo. With "CC" and a null tarifa, neither date moves.
            if (tarifa != null && "CC".equals(formaPagamento)) {
                data.add(Calendar.DAY_OF_MONTH, tarifa.getPrazo());
            } else if (!"CC".equals(formaPagamento)) {
                dataPagamentoParcela.add(Calendar.MONTH, 1);
                data.add(Calendar.MONTH, 1);
            }

        }

        return lancamentos;

    }

    /**
     * Método base para a criação de um lançamento
     *
     * @param fatura
     * @param valor
     * @param formaPagamento
     * @param parcelaTotal
     * @param numParcela
     * @param dataPagamento
     * @param dataCredito
     * @param tarifa
     * @param profissional
     * @return Lancamento novoLancamento
     * @throws Exception
     */
    public Lancamento novoLancamento(Fatura fatura, BigDecimal valor, String formaPagamento, Integer numParcela,
                                     Integer parcelaTotal, Date dataPagamento, Date dataCredito, Tarifa tarifa, Profissional profissional,
                                     PlanoTratamentoProcedimento ptp, String justificativa) throws Exception {

        // Sets lancamentoExtorno to false, so money flows in the normal direction for the fatura
        // type, and keeps the caller's justification.
        return novoLancamento(fatura, valor, formaPagamento, numParcela, parcelaTotal, dataPagamento, dataCredito,
                tarifa, profissional, ptp, false,justificativa);
    }

    /**
     * Método base para a criação de um lançamento
     *
     * @param fatura
     * @param valor
     * @param formaPagamento
     * @param parcelaTotal
     * @param numParcela
     * @param dataPagamento
     * @param dataCredito
     * @param tarifa
     * @param profissional
     * @return Lancamento novoLancamento
     * @throws Exception
     */
    public Lancamento novoLancamento(Fatura fatura, BigDecimal valor, String formaPagamento, Integer numParcela,
                                     Integer parcelaTotal, Date dataPagamento, Date dataCredito, Tarifa tarifa, Profissional profissional,
                                     PlanoTratamentoProcedimento ptp) throws Exception {

        // No reversal and no justification.
        return novoLancamento(fatura, valor, formaPagamento, numParcela, parcelaTotal, dataPagamento, dataCredito,
                tarifa, profissional, ptp, false);
    }

    /**
     * Método base para a criação de um lançamento
     *
     * @param fatura
     * @param valor
     * @param formaPagamento
     * @param parcelaTotal
     * @param numParcela
     * @param dataPagamento
     * @param dataCredito
     * @param tarifa
     * @param profissional
     * @return Lancamento novoLancamento
     * @throws Exception
     */
    public Lancamento novoLancamento(Fatura fatura, BigDecimal valor, String formaPagamento, Integer numParcela,
                                     Integer parcelaTotal, Date dataPagamento, Date dataCredito, Tarifa tarifa, Profissional profissional,
                                     PlanoTratamentoProcedimento ptp, boolean lancamentoExtorno) throws Exception {

        // Fills the justification with null and passes everything else to the full overload.
        return  novoLancamento(fatura,valor,formaPagamento,numParcela,parcelaTotal,dataPagamento,dataCredito,tarifa,profissional,ptp,lancamentoExtorno,null);

    }

            /**
             * Método base para a criação de um lançamento
             *
             * @param fatura
             * @param valor
             * @param formaPagamento
             * @param parcelaTotal
             * @param numParcela
             * @param dataPagamento
             * @param dataCredito
             * @param tarifa
             * @param profissional
             * @return Lancamento novoLancamento
             * @throws Exception
             */
    public Lancamento novoLancamento(Fatura fatura, BigDecimal valor, String formaPagamento, Integer numParcela,
                                     Integer parcelaTotal, Date dataPagamento, Date dataCredito, Tarifa tarifa, Profissional profissional,
                                     PlanoTratamentoProcedimento ptp, boolean lancamentoExtorno,String justificativa) throws Exception {

        // lancamentos contabeis salvos, desfeitos em caso de exception
        List<LancamentoContabil> salvos = new ArrayList<>();

        // Created before the try block so that the catch block can tell from its id whether it was
        // persisted and needs to be inactivated.
        Lancamento l = new Lancamento();

        try{

            Empresa empresa = null;
            // The empresa comes from the patient for patient receipts and from the professional
            // for professional payouts. For any other fatura type it stays null, the tributo
            // lookup below then throws, and the catch block turns that into a null return.
            if (fatura.getTipoFatura() == Fatura.TipoFatura.RECEBIMENTO_PACIENTE)
                empresa = EmpresaSingleton.getInstance().getBo().find(fatura.getPaciente().getIdEmpresa());
            else if (fatura.getTipoFatura() == Fatura.TipoFatura.PAGAMENTO_PROFISSIONAL)
                empresa = EmpresaSingleton.getInstance().getBo().find(fatura.getProfissional().getIdEmpresa());

            // The lancamento starts active, with pagamentoConferido "N", validado "N",
            // valorOriginal equal to valor and an empty recibo.
            l.setNumeroParcela(numParcela);
            l.setParcelaTotal(parcelaTotal);
            l.setFatura(fatura);
            l.setValor(valor);
            l.setValorOriginal(valor);
            l.setFormaPagamento(formaPagamento);
            l.setRecibo("");
            l.setDataPagamento(dataPagamento);
            l.setDataCredito(dataCredito);
            // The tributo is resolved through DominioSingleton from the empresa's empFltImposto
            // value.
            l.setTributo(DominioSingleton.getInstance().getBo().getTributo(empresa.getEmpFltImposto()));

            l.setDataCriacao(Calendar.getInstance().getTime());
            l.setAtivo(true);
            l.setJustificativaAjuste(justificativa);

            // A tarifa with id 0 is treated as no tarifa and not linked, which also skips the fee
            // entries below.
            if (tarifa != null && tarifa.getId() != 0) {
                l.setTarifa(tarifa);
            }
            l.setPagamentoConferido("N");
            l.setValidado("N");

            // The lancamento must be saved before anything is booked. A false result from persist
            // is turned into an exception so the rollback path runs.
            if (!this.getBo().persist(l))
                throw new Exception("Lançamento não salvo!");
            // This status refresh runs right after the save, before the transfer and the
            // accounting entries exist.
            FaturaSingleton.getInstance().atualizarStatusFatura(fatura, profissional);

            // CONTABILIZA A COBRANCA DA TARIFA
            if (l.getFormaPagamento().equals("CC") || l.getFormaPagamento().equals("CD")
                    || l.getFormaPagamento().equals("BO") || l.getFormaPagamento().equals("CH")) {
                // Fee entries are booked only for the four forma de pagamento codes tested above
                // and only when a tarifa is linked. They all use the motivo with sigla "PT".
                Motivo motivo = MotivoSingleton.getInstance().getBo().findBySigla("PT");

                if (l.getTarifa() != null) {
                    // Fee entries are booked against the DadosBasico found by the tarifa's produto
                    // name.
                    DadosBasico dadosBasico = DadosBasicoSingleton.getInstance().getBo().findByNome(l.getTarifa().getProduto());

                    if (l.getTarifa().getTaxa() != null && l.getTarifa().getTaxa().doubleValue() > 0) {
                        // Percentage fee: valor × taxa / 100 at DECIMAL32 precision, booked as a
                        // negative entry. Example: valor 250.00 with taxa 3.5 gives 875.000 / 100
                        // = 8.75, booked as -8.75.
                        BigDecimal valorTaxa = l.getValor().multiply(l.getTarifa().getTaxa()).divide(new BigDecimal(100), MathContext.DECIMAL32);
                        LancamentoContabil taxaCartao = LancamentoContabilSingleton.getInstance().novoLancamentoContabil(l,
                                valorTaxa.negate(), dadosBasico, motivo, empresa);

                        // Every saved accounting entry is added to salvos so that a later failure
                        // can remove it.
                        salvos.add(taxaCartao);
                    }
                    if (l.getTarifa().getTarifa() != null && l.getTarifa().getTarifa().doubleValue() > 0) {
                        // Fixed fee: the tarifa's own tarifa amount, booked negative. When both
                        // the percentage and the fixed amount are positive, both entries are
                        // written.
                        LancamentoContabil taxaCartao = LancamentoContabilSingleton.getInstance().novoLancamentoContabil(l,
                                l.getTarifa().getTarifa().negate(), dadosBasico, motivo, empresa);

                        salvos.add(taxaCartao);
                    }

                }
            }

            // Chooses source and destination accounts, description, motivo and the DadosBasico for
            // the payment entry from the fatura type and the reversal flag. Any missing account is
            // created with a zero balance.
            Conta origem = null;
            Conta destino = null;
            String descricao = null;
            Motivo motivo = null;

            DadosBasico origemDadosBasicos = null;

            // Patient receipt: money normally moves from the patient's account to the company's
            // account under motivo "PX". A reversal swaps the two and uses "EP". Both directions
            // book against the patient's DadosBasico.
            if (fatura.getTipoFatura() == Fatura.TipoFatura.RECEBIMENTO_PACIENTE) {

                if (lancamentoExtorno) {

                    // Reversal: the patient's account receives the money and is created when the
                    // patient has none.
                    destino = ContaSingleton.getInstance().getContaFromOrigem((fatura.getPaciente()));

                    if (destino == null) {
                        destino = ContaSingleton.getInstance().criaConta(ContaSingleton.TIPO_CONTA.PACIENTE,
                                profissional, BigDecimal.ZERO, fatura.getPaciente(), null, null, null, null);
                    }

                    // The company account is the source of a reversal and is created when the
                    // empresa has none.
                    origem = empresa.getConta();

                    if (origem == null) {

                        origem = ContaSingleton.getInstance().criaConta(ContaSingleton.TIPO_CONTA.EMPRESA,
                                profissional, BigDecimal.ZERO, null, null, null, null, empresa);
                    }

                    descricao = "Novo lançamento de fatura";
                    motivo = MotivoSingleton.getInstance().getBo().findBySigla("EP");
                    origemDadosBasicos = fatura.getPaciente().getDadosBasico();

                } else {

                    // Normal receipt: the patient pays out of their own account, created if
                    // missing.
                    origem = ContaSingleton.getInstance().getContaFromOrigem((fatura.getPaciente()));

                    if (origem == null) {
                        origem = ContaSingleton.getInstance().criaConta(ContaSingleton.TIPO_CONTA.PACIENTE,
                                profissional, BigDecimal.ZERO, fatura.getPaciente(), null, null, null, null);
                    }

                    // The company account receives the payment and is created if missing.
                    destino = empresa.getConta();

                    if (destino == null) {

                        destino = ContaSingleton.getInstance().criaConta(ContaSingleton.TIPO_CONTA.EMPRESA,
                                profissional, BigDecimal.ZERO, null, null, null, null, empresa);
                    }

                    descricao = "Novo lançamento de fatura";
                    motivo = MotivoSingleton.getInstance().getBo().findBySigla("PX");
                    origemDadosBasicos = fatura.getPaciente().getDadosBasico();

                }

            } else if (fatura.getTipoFatura() == Fatura.TipoFatura.PAGAMENTO_PROFISSIONAL) {

                // Professional payout: money normally moves from company to professional under
                // motivo "PP". A reversal moves it from professional to company under "ER". The
                // accounting entry uses the professional's DadosBasico either way.
                if (lancamentoExtorno) {

                    destino = empresa.getConta();

                    if (destino == null) {

                        destino = ContaSingleton.getInstance().criaConta(ContaSingleton.TIPO_CONTA.EMPRESA,
                                profissional, BigDecimal.ZERO, null, null, null, null, empresa);
                    }

                    // Reversal source is the professional's own account, created when missing.
                    origem = fatura.getProfissional().getConta();

                    if (origem == null) {

                        origem = ContaSingleton.getInstance().criaConta(ContaSingleton.TIPO_CONTA.PROFISSIONAL,
                                profissional, BigDecimal.ZERO, null, fatura.getProfissional(), null, null, null);
                    }

                    descricao = "Novo Repasse de Lançamento";
                    motivo = MotivoSingleton.getInstance().getBo().findBySigla("ER");
                    origemDadosBasicos = fatura.getProfissional().getDadosBasico();

                } else {

                    // Normal payout source is the company account, created when missing.
                    origem = empresa.getConta();

                    if (origem == null) {

                        origem = ContaSingleton.getInstance().criaConta(ContaSingleton.TIPO_CONTA.EMPRESA,
                                profissional, BigDecimal.ZERO, null, null, null, null, empresa);

                    }

                    destino = fatura.getProfissional().getConta();

                    if (destino == null) {

                        destino = ContaSingleton.getInstance().criaConta(ContaSingleton.TIPO_CONTA.PROFISSIONAL,
                                profissional, BigDecimal.ZERO, null, fatura.getProfissional(), null, null, null);

                    }

                    descricao = "Novo Repasse de Lançamento";
                    motivo = MotivoSingleton.getInstance().getBo().findBySigla("PP");
                    origemDadosBasicos = fatura.getProfissional().getDadosBasico();
                }

            }

            // Stops before any transfer is written when an account, the description, the motivo
            // (for example a null result from findBySigla) or the DadosBasico is missing. The
            // catch block then rolls back the lancamento and any fee entries.
            if (origem == null || destino == null || descricao == null || motivo == null
                    || origemDadosBasicos == null) {
                throw new Exception("Dados incompletos para gerar transferência e log contábil.");
            }

            // Moves the full lancamento value between the two accounts and ties the transfer to
            // the lancamento. Later confere, valida and cancela calls reach that transfer through
            // the same lancamento.
            TransferenciaContaSingleton.getInstance().transferencia(origem, destino, l.getValor(), profissional,
                    descricao, l);

            // Books the full value as a positive entry against the patient's or professional's
            // DadosBasico under the chosen motivo. This is distinct from the negative fee entries
            // booked against the tarifa's DadosBasico.
            LancamentoContabil pago = LancamentoContabilSingleton.getInstance().novoLancamentoContabil(l, l.getValor(),
                    origemDadosBasicos, motivo, empresa);

            salvos.add(pago);
            // Only patient receipts generate repasse lancamentos for professionals from this
            // lancamento. Afterwards the repasse values of each filtered item are rechecked.
            if (fatura.getTipoFatura() == Fatura.TipoFatura.RECEBIMENTO_PACIENTE) {

                RepasseFaturasLancamentoSingleton.getInstance().geraLancamentosRepasse(fatura, l, profissional);

                // A null item list skips the recheck, while the repasse generation above has
                // already run.
                if (fatura.getItensFiltered() != null) {

                    for (FaturaItem item : fatura.getItensFiltered()) {

                        RepasseFaturasSingleton.getInstance().validaValoresItensRepasse(item, profissional);

                    }

                }

            }

            // Linking to an approved negotiation is best effort: any exception here is swallowed,
            // the lancamento is still returned, and no rollback runs.
            try {
                if (fatura.getTipoFatura() == Fatura.TipoFatura.RECEBIMENTO_PACIENTE) {
                    NegociacaoFatura negociacaoAprovada = NegociacaoFaturaSingleton.getInstance().existeNegociacaoAprovada(fatura);
                    if (negociacaoAprovada != null)
                        this.associaLancamentoANegociacao(l, negociacaoAprovada);
                }
            } catch (Exception e) {
            }

            return l;

        } catch (Exception e) {
            // Rollback: logs the error, removes each accounting entry saved so far, inactivates
            // the lancamento if it has an id, refreshes the fatura status and returns null instead
            // of rethrowing. Exceptions thrown by inativaLancamento or atualizarStatusFatura here
            // are not caught and reach the caller.
            LogIntelidenteSingleton.getInstance().makeLog(e);
            // remove todos os lancamentos contabeis salvos
            salvos.forEach(lc -> {
                try {
                    // Each removal is attempted separately, so one failing entry is only logged
                    // and does not stop the others.
                    LancamentoContabilSingleton.getInstance().removeLancamentoContabil(lc);
                } catch (Exception ex) {
                    LogIntelidenteSingleton.getInstance().makeLog(ex);
                }
            });
            //inativa o lancamento salvo corretamente
            if (l.getId() != null)
                this.getInstance().inativaLancamento(l, profissional);
            // Refreshes the status again because the earlier refresh saw the lancamento as active.
            FaturaSingleton.getInstance().atualizarStatusFatura(fatura, profissional);
            return null;

        }

    }

    /**
     * Método para a criação de um lançamento genérico
     *
     * @param fatura
     * @param valor
     * @param formaPagamento
     * @param parcelaTotal
     * @param numParcela
     * @param dataPagamento
     * @param dataCredito
     * @param tarifa
     * @param profissional
     * @return Lancamento novoLancamento
     * @throws Exception
     */
    public Lancamento novoLancamentoGenerico(Fatura fatura, BigDecimal valor, String formaPagamento, Integer numParcela,
                                             Integer parcelaTotal, Motivo motivo, Date dataPagamento, Date dataCredito, Tarifa tarifa,
                                             Profissional profissional) throws Exception {

        // lancamentos contabeis salvos, desfeitos em caso de exception
        List<LancamentoContabil> salvos = new ArrayList<>();
        // Like the lancamento in novoLancamento, created outside the try block so the catch block
        // can inactivate it when it has an id.
        Lancamento l = new Lancamento();

        try {
            // Works out the generic fatura's counterpart (fornecedor, origem, professional or
            // patient) and the empresa used for tributo and accounting.
            Empresa empresa = null;
            Fornecedor fornecedor = null;
            Origem fornecedorOrigem = null;
            Paciente paciente = null;

            // The lookup order matters: a fornecedor wins over an origem, which wins over a
            // professional (payments only) or a patient (receipts only). For a fornecedor or
            // origem, the empresa comes from the acting profissional; otherwise it comes from the
            // fatura's professional or patient. Any other combination leaves empresa null, the
            // tributo lookup throws, and the method returns null.
            if ((fatura.getTipoFatura() == Fatura.TipoFatura.FATURA_GENERICA_PAGAMENTO || fatura.getTipoFatura() == Fatura.TipoFatura.FATURA_GENERICA_RECEBIMENTO) && fatura.getFornecedor() != null) {
                fornecedor = FornecedorSingleton.getInstance().getBo().find(fatura.getFornecedor());
                empresa = EmpresaSingleton.getInstance().getBo().find(profissional.getIdEmpresa());
            } else if ((fatura.getTipoFatura() == Fatura.TipoFatura.FATURA_GENERICA_PAGAMENTO || fatura.getTipoFatura() == Fatura.TipoFatura.FATURA_GENERICA_RECEBIMENTO) && fatura.getOrigem() != null) {
                fornecedorOrigem = OrigemSingleton.getInstance().getBo().find(fatura.getOrigem());
                empresa = EmpresaSingleton.getInstance().getBo().find(profissional.getIdEmpresa());
            } else if (fatura.getTipoFatura() == Fatura.TipoFatura.FATURA_GENERICA_PAGAMENTO && fatura.getProfissional() != null)
                empresa = EmpresaSingleton.getInstance().getBo().find(fatura.getProfissional().getIdEmpresa());
            else if (fatura.getTipoFatura() == Fatura.TipoFatura.FATURA_GENERICA_RECEBIMENTO && fatura.getPaciente() != null) {
                empresa = EmpresaSingleton.getInstance().getBo().find(fatura.getPaciente().getIdEmpresa());
                paciente = PacienteSingleton.getInstance().getBo().find(fatura.getPaciente());
            }

            // Sets the same fields as novoLancamento except ativo, pagamentoConferido and
            // justificativaAjuste, which this method leaves untouched.
            l.setNumeroParcela(numParcela);
            l.setParcelaTotal(parcelaTotal);
            l.setFatura(fatura);
            l.setValor(valor);
            l.setValorOriginal(valor);
            l.setFormaPagamento(formaPagamento);
            l.setRecibo("");
            l.setDataPagamento(dataPagamento);
            l.setDataCredito(dataCredito);
            l.setTributo(DominioSingleton.getInstance().getBo().getTributo(empresa.getEmpFltImposto()));

            l.setDataCriacao(Calendar.getInstance().getTime());

            if (tarifa != null && tarifa.getId() != 0) {
                l.setTarifa(tarifa);
            }
            l.setValidado("N");

            // As in novoLancamento, a failed save becomes an exception so the rollback runs, and
            // the status refresh comes before the accounting entries.
            if (!this.getBo().persist(l))
                throw new Exception("Lançamento não salvo!");
            FaturaSingleton.getInstance().atualizarStatusFatura(fatura, profissional);

            // CONTABILIZA A COBRANCA DA TARIFA
            BigDecimal valorTaxa = BigDecimal.ZERO;

            // Same fee rules as novoLancamento, with the tarifa checks written inline. A payment
            // code from this set with no tarifa books no fee entries; otherwise entries use motivo
            // "PT".
            if (l.getFormaPagamento().equals("CC") || l.getFormaPagamento().equals("CD")
                    || l.getFormaPagamento().equals("BO") || l.getFormaPagamento().equals("CH")) {
                Motivo motivoCartao = MotivoSingleton.getInstance().getBo().findBySigla("PT");

                // necessario refatorar esse trecho
                DadosBasico dadosBasico = l.getTarifa() != null ? DadosBasicoSingleton.getInstance().getBo().findByNome(l.getTarifa().getProduto()) : null;

                // Percentage fee: valor × taxa / 100 at DECIMAL32 precision, booked negative.
                // Example: 80.00 at taxa 2 gives -1.60.
                if (l.getTarifa() != null && l.getTarifa().getTaxa() != null && l.getTarifa().getTaxa().doubleValue() > 0) {
                    valorTaxa = l.getValor().multiply(l.getTarifa().getTaxa()).divide(new BigDecimal(100), MathContext.DECIMAL32);
                    LancamentoContabil taxaCartao = LancamentoContabilSingleton.getInstance().novoLancamentoContabil(l, valorTaxa.negate(), dadosBasico, motivoCartao, empresa);

                    salvos.add(taxaCartao);
                }

                // Fixed fee amount from the tarifa, booked negative, independent of the percentage
                // fee.
                if (l.getTarifa() != null && l.getTarifa().getTarifa() != null && l.getTarifa().getTarifa().doubleValue() > 0) {
                    LancamentoContabil taxaCartao = LancamentoContabilSingleton.getInstance().novoLancamentoContabil(l, l.getTarifa().getTarifa().negate(), dadosBasico, motivoCartao, empresa);

                    salvos.add(taxaCartao);
                }
            }

            // Account selection depends on fatura type and counterpart. A motivo passed by the
            // caller takes precedence over the default sigla in each branch.
            Conta origem = null;
            Conta destino = null;
            String descricao = null;
            DadosBasico origemDadosBasicos = null;

            // Payment to a professional: the company account is the source and is used as found,
            // not created. A company without an account therefore fails the completeness check
            // below. The professional's account is created when missing.
            if (fatura.getTipoFatura() == Fatura.TipoFatura.FATURA_GENERICA_PAGAMENTO && fatura.getProfissional() != null) {

                origem = empresa.getConta();
                destino = fatura.getProfissional().getConta();

                if (destino == null) {
                    destino = ContaSingleton.getInstance().criaConta(ContaSingleton.TIPO_CONTA.PROFISSIONAL, profissional, BigDecimal.ZERO, fatura.getPaciente(), fatura.getProfissional(), null, null, null);
                }

                descricao = "Novo pagamento para profissional";

                // The default sigla is looked up only when the caller passed no motivo.
                if (motivo == null)
                    motivo = MotivoSingleton.getInstance().getBo().findBySigla("PP");

                origemDadosBasicos = fatura.getProfissional().getDadosBasico();
            } else if (fatura.getTipoFatura() == Fatura.TipoFatura.FATURA_GENERICA_PAGAMENTO && fornecedor != null) {

                // Payment to a fornecedor from the company account. The fornecedor's account is
                // created when missing, and the default motivo sigla is "PF".
                origem = empresa.getConta();
                descricao = "Novo pagamento de Fornecedor";
                destino = fornecedor.getConta();

                if (destino == null) {

                    destino = ContaSingleton.getInstance().criaConta(ContaSingleton.TIPO_CONTA.FORNECEDOR, profissional, BigDecimal.ZERO, null, null, fornecedor, null, null);
                }

                if (motivo == null)
                    motivo = MotivoSingleton.getInstance().getBo().findBySigla("PF");

                // The DadosBasico comes from the fatura's fornecedor reference, not from the
                // entity loaded above.
                origemDadosBasicos = fatura.getFornecedor().getDadosBasico();

            } else if (fatura.getTipoFatura() == Fatura.TipoFatura.FATURA_GENERICA_PAGAMENTO && fornecedorOrigem != null) {

                // Payment to an origem counterpart, handled like a fornecedor but with an account
                // of type ORIGEM and the origem's own DadosBasico.
                origem = empresa.getConta();
                descricao = "Novo pagamento de Fornecedor";
                destino = fornecedorOrigem.getConta();

                if (destino == null) {

                    destino = ContaSingleton.getInstance().criaConta(ContaSingleton.TIPO_CONTA.ORIGEM, profissional, BigDecimal.ZERO, null, null, null, fornecedorOrigem, null);
                }

                if (motivo == null)
                    motivo = MotivoSingleton.getInstance().getBo().findBySigla("PF");

                origemDadosBasicos = fornecedorOrigem.getDadosBasico();

            } else if (fatura.getTipoFatura() == Fatura.TipoFatura.FATURA_GENERICA_RECEBIMENTO) {

                // Receipts always come from a patient account, created when missing, and go to the
                // company account as found. The paciente variable stays null when the receipt was
                // matched through a fornecedor or origem.
                origem = ContaSingleton.getInstance().getContaFromOrigem(paciente);

                if (origem == null) {
                    origem = ContaSingleton.getInstance().criaConta(ContaSingleton.TIPO_CONTA.PACIENTE, profissional, BigDecimal.ZERO, paciente, null, null, null, null);
                }

                destino = empresa.getConta();

                descricao = "Novo recebimento de paciente";

                if (motivo == null)
                    motivo = MotivoSingleton.getInstance().getBo().findBySigla("PX");

                origemDadosBasicos = fatura.getPaciente().getDadosBasico();
            }

            // Stops before any transfer when an account, description, motivo or DadosBasico is
            // missing. The catch block then removes the fee entries and inactivates the
            // lancamento.
            if (origem == null || destino == null || descricao == null || motivo == null || origemDadosBasicos == null)
                throw new Exception("Dados incompletos para gerar transferência e log contábil.");

            // Transfers the full value and links the transfer to this lancamento, as
            // novoLancamento does.
            TransferenciaContaSingleton.getInstance().transferencia(origem, destino, l.getValor(), profissional, descricao, l);

            // Positive entry for the full value against the counterpart's DadosBasico, recorded in
            // salvos for rollback.
            LancamentoContabil pago = LancamentoContabilSingleton.getInstance().novoLancamentoContabil(l, l.getValor(), origemDadosBasicos, motivo, empresa);

            salvos.add(pago);

            // A generic invoice never has type RECEBIMENTO_PACIENTE, so this repasse step and the
            // negotiation link below do not run for any type that reaches this method.
            if (fatura.getTipoFatura() == Fatura.TipoFatura.RECEBIMENTO_PACIENTE) {

                RepasseFaturasLancamentoSingleton.getInstance().geraLancamentosRepasse(fatura, l, profissional);

                if (fatura.getItensFiltered() != null) {

                    for (FaturaItem item : fatura.getItensFiltered()) {
                        RepasseFaturasSingleton.getInstance().validaValoresItensRepasse(item, profissional);
                    }
                }
            }

            try {
                if (fatura.getTipoFatura() == Fatura.TipoFatura.RECEBIMENTO_PACIENTE) {
                    NegociacaoFatura negociacaoAprovada = NegociacaoFaturaSingleton.getInstance().existeNegociacaoAprovada(fatura);
                    if (negociacaoAprovada != null)
                        this.associaLancamentoANegociacao(l, negociacaoAprovada);
                }
            } catch (Exception e) {
            }

            return l;

        } catch (Exception e) {
            // Same rollback as novoLancamento: log, remove the saved accounting entries,
            // inactivate the lancamento if it was persisted, refresh the status and return null.
            LogIntelidenteSingleton.getInstance().makeLog(e);
            // rollback no caso de erro
            salvos.forEach(lc -> {
                try {
                    LancamentoContabilSingleton.getInstance().removeLancamentoContabil(lc);
                } catch (Exception ex) {
                    LogIntelidenteSingleton.getInstance().makeLog(ex);
                }
            });
            // rollback no lancamento salvo corretamente
            if (l.getId() != null)
                this.getInstance().inativaLancamento(l, profissional);
            FaturaSingleton.getInstance().atualizarStatusFatura(fatura, profissional);

            return null;

        }
    }

    /**
     * Cancela todos os lancamentos para uma fatura
     *
     * @param fatura
     * @return
     * @throws Exception
     */
    public boolean cancelaLancamentos(Fatura fatura, Profissional profissional) throws Exception {

        // Inactivates lancamentos one at a time, and each one is persisted by inativaLancamento.
        // The first that cannot be inactivated, for example one in an active approved negotiation,
        // stops the loop and is logged and rethrown, leaving the earlier ones already inactive.
        try {
            List<Lancamento> lancamentos = new ArrayList<Lancamento>();
            // Two BO queries, one per validation state, are combined so that both validated and
            // non-validated lancamentos are cancelled.
            lancamentos.addAll(
                    this.getBo().listLancamentosFromFatura(fatura, null, Utils.ValidacaoLancamento.VALIDADO, true));
            lancamentos.addAll(
                    this.getBo().listLancamentosFromFatura(fatura, null, Utils.ValidacaoLancamento.NAO_VALIDADO, true));

            for (Lancamento lancamento : lancamentos) {

                this.inativaLancamento(lancamento, profissional);

            }
        } catch (Exception e) {
            LogIntelidenteSingleton.getInstance().makeLog(e);
            throw e;
        }

        return true;
    }

    /**
     * Cancela os lancamentos nao validados de uma fatura
     *
     * @param fatura
     * @return
     * @throws Exception
     */
    public boolean cancelaLancamentosNaoPagos(Fatura fatura, Profissional profissional) throws Exception {

        // Same as cancelaLancamentos, but only the NAO_VALIDADO list is fetched, so validated
        // lancamentos stay active.
        try {
            List<Lancamento> lancamentos = new ArrayList<Lancamento>();
            lancamentos.addAll(
                    this.getBo().listLancamentosFromFatura(fatura, null, Utils.ValidacaoLancamento.NAO_VALIDADO, true));
            for (Lancamento lancamento : lancamentos) {

                this.inativaLancamento(lancamento, profissional);

            }
        } catch (Exception e) {
            LogIntelidenteSingleton.getInstance().makeLog(e);
            throw e;
        }

        return true;
    }

    /**
     * Verifica se o plano de tratamento tem orcamento com lancamento(s) ativo(s)
     *
     * @param planoTratamento
     * @return
     */
    public boolean existeLancamentoEmAberto(PlanoTratamento planoTratamento) {

        // Walks from procedures to orcamento procedures, orcamento item and orcamento. It returns
        // true at the first active lancamento with validado "N", and false when nothing matches or
        // the plan is null or has no procedures.
        if (planoTratamento != null && planoTratamento.getPlanoTratamentoProcedimentos() != null
                && !planoTratamento.getPlanoTratamentoProcedimentos().isEmpty()) {

            for (PlanoTratamentoProcedimento ptp : planoTratamento.getPlanoTratamentoProcedimentos()) {

                // Procedures with no link to an orcamento are skipped.
                if (ptp.getOrcamentoProcedimentos() == null || ptp.getOrcamentoProcedimentos().isEmpty()) {
                    continue;
                }

                for (OrcamentoProcedimento op : ptp.getOrcamentoProcedimentos()) {

                    OrcamentoItem oi = op.getOrcamentoItem();

                    // Orcamentos that are inactive, not approved or whose versao is "S" are
                    // ignored.
                    if (!oi.getOrcamento().isAtivo() || !oi.getOrcamento().isAprovado()
                            || "S".equals(oi.getOrcamento().getVersao())) {
                        continue;
                    }

                    // Uses the one-argument BO query and filters the result here. An orcamento
                    // shared by several procedures is queried once for each of them.
                    List<Lancamento> lancamentos = LancamentoSingleton.getInstance()
                            .getBo().listLancamentosFromOrcamento(oi.getOrcamento());

                    if (lancamentos != null && !lancamentos.isEmpty()) {

                        for (Lancamento l : lancamentos) {

                            // Lancamentos marked validado "S" or "C", and inactive ones, do not
                            // count as open.
                            if (l.isAtivo() && "N".equals(l.getValidado())) {

                                return true;
                            }
                        }
                    }
                }
            }
        }

        return false;
    }

    /**
     * Marks every lancamento as validated by the given profissional now and validates each
     * transfer. It then merges the whole list in one batch and asks for one fatura refresh
     * covering all of them. If a transfer validation throws, mergeBatch is never reached. On
     * success the method always returns true.
     */
    public boolean validaLancamentoLote(List<Lancamento> lancamentos, Profissional profissional) throws Exception {
        for (Lancamento lancamento : lancamentos) {
            lancamento.setValidado("S");
            lancamento.setValidadoPorProfissional(profissional);
            lancamento.setDataValidado(new java.util.Date());
            // The transfer is validated while looping; the lancamentos themselves are saved
            // together afterwards.
            TransferenciaContaSingleton.getInstance().validaTransferencia(lancamento, profissional);

        }
        // One batch merge instead of a persist per lancamento.
        this.getBo().mergeBatch(lancamentos);

        FaturaSingleton.getInstance().solicitaAtualizacaoFaturaForLancamentos(lancamentos, profissional);
        return true;
    }

    /**
     * Confere um lancamento
     *
     * @param lancamento
     * @return
     * @throws Exception
     */
    public boolean confereLancamento(Lancamento lancamento, Profissional profissional) throws Exception {
        // Conferral order: set the fields, confirm the transfer, persist, then request the fatura
        // refresh. The refresh runs even when persist returns false, and the persist result is
        // what is returned.
        lancamento.setPagamentoConferido("S");
        lancamento.setConferidoPorProfissional(profissional);
        lancamento.setDataConferido(new java.util.Date());
        TransferenciaContaSingleton.getInstance().confereTransferencia(lancamento, profissional);
        // The returned value is the BO's persist result, not a check of the transfer.
        boolean result = this.getBo().persist(lancamento);
        FaturaSingleton.getInstance().solicitaAtualizacaoFaturaForLancamentos(Arrays.asList(lancamento), profissional);

        return result;
    }

    /**
     * Valida um lancamento
     *
     * @param lancamento
     * @return
     * @throws Exception
     */
    public boolean validaLancamento(Lancamento lancamento, Profissional profissional) throws Exception {
        // Same order as confereLancamento, with validado "S" and validaTransferencia. The fatura
        // refresh runs whatever persist returns.
        lancamento.setValidado("S");
        lancamento.setValidadoPorProfissional(profissional);
        lancamento.setDataValidado(new java.util.Date());
        TransferenciaContaSingleton.getInstance().validaTransferencia(lancamento, profissional);
        boolean result = this.getBo().persist(lancamento);

        FaturaSingleton.getInstance().solicitaAtualizacaoFaturaForLancamentos(Arrays.asList(lancamento), profissional);

        return result;
    }

    /**
     * Marca um lancamento como nao validado e cancela a transferencia
     *
     * @param lancamento
     * @return
     * @throws Exception
     */
    public boolean naoValidaLancamento(Lancamento lancamento, Profissional profissional) throws Exception {
        // Validado "C" marks a lancamento refused at validation. It is conferred first through
        // confereLancamento, which already persists and refreshes once. Its transfer is then
        // cancelled, and it is persisted and refreshed a second time.
        lancamento.setValidado("C");
        lancamento.setValidadoPorProfissional(profissional);
        lancamento.setDataValidado(new java.util.Date());
        // Conferral also sets pagamentoConferido "S" and calls confereTransferencia before the
        // transfer is cancelled below.
        this.confereLancamento(lancamento, profissional);
        TransferenciaContaSingleton.getInstance().cancelaTransferencia(lancamento, profissional);
        boolean result = this.getBo().persist(lancamento);

        FaturaSingleton.getInstance().solicitaAtualizacaoFaturaForLancamentos(Arrays.asList(lancamento), profissional);
        return result;
    }

    /**
     * Metodo para inativar um lancamento com justificativa
     *
     * @param lancamento
     * @param justificativa
     * @param idProfissional
     * @return
     * @throws Exception
     */
    public boolean inativaLancamento(Lancamento lancamento, String justificativa, Long idProfissional)
            throws Exception {
        // Loads the profissional by id and delegates to the full overload, which reads that
        // profissional's id and idEmpresa.
        Profissional profissional = ProfissionalSingleton.getInstance().getBo().find(idProfissional);
        return inativaLancamento(lancamento, justificativa, profissional);
    }

    /**
     * Metodo para inativar um lancamento
     *
     * @param lancamento
     * @param idProfissional
     * @return
     * @throws Exception
     */
    public boolean inativaLancamento(Lancamento lancamento, Long idProfissional) throws Exception {

        // Loads the profissional by id and inactivates without a justification.
        Profissional profissional = ProfissionalSingleton.getInstance().getBo().find(idProfissional);
        return inativaLancamento(lancamento, profissional);

    }

    /**
     * Metodo para inativar um lancamento
     *
     * @param lancamento
     * @param profissional
     * @return
     * @throws Exception
     */
    public boolean inativaLancamento(Lancamento lancamento, Profissional profissional) throws Exception {

        // Delegates to the full overload with a null justification.
        return inativaLancamento(lancamento, null, profissional);
    }

    /**
     * Metodo para inativar um lancamento
     *
     * @param lancamento
     * @param justificativa
     * @param profissional
     * @return
     * @throws Exception
     */
    public boolean inativaLancamento(Lancamento lancamento, String justificativa, Profissional profissional)
            throws Exception {

        // Refuses to inactivate a lancamento whose negotiation is both active and APROVADO. An
        // inactive or non-approved negotiation does not block it.
        if (lancamento.getNegociacao() != null && lancamento.getNegociacao().isAtivo()) {

            if (lancamento.getNegociacao().getStatus() == NegociacaoFatura.StatusNegociacaoFatura.APROVADO) {

                throw new Exception(
                        "Não é possível cancelar o lançamento, pois este é integrante de uma negociação aprovada e ainda ativa!");
            }
        }

        // Order: mark inactive, cancel the transfer, remove this lancamento's accounting entries,
        // cascade to repasse lancamentos, then persist and refresh the fatura. The lancamento is
        // saved only at the end.
        lancamento.setAtivo(false);
        lancamento.setDataAlteracaoStatus(new Date());
        lancamento.setAlteradoPor(profissional);
        // Cancels the account transfer created together with the lancamento.
        TransferenciaContaSingleton.getInstance().cancelaTransferencia(lancamento, profissional);
        // The accounting entries are requested for the acting profissional's idEmpresa and removed
        // one by one under that profissional's id.
        List<LancamentoContabil> lancamentosContabil = LancamentoContabilSingleton.getInstance().getBo()
                .listByLancamento(lancamento, profissional.getIdEmpresa());
        for (LancamentoContabil lancamentoContabil : lancamentosContabil) {
            LancamentoContabilSingleton.getInstance().getBo().remove(lancamentoContabil, profissional.getId());
        }

        // Every repasse lancamento generated from this one is inactivated recursively, so its own
        // negotiation check and repasses apply too. Each linked item's repasse values are then
        // rechecked. An approved negotiation on any repasse lancamento aborts the call with an
        // exception.
        List<RepasseFaturasLancamento> repassesLancamento = RepasseFaturasLancamentoSingleton.getInstance().getBo()
                .getFaturaRepasseLancamentoFromLancamentoOrigem(lancamento);
        if (repassesLancamento != null) {
            for (RepasseFaturasLancamento repasseLancamento : repassesLancamento) {
                if (repasseLancamento != null && repasseLancamento.getLancamentoRepasse() != null) {
                    this.inativaLancamento(repasseLancamento.getLancamentoRepasse(), profissional);
                    RepasseFaturasSingleton.getInstance().validaValoresItensRepasse(repasseLancamento.getFaturaItem(),
                            profissional);
                }
            }
        }

        // Persists the inactive lancamento only after the cascade has completed.
        boolean result = this.getBo().persist(lancamento);

        FaturaSingleton.getInstance().solicitaAtualizacaoFaturaForLancamentos(Arrays.asList(lancamento), profissional);

        return result;
    }

    /**
     * Verifica se a LORG do correspondente ao repasse do lançamento já foi ou não
     * validada
     * @param lancamentoRepasse
     * @return
     */
    public boolean isLorgValidado(Lancamento lancamentoRepasse) {
        // Finds the link whose repasse side is this lancamento and checks it with the overload
        // below.
        RepasseFaturasLancamento repasseLancamento = RepasseFaturasLancamentoSingleton.getInstance().getBo().getFaturaRepasseLancamentoFromLancamentoRepasse(lancamentoRepasse);

        return isLorgValidado(repasseLancamento);
    }

    /**
     * Verifica se a LORG do correspondente ao repasse do lançamento já foi ou não
     * validada
     * @param repasseLancamento
     * @return
     */
    public boolean isLorgValidado(RepasseFaturasLancamento repasseLancamento) {
        // A null link gives false.
        if (repasseLancamento != null) {
            Lancamento lancamentoOrigem = repasseLancamento.getLancamentoOrigem();

            // A repasse counts as validated only when its origin lancamento is validated with "S";
            // a payout without a receipt has none.
            return lancamentoOrigem != null && "S".equals(lancamentoOrigem.getValidado());
        }

        return false;
    }

    /**
     * Adds valorDesconto when it is non-null and non-zero, otherwise valor, then rounds to two
     * decimals half up and returns a Double. Example: 10.005 and 5 with no discount give 15.005,
     * which becomes 15.01. An empty list gives 0.0.
     */
    public Double sumLancamentos(List<Lancamento> lancamentos) {
        BigDecimal valor = BigDecimal.ZERO;
        for (Lancamento lancamento : lancamentos) {
            // A discount of exactly zero counts as no discount, so the full valor is used.
            if (lancamento.getValorDesconto() != null && lancamento.getValorDesconto().doubleValue() != 0) {
                valor = valor.add(lancamento.getValorDesconto());
            } else {
                valor = valor.add(lancamento.getValor());
            }

        }

        // Rounding happens once on the total, not per lancamento.
        valor = valor.setScale(2, BigDecimal.ROUND_HALF_UP);

        return valor.doubleValue();
    }

    /**
     * Soma os valores com desconto dos lancamentos nao validados de uma fatura
     *
     * @param fatura
     * @return
     */
    public BigDecimal verificaValorLancamentoNaoPago(Fatura fatura) {
        // Fetches the fatura's NAO_VALIDADO lancamentos through the same BO query used by
        // cancelaLancamentosNaoPagos.
        List<Lancamento> lancamentos = this.getBo().listLancamentosFromFatura(fatura, null,Utils.ValidacaoLancamento.NAO_VALIDADO, true);
        BigDecimal valorTotal = BigDecimal.ZERO;
        if (lancamentos != null && !lancamentos.isEmpty()) {
            /**
             * Remove os que já foram cancelados
             */
            lancamentos.removeIf(lancamento -> lancamento.getValidadoPorProfissional() != null);
            // Lancamentos that still have a validadoPorProfissional were removed above by
            // removeIf, which edits the BO's list in place. The rest are summed with
            // getValorComDesconto.
            for (Lancamento l : lancamentos) {
                valorTotal = valorTotal.add(l.getValorComDesconto());
            }
        } else {
            // A null or empty list gives zero.
            return valorTotal;
        }
        return valorTotal;
    }

}
