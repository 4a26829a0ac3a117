/*
 * Shared controller for AjusteContas records that also creates the adjustment invoice behind each
 * one. criarAjusteFromRepasse builds an invoice for the professional who owns the repasse's
 * invoice, saves it, saves one item carrying the value, then saves the AjusteContas that links
 * invoice, value, type and repasse, and returns it reloaded.
 */
package br.com.melrator.ajustes;

import br.com.melrator.ajustes.bo.AjusteContasBO;
import br.com.melrator.common.bo.SingletonController;
import br.com.melrator.faturamento.FaturaSingleton;
import br.com.melrator.faturamento.bo.FaturaItemBO;
import br.com.melrator.odonto.entity.AjusteContas;
import br.com.melrator.odonto.entity.Fatura;
import br.com.melrator.odonto.entity.FaturaItem;
import br.com.melrator.odonto.entity.Profissional;
import br.com.melrator.odonto.entity.RepasseFaturas;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

public class AjusteContasSingleton extends SingletonController<AjusteContasBO> implements Serializable {

	private static final long serialVersionUID = 1L;

	private static AjusteContasSingleton INSTANCE;

	public AjusteContasSingleton() {
		setClazz(AjusteContasBO.class);
	}

	public static AjusteContasSingleton getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new AjusteContasSingleton();
		}
		return INSTANCE;
	}

	/**
	 * Fatura de ajuste do profissional do repasse (RECEBER: devolução dele; PAGAR: pagamento a
	 * ele) com um item do valor, e o ajuste que a liga ao repasse.
	 */
	public AjusteContas criarAjusteFromRepasse(BigDecimal valor, AjusteContas.TipoPagamento tipo, RepasseFaturas repasse,
			String descricao, Profissional profissional) throws Exception {
		// The invoice belongs to the repasse owner, not to the professional passed in, who is only
		// recorded as alteradoPor and on the adjustment.
		Profissional dono = repasse.getFaturaRepasse().getProfissional();
		Fatura fatura = new Fatura();
		// RECEBER selects the refund-from-professional type; any other tipo, PAGAR included,
		// selects the payment-to-professional type.
		fatura.setTipoFatura(tipo == AjusteContas.TipoPagamento.RECEBER ? Fatura.TipoFatura.AJUSTE_DEVOLUCAO_PROFISSIONAL
				: Fatura.TipoFatura.AJUSTE_PAGAMENTO_PROFISSIONAL);
		fatura.setProfissional(dono);
		fatura.setIdEmpresa(dono.getIdEmpresa());
		fatura.setAlteradoPor(profissional);
		FaturaItem item = new FaturaItem();
		item.setFatura(fatura);
		item.setDescricaoItem(descricao);
		item.setValorItem(valor.doubleValue());
		item.setValorComDesconto(valor);
		item.setTipoSaldo("E");
		item.setDataCriacao(new Date());
		// The invoice is saved before the item that references it; each persist commits in its own
		// transaction, so the invoice stays saved even if the item then fails.
		if (!FaturaSingleton.getInstance().getBo().persist(fatura) || !new FaturaItemBO().persist(item)) {
			throw new Exception("Fatura de ajuste não salva!");
		}
		AjusteContas ajuste = new AjusteContas(fatura, valor, tipo, descricao, profissional, repasse);
		// find reloads the saved row by its id; a failed adjustment save returns null, while a
		// failed invoice or item save throws.
		return getBo().persist(ajuste) ? getBo().find(ajuste) : null;
	}
}
