package br.com.melrator.repasse;

import br.com.melrator.common.bo.SingletonController;
import br.com.melrator.common.log.LogIntelidenteSingleton;
import br.com.melrator.common.util.Utils;
import br.com.melrator.convenioProcedimento.ConvenioProcedimentoSingleton;
import br.com.melrator.faturamento.FaturaItemSingleton;
import br.com.melrator.faturamento.FaturaSingleton;
import br.com.melrator.lancamento.LancamentoSingleton;
import br.com.melrator.lancamentoContabil.LancamentoContabilSingleton;
import br.com.melrator.odonto.entity.ConvenioProcedimento;
import br.com.melrator.odonto.entity.Fatura;
import br.com.melrator.odonto.entity.FaturaItem;
import br.com.melrator.odonto.entity.Lancamento;
import br.com.melrator.odonto.entity.PlanoTratamento;
import br.com.melrator.odonto.entity.PlanoTratamentoProcedimento;
import br.com.melrator.odonto.entity.PlanoTratamentoProcedimentoCusto;
import br.com.melrator.odonto.entity.Procedimento;
import br.com.melrator.odonto.entity.Profissional;
import br.com.melrator.odonto.entity.RepasseFaturas;
import br.com.melrator.odonto.entity.RepasseFaturasItem;
import br.com.melrator.odonto.entity.RepasseFaturasLancamento;
import br.com.melrator.odonto.entity.Requisito;
import br.com.melrator.planoTratamentoProcedimento.PlanoTratamentoProcedimentoSingleton;
import br.com.melrator.planoTratamentoProcedimentoCusto.PlanoTratamentoProcedimentoCustoSingleton;
import br.com.melrator.procedimento.ProcedimentoSingleton;
import br.com.melrator.repasse.bo.RepasseFaturasLancamentoBO;
import br.com.melrator.security.EmpresaSingleton;
import br.com.melrator.security.entity.Empresa;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Links professional payout invoices (repasse) to the incoming receipts that fund them, and
 * creates the outgoing "DI" entries for each procedure.
 */
public class RepasseFaturasLancamentoSingleton extends SingletonController<RepasseFaturasLancamentoBO>  implements Serializable {
	
	private static final long serialVersionUID = 7651100449565415591L;

	private static RepasseFaturasLancamentoSingleton INSTANCE;
	
	public RepasseFaturasLancamentoSingleton() {
		this.setClazz(RepasseFaturasLancamentoBO.class);
	}
	
	public static RepasseFaturasLancamentoSingleton getInstance() {
		if (INSTANCE == null) INSTANCE = new RepasseFaturasLancamentoSingleton();
		return INSTANCE;
	}
	
	/**
	 * Sums the outgoing entry values linked to a repasse item.
	 */
	public BigDecimal getTotalLancamentoFromItemRepasse(FaturaItem repasse, boolean validado) {
		BigDecimal valor = BigDecimal.ZERO;
		List<RepasseFaturasLancamento> rfl = getBo().getFaturaRepasseLancamentoFromItemRepasse(repasse);
		// No linked entries gives zero.
		if (rfl == null || rfl.isEmpty()) return valor;
		// With validado true, only entries marked "S" count. With false, every entry counts.
		for (RepasseFaturasLancamento repasseLancamento : rfl)
			if (validado && "S".equals(repasseLancamento.getLancamentoRepasse().getValidado()) || ! validado)
				if (repasseLancamento.getLancamentoRepasse().getValorDesconto() != null && repasseLancamento.getLancamentoRepasse().getValorDesconto().compareTo(BigDecimal.ZERO) != 0)
					valor = valor.add(repasseLancamento.getLancamentoRepasse().getValorDesconto());
				else if (repasseLancamento.getLancamentoRepasse().getValor() != null)
					valor = valor.add(repasseLancamento.getLancamentoRepasse().getValor());
		return valor;
	}

	public void criaLancamentosRepasseRetroativos(FaturaItem itemRepasse, Profissional profissional, RepasseFaturas repasse, PlanoTratamentoProcedimento ptp) throws Exception {
		RepasseFaturasItem repasseItem = RepasseFaturasItemSingleton.getInstance().getBo().getItemOrigemFromRepasse(itemRepasse);
		boolean validarRecebimentoPaciente;  
        // Orthodontic plans use their own company flag to decide whether a receipt must exist
        // before a payout.
        if (! ptp.getPlanoTratamento().isOrtodontico())
        	validarRecebimentoPaciente = EmpresaSingleton.getInstance().isValidarRecebimentoPaciente(profissional.getIdEmpresa());
        else
        	validarRecebimentoPaciente = EmpresaSingleton.getInstance().isValidarRepasseLancamentoOrigemValidadoOrtodontico(profissional.getIdEmpresa());
		if (repasseItem != null && repasseItem.getFaturaItemOrigem() != null) {
			List<Lancamento> lancamentosAjustar = repasseItem.getFaturaItemOrigem().getFatura().getLancamentos();
			if (lancamentosAjustar == null || lancamentosAjustar.isEmpty()) {
				// A payout without any receipt is created only when the company does not require
				// one. Errors are logged and not rethrown.
				if (! validarRecebimentoPaciente) {
					try {
						gerarLancamentoSemRecebimento(repasseItem.getFaturaItemOrigem().getFatura(), repasseItem.getFaturaItemOrigem(), null, itemRepasse, profissional, ptp);						
					} catch (Exception e) {
						LogIntelidenteSingleton.getInstance().makeLog(e);
					}
				}
			} else {
				// Removes inactive entries from the invoice's own list, not from a copy, so later
				// code sees only active receipts.
				lancamentosAjustar.removeIf(lancamento -> ! lancamento.isAtivo());
				FaturaItem itemOrigem = repasseItem.getFaturaItemOrigem();
				PlanoTratamento pt = itemOrigem.getOrigemOrcamento().getOrcamentoItem().getOrigemProcedimento().getPlanoTratamentoProcedimento().getPlanoTratamento();
				if (pt.isOrtodontico() && EmpresaSingleton.getInstance().isValidarRepassePorProcedimentoOrtodontico(profissional.getIdEmpresa())) {
					// Unpaid entries of every repasse for this origin are cancelled before
					// regenerating, so the per-procedure pass starts from what was paid.
					List<RepasseFaturas> repasses = RepasseFaturasSingleton.getInstance().getBo().getFaturaRepasseFromOrigem(itemOrigem.getFatura(), false);
					for (RepasseFaturas r : repasses)
						LancamentoSingleton.getInstance().cancelaLancamentosNaoPagos(r.getFaturaRepasse(), profissional);
					// Receipts are replayed in card instalment order, those without an instalment
					// number first.
					lancamentosAjustar.sort((lan1, lan2) -> Comparator.nullsFirst(Comparator.<Integer>naturalOrder())
							.compare(lan1.getNumeroParcelaCartaoCredito(), lan2.getNumeroParcelaCartaoCredito()));
					for (Lancamento lancamento : lancamentosAjustar)
						this.repasseRecebimentoPorProcedimento(itemOrigem.getFatura(), lancamento, profissional);
					
				} else
					for (Lancamento lancamento : lancamentosAjustar) {
						try {
							geraLancamentoRepasse(repasseItem.getFaturaItemOrigem().getFatura(), repasseItem.getFaturaItemOrigem(), lancamento, profissional);
						} catch (Exception e) {
							LogIntelidenteSingleton.getInstance().makeLog(e);
						}
					}
			}
		} else if (! validarRecebimentoPaciente) {
			try {
				gerarLancamentoSemRecebimento(null, null, null, itemRepasse, profissional, ptp);
			} catch (Exception e) {
				LogIntelidenteSingleton.getInstance().makeLog(e);
			}
		}
	}

	/**
	 * Gera os lançamentos de repasse para os itens da fatura de origem a partir do lançamento de entrada (recebimento).
	 * 
	 * @param origem - Fatura de origem do lançamento de entrada
	 * @param lancamento - Lancamento de entrada origem do repasse
	 * @param profissional - Profissional da empresa relacionada ao lançamento
	 * @return - false se a fatura de origem não possui itens
	 * @throws Exception
	 */
	public boolean geraLancamentosRepasse(Fatura origem, Lancamento lancamento, Profissional profissional) throws Exception {
		// Returns false only when the filtered item list is null.
		if (origem.getItensFiltered() != null) {
			FaturaItem itemOrigem = origem.getItens().get(0);
			PlanoTratamento pt = itemOrigem.getOrigemOrcamento().getOrcamentoItem().getOrigemProcedimento().getPlanoTratamentoProcedimento().getPlanoTratamento();
			// Orthodontic plans with per-procedure validation consume the receipt across
			// procedures instead of paying every item.
			if (pt.isOrtodontico() && EmpresaSingleton.getInstance().isValidarRepassePorProcedimentoOrtodontico(profissional.getIdEmpresa())) {
				this.repasseRecebimentoPorProcedimento(origem, lancamento, profissional);
			} else {
				for (FaturaItem item : origem.getItensFiltered())
					geraLancamentoRepasse(origem, item, lancamento, profissional);
			}
			return true;
		} else {
			return false;
		}
	}
	
	public boolean geraLancamentoRepasse(Fatura origem, FaturaItem item, Lancamento lancamento, Profissional profissional) throws Exception {
		Empresa empresa = EmpresaSingleton.getInstance().getBo().find(profissional.getIdEmpresa());
		RepasseFaturas repasseFaturas = RepasseFaturasSingleton.getInstance().getBo().getFaturaRepasseFromItemOrigem(item);
		// Returns false when the item has no repasse configuration.
		if (repasseFaturas == null) return false;
		// Entries created without a receipt are inactivated unless a professional already
		// validated them. If this receipt is already linked to an active payout, the method returns
		// false so no duplicate payout is made.
		for (RepasseFaturasLancamento repasseLancamento : repasseFaturas.getLancamentos()) {
			if (repasseLancamento.getLancamentoOrigem() == null) {
				if (repasseLancamento.getLancamentoRepasse().getValidadoPorProfissional() == null)
					LancamentoSingleton.getInstance().inativaLancamento(repasseLancamento.getLancamentoRepasse(), profissional);
			} else if (repasseLancamento.getLancamentoOrigem().getId().equals(lancamento.getId()) && repasseLancamento.getLancamentoRepasse().isAtivo())
				return false;
		}
		PlanoTratamentoProcedimento ptp = PlanoTratamentoProcedimentoSingleton.getInstance().getProcedimentoFromFaturaItem(item);
		List<PlanoTratamentoProcedimentoCusto> custos = PlanoTratamentoProcedimentoCustoSingleton.getInstance().getBo().listFromPlanoTratamentoProcedimento(ptp);
		BigDecimal valorCustos = BigDecimal.ZERO;
		
		for (PlanoTratamentoProcedimentoCusto custo : custos) valorCustos = valorCustos.add(custo.getValor());
		
		BigDecimal valorItemSemCustos = item.getValorComDesconto().subtract(valorCustos);
		
		BigDecimal valorLancamentoOrigem = lancamento.getValor();
		
		BigDecimal valorDeReducoes = BigDecimal.ZERO;
				
		BigDecimal valorTaxasAndTarifas = LancamentoContabilSingleton.getInstance().getTaxasAndTarifasForLancamentoRecebimento(lancamento);
		
		// Converts the company tax percent to a fraction at scale 4. Example: 6.5 becomes 0.0650.
		BigDecimal aliquotaImposto = BigDecimal.valueOf(empresa.getEmpFltImposto()).divide(BigDecimal.valueOf(100), 4, BigDecimal.ROUND_HALF_UP);
		
		BigDecimal valorImpostos = lancamento.getValor().multiply(aliquotaImposto);
		
		valorDeReducoes = valorDeReducoes.add(valorTaxasAndTarifas).add(valorImpostos);
		
		// Net receipt value: gross minus fees and tariffs minus tax. Example: 100.00 received,
		// 3.00 fees, 6% tax gives 100 - 3 - 6 = 91.00.
		valorLancamentoOrigem = valorLancamentoOrigem.subtract(valorDeReducoes);
		
		BigDecimal valorLancamento = BigDecimal.ZERO;
		if ("POR".equals(repasseFaturas.getTipoCalculo())) {
			/**
			 * Define o valor do lançamento de saída pelo valor do lançamento de entrada dividido pelo valor da fatura origem do repasse
			 * Por exemplo: Lançamento de entrada (recebimento) = R$100. Fatura de entrada = R$200. Lançamento de entrada / Fatura de entrada (100 / 200 = 0,5)
			 * 
			 * Multiplica o valor do item sem custos (valorItemSemCustos) com o valor do lançamento de saída.
			 * Define a porcentagem do lançamento de saída de acordo a porcentagem definida no repasse por procedimento. Por exemplo 50%.
			 * Lançamento de saída = (valorItemSemCustos * (lancamentoDeEntrada / faturaDeEntrada)) * valorDefinidoPorcentagem (50%)
			 */
			valorLancamento = valorLancamentoOrigem.divide(FaturaSingleton.getInstance().getTotal(origem), 4, BigDecimal.ROUND_HALF_UP).multiply(valorItemSemCustos).multiply(repasseFaturas.getValorCalculo().divide(BigDecimal.valueOf(100)));
		} else if ("PRO".equals(repasseFaturas.getTipoCalculo())) {
			/**
			 * Verifica o ProcedimentoConvenio para buscar o valor de repasse definido para o convênio.
			 * Caso não tenha nenhum convênio relacionado ao plano de tratamento utiliza o valor de repasse definido na tabela de procedimento base. 
			 */
			Procedimento procedimento = ProcedimentoSingleton.getInstance().getProcedimentoFromFaturaItem(item);
			ConvenioProcedimento procedimentoConvenio = null;
			// The convenio table is consulted only when the plan has a convenio. Otherwise, or if
			// no row is found, the base procedure value is used.
			if (ptp.getPlanoTratamento().getConvenio() != null)
				procedimentoConvenio = ConvenioProcedimentoSingleton.getInstance().getBo().findByConvenioAndProcedimento(ptp.getPlanoTratamento().getConvenio(), procedimento);
			if (procedimentoConvenio == null) {
				// Utiliza o valor de repasse definido na tabela de procedimento base.
				valorLancamento = procedimento.getValorRepasse();
			} else {
				// Utiliza o valor de repasse definido na tabela de procedimento convênio.
				valorLancamento = procedimentoConvenio.getValorRepasse();
			}
			// A missing repasse value yields a zero payout.
			if (valorLancamento == null) valorLancamento = BigDecimal.ZERO;
			else
				/* Define o valor de repasse de acordo o valor de repasse * 
				 * (valor do lançamento de recebimento dividido pelo valor da fatura de origem) 
				 */
				valorLancamento = lancamento.getValor().divide(FaturaSingleton.getInstance().getTotal(origem), 4, BigDecimal.ROUND_HALF_UP).multiply(valorLancamento); 
		}
		// Fixes scale 4 before comparing with the unplanned remainder.
		valorLancamento = valorLancamento.setScale(4, BigDecimal.ROUND_HALF_UP);
		BigDecimal valorRestanteRepasse = FaturaSingleton.getInstance().getTotalNaoPlanejado(repasseFaturas.getFaturaRepasse());
		
		// Caps the payout at what is still unplanned on the repasse invoice. If the gap left is
		// above zero and at most 0.01, it is added back so rounding does not leave cents open.
		// Example: remaining 100.0000 and computed 99.9950 gives a gap of 0.0050, so the entry
		// becomes 100.0000.
		if (valorRestanteRepasse.compareTo(valorLancamento) == -1) valorLancamento = valorRestanteRepasse;
		BigDecimal valorDiferenca = valorRestanteRepasse.subtract(valorLancamento);
		if (valorDiferenca.compareTo(BigDecimal.ZERO) == 1 && valorDiferenca.compareTo(BigDecimal.valueOf(0.01)) <= 0) valorLancamento = valorLancamento.add(valorDiferenca);  
		
		
		Lancamento repasse = LancamentoSingleton.getInstance().novoLancamento(
				repasseFaturas.getFaturaRepasse(), 
				valorLancamento, 
				"DI", 
				1, 
				1, 
				lancamento.getDataPagamento(),
				lancamento.getDataCredito(),
				null,
				profissional,
				ptp);
		this.associaLancamentoRepasse(item, lancamento, repasse, repasseFaturas);
		
		return true;
	}

	/**
	 * Verifica os itens da fatura de repasse que gerou o lançamento de origem (lançamento de entrada - recebimento).
	 * Utiliza o valor do lançamento de entrada (origem) e o valor do lançamento por procedimento (lançamento de saída, repasse para o profissional).
	 * Em ortodontia o valor do lançamento de entrada é consumido procedimento a procedimento; quando o restante não cobre o repasse,
	 * o lançamento de saída é proporcional ao valor restante do lançamento de entrada. (repasse parcial)
	 * 
	 * @param origem - Fatura de origem do lançamento de entrada
	 * @param lancamento - Lancamento de entrada origem do repasse
	 * @param profissional - Profissional da empresa relacionada ao lançamento
	 * @throws Exception
	 */
	public void repasseRecebimentoPorProcedimento(Fatura origem, Lancamento lancamento, Profissional profissional) throws Exception {
		List<RepasseFaturas> listaRepasses = RepasseFaturasSingleton.getInstance().getBo().getFaturaRepasseFromOrigem(origem);
		if (listaRepasses == null || listaRepasses.isEmpty()) return;
		
		// Procedures are handled in sequencial order so earlier procedures consume the receipt
		// before later ones; procedures without a sequencial come last.
		listaRepasses.sort((rep1, rep2) -> Comparator.nullsLast(Comparator.<Integer>naturalOrder())
				.compare(rep1.getPlanoTratamentoProcedimento().getSequencial(), rep2.getPlanoTratamentoProcedimento().getSequencial()));
		
		BigDecimal valorLancamentoOrto = lancamento.getValor(); // Utilizado para ortodontia 
		
		BigDecimal valorFatura = BigDecimal.ZERO;
		BigDecimal valorLancamentosFatura = BigDecimal.ZERO; 
		
		for (RepasseFaturas repasse : listaRepasses) {
			valorFatura = FaturaSingleton.getInstance().getValorTotal(repasse.getFaturaRepasse());
			valorLancamentosFatura = LancamentoSingleton.getInstance().getTotalLancamentoPorFatura(repasse.getFaturaRepasse(), Utils.ValidacaoLancamento.VALIDADO);
			valorLancamentosFatura = valorLancamentosFatura.add(LancamentoSingleton.getInstance().getTotalLancamentoPorFatura(repasse.getFaturaRepasse(), Utils.ValidacaoLancamento.NAO_VALIDADO));
			// Skips repasse invoices whose validated plus unvalidated entries already reach the
			// invoice total.
			if (valorFatura.doubleValue() <= valorLancamentosFatura.doubleValue()) 
				continue;
			
			PlanoTratamentoProcedimento ptp = repasse.getPlanoTratamentoProcedimento();
			
			FaturaItem itemOrigem = FaturaItemSingleton.getInstance().getBo().faturaItemOrigemFromPTP(ptp);
			
			Empresa empresa = EmpresaSingleton.getInstance().getBo().find(profissional.getIdEmpresa());
			
			List<PlanoTratamentoProcedimentoCusto> custos = PlanoTratamentoProcedimentoCustoSingleton.getInstance().getBo().listFromPlanoTratamentoProcedimento(ptp);
			BigDecimal valorCustos = BigDecimal.ZERO;
			
			for (PlanoTratamentoProcedimentoCusto custo : custos)
				valorCustos = valorCustos.add(custo.getValor());
			
			BigDecimal valorItemSemCustos = itemOrigem.getValorComDesconto().subtract(valorCustos);
			
			// Share of the item, net of costs, in the origin invoice total at scale 4. Example:
			// 150 / 200 = 0.7500.
			BigDecimal percentualItemFaturaSemCusto = valorItemSemCustos.divide(FaturaSingleton.getInstance().getTotal(origem), 4, BigDecimal.ROUND_HALF_UP);
			
			// Seta valorACalcularRepasse com o valor de entrada da fatura. Será utilizado para calcular o valor do lançamento de saída - caso seja por percentual.
			BigDecimal valorACalcularRepasse = lancamento.getValor();
					
			BigDecimal valorTaxasAndTarifas = LancamentoContabilSingleton.getInstance().getTaxasAndTarifasForLancamentoRecebimento(lancamento);
			
			BigDecimal aliquotaImposto = BigDecimal.valueOf(empresa.getEmpFltImposto()).divide(BigDecimal.valueOf(100), 4, BigDecimal.ROUND_HALF_UP);
			
			BigDecimal valorImpostos = lancamento.getValor().multiply(aliquotaImposto);
			
			// Reduces the receipt by the same fees and tax as the single-item path before POR is
			// applied.
			valorACalcularRepasse = valorACalcularRepasse.subtract(valorTaxasAndTarifas).subtract(valorImpostos);
			
			BigDecimal valorLancamento = BigDecimal.ZERO;
			if ("POR".equals(repasse.getTipoCalculo())) {
				/**
				 * Define o valor do lançamento de saída pelo valor do lançamento de entrada multiplicado pela proporção do item (sem custos) na fatura origem do repasse
				 * Por exemplo: Item sem custos = R$100. Fatura de entrada = R$200. Item sem custos / Fatura de entrada (100 / 200 = 0,5)
				 * 
				 * Define a porcentagem do lançamento de saída de acordo a porcentagem definida no repasse por procedimento. Por exemplo 50%.
				 * Lançamento de saída = (lancamentoDeEntrada * (valorItemSemCustos / faturaDeEntrada)) * valorDefinidoPorcentagem (50%)
				 */
				valorLancamento = valorACalcularRepasse.multiply(percentualItemFaturaSemCusto).multiply(repasse.getValorCalculo().divide(BigDecimal.valueOf(100)));
			} else if ("PRO".equals(repasse.getTipoCalculo())) {
				/**
				 * Verifica o ProcedimentoConvenio para buscar o valor de repasse definido para o convênio.
				 * Caso não tenha nenhum convênio relacionado ao plano de tratamento utiliza o valor de repasse definido na tabela de procedimento base. 
				 */
				Procedimento procedimento = ProcedimentoSingleton.getInstance().getProcedimentoFromFaturaItem(itemOrigem);
				ConvenioProcedimento procedimentoConvenio = null;
				if (ptp.getPlanoTratamento().getConvenio() != null)
					procedimentoConvenio = ConvenioProcedimentoSingleton.getInstance().getBo().findByConvenioAndProcedimento(ptp.getPlanoTratamento().getConvenio(), procedimento);
				if (procedimentoConvenio == null) {
					// Utiliza o valor de repasse definido na tabela de procedimento base.
					valorLancamento = procedimento.getValorRepasse();
				} else {
					// Utiliza o valor de repasse definido na tabela de procedimento convênio.
					valorLancamento = procedimentoConvenio.getValorRepasse();
				}
			}
			// A missing PRO value leaves the payout at zero and skips the orthodontic adjustment; an
			// unknown calculation type pays zero and still goes through it.
			if (valorLancamento == null) {
				valorLancamento = BigDecimal.ZERO;
			} else if (ptp.getPlanoTratamento().isOrtodontico() && EmpresaSingleton.getInstance().isValidarRepassePorProcedimentoOrtodontico(profissional.getIdEmpresa())) {
				// A null or zero entry balance stops the whole loop, so procedures later in
				// sequence get no entry from this receipt.
				if (valorLancamentoOrto == null || valorLancamentoOrto.doubleValue() == 0) break; // Se valorLancamentoOrto == 0 indica que todo valor de entrada já foi utilizado. (entrada X saída) 
				if (valorLancamentoOrto.doubleValue() > 0) {
					// Verifica se o valor restante de repasse é menor que o valor de repasse ao profissional para o lançamento de recebimento.
					// Faz o cálculo da porcentagem a ser repassado. Se for menor, utiliza o restante de valor para o repasse.
					BigDecimal valorRestanteRepasse = valorFatura.subtract(valorLancamentosFatura);
					if (valorRestanteRepasse != null && valorRestanteRepasse.doubleValue() > 0) {
						// If the remainder on the repasse invoice is at or below the proportional
						// payout (rate over item value times entry left), the full value is kept.
						// The item value is then consumed from the entry, down to zero. Otherwise the
						// payout is scaled to the entry left and the entry is used up.
						if (valorRestanteRepasse.doubleValue() <= valorLancamento.divide(itemOrigem.getValorComDesconto(), 4, BigDecimal.ROUND_HALF_UP).multiply(valorLancamentoOrto).doubleValue()) {
							valorLancamentoOrto = valorLancamentoOrto.subtract(itemOrigem.getValorComDesconto()).max(BigDecimal.ZERO);
						} else {
							// Repasse parcial, proporcional ao valor restante do lançamento de entrada.
							valorLancamento = valorLancamento.divide(itemOrigem.getValorComDesconto(), 4, BigDecimal.ROUND_HALF_UP).multiply(valorLancamentoOrto);
							valorLancamentoOrto = BigDecimal.ZERO;
						}
					}
				}
			}
			// Fixes scale 4 before the cap against the unplanned remainder.
			valorLancamento = valorLancamento.setScale(4, BigDecimal.ROUND_HALF_UP);
			BigDecimal valorRestanteRepasse = FaturaSingleton.getInstance().getTotalNaoPlanejado(repasse.getFaturaRepasse());
			
			// Same cap and cent close-out as for a single item: never above the unplanned
			// remainder, and a gap of up to 0.01 is folded into this entry.
			if (valorRestanteRepasse.compareTo(valorLancamento) == -1) valorLancamento = valorRestanteRepasse;
			BigDecimal valorDiferenca = valorRestanteRepasse.subtract(valorLancamento);
			if (valorDiferenca.compareTo(BigDecimal.ZERO) == 1 && valorDiferenca.compareTo(BigDecimal.valueOf(0.01)) <= 0){
				valorLancamento = valorLancamento.add(valorDiferenca);
			}
			
			Lancamento lancamentoRepasse = LancamentoSingleton.getInstance().novoLancamento(
					repasse.getFaturaRepasse(), 
					valorLancamento, 
					"DI", 
					1, 
					1, 
					lancamento.getDataPagamento(),
					lancamento.getDataCredito(),
					null,
					profissional,
					ptp);
			
			this.associaLancamentoRepasse(itemOrigem, lancamento, lancamentoRepasse, repasse);
		}
	}
	
	public boolean gerarLancamentoSemRecebimento(Fatura origem, FaturaItem item, Lancamento lancamento, FaturaItem itemRepasse, Profissional profissional, PlanoTratamentoProcedimento planoTratamentoProcedimento) throws Exception {
		RepasseFaturas repasseFaturas = null;
		BigDecimal valorLancamento = BigDecimal.ZERO;
		repasseFaturas = RepasseFaturasSingleton.getInstance().getBo().getFaturaRepasseFromItemRepasse(itemRepasse);
		if (repasseFaturas == null) return false;
		PlanoTratamentoProcedimento ptp = repasseFaturas.getPlanoTratamentoProcedimento();
		List<PlanoTratamentoProcedimentoCusto> custos = PlanoTratamentoProcedimentoCustoSingleton.getInstance().getBo().listFromPlanoTratamentoProcedimento(ptp);
		BigDecimal valorCustos = BigDecimal.ZERO;
		
		for (PlanoTratamentoProcedimentoCusto custo : custos) valorCustos = valorCustos.add(custo.getValor());
		
		// Valor padrão do lançamento de saída: valor com desconto do primeiro item da fatura de repasse.
		valorLancamento = repasseFaturas.getFaturaRepasse().getItens().get(0).getValorComDesconto();
		
		// Only PRO overrides the default. Any other calculation type keeps the first item's value.
		if ("PRO".equals(repasseFaturas.getTipoCalculo())) {
			/**
			 * Verifica o ProcedimentoConvenio para buscar o valor de repasse definido para o convênio.
			 * Caso não tenha nenhum convênio relacionado ao plano de tratamento utiliza o valor de repasse definido na tabela de procedimento base. 
			 */
			Procedimento procedimento = ptp.getProcedimento();
			ConvenioProcedimento procedimentoConvenio = null;
			if (ptp.getPlanoTratamento().getConvenio() != null)
				procedimentoConvenio = ConvenioProcedimentoSingleton.getInstance().getBo().findByConvenioAndProcedimento(ptp.getPlanoTratamento().getConvenio(), procedimento);
			if (procedimentoConvenio == null) {
				// Utiliza o valor de repasse definido na tabela de procedimento base.
				valorLancamento = procedimento.getValorRepasse();
			} else {
				// Utiliza o valor de repasse definido na tabela de procedimento convênio.
				valorLancamento = procedimentoConvenio.getValorRepasse();
			}
			if (valorLancamento == null) valorLancamento = BigDecimal.ZERO;
		}
		valorLancamento = valorLancamento.setScale(4, BigDecimal.ROUND_HALF_UP);
		BigDecimal valorRestanteRepasse = FaturaSingleton.getInstance().getTotalNaoPlanejado(repasseFaturas.getFaturaRepasse());
		
		// Same cap and cent close-out. The default or PRO value never exceeds the unplanned
		// remainder, and a leftover of at most 0.01 is absorbed.
		if (valorRestanteRepasse.compareTo(valorLancamento) == -1) valorLancamento = valorRestanteRepasse;
		BigDecimal valorDiferenca = valorRestanteRepasse.subtract(valorLancamento);
		
		if (valorDiferenca.compareTo(BigDecimal.ZERO) == 1 && valorDiferenca.compareTo(BigDecimal.valueOf(0.01)) <= 0) valorLancamento = valorLancamento.add(valorDiferenca);
		
		// With no receipt there is no payment date, and the current date is used as the credit
		// date.
		Lancamento repasse = LancamentoSingleton.getInstance().novoLancamento(
				repasseFaturas.getFaturaRepasse(), 
				valorLancamento, 
				"DI", 
				1, 
				1, 
				null,
				new Date(),
				null,
				profissional,
				planoTratamentoProcedimento);
		// The origin is null here. These links are the ones geraLancamentoRepasse later
		// inactivates once a real receipt arrives.
		this.associaLancamentoRepasse(item, null, repasse, repasseFaturas);
		return true;
	}
	
	/**
	 * Inactivates every payout linked to the item. Each failure is logged and the rest continue.
	 */
	public void inativaLancamentoRepasse(FaturaItem aInativar, Profissional profissional) {
		List<RepasseFaturasLancamento> origemLancamentosRepasse = getInstance().getBo().getFaturaRepasseLancamentoFromItemRepasse(aInativar);
		if (origemLancamentosRepasse == null || origemLancamentosRepasse.isEmpty()) return;
		origemLancamentosRepasse.forEach(origemLancamentoRepasse -> {
			try {
				LancamentoSingleton.getInstance().inativaLancamento(origemLancamentoRepasse.getLancamentoRepasse(), profissional);
			} catch (Exception e) {
				LogIntelidenteSingleton.getInstance().makeLog(e);
			}
		});
	}
	
	/**
	 * Moves each repasse entry of an item to another invoice by copying it and inactivating the
	 * original.
	 */
	public void transfereLancamentoRepasseItem(RepasseFaturas destino, FaturaItem aTransferir, Profissional profissional) {
		List<RepasseFaturasLancamento> origemLancamentosRepasse = getInstance().getBo().getFaturaRepasseLancamentoFromItemRepasse(aTransferir);
		if (origemLancamentosRepasse == null || origemLancamentosRepasse.isEmpty()) return;
		origemLancamentosRepasse.forEach(origemLancamentoRepasse -> {
			try {
				Lancamento lancamentoNovo = LancamentoSingleton.getInstance().novoLancamento(
							destino.getFaturaRepasse(), 
							origemLancamentoRepasse.getLancamentoRepasse().getValor(), 
							origemLancamentoRepasse.getLancamentoRepasse().getFormaPagamento(), 
							origemLancamentoRepasse.getLancamentoRepasse().getNumeroParcela(), 
							origemLancamentoRepasse.getLancamentoRepasse().getParcelaTotal(), 
							origemLancamentoRepasse.getLancamentoRepasse().getDataPagamento(), 
							origemLancamentoRepasse.getLancamentoRepasse().getDataCredito(), 
							origemLancamentoRepasse.getLancamentoRepasse().getTarifa(), 
							profissional, 
							null);
				// The copy is linked to the same item and origin on the destination repasse, and only
				// then is the old entry inactivated. A failure leaves the old entry active and is logged.
				this.associaLancamentoRepasse(origemLancamentoRepasse.getFaturaItem(), origemLancamentoRepasse.getLancamentoOrigem(), lancamentoNovo, destino);
				LancamentoSingleton.getInstance().inativaLancamento(origemLancamentoRepasse.getLancamentoRepasse(), profissional);
			} catch (Exception e) {
				LogIntelidenteSingleton.getInstance().makeLog(e);
			}
		});
	}
	
	public RepasseFaturasLancamento associaLancamentoRepasse(FaturaItem item, Lancamento origem, Lancamento repasse, RepasseFaturas ligacaoFaturas) throws Exception {
		RepasseFaturasLancamento repasseLancamento = new RepasseFaturasLancamento();
		repasseLancamento.setFaturaItem(item);
		repasseLancamento.setLancamentoOrigem(origem);
		repasseLancamento.setLancamentoRepasse(repasse);
		repasseLancamento.setRepasseFaturas(ligacaoFaturas);
		// The link is added to the in-memory collection before persisting. Null is returned if
		// persisting fails, while the collection keeps the link.
		ligacaoFaturas.getLancamentos().add(repasseLancamento);
		return this.getBo().persist(repasseLancamento) ? this.getBo().find(repasseLancamento) : null;
	}
	
	public boolean validaLancamentoRepasse(Lancamento lancamento, Profissional profissional) throws Exception {
		Empresa empresa = EmpresaSingleton.getInstance().getBo().find(profissional.getIdEmpresa());
		// Repasse prerequisites apply only to professional payment invoices. Other entries go
		// straight to normal validation.
		if (lancamento.getFatura().getTipoFatura() == Fatura.TipoFatura.PAGAMENTO_PROFISSIONAL) {
			RepasseFaturasLancamento repasseLancamento = this.getBo().getFaturaRepasseLancamentoFromLancamentoRepasse(lancamento);
			// A payout entry must be linked to a repasse item.
			if (repasseLancamento == null) throw new Exception("Lançamento não está vinculado à nenhum item do módulo de repasse!");
			PlanoTratamentoProcedimento ptp = PlanoTratamentoProcedimentoSingleton.getInstance().getProcedimentoFromFaturaItem(repasseLancamento.getFaturaItem());
			if (! ptp.isFinalizado() && "S".equals(empresa.getValidarRepasseProcedimentoFinalizado()))
				throw new Exception(new StringBuilder("Procedimento no plano de tratamento '")
					.append(ptp.getPlanoTratamento().getDescricao())
					.append("' ainda não foi finalizado!").toString());
			// Each check is enforced only when the company flag is "S"; a payout without a receipt
			// has no validated origin entry.
			if ("S".equals(empresa.getValidarRepasseLancamentoOrigemValidado()) && (repasseLancamento.getLancamentoOrigem() == null || ! "S".equals(repasseLancamento.getLancamentoOrigem().getValidado())))
				throw new Exception("Lançamento de origem ainda não foi validado!");
			if (! "S".equals(ptp.getCustoDiretoValido()) && "S".equals(empresa.getValidarRepasseConfereCustoDireto()))
				throw new Exception("Custos diretos não conferidos!");
		}
		// Final validation is delegated after all repasse prerequisites pass.
		return LancamentoSingleton.getInstance().validaLancamento(lancamento, profissional);
	}
	
	public List<Requisito> getRequisitosValidaLancamentoFromRepasseFatura(Empresa empresa, Lancamento lancamento) {
		final List<Requisito> requisitos = new ArrayList<>();
		// A requirement is listed when its Bool flag is true. It is mandatory only when the stored
		// flag is "S".
		if (empresa.getValidarRepasseLancamentoOrigemValidadoBool()) {
			final Requisito requisitoLancamento = new Requisito();
			requisitoLancamento.setCode("LANCAMENTO_ORIGEM_VALIDADO");
			requisitoLancamento.setDescricao("Lançamento da fatura de origem deve estar conferido!");
			requisitoLancamento.setRequisitoObrigatorio("S".equals(empresa.getValidarRepasseLancamentoOrigemValidado()));
			requisitoLancamento.setRequisitoFeito(LancamentoSingleton.getInstance().isLorgValidado(lancamento));
			requisitos.add(requisitoLancamento);
		}
		if (empresa.getValidarRepasseProcedimentoFinalizadoBool()) {
			final Requisito requisitoPTP = new Requisito();
			requisitoPTP.setCode("PTP_ORIGEM_FINALIZADO");
			requisitoPTP.setDescricao("Procedimento da fatura de origem deve estar finalizado!");
			requisitoPTP.setRequisitoObrigatorio("S".equals(empresa.getValidarRepasseProcedimentoFinalizado()));
			requisitoPTP.setRequisitoFeito(PlanoTratamentoProcedimentoSingleton.getInstance().isPtpFinalizado(lancamento));
			requisitos.add(requisitoPTP);
		}
		if (empresa.getValidarRepasseConfereCustoDiretoBool()) {
			final Requisito requisitoPTP = new Requisito();
			requisitoPTP.setCode("PTP_CUSTO_DIRETO_VALIDO");
			requisitoPTP.setDescricao("Custos diretos do procedimento deve estar validado!");
			requisitoPTP.setRequisitoObrigatorio("S".equals(empresa.getValidarRepasseConfereCustoDireto()));
			requisitoPTP.setRequisitoFeito(PlanoTratamentoProcedimentoSingleton.getInstance().isPtpCustoDiretoValidado(lancamento));
			requisitos.add(requisitoPTP);
		}
		return requisitos;
	}
}
