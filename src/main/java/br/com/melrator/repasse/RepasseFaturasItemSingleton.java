/*
 * Creates, transfers and inactivates the professional repasse items for treatment-plan procedures.
 * Each item lives on a repasse invoice (RepasseFaturas) and is linked to the patient invoice item
 * it comes from. The core path finds the patient's origin item, obtains or creates the
 * RepasseFaturas, then picks a calculator by calculation type: a percentage of the base net of
 * taxes, fees and direct costs, or a fixed per-procedure value that the insurance agreement can
 * override. A created item is then linked through associaItem and gets accounting entries and a
 * change-log record, in that order. One lazily built instance is shared through getInstance, and
 * persistence goes through the BO set in the constructor.
 */
package br.com.melrator.repasse;

import br.com.melrator.common.bo.SingletonController;
import br.com.melrator.common.exception.business.RepasseNaoPossuiRecebimentoException;
import br.com.melrator.convenioProcedimento.ConvenioProcedimentoSingleton;
import br.com.melrator.faturamento.FaturaItemSingleton;
import br.com.melrator.faturamento.FaturaItemTrocaSingleton;
import br.com.melrator.faturamento.FaturaSingleton;
import br.com.melrator.lancamentoContabil.LancamentoContabilSingleton;
import br.com.melrator.odonto.entity.ConvenioProcedimento;
import br.com.melrator.odonto.entity.FaturaItem;
import br.com.melrator.odonto.entity.PlanoTratamentoProcedimento;
import br.com.melrator.odonto.entity.PlanoTratamentoProcedimentoCusto;
import br.com.melrator.odonto.entity.Profissional;
import br.com.melrator.odonto.entity.RepasseFaturas;
import br.com.melrator.odonto.entity.RepasseFaturasItem;
import br.com.melrator.planoTratamentoProcedimento.PlanoTratamentoProcedimentoSingleton;
import br.com.melrator.planoTratamentoProcedimentoCusto.PlanoTratamentoProcedimentoCustoSingleton;
import br.com.melrator.repasse.bo.RepasseFaturasItemBO;
import br.com.melrator.security.EmpresaSingleton;
import br.com.melrator.security.entity.Empresa;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.List;

public class RepasseFaturasItemSingleton extends SingletonController<RepasseFaturasItemBO> implements Serializable
{
	private static final long serialVersionUID = 7651100449565415591L;

	/**
	 * Shared instance, built on the first getInstance call and returned by every later call.
	 */
	private static RepasseFaturasItemSingleton INSTANCE;

	public RepasseFaturasItemSingleton()
	{
		// Tells the SingletonController base which BO class backs getBo, which associaItem uses to
		// persist link records.
		this.setClazz(RepasseFaturasItemBO.class);
	}

	public static RepasseFaturasItemSingleton getInstance()
	{
		if (INSTANCE == null)
		{

			INSTANCE = new RepasseFaturasItemSingleton();
		}

		return INSTANCE;
	}

	/**
	 * Normal creation path: recriacao true always builds a new RepasseFaturas, and faturaManual
	 * false keeps the missing-receipt validation on.
	 */
	public boolean criaItemRepasseProfissional(PlanoTratamentoProcedimento ptp, Profissional novoProfissional,
			Profissional profissional, boolean gerarFaturaAutomatica, Empresa empresa) throws Exception
	{
		return this.criaItemRepasseProfissional(ptp, novoProfissional, profissional, true, gerarFaturaAutomatica, false, empresa);
	}

	/**
	 * Recalculation path: recriacao false makes the core method first try to reuse the
	 * RepasseFaturas for this origin item and these professionals, creating one only if the lookup
	 * throws.
	 */
	public boolean recalculoItemRepasseProfissional(PlanoTratamentoProcedimento ptp, Profissional novoProfissional, Profissional profissional, boolean gerarFaturaAutomatica,
			Empresa empresa) throws Exception
	{
		return this.criaItemRepasseProfissional(ptp, novoProfissional, profissional, false, gerarFaturaAutomatica, false, empresa);
	}

	protected boolean criaItemRepasseProfissional(PlanoTratamentoProcedimento ptp, Profissional novoProfissional, Profissional profissional, boolean recriacao,
			boolean gerarFaturaAutomatica, boolean faturaManual, Empresa empresa) throws Exception
	{
		// Null means no patient invoice item was found for the procedure; later steps accept null
		// and send it to the "sem recebimento" calculators.
		FaturaItem itemOrigem = FaturaItemSingleton.getInstance().getBo().faturaItemOrigemFromPTP(ptp);
		RepasseFaturas repasseFaturaNova;
		FaturaItem itemNovo;

		// A missing origin item is rejected only for non-manual invoices, and only when the
		// company flag for the plan kind (orthodontic or not) is set; otherwise creation continues
		// with itemOrigem null.
		if (itemOrigem == null)
		{
			if (!faturaManual)
			{
				if (!ptp.getPlanoTratamento().isOrtodontico())
				{
					if(empresa.getValidarRepasseLancamentoOrigemValidadoBool()){
						throw new RepasseNaoPossuiRecebimentoException();
					}
					
				}
				
				if(ptp.getPlanoTratamento().isOrtodontico()){
					if(empresa.getValidarRepasseLancamentoOrigemValidadoOrtodonticoBool()){
						throw new RepasseNaoPossuiRecebimentoException();
					}
				}
			}
		}

		if (recriacao)
		{
			repasseFaturaNova = RepasseFaturasSingleton.getInstance().criaRepasseFaturas(itemOrigem, novoProfissional, profissional, ptp, gerarFaturaAutomatica);
		}
		else
		{
			try
			{
				// Any exception from the lookup, not only a not-found case, falls through to
				// creating a new RepasseFaturas.
				repasseFaturaNova = RepasseFaturasSingleton.getInstance().recuperaRepasseFaturas(itemOrigem, novoProfissional, profissional);
			}
			catch (Exception e)
			{
				repasseFaturaNova = RepasseFaturasSingleton.getInstance().criaRepasseFaturas(itemOrigem, novoProfissional, profissional, ptp, gerarFaturaAutomatica);
			}
		}

		// Null when the calculation type is neither "POR" nor "PRO", or when a calculator returns
		// null.
		itemNovo = this.criaItemRepasse(repasseFaturaNova, itemOrigem, profissional, ptp);

		if (itemNovo != null)
		{
			System.out.println("ITEM DE REPASSE CRIADO: " + itemNovo.getId());
			System.out.println("REPASSE FATURAS: " + repasseFaturaNova.getId());

			// The link record is persisted before the retroactive entries and the change log, and
			// all three receive the same new item and repasse invoice.
			RepasseFaturasItemSingleton.getInstance().associaItem(itemOrigem, itemNovo, repasseFaturaNova);
			RepasseFaturasLancamentoSingleton.getInstance().criaLancamentosRepasseRetroativos(itemNovo, profissional, repasseFaturaNova, ptp);

			// Null previous item and observation mark this log entry as a creation, not a
			// transfer.
			FaturaItemTrocaSingleton.getInstance().logaTroca(itemNovo, null, null, profissional);

			return true;
		}
		else
		{
			// On failure the invoice obtained above is inactivated before throwing; on the
			// recalculation path this can be a reused, existing invoice.
			FaturaSingleton.getInstance().inativaFatura(repasseFaturaNova.getFaturaRepasse(), profissional);

			throw new Exception(
					"Item de repasse não criado, revise as informações de comissionamento do profissional e valor de repasse do procedimento!");
		}

	}

	/**
	 * Moves a repasse item to another professional: finds the old repasse invoice and its origin
	 * link, creates a replacement for the new professional unless that professional is paid "FIX",
	 * then inactivates the old item and its entries.
	 */
	public boolean trocaItemRepasseProfissional(FaturaItem item, String observacao, Profissional novoProfissional, Profissional profissional) throws Exception
	{
		RepasseFaturas repasseFaturaAntiga = RepasseFaturasSingleton.getInstance().getBo().getFaturaRepasseFromItemRepasse(item);

		if (repasseFaturaAntiga == null)
		{
			throw new Exception("Não é possível encontrar a fatura de origem deste repasse para transferência!");
		}

		// The link record supplies the original patient invoice item, so the replacement is
		// calculated from the same origin as the item being moved.
		RepasseFaturasItem itemAssociacao = RepasseFaturasItemSingleton.getInstance().getBo().getItemOrigemFromRepasse(item);

		// For a professional whose remuneration type is "FIX", no replacement is made and the old
		// item is only inactivated below.
		if (!"FIX".equals(novoProfissional.getTipoRemuneracao()))
		{
			RepasseFaturas repasseFaturaNova = RepasseFaturasSingleton.getInstance().criaRepasseFaturas(itemAssociacao.getFaturaItemOrigem(), novoProfissional, profissional,
					repasseFaturaAntiga.getPlanoTratamentoProcedimento(), true);
			FaturaItem itemNovo = this.criaItemRepasse(repasseFaturaNova, itemAssociacao.getFaturaItemOrigem(), profissional,
					repasseFaturaAntiga.getPlanoTratamentoProcedimento());

			if (itemNovo != null)
			{
				RepasseFaturasItemSingleton.getInstance().associaItem(itemAssociacao.getFaturaItemOrigem(), itemNovo, repasseFaturaNova);
				// Entries of the old item are transferred only when a replacement item was
				// actually created.
				RepasseFaturasLancamentoSingleton.getInstance().transfereLancamentoRepasseItem(repasseFaturaNova, item, profissional);
			}

			// The log gets the new item, the replaced item and the observation; it runs even when
			// itemNovo is null.
			FaturaItemTrocaSingleton.getInstance().logaTroca(itemNovo, item, observacao, profissional);
		}

		// Runs last in every case, after any transfer, and removes the old item's remaining
		// entries (true).
		this.inativaItemRepasseProfissional(item, repasseFaturaAntiga, profissional, true);

		return true;
	}

	/**
	 * Inactivates one repasse item; when removeLancamentosAssociados is true it also inactivates
	 * the repasse invoice if no filtered items remain, and the item's accounting entries.
	 */
	public boolean inativaItemRepasseProfissional(FaturaItem item, RepasseFaturas repasseFaturas, Profissional profissional, boolean removeLancamentosAssociados) throws Exception
	{
		FaturaItemSingleton.getInstance().inativaFaturaItem(item, profissional);

		// The emptiness check runs after the item is inactivated, so it reads the invoice's
		// filtered item list as that call left it; with the flag false, only the item itself is
		// touched.
		if ((repasseFaturas.getFaturaRepasse().getItensFiltered() == null || repasseFaturas.getFaturaRepasse().getItensFiltered().isEmpty()) && removeLancamentosAssociados)
		{
			FaturaSingleton.getInstance().inativaFatura(repasseFaturas.getFaturaRepasse(), profissional);
		}

		if (removeLancamentosAssociados)
		{
			RepasseFaturasLancamentoSingleton.getInstance().inativaLancamentoRepasse(item, profissional);
		}

		return true;
	}
	
	/**
	 * Applies the single-item steps to each item in list order, repeating the invoice check on
	 * every pass; an empty list changes nothing and returns true.
	 */
	public boolean inativaItemRepasseProfissional(List<FaturaItem> itens, RepasseFaturas repasseFaturas, Profissional profissional, boolean removeLancamentosAssociados) throws Exception
	{
		for(FaturaItem item: itens){
			FaturaItemSingleton.getInstance().inativaFaturaItem(item, profissional);
			
			if ((repasseFaturas.getFaturaRepasse().getItensFiltered() == null || repasseFaturas.getFaturaRepasse().getItensFiltered().isEmpty()) && removeLancamentosAssociados)
			{
				FaturaSingleton.getInstance().inativaFatura(repasseFaturas.getFaturaRepasse(), profissional);
			}

			if (removeLancamentosAssociados)
			{
				RepasseFaturasLancamentoSingleton.getInstance().inativaLancamentoRepasse(item, profissional);
			}
		}
		

		return true;
	}

	/**
	 * Chooses the calculator: "POR" is percentage-based and "PRO" is a fixed per-procedure value;
	 * any other type returns null, which makes criaItemRepasseProfissional inactivate the invoice
	 * and throw.
	 */
	private FaturaItem criaItemRepasse(RepasseFaturas repasse, FaturaItem item, Profissional profissional, PlanoTratamentoProcedimento ptp) throws Exception
	{
		FaturaItem itemNovo = null;

		if ("POR".equals(repasse.getTipoCalculo()))
		{
			// SEM ITEM DE ORIGEM, OU QUANDO A EMPRESA NAO VALIDA O RECEBIMENTO DO PACIENTE (OU, NO CASO ORTODONTICO, NAO VALIDA O LANCAMENTO DE ORIGEM)
			// O REPASSE PERCENTUAL NAO SE BASEIA NO RECEBIMENTO
			if (item == null || (!ptp.getPlanoTratamento().isOrtodontico() && !EmpresaSingleton.getInstance().isValidarRecebimentoPaciente(profissional.getIdEmpresa()))
					|| (ptp.getPlanoTratamento().isOrtodontico() && !EmpresaSingleton.getInstance().isValidarRepasseLancamentoOrigemValidadoOrtodontico(profissional.getIdEmpresa())))
			{
				// Company flags in this condition are read through EmpresaSingleton by the
				// professional's company id, not from an Empresa argument.
				itemNovo = criaItemFaturaPercentualSemRecebimento(repasse, item, ptp, profissional);
			}
			else
			{
				itemNovo = this.criaItemFaturaPercentual(repasse, item, profissional);
			}
		}
		else
		{
			if ("PRO".equals(repasse.getTipoCalculo()))
			{
				// SEM ITEM DE ORIGEM, O VALOR E CALCULADO A PARTIR DO PROCEDIMENTO
				if (item != null)
				{
					itemNovo = this.criaItemFaturaPorProcedimento(repasse, item, profissional);
				}
				else
				{
					itemNovo = criaItemFaturaPorProcedimentoSemRecebimento(repasse, ptp, profissional);
				}
			}
		}

		return itemNovo;
	}

	/**
	 * Percentage repasse when there is no receipt to base it on; the base comes from the origin
	 * item's totals, or is zero when there is no origin item.
	 */
	private FaturaItem criaItemFaturaPercentualSemRecebimento(RepasseFaturas repasseFaturas, FaturaItem itemOrigem, PlanoTratamentoProcedimento ptp, Profissional profissional)
			throws Exception
	{
		NumberFormat percent = NumberFormat.getPercentInstance();
		// Turns the stored percent into a fraction at scale 4, HALF_UP: 30 gives 0.3000, and
		// 12.345 gives 0.1235.
		BigDecimal percentual = repasseFaturas.getValorCalculo().divide(BigDecimal.valueOf(100L), 4, RoundingMode.HALF_UP);

		BigDecimal valorRepasseOrigem = BigDecimal.ZERO;
		if (itemOrigem != null && itemOrigem.getValorTotal() != null)
		{
			// Uses the total when it is positive, otherwise the discounted value; e.g. total 0
			// with discounted value 150 gives a base of 150.
			valorRepasseOrigem = itemOrigem.getValorTotal() != null && itemOrigem.getValorTotal().compareTo(BigDecimal.ZERO) > 0 ? itemOrigem.getValorTotal()
					: itemOrigem.getValorComDesconto();
		}

		valorRepasseOrigem = valorRepasseOrigem.setScale(4, BigDecimal.ROUND_HALF_UP);
		BigDecimal valorRepasse = BigDecimal.valueOf(valorRepasseOrigem.doubleValue());

		// Descontar impostos
		BigDecimal percentualTributo = BigDecimal.valueOf(repasseFaturas.getValorImposto().doubleValue())
				.divide(BigDecimal.valueOf(100L), 4, RoundingMode.HALF_UP);
		BigDecimal valorDescontoTributos = valorRepasse.multiply(percentualTributo);
		valorDescontoTributos = valorDescontoTributos.setScale(4, BigDecimal.ROUND_HALF_UP);
		// Example: base 200.0000 with tax 10 gives rate 0.1000, deduction 20.0000 and 180.0000
		// without tax.
		BigDecimal valorRepasseSemTributo = valorRepasse.subtract(valorDescontoTributos);

		if (repasseFaturas != null)
		{
			// The tax deduction is used only when the invoice flag is "S"; otherwise the full base
			// goes on.
			if ("S".equals(repasseFaturas.getSubtraiImpostoRepasse()))
			{
				valorRepasse = BigDecimal.valueOf(valorRepasseSemTributo.doubleValue());
			}
		}
		
		// RECUPERANDO O CUSTO DIRETO
		BigDecimal valorCustoDireto = BigDecimal.ZERO;
		if (ptp != null)
		{
			// Direct costs are the sum of every cost record of the procedure, taken whole, with no
			// proration.
			List<PlanoTratamentoProcedimentoCusto> custos = PlanoTratamentoProcedimentoCustoSingleton.getInstance().getBo().listFromPlanoTratamentoProcedimento(ptp);

			for (PlanoTratamentoProcedimentoCusto custo : custos)
			{
				valorCustoDireto = valorCustoDireto.add(custo.getValor());
			}
		}

		valorRepasse = valorRepasse.subtract(valorCustoDireto);

		// The percentage is applied after all deductions: 180 minus cost 30 is 150, times 0.3000
		// gives 45. Nothing clamps the result, so costs above the base give a negative amount.
		valorRepasse = percentual.multiply(valorRepasse);

		String observacao = "";
		observacao += "<b>Repasse de profissional percentual</b><br/>";
		observacao += "<ul style=\"margin: 0px 0px 0px 5px; padding-left: 15px;\">";
		observacao += "\t<li>Valor de origem do repasse: " + String.format("R$ %.2f", valorRepasseOrigem.doubleValue()) + "</li>";
		
		if (repasseFaturas != null)
		{
			if ("S".equals(repasseFaturas.getSubtraiImpostoRepasse()))
			{
				observacao += "\t<li>Descontando Tributos: " + String.format("%.2f%%", repasseFaturas.getValorImposto()) + "</li>";
			}
		}
		
		// Fees are shown as R$ 0.00 because this path subtracts no fees.
		observacao += "\t<li>Descontando Taxas/Tarifas: " + String.format("R$ %.2f", BigDecimal.ZERO.doubleValue()) + "</li>";
		if (valorCustoDireto != null && valorCustoDireto.doubleValue() != 0.0)
		{
			observacao += "\t<li>Descontando Custo Direto: " + String.format("R$ %.2f", valorCustoDireto.doubleValue()) + "</li>";
		}
		// Shows the fraction as a percent again: 0.3000 times 100 is printed as 30.00%.
		observacao += "\t<li>Percentual de repasse do profissional: "
				+ String.format("%.2f%%", percentual == null ? 0d : BigDecimal.valueOf(percentual.doubleValue()).multiply(BigDecimal.valueOf(100L))) + "</li>";
		observacao += "\t<li><b>Valor de repasse líquido: " + String.format("R$ %.2f", valorRepasse.doubleValue()) + "</b></li>";
		observacao += "</ul>";

		// percent.format renders the fraction with the default locale, e.g. 0.3 as 30%; the item
		// amount is passed as a double.
		return FaturaItemSingleton.getInstance().criaItemFatura(repasseFaturas.getFaturaRepasse(),
				"Repasse de Profissional (" + percent.format(percentual) + ") - " + ptp.getProcedimento().getDescricao(), observacao, valorRepasse.doubleValue(), BigDecimal.ZERO);
	}

	/**
	 * Percentage repasse based on a received invoice item: the discounted value, minus optional
	 * tax, apportioned fees and direct costs, times the percentage.
	 */
	private FaturaItem criaItemFaturaPercentual(RepasseFaturas repasseFaturas, FaturaItem faturaItem, Profissional profissional) throws Exception
	{
		NumberFormat percent = NumberFormat.getPercentInstance();
		BigDecimal percentual = repasseFaturas.getValorCalculo().divide(BigDecimal.valueOf(100L), 4, RoundingMode.HALF_UP);

		// The procedure is resolved from the invoice item and is used only to find direct costs;
		// when it is null, costs stay zero.
		PlanoTratamentoProcedimento ptp = PlanoTratamentoProcedimentoSingleton.getInstance().getProcedimentoFromFaturaItem(faturaItem);

		// Unlike the no-receipt path, the base is always the discounted value, never the total.
		BigDecimal valorRepasseOrigem = faturaItem.getValorComDesconto();
		valorRepasseOrigem = valorRepasseOrigem.setScale(4, BigDecimal.ROUND_HALF_UP);
		BigDecimal valorRepasse = BigDecimal.valueOf(valorRepasseOrigem.doubleValue());

		// Descontar impostos
		BigDecimal percentualTributo = BigDecimal.valueOf(repasseFaturas.getValorImposto().doubleValue())
				.divide(BigDecimal.valueOf(100L), 4, RoundingMode.HALF_UP);
		BigDecimal valorDescontoTributos = valorRepasse.multiply(percentualTributo);
		valorDescontoTributos = valorDescontoTributos.setScale(4, BigDecimal.ROUND_HALF_UP);
		BigDecimal valorRepasseSemTributo = valorRepasse.subtract(valorDescontoTributos);

		if (repasseFaturas != null)
		{
			if ("S".equals(repasseFaturas.getSubtraiImpostoRepasse()))
			{
				valorRepasse = BigDecimal.valueOf(valorRepasseSemTributo.doubleValue());
			}
		}

		// Descontar taxas e tarifas rateadas do recebimento
		BigDecimal taxasAndTarifas = LancamentoContabilSingleton.getInstance().getTaxaAndTarifaRateadaForFaturaItem(faturaItem);
		// Fees come from the accounting entries apportioned to this item. Example: 180 after tax
		// minus fees 5 is 175, minus cost 30 is 145, times 0.3000 gives 43.50.
		BigDecimal valorRepasseSemTaxasAndTarifas = valorRepasse.subtract(taxasAndTarifas);
		valorRepasse = BigDecimal.valueOf(valorRepasseSemTaxasAndTarifas.doubleValue());

		// RECUPERANDO O CUSTO DIRETO
		BigDecimal valorCustoDireto = BigDecimal.ZERO;
		if (ptp != null)
		{
			List<PlanoTratamentoProcedimentoCusto> custos = PlanoTratamentoProcedimentoCustoSingleton.getInstance().getBo().listFromPlanoTratamentoProcedimento(ptp);

			for (PlanoTratamentoProcedimentoCusto custo : custos)
			{
				valorCustoDireto = valorCustoDireto.add(custo.getValor());
			}
		}

		valorRepasse = valorRepasse.subtract(valorCustoDireto);
		valorRepasse = percentual.multiply(valorRepasse);

		String observacao = "";
		observacao += "<b>Repasse de profissional percentual</b><br/>";
		observacao += "<ul style=\"margin: 0px 0px 0px 5px; padding-left: 15px;\">";
		observacao += "\t<li>Valor de origem do repasse: " + String.format("R$ %.2f", valorRepasseOrigem.doubleValue()) + "</li>";
		if (repasseFaturas != null)
		{
			if ("S".equals(repasseFaturas.getSubtraiImpostoRepasse()))
			{
				observacao += "\t<li>Descontando Tributos: " + String.format("%.2f%%", repasseFaturas.getValorImposto()) + "</li>";
			}
		}
		// The fee line shows the actual apportioned amount, so the note matches the deduction
		// above.
		observacao += "\t<li>Descontando Taxas/Tarifas: " + String.format("R$ %.2f", taxasAndTarifas.doubleValue()) + "</li>";
		if (valorCustoDireto != null && valorCustoDireto.doubleValue() != 0.0)
		{
			observacao += "\t<li>Descontando Custo Direto: " + String.format("R$ %.2f", valorCustoDireto.doubleValue()) + "</li>";
		}
		observacao += "\t<li>Percentual de repasse do profissional: "
				+ String.format("%.2f%%", percentual == null ? 0d : BigDecimal.valueOf(percentual.doubleValue()).multiply(BigDecimal.valueOf(100L))) + "</li>";
		observacao += "\t<li><b>Valor de repasse líquido: " + String.format("R$ %.2f", valorRepasse.doubleValue()) + "</b></li>";
		observacao += "</ul>";

		return FaturaItemSingleton.getInstance().criaItemFatura(repasseFaturas.getFaturaRepasse(),
				"Repasse de Profissional (" + percent.format(percentual) + ") - " + faturaItem.getDescricaoItem(), observacao, valorRepasse.doubleValue(), BigDecimal.ZERO);
	}

	/**
	 * Fixed repasse from procedure data, used when there is no origin invoice item.
	 */
	private FaturaItem criaItemFaturaPorProcedimentoSemRecebimento(RepasseFaturas repasseFaturas, PlanoTratamentoProcedimento procedimento, Profissional profissional)
			throws Exception
	{
		NumberFormat numeric = NumberFormat.getCurrencyInstance();

		// The procedure's default fixed repasse; null is treated as zero.
		BigDecimal valorFixo = procedimento.getProcedimento().getValorRepasse();

		if (valorFixo == null)
		{
			valorFixo = BigDecimal.ZERO;
		}

		// An agreement record for the plan's insurer and procedure replaces the default: procedure
		// 80 with agreement 60 gives 60, and an agreement record with no value gives 0. With no
		// record, the default stays.
		if (procedimento.getPlanoTratamento().getConvenio() != null)
		{
			ConvenioProcedimento convenioProcedimento = ConvenioProcedimentoSingleton.getInstance().getBo().findByConvenioAndProcedimento(
					procedimento.getPlanoTratamento().getConvenio(), procedimento.getProcedimento());

			if (convenioProcedimento != null)
			{
				if (convenioProcedimento.getValorRepasse() != null)
				{
					valorFixo = convenioProcedimento.getValorRepasse();
				}
				else
				{
					valorFixo = BigDecimal.ZERO;
				}
			}
		}

		if (valorFixo == null)
		{
			return null;
		}

		// The procedure's discounted value, at scale 2, appears only in the note; the item amount
		// is the fixed value.
		BigDecimal valorRepasseOrigem = procedimento.getValorDesconto();
		valorRepasseOrigem = valorRepasseOrigem.setScale(2, BigDecimal.ROUND_HALF_UP);

		String observacao = "";
		observacao += "<b>Repasse de profissional por procedimento</b>\n";
		observacao += "<ul style=\"margin: 0px 0px 0px 5px; padding-left: 15px;\">";
		observacao += "\t<li>Valor de origem do repasse: " + String.format("R$ %.2f", valorRepasseOrigem.doubleValue()) + "</li>";
		observacao += "\t<li><b>Valor de repasse líquido: " + String.format("R$ %.2f", valorFixo.doubleValue()) + "</b></li>";
		observacao += "</ul>";

		// The description shows the fixed value as currency in the default locale, followed by the
		// procedure description.
		return FaturaItemSingleton.getInstance().criaItemFatura(repasseFaturas.getFaturaRepasse(),
				"Repasse de Profissional (Fixo: " + numeric.format(valorFixo) + ") - " + procedimento.getDescricaoStr(), observacao, valorFixo.doubleValue(), BigDecimal.ZERO);
	}

	/**
	 * Same fixed-value rule as the no-receipt variant, but the procedure is resolved from the
	 * invoice item, and the note's origin value is that item's discounted value.
	 */
	private FaturaItem criaItemFaturaPorProcedimento(RepasseFaturas repasseFaturas, FaturaItem faturaItem, Profissional profissional) throws Exception
	{
		NumberFormat numeric = NumberFormat.getCurrencyInstance();
		PlanoTratamentoProcedimento procedimento = PlanoTratamentoProcedimentoSingleton.getInstance().getProcedimentoFromFaturaItem(faturaItem);
		BigDecimal valorFixo = procedimento.getProcedimento().getValorRepasse();

		if (valorFixo == null)
		{
			valorFixo = BigDecimal.ZERO;
		}

		if (procedimento.getPlanoTratamento().getConvenio() != null)
		{
			ConvenioProcedimento convenioProcedimento = ConvenioProcedimentoSingleton.getInstance().getBo().findByConvenioAndProcedimento(
					procedimento.getPlanoTratamento().getConvenio(), procedimento.getProcedimento());

			if (convenioProcedimento != null)
			{
				if (convenioProcedimento.getValorRepasse() != null)
				{
					valorFixo = convenioProcedimento.getValorRepasse();
				}
				else
				{
					valorFixo = BigDecimal.ZERO;
				}
			}
		}

		if (valorFixo == null)
		{
			return null;
		}

		BigDecimal valorRepasseOrigem = faturaItem.getValorComDesconto();
		valorRepasseOrigem = valorRepasseOrigem.setScale(2, BigDecimal.ROUND_HALF_UP);

		String observacao = "";
		observacao += "<b>Repasse de profissional por procedimento</b>\n";
		observacao += "<ul style=\"margin: 0px 0px 0px 5px; padding-left: 15px;\">";
		observacao += "\t<li>Valor de origem do repasse: " + String.format("R$ %.2f", valorRepasseOrigem.doubleValue()) + "</li>";
		observacao += "\t<li><b>Valor de repasse líquido: " + String.format("R$ %.2f", valorFixo.doubleValue()) + "</b></li>";
		observacao += "</ul>";

		return FaturaItemSingleton.getInstance().criaItemFatura(repasseFaturas.getFaturaRepasse(),
				"Repasse de Profissional (Fixo: " + numeric.format(valorFixo) + ") - " + faturaItem.getDescricaoItem(), observacao, valorFixo.doubleValue(), BigDecimal.ZERO);
	}

	/**
	 * Persists the record linking the patient origin item (null when there was no receipt), the
	 * repasse item and its RepasseFaturas; trocaItemRepasseProfissional later reads this link to
	 * recover the origin item.
	 */
	public boolean associaItem(FaturaItem itemOrigem, FaturaItem itemRepasse, RepasseFaturas associacaoFaturas) throws Exception
	{
		RepasseFaturasItem itemLog = new RepasseFaturasItem();
		itemLog.setFaturaItemOrigem(itemOrigem);
		itemLog.setFaturaItemRepasse(itemRepasse);
		itemLog.setRepasseFaturas(associacaoFaturas);

		return this.getBo().persist(itemLog);
	}
}
