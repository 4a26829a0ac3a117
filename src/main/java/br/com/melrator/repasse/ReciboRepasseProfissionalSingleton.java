/*
 * Creates, approves and deactivates payment receipts for professionals, built either from ledger
 * entries (Lancamento) or from daily rates (ProfissionalDiaria). The public gerarRecibo and
 * gerarReciboForDiaria methods group their input by owning professional in a HashMap, then hand
 * each group to a private overload that builds, sorts, persists and reloads one receipt; if any
 * group fails, the receipts created so far are deactivated through inativaRecibo. aprovarRecibo
 * picks its path from getTipoRecibo. A calculation receipt is checked against closed treatment
 * plans and then has its entries validated. A daily receipt gets a new invoice, an invoice item
 * and one ledger entry. All persistence goes through getBo() on a single instance kept in
 * INSTANCE.
 */
package br.com.melrator.repasse;

import br.com.melrator.common.bo.SingletonController;
import br.com.melrator.common.log.LogIntelidenteSingleton;
import br.com.melrator.faturamento.FaturaItemSingleton;
import br.com.melrator.faturamento.FaturaSingleton;
import br.com.melrator.lancamento.LancamentoSingleton;
import br.com.melrator.lancamentoContabil.LancamentoContabilSingleton;
import br.com.melrator.odonto.entity.Fatura;
import br.com.melrator.odonto.entity.FaturaItem;
import br.com.melrator.odonto.entity.Lancamento;
import br.com.melrator.odonto.entity.PlanoTratamentoProcedimento;
import br.com.melrator.odonto.entity.Profissional;
import br.com.melrator.odonto.entity.ProfissionalDiaria;
import br.com.melrator.odonto.entity.ReciboRepasseProfissional;
import br.com.melrator.odonto.entity.ReciboRepasseProfissionalDiaria;
import br.com.melrator.odonto.entity.ReciboRepasseProfissionalLancamento;
import br.com.melrator.odonto.entity.RepasseFaturasLancamento;
import br.com.melrator.planoTratamentoProcedimento.PlanoTratamentoProcedimentoSingleton;
import br.com.melrator.repasse.bo.ReciboRepasseProfissionalBO;

import java.io.Serializable;
import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class ReciboRepasseProfissionalSingleton extends SingletonController<ReciboRepasseProfissionalBO> implements Serializable {

    private static final long serialVersionUID = 7651100449565415591L;
    /**
     * Shared instance, created by the first getInstance call and returned by every later one.
     */
    private static ReciboRepasseProfissionalSingleton INSTANCE;

    public ReciboRepasseProfissionalSingleton() {
        // Registers ReciboRepasseProfissionalBO as the business-object class for this controller,
        // whose instance getBo() supplies for persist and find below.
        setClazz(ReciboRepasseProfissionalBO.class);
    }

    /**
     * Builds the instance only when INSTANCE is still null; the constructor is public, so
     * instances made with new are separate from this one.
     */
    public static ReciboRepasseProfissionalSingleton getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new ReciboRepasseProfissionalSingleton();
        }
        return INSTANCE;
    }

    public enum TipoRecibo {
        CALCULO, DIARIA
    }

    /**
     * Entries are checked before diarias, so a receipt holding both is CALCULO. It returns null
     * when both lists are null or empty, and aprovarRecibo then falls through to false.
     */
    public TipoRecibo getTipoRecibo(ReciboRepasseProfissional recibo) {
        if (recibo.getReciboLancamentos() != null && !recibo.getReciboLancamentos().isEmpty()) {
            return TipoRecibo.CALCULO;
        } else if (recibo.getReciboDiarias() != null && !recibo.getReciboDiarias().isEmpty()) {
            return TipoRecibo.DIARIA;
        }
        return null;
    }

    /**
     * Approves the receipt as paid on dataRepasse by profissional and returns the result of
     * persist. It returns false for a receipt of no type or when a step fails inside the try
     * blocks. It throws only from the closed-plan check, before anything is changed.
     */
    public boolean aprovarRecibo(Date dataRepasse, ReciboRepasseProfissional recibo, Profissional profissional) throws Exception {
        if (getTipoRecibo(recibo) == TipoRecibo.CALCULO) {
            for (ReciboRepasseProfissionalLancamento repasse : recibo.getReciboLancamentos()) {
                PlanoTratamentoProcedimento ptp = null;
                // A failed lookup from entry to invoice item to procedure is logged and swallowed;
                // ptp stays null, and that entry passes the closed-plan check.
                try {
                    Lancamento lancRepasse = repasse.getLancamento();
                    RepasseFaturasLancamento rfl = RepasseFaturasLancamentoSingleton.getInstance().getBo().getFaturaRepasseLancamentoFromLancamentoRepasse(lancRepasse);
                    FaturaItem faturaItemOrigem = rfl.getFaturaItem();
                    ptp = PlanoTratamentoProcedimentoSingleton.getInstance().getProcedimentoFromFaturaItem(faturaItemOrigem);
                } catch (Exception e) {
                    LogIntelidenteSingleton.getInstance().makeLog(e);
                }
                if (ptp != null) {
                    // A plan status of "S" counts as closed. One such procedure aborts the whole
                    // approval, and because this loop finishes before the next one starts, no
                    // entry has been redated yet.
                    if ("S".equals(ptp.getPlanoTratamento().getStatus())) {
                        // The message names the procedure from the entry's own data when present,
                        // otherwise from the looked-up procedure's full description.
                        if (repasse.getDados() != null) {
                            throw new Exception("Procedimento " + repasse.getDados().getPlanoTratamentoProcedimento() + " faz parte de um plano de tratamento encerrado!");
                        } else {
                            throw new Exception("Procedimento " + ptp.getDescricaoCompletaComFace() + " faz parte de um plano de tratamento encerrado!");
                        }
                    }
                }
            }
            // Second pass, reached only when no closed plan was found.
            try {
                List<Lancamento> lancamentos2Aprovar = new ArrayList<Lancamento>();
                for (ReciboRepasseProfissionalLancamento repasse : recibo.getReciboLancamentos()) {
                    // Entries already validated keep their dates and stay out of the batch. They
                    // still go through validaEConfereLancamentos, and only newly validated ones
                    // are flagged with setValidadoAoAprovarRecibo so the approval records which
                    // entries it validated.
                    if (!"S".equals(repasse.getLancamento().getValidado())) {
                        repasse.getLancamento().setDataCredito(dataRepasse);
                        repasse.getLancamento().setDataPagamento(dataRepasse);
                        lancamentos2Aprovar.add(repasse.getLancamento());
                        repasse.setValidadoAoAprovarRecibo("S");
                    }
                    LancamentoContabilSingleton.getInstance().validaEConfereLancamentos(repasse.getLancamento(), profissional);
                }
                // Validates only the entries collected above as one batch; the list is empty when
                // every entry was already validated.
                LancamentoSingleton.getInstance().validaLancamentoLote(lancamentos2Aprovar, profissional);
                // The approval fields are set only after validation succeeds. If validation
                // throws, the catch returns false with the receipt unmarked, although entries
                // redated above keep their new dates in memory.
                recibo.setAprovado("S");
                recibo.setDataAprovacao(new Date());
                recibo.setDataPagamento(dataRepasse);
                recibo.setAprovadoPor(profissional);
                return getBo().persist(recibo);
            } catch (Exception e) {
                e.printStackTrace();
                LogIntelidenteSingleton.getInstance().makeLog(e);
                return false;
            }
        } else if (getTipoRecibo(recibo) == TipoRecibo.DIARIA) {
            // Daily-rate path: the receipt's professional gets a new invoice, with profissional
            // passed as the acting user.
            try {
                // criar fatura do profissional
                Fatura fatura = FaturaSingleton.getInstance().criaFaturaProfissional(recibo.getProfissional(), profissional, true);
                // criar item de fatura
                String observacao = "";
                // The item note is an HTML list with one li per diaria, showing its date, its
                // value formatted as Brazilian real currency (150 appears as R$ 150,00) and its
                // point type description.
                observacao += "<b>Repasse de profissional por Diárias</b><br/>";
                observacao += "<ul style=\"margin: 0px 0px 0px 5px; padding-left: 15px;\">";
                for (ReciboRepasseProfissionalDiaria diaria : recibo.getReciboDiarias()) {
                    observacao += "\t<li><b>" + diaria.getDados().getDataDiariaStr() + ":</b> " + NumberFormat.getCurrencyInstance(new Locale("pt", "BR")).format(diaria.getDados().getValorDiaria()) + " [" + diaria.getDados().getTipoPonto().getDescricao() + "]</li>";
                }
                observacao += "</ul>";
                // One invoice item carries the receipt's total, with the day count in its title
                // and a zero second amount.
                FaturaItemSingleton.getInstance().criaItemFatura(fatura, "Pagamento Diárias [" + recibo.getDiasDiarias() + "]", observacao, recibo.getValorTotalRepasse(), BigDecimal.ZERO);
                // gerar e validar lancamento
                Lancamento lancamento = LancamentoSingleton.getInstance().novoLancamento(fatura, BigDecimal.valueOf(recibo.getValorTotalRepasse().doubleValue()), "DI", 1, 1, dataRepasse, dataRepasse, null, profissional, null);
                // The entry goes through the same accounting check as calculation entries, then is
                // validated on its own, not in a batch.
                LancamentoContabilSingleton.getInstance().validaEConfereLancamentos(lancamento, profissional);
                LancamentoSingleton.getInstance().validaLancamento(lancamento, profissional);
                // concluir recibo
                recibo.setFaturaRepasseDiaria(fatura);
                recibo.setAprovado("S");
                recibo.setDataAprovacao(new Date());
                recibo.setDataPagamento(dataRepasse);
                recibo.setAprovadoPor(profissional);
                return getBo().persist(recibo);
            } catch (Exception e) {
                e.printStackTrace();
                LogIntelidenteSingleton.getInstance().makeLog(e);
                return false;
            }
        }
        return false;
    }

    /**
     * Soft delete: the receipt is kept, flagged inactive, with a status date and author, and the
     * persist result is returned. The rollback in the generator methods passes null as the author.
     */
    public boolean inativaRecibo(ReciboRepasseProfissional recibo, Profissional profissional) {
        try {
            recibo.setAtivo(false);
            recibo.setDataAlteracaoStatus(new Date());
            recibo.setAlteradoPor(profissional);
            return getBo().persist(recibo);
        } catch (Exception e) {
            e.printStackTrace();
            LogIntelidenteSingleton.getInstance().makeLog(e);
            return false;
        }
    }

    /**
     * Groups diarias by diaria.getProfissional(), which relies on Profissional's equals and
     * hashCode as map keys. For example diarias A1, B1, A2 become {A: [A1, A2], B: [B1]} and
     * produce two receipts. Receipts are created in HashMap iteration order, not input order.
     */
    public boolean gerarReciboForDiaria(List<ProfissionalDiaria> diarias, String descricao, String observacao, Profissional profissionalAcao) {
        List<ReciboRepasseProfissional> recibos = new ArrayList<ReciboRepasseProfissional>();
        try {
            HashMap<Profissional, List<ProfissionalDiaria>> preparacaoRecibos = new HashMap<Profissional, List<ProfissionalDiaria>>();
            for (int i = 0; i < diarias.size(); i++) {
                ProfissionalDiaria diaria = diarias.get(i);
                Profissional donoDiaria = diaria.getProfissional();
                // The first diaria of a professional starts a new list. Putting the list back each
                // time is harmless for existing keys, since it is the same list object.
                List<ProfissionalDiaria> diariasDoDono = preparacaoRecibos.get(donoDiaria);
                if (diariasDoDono == null) {
                    diariasDoDono = new ArrayList<ProfissionalDiaria>();
                }
                diariasDoDono.add(diaria);
                preparacaoRecibos.put(donoDiaria, diariasDoDono);
            }
            for (Profissional profissional : preparacaoRecibos.keySet()) {
                recibos.add(gerarReciboForDiaria(preparacaoRecibos.get(profissional), profissional, descricao, observacao, profissionalAcao));
            }
            return true;
        } catch (Exception e) {
            try {
                recibos.forEach(recibo -> {
                    inativaRecibo(recibo, null);

                });
            } catch (Exception ex) {
                e.printStackTrace();
            }
            e.printStackTrace();
            LogIntelidenteSingleton.getInstance().makeLog(e);
            return false;
        }
    }

    /**
     * Same grouping as the diaria version, but the owner is the professional on each entry's
     * invoice, lancamento.getFatura().getProfissional(). An entry without an invoice throws here
     * and sends control to the rollback.
     */
    public boolean gerarRecibo(List<Lancamento> repasses, String descricao, String observacao, Profissional profissionalAcao) {
        List<ReciboRepasseProfissional> recibos = new ArrayList<ReciboRepasseProfissional>();
        try {
            HashMap<Profissional, List<Lancamento>> preparacaoRecibos = new HashMap<Profissional, List<Lancamento>>();
            for (int i = 0; i < repasses.size(); i++) {
                Lancamento lancamento = repasses.get(i);
                Profissional donoLancamento = lancamento.getFatura().getProfissional();
                List<Lancamento> lancamentosDoDono = preparacaoRecibos.get(donoLancamento);
                if (lancamentosDoDono == null) {
                    lancamentosDoDono = new ArrayList<Lancamento>();
                }
                lancamentosDoDono.add(lancamento);
                preparacaoRecibos.put(donoLancamento, lancamentosDoDono);
            }
            for (Profissional profissional : preparacaoRecibos.keySet()) {
                recibos.add(gerarRecibo(preparacaoRecibos.get(profissional), profissional, descricao, observacao, profissionalAcao));
            }
            return true;
        } catch (Exception e) {
            try {
                recibos.forEach(recibo -> {
                    inativaRecibo(recibo, null);
                });
            } catch (Exception ex) {
                e.printStackTrace();
            }
            e.printStackTrace();
            LogIntelidenteSingleton.getInstance().makeLog(e);
            return false;
        }
    }

    /**
     * Builds one receipt for a single professional, wraps each diaria in a receipt line bound to
     * this receipt, sorts the lines, then persists. It returns the reloaded receipt when persist
     * reports success, otherwise null.
     */
    private ReciboRepasseProfissional gerarReciboForDiaria(List<ProfissionalDiaria> diarias, Profissional profissional, String descricao, String observacao, Profissional profissionalAcao) throws Exception {
        ReciboRepasseProfissional recibo = new ReciboRepasseProfissional();
        recibo.setProfissional(profissional);
        recibo.setCriadoPor(profissionalAcao);
        recibo.setDataCriacao(new Date());
        recibo.setDescricao(descricao);
        recibo.setObservacao(observacao);
        List<ReciboRepasseProfissionalDiaria> reciboDiarias = new ArrayList<ReciboRepasseProfissionalDiaria>();
        for (ProfissionalDiaria diaria : diarias) {
            reciboDiarias.add(new ReciboRepasseProfissionalDiaria(diaria, recibo));
        }
        // Orders lines by the name of the professional on each line's receipt. It returns 0 when
        // any step of that chain is null on either side, and List.sort is stable, so ties keep the
        // input order.
        reciboDiarias.sort(new Comparator<ReciboRepasseProfissionalDiaria>() {
            @Override
            public int compare(ReciboRepasseProfissionalDiaria o1, ReciboRepasseProfissionalDiaria o2) {
                if (o1 != null && o1.getRecibo() != null && o1.getRecibo().getProfissional() != null && o1.getRecibo().getProfissional().getDadosBasico() != null && o1.getRecibo().getProfissional().getDadosBasico().getNome() != null) {
                    if (o2 != null && o2.getRecibo() != null && o2.getRecibo().getProfissional() != null && o2.getRecibo().getProfissional().getDadosBasico() != null && o2.getRecibo().getProfissional().getDadosBasico().getNome() != null) {
                        return o1.getRecibo().getProfissional().getDadosBasico().getNome().compareTo(o2.getRecibo().getProfissional().getDadosBasico().getNome());
                    }
                }
                return 0;
            }
        });
        recibo.setReciboDiarias(reciboDiarias);
        // After a successful persist, find returns the stored receipt rather than the in-memory
        // object built above.
        if (getBo().persist(recibo)) {
            return getBo().find(recibo);
        }
        return null;
    }

    /**
     * Same construction as the diaria overload, with one receipt line per ledger entry.
     */
    private ReciboRepasseProfissional gerarRecibo(List<Lancamento> repasses, Profissional profissional, String descricao, String observacao, Profissional profissionalAcao) throws Exception {
        ReciboRepasseProfissional recibo = new ReciboRepasseProfissional();
        recibo.setProfissional(profissional);
        recibo.setCriadoPor(profissionalAcao);
        recibo.setDataCriacao(new Date());
        recibo.setDescricao(descricao);
        recibo.setObservacao(observacao);
        List<ReciboRepasseProfissionalLancamento> reciboLancamentos = new ArrayList<ReciboRepasseProfissionalLancamento>();
        for (Lancamento repasse : repasses) {
            reciboLancamentos.add(new ReciboRepasseProfissionalLancamento(repasse, recibo));
        }
        // Same name ordering as for diarias: a null anywhere in the chain gives 0, and the stable
        // sort keeps ties in input order.
        reciboLancamentos.sort(new Comparator<ReciboRepasseProfissionalLancamento>() {
            @Override
            public int compare(ReciboRepasseProfissionalLancamento o1, ReciboRepasseProfissionalLancamento o2) {
                if (o1 != null && o1.getRecibo() != null && o1.getRecibo().getProfissional() != null && o1.getRecibo().getProfissional().getDadosBasico() != null && o1.getRecibo().getProfissional().getDadosBasico().getNome() != null) {
                    if (o2 != null && o2.getRecibo() != null && o2.getRecibo().getProfissional() != null && o2.getRecibo().getProfissional().getDadosBasico() != null && o2.getRecibo().getProfissional().getDadosBasico().getNome() != null) {
                        return o1.getRecibo().getProfissional().getDadosBasico().getNome().compareTo(o2.getRecibo().getProfissional().getDadosBasico().getNome());
                    }
                }
                return 0;
            }
        });
        recibo.setReciboLancamentos(reciboLancamentos);
        // Returns the stored receipt from find, or null when persist reports failure.
        if (getBo().persist(recibo)) {
            return getBo().find(recibo);
        }
        return null;
    }
}
