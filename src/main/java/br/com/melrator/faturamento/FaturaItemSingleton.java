/*
 * Manages invoice items: creating them from a budget item or from given values, activating,
 * inactivating and cancelling them, and totalling amounts still open on the invoices behind a
 * treatment plan. Each method that persists an item afterwards calls
 * FaturaSingleton.solicitaAtualizacaoFaturaForFaturaItens with the affected items. Building an
 * item from a budget item finds or creates the patient's invoice, saves the item and links it to
 * its source. When a step fails, what was created is removed again. The totals visit each invoice
 * only once, even when several procedures point to it.
 */
package br.com.melrator.faturamento;

import br.com.melrator.common.bo.SingletonController;
import br.com.melrator.common.exception.business.CancelarItemProcedimentoAtivo;
import br.com.melrator.common.exception.business.CancelarItemProcedimentoExecutado;
import br.com.melrator.common.util.Utils;
import br.com.melrator.faturamento.bo.FaturaItemBO;
import br.com.melrator.lancamento.LancamentoSingleton;
import br.com.melrator.odonto.entity.Fatura;
import br.com.melrator.odonto.entity.FaturaItem;
import br.com.melrator.odonto.entity.FaturaItemOrcamentoItem;
import br.com.melrator.odonto.entity.Motivo;
import br.com.melrator.odonto.entity.OrcamentoItem;
import br.com.melrator.odonto.entity.PlanoTratamento;
import br.com.melrator.odonto.entity.PlanoTratamentoProcedimento;
import br.com.melrator.odonto.entity.Profissional;
import br.com.melrator.profissional.ProfissionalSingleton;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class FaturaItemSingleton extends SingletonController<FaturaItemBO> implements Serializable {

    private static final long serialVersionUID = 7651100449565415591L;

    private static FaturaItemSingleton INSTANCE;

    public FaturaItemSingleton() {
        this.setClazz(FaturaItemBO.class);
    }

    /**
     * The shared instance is created on the first call and returned on every later call.
     */
    public static FaturaItemSingleton getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new FaturaItemSingleton();
        }
        return INSTANCE;
    }

    /**
     * Sums the unpaid total of each distinct invoice reached from the plan's filtered procedures.
     * Three procedures, two billed on invoice 7 and one on invoice 9, give unpaid(7) + unpaid(9),
     * not unpaid(7) twice.
     */
    public BigDecimal valorAReceberDoPacienteFromPT(PlanoTratamento pt){
        BigDecimal total= BigDecimal.ZERO;
        List<Long> ids = new ArrayList<>();
        for(PlanoTratamentoProcedimento ptp: pt.getPlanoTratamentoProcedimentosFiltered()){
            // A procedure without an originating invoice item is skipped.
            FaturaItem faturaItem = FaturaItemSingleton.getInstance().getBo().faturaItemOrigemFromPTP(ptp);
            if(faturaItem != null){
                if(!ids.contains(faturaItem.getFatura().getId())){
                    total = total.add( FaturaSingleton.getInstance().getTotalNaoPagoFromPaciente(faturaItem.getFatura()));
                }
                ids.add(faturaItem.getFatura().getId());
            }
        }
        // HALF_DOWN rounds only a discarded part above half upward: 10.125 gives 10.12 and 10.126
        // gives 10.13.
        return total.setScale(2, RoundingMode.HALF_DOWN);
    }

    public BigDecimal valorAConferirDoPacienteFromPT(PlanoTratamento pt){
        BigDecimal total= BigDecimal.ZERO;
        List<Long> ids = new ArrayList<>();
        for(PlanoTratamentoProcedimento ptp: pt.getPlanoTratamentoProcedimentosFiltered()){
            FaturaItem faturaItem = FaturaItemSingleton.getInstance().getBo().faturaItemOrigemFromPTP(ptp);
            if(faturaItem != null){
                if(!ids.contains(faturaItem.getFatura().getId())){
                    // Same once-per-invoice summing as above, but over lançamentos that have not been
                    // validated yet.
                    total = total.add( LancamentoSingleton.getInstance().getTotalLancamentoPorFatura(faturaItem.getFatura(), true, Utils.ValidacaoLancamento.NAO_VALIDADO));
                }
                ids.add(faturaItem.getFatura().getId());
            }
        }
        return total.setScale(2, RoundingMode.HALF_DOWN);
    }

    /**
     * First marks every item inactive in memory, then merges them all in one batch. After that, a
     * single invoice refresh is requested for the whole list.
     */
    public boolean inativaItens(List<FaturaItem> itens, Profissional profissional) throws Exception {

        for (FaturaItem faturaItem: itens){
            faturaItem.setAtivo(false);
            faturaItem.setDataAlteracaoStatus(new Date());
            faturaItem.setAlteradoPor(profissional);
        }
        getBo().mergeBatch(itens);
        FaturaSingleton.getInstance().solicitaAtualizacaoFaturaForFaturaItens(itens, profissional);

        return true;
    }

    /**
     * Looks up the professional by id, then delegates to the overload below.
     */
    public boolean  inativaFaturaItem(FaturaItem faturaItem, Long idProfissional) throws Exception {
        Profissional profissional = ProfissionalSingleton.getInstance().getBo().find(idProfissional);
        return inativaFaturaItem(faturaItem, profissional);
    }

    /**
     * The refresh is requested whatever persist returned; that result is what the caller gets.
     */
    public boolean  inativaFaturaItem(FaturaItem faturaItem, Profissional profissional) throws Exception {
        faturaItem.setAtivo(false);
        faturaItem.setDataAlteracaoStatus(new Date());
        faturaItem.setAlteradoPor(profissional);
        boolean result = getBo().persist(faturaItem);
        FaturaSingleton.getInstance().solicitaAtualizacaoFaturaForFaturaItens(Arrays.asList(new FaturaItem[]{faturaItem}), profissional);
        return result;
    }

    /**
     * Mirror of inativaFaturaItem: sets the item active, stamps the change date and author, then
     * persists and requests the invoice refresh.
     */
    public boolean  ativaFaturaItem(FaturaItem faturaItem, Profissional profissional) throws Exception {
        faturaItem.setAtivo(true);
        faturaItem.setDataAlteracaoStatus(new Date());
        faturaItem.setAlteradoPor(profissional);
        boolean result = getBo().persist(faturaItem);
        FaturaSingleton.getInstance().solicitaAtualizacaoFaturaForFaturaItens(Arrays.asList(new FaturaItem[]{faturaItem}), profissional);
        return result;
    }

    /**
     * Matches on the budget item's id among the invoice's filtered items; items without a budget
     * origin are ignored.
     */
    public boolean existeFaturaItem(Fatura fatura, OrcamentoItem orcamentoItem){
        for(FaturaItem item : fatura.getItensFiltered()){
            if(item != null && item.getOrigemOrcamento() != null && item.getOrigemOrcamento().getOrcamentoItem() != null && item.getOrigemOrcamento().getOrcamentoItem().getId().equals(orcamentoItem.getId())) return true;
        }
        return false;
    }

    /**
     * The item is built without an invoice and is not persisted; the caller must attach and save
     * it.
     */
    public FaturaItem criaItemFaturaGenerica(String descricao, FaturaItem.SALDO tipoSaldo, BigDecimal valor, BigDecimal valorDesconto, Motivo motivo) throws Exception {
        FaturaItem item = new FaturaItem();
        item.setMotivo(motivo);
        item.setDataCriacao(new Date());
        item.setDescricaoItem(descricao);
        item.setValorItem((valor.doubleValue()));
        // Stores only the upper-cased first letter of the balance type, so ENTRADA becomes "E".
        item.setTipoSaldo((tipoSaldo.toString().charAt(0)+"").toUpperCase());
        // Whatever is passed as valorDesconto is subtracted from valor: with valor 100 and 15,
        // the stored value is 85.
        item.setValorComDesconto(valor.subtract(valorDesconto));
        return item;
    }

    /**
     * Overwrites the same fields as criaItemFaturaGenerica on an existing item, including
     * resetting the creation date to now, and does not persist.
     */
    public FaturaItem atualizaItemFaturaGenerica(FaturaItem item, String descricao, FaturaItem.SALDO tipoSaldo, BigDecimal valor, BigDecimal valorDesconto, Motivo motivo) throws Exception {
        item.setMotivo(motivo);
        item.setDataCriacao(new Date());
        item.setDescricaoItem(descricao);
        item.setValorItem((valor.doubleValue()));
        item.setTipoSaldo((tipoSaldo.toString().charAt(0)+"").toUpperCase());
        item.setValorComDesconto(valor.subtract(valorDesconto));
        return item;
    }

    public FaturaItem criaItemFatura(OrcamentoItem orcamentoItem) throws Exception {

            // Reuses the budget's invoice if one exists; otherwise a new invoice is created for
            // the budget's patient.
            Fatura fatura = FaturaSingleton.getInstance().recuperaFatura(orcamentoItem.getOrcamento());
            boolean faturaNova = fatura == null;
            if(faturaNova){
                fatura = FaturaSingleton.getInstance().criaFaturaPaciente(orcamentoItem.getOrcamento().getPaciente());
            }

            // A budget item already billed on this invoice is not billed twice, and null is
            // returned.
            if(fatura != null && !existeFaturaItem(fatura,orcamentoItem)) {
                // Uses the budget item's value and its prorated discount, with the default ENTRADA
                // balance type.
                FaturaItem criado = criaItemFatura(fatura,orcamentoItem.getDescricao(),null,Double.valueOf(orcamentoItem.getValor().doubleValue()),orcamentoItem.getDescontoRateio());
                // If persisting fails, an invoice created here is removed; one that was found is kept.
                if(criado == null) {
                    if(faturaNova) FaturaSingleton.getInstance().getBo().remove(fatura);
                }else{
                    FaturaItemOrcamentoItem associacao =  FaturaItemOrcamentoProcedimentoSingleton.getInstance().associaOrigem(criado, orcamentoItem);
                    // Without the link to the budget item the new item would be orphaned, so the
                    // item and an invoice created here are removed and null is returned.
                    if(associacao == null){
                        if(faturaNova) FaturaSingleton.getInstance().getBo().remove(fatura);
                        getInstance().getBo().remove(criado);
                        criado = null;
                    }
                }
                return criado;
            }
        // Also reached when no invoice could be found or created.
        return null;
    }

    public FaturaItem criaItemFatura(Fatura fatura, String descricao, String observacao, Double valor, BigDecimal valorDesconto) throws Exception {
                // Defaults the balance type to ENTRADA.
                return criaItemFatura( fatura,  descricao,  observacao,  valor,  FaturaItem.SALDO.ENTRADA,  valorDesconto);
    }

    public FaturaItem criaItemFatura(Fatura fatura, String descricao, String observacao, Double valor, FaturaItem.SALDO tipoSaldo, BigDecimal valorDesconto) throws Exception {
        FaturaItem item = new FaturaItem();
        item.setFatura(fatura);
        item.setDataCriacao(new Date());
        item.setDescricaoItem(descricao);
        item.setObservacao(observacao);
        item.setValorItem(valor);
        item.setTipoSaldo((tipoSaldo.toString().charAt(0)+"").toUpperCase());
        // BigDecimal.valueOf goes through the double's shortest decimal text, so 99.9 stays 99.9
        // before the discount is subtracted.
        item.setValorComDesconto( BigDecimal.valueOf(valor).subtract(valorDesconto));
        FaturaItem faturaItem = null;
        // Re-reads the stored item after a successful persist; if persist returns false, the
        // result stays null.
        if(getBo().persist(item)){
            faturaItem = getBo().find(item);
        }
        FaturaSingleton.getInstance().solicitaAtualizacaoFaturaForFaturaItens(Arrays.asList(new FaturaItem[]{faturaItem}), null);
        return faturaItem;
    }

    /**
     * Stops at the first item that may not be cancelled by throwing. Items before it in the list
     * are already inactivated by then.
     */
    public void cancelarItem(List<FaturaItem> itens, Profissional profissionalLogado) throws CancelarItemProcedimentoExecutado, CancelarItemProcedimentoAtivo {
        for(FaturaItem item: itens){
            // Walks from the invoice item through its budget item and source procedure to the
            // treatment-plan procedure.
            PlanoTratamentoProcedimento ptp = item.getOrigemOrcamento().getOrcamentoItem().getOrigemProcedimento().getPlanoTratamentoProcedimento();
            if(ptp.isFinalizado()){
                throw new CancelarItemProcedimentoExecutado();
            }else if (!ptp.isCancelado() && ( ptp.getPlanoTratamento().getStatus() == null || !(ptp.getPlanoTratamento().getStatus().equals("E") || ptp.getPlanoTratamento().getStatus().equals("S")))) {
                throw new CancelarItemProcedimentoAtivo();
            } else {
                try {
                    // A failure while inactivating is only printed, and the loop moves on to the
                    // next item.
                    inativaFaturaItem(item, profissionalLogado.getId());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
