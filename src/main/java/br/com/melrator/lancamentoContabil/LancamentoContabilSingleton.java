/*
 * Creates, validates, soft-deletes and removes accounting entries tied to a lançamento, and works
 * out fee amounts. Validation writes date and value into each entry, marks the lançamento
 * validated and conferred, merges it, validates transfers and updates the invoice status, then
 * starts a background thread that generates commission (repasse) entries. Fee totals are sums of
 * absolute values of entries whose motive has sigla "PT"; the per-item method spreads an invoice's
 * total over its items in proportion to their discounted values.
 */
package br.com.melrator.lancamentoContabil;

import br.com.melrator.common.bo.SingletonController;
import br.com.melrator.common.log.LogIntelidenteSingleton;
import br.com.melrator.faturamento.FaturaSingleton;
import br.com.melrator.lancamento.LancamentoSingleton;
import br.com.melrator.lancamentoContabil.bo.LancamentoContabilBO;
import br.com.melrator.motivo.MotivoSingleton;
import br.com.melrator.odonto.entity.DadosBasico;
import br.com.melrator.odonto.entity.Fatura;
import br.com.melrator.odonto.entity.FaturaItem;
import br.com.melrator.odonto.entity.Lancamento;
import br.com.melrator.odonto.entity.LancamentoContabil;
import br.com.melrator.odonto.entity.Motivo;
import br.com.melrator.odonto.entity.PlanoTratamento;
import br.com.melrator.odonto.entity.PlanoTratamentoProcedimento;
import br.com.melrator.odonto.entity.Profissional;
import br.com.melrator.planoTratamento.PlanoTratamentoSingleton;
import br.com.melrator.planoTratamentoProcedimento.PlanoTratamentoProcedimentoSingleton;
import br.com.melrator.repasse.RepasseFaturasLancamentoSingleton;
import br.com.melrator.repasse.RepasseFaturasSingleton;
import br.com.melrator.security.EmpresaSingleton;
import br.com.melrator.security.entity.Empresa;
import br.com.melrator.transferenciaConta.TransferenciaContaSingleton;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class LancamentoContabilSingleton extends SingletonController<LancamentoContabilBO> implements Serializable {

	private static final long serialVersionUID = 7651100449565415591L;

	private static LancamentoContabilSingleton INSTANCE = null;

	public LancamentoContabilSingleton() {
		this.setClazz(LancamentoContabilBO.class);
	}

	/**
	 * Lazily creates one shared instance on first call; the public constructor still allows other
	 * instances.
	 */
	public static LancamentoContabilSingleton getInstance() {
		if (INSTANCE == null)
			INSTANCE = new LancamentoContabilSingleton();

		return INSTANCE;
	}

	/**
	 * Soft-deletes every accounting entry of the lançamento for the professional's company and saves
	 * them in one batch; errors are logged and rethrown.
	 */
	public void inativaLancamentos(Lancamento l, Profissional profissional) throws Exception {
		try {
			// Entries are selected by lançamento and the professional's company id; all flags are
			// set before a single batch save.
			List<LancamentoContabil> lancamentosContabeis = getInstance().getBo().listByLancamento(l, profissional.getIdEmpresa());
			for (LancamentoContabil lancamentoContabil : lancamentosContabeis) {
				lancamentoContabil.setExcluido("S");
				lancamentoContabil.setDataExclusao(new Date());
			}
			getInstance().getBo().persistBatch(lancamentosContabeis);
		} catch (Exception e) {
			LogIntelidenteSingleton.getInstance().makeLog(e);
			throw e;
		}
	}

	/**
	 * Runs only when the lançamento is missing a validation or conferral date; otherwise nothing
	 * happens.
	 */
	public void validaEConfereLancamentos(Lancamento l, Profissional profissional) throws Exception {
		// Collects entries already persisted, so the catch block knows which ones to roll back.
		List<LancamentoContabil> lancamentosContabeisProntos = new ArrayList<>();
		try {
			if(l != null && (l.getDataValidado() == null || l.getDataConferido() == null)) {
				List<LancamentoContabil> lancamentosContabeis = l.getLancamentosContabeis();
				for (LancamentoContabil lancamentoContabil : lancamentosContabeis) {
					// Every entry takes the lançamento's credit date; the catch block clears it
					// again on failure.
					lancamentoContabil.setData(l.getDataCredito());
					// Entries with motive id 3 keep their own value; others take the lançamento value,
					// negated for debits.
					if(lancamentoContabil.getMotivo().getId() != 3L) {
						// The type text must equal "Débito" exactly; for a lançamento of 100 a
						// debit entry becomes -100 and anything else 100.
						if (lancamentoContabil.getTipo().equals("Débito")) {
							lancamentoContabil.setValor(l.getValor().negate());
						} else {
							lancamentoContabil.setValor(l.getValor());
						}
					}

					getInstance().getBo().persist(lancamentoContabil);
					lancamentosContabeisProntos.add(lancamentoContabil);
				}

				// One timestamp is shared by validation and conferral so both dates match.
				Date data = Calendar.getInstance().getTime();

				l.setDataValidado(data);
				l.setValidadoPorProfissional(profissional);
				l.setValidado("S");

				// An earlier conferral is kept, so its date and professional are not overwritten.
				if(!"S".equals(l.getPagamentoConferido())){
					l.setDataConferido(data);
					l.setConferidoPorProfissional(profissional);
					l.setPagamentoConferido("S");
				}

				// The lançamento is merged before transfer validation and the invoice status
				// update run.
				LancamentoSingleton.getInstance().getBo().merge(l);

				TransferenciaContaSingleton.getInstance().validaTransferencia(l, profissional);
				FaturaSingleton.getInstance().atualizarStatusFatura(l.getFatura(), profissional);

				System.out.println("LANCAMENTO CONFERIDO ID: " + l.getId());

				// The thread runs after this method returns; its errors are only printed and never
				// reach the caller or the rollback below.
				new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							PlanoTratamento pt = PlanoTratamentoSingleton.getInstance().getBo().getPlanoTratamentoFromLancamento(l);
							// GERAR REPASSE SE FOR UM PLANO ORTODONTICO e a empresa
							// ta config para usar repasse por plano ortodontico
							if (pt != null && pt.isOrtodontico()
									&& EmpresaSingleton.getInstance()
									.isValidarRepassePorProcedimentoOrtodontico(
											profissional.getIdEmpresa())) {
								RepasseFaturasLancamentoSingleton.getInstance()
								.geraLancamentosRepasse(l.getFatura(), l,
										profissional);
							}

							// For patient-receipt invoices, commission is recalculated for each
							// procedure of the plan that has an executing dentist; a failure on
							// one procedure is printed and the loop goes on.
							if (l.getFatura().getTipoFatura() == Fatura.TipoFatura.RECEBIMENTO_PACIENTE) {
								Empresa emp = EmpresaSingleton.getInstance().getBo().find(profissional.getIdEmpresa());
								List<PlanoTratamentoProcedimento> ptps = PlanoTratamentoProcedimentoSingleton.getInstance()
										.getBo().listByPlanoTratamento(pt);

								for (PlanoTratamentoProcedimento ptp : ptps) {
									try {
										if (ptp.getDentistaExecutor() != null) {
											System.out.println("GERANDO REPASSE: " + ptp.getId());
											RepasseFaturasSingleton.getInstance().recalculaRepasse(ptp, ptp.getDentistaExecutor(),
													profissional, ptp.getFatura(), emp);
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								}

							} 
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}).start();

			}
		} catch (Exception e) {
			// Rollback clears only the date of entries already persisted, ignoring any error while
			// saving them, and then rethrows the original exception.
			lancamentosContabeisProntos.forEach(lc -> {
				try {
					lc.setData(null);
					getInstance().getBo().persist(lc);
				} catch (Exception e1) {
				}
			});
			throw e;
		}



	}

	/**
	 * Marks a single entry validated with the current time and the professional's id, then
	 * persists it.
	 */
	public void validaLC(LancamentoContabil lc, Profissional profissional) throws Exception {
		lc.setValidado("S");
		lc.setDataValidacao(new Date());
		lc.setValidadoPorProfissional(profissional.getId());
		getBo().persist(lc);
	}

	/**
	 * Splits the invoice's fee total over its filtered items by discounted value. Example: fees
	 * 10.00 over three items of 1: each factor is 1/3 rounded up to 0.3334, each share 3.334000,
	 * sum 10.002000; the largest item (the first, since ties keep the earliest) absorbs -0.002000
	 * and gets 3.332000.
	 */
	public BigDecimal getTaxaAndTarifaRateadaForFaturaItem(FaturaItem faturaItem) {
		BigDecimal taxasAndTarifas = getInstance().getTaxasAndTarifasForFaturaRP(faturaItem.getFatura());
		HashMap<Long, BigDecimal> valores = new HashMap<>();
		BigDecimal valorTotalRateio = BigDecimal.ZERO;
		BigDecimal maiorValor = BigDecimal.ZERO;
		BigDecimal totalItens = BigDecimal.ZERO;

		Long idMaiorItem = 0L;
		for (FaturaItem item : faturaItem.getFatura().getItensFiltered()) {
			BigDecimal valor = item.getValorComDesconto();
			// Strict comparison keeps the earliest item among equal maxima.
			if(valor.compareTo(maiorValor) > 0) {
				maiorValor = valor;
				idMaiorItem = item.getId();
			}
			totalItens = totalItens.add(valor);
		}
		// Items that are all zero take no share of the fees.
		if(totalItens.signum() == 0) return BigDecimal.ZERO;


		for (FaturaItem item : faturaItem.getFatura().getItensFiltered()) {
			BigDecimal valor = item.getValorComDesconto();
			// Rounding the factor up to four places can make the shares sum above the fees.
			double fator = valor.divide(totalItens, 4, BigDecimal.ROUND_CEILING).doubleValue();
			BigDecimal valorRateado = taxasAndTarifas.multiply(BigDecimal.valueOf(fator));
			valores.put(item.getId(), valorRateado);
			valorTotalRateio = valorTotalRateio.add(valorRateado);

		}

		// Diferença de arredondamento fica com o item de maior valor
		if(!(valorTotalRateio.compareTo(taxasAndTarifas) == 0)) {
			BigDecimal jaRateado = valores.get(idMaiorItem);
			valores.put(idMaiorItem, jaRateado.add(taxasAndTarifas.subtract(valorTotalRateio)));
		}

		// Yields null when the given item's id is not among the filtered items.
		return valores.get(faturaItem.getId());
	}

	/**
	 * Sums the absolute values of entries with motive "PT" for the lançamento; any error yields zero.
	 */
	public BigDecimal getTaxasAndTarifasForLancamentoRecebimento(Lancamento lancamento) {
		BigDecimal valor = BigDecimal.ZERO;
		try {
			List<LancamentoContabil> lancamentos = getBo().findByLancamentoRecebimento(lancamento, MotivoSingleton.getInstance().getBo().findBySigla("PT"));
			if(lancamentos != null && lancamentos.size() > 0) {
				for (LancamentoContabil lancamentoContabil : lancamentos) {
					// Absolute values make negative debit entries add to the total: -2.50 and 1.00
					// give 3.50.
					valor = valor.add(lancamentoContabil.getValor().abs());
				}
				return valor;
			}
		} catch (Exception e) {
		}
		return valor;
	}

	/**
	 * Same sum for entries tied to an invoice; any error or empty result yields zero, which makes
	 * every rateio share zero.
	 */
	public BigDecimal getTaxasAndTarifasForFaturaRP(Fatura faturaRP) {
		BigDecimal valor = BigDecimal.ZERO;
		try {
			List<LancamentoContabil> lancamentos = getBo().findByFaturaRP(faturaRP, MotivoSingleton.getInstance().getBo().findBySigla("PT"));
			if(lancamentos != null && lancamentos.size() > 0) {
				for (LancamentoContabil lancamento : lancamentos) {
					valor = valor.add(lancamento.getValor().abs());
				}
				return valor;
			}
		} catch (Exception e) {
		}
		return valor;
	}

	/**
	 * The type comes from the motive and the date from the lançamento's credit date; returns the
	 * reloaded entry, or null when persist reports failure.
	 */
	public LancamentoContabil novoLancamentoContabil(Lancamento l
			, BigDecimal valorLC
			, DadosBasico dadosBasico
			, Motivo motivo
			, Empresa empresa) throws Exception {

		LancamentoContabil lc = new LancamentoContabil();

		lc.setIdEmpresa(empresa.getEmpIntCod());
		lc.setTipo(motivo.getTipo());
		lc.setDadosBasico(dadosBasico);
		lc.setMotivo(motivo);
		lc.setValor(valorLC);

		lc.setData(l.getDataCredito());

		lc.setLancamento(l);
		lc.setDataCriacao(Calendar.getInstance().getTime());

		return getBo().persist(lc) ? getBo().find(lc) : null;
	}

	/**
	 * Like the shorter overload, but also stores the previous lançamento's id, when given, and a
	 * description.
	 */
	public LancamentoContabil novoLancamentoContabil(Lancamento lancamentoAnterior,
													 Lancamento l,
													 BigDecimal valorLC,
													 DadosBasico dadosBasico,
													 Motivo motivo,
													 Empresa empresa,
													 String descricao) throws Exception {

		LancamentoContabil lc = new LancamentoContabil();

		if(lancamentoAnterior != null) {
			lc.setLancamentoAnterior(lancamentoAnterior.getId());
		}

		lc.setIdEmpresa(empresa.getEmpIntCod());
		lc.setTipo(motivo.getTipo());
		lc.setDadosBasico(dadosBasico);
		lc.setMotivo(motivo);
		lc.setValor(valorLC);
		lc.setData(l.getDataCredito());
		lc.setLancamento(l);
		lc.setDataCriacao(Calendar.getInstance().getTime());
		lc.setDescricao(descricao);

		return getBo().persist(lc) ? getBo().find(lc) : null;
	}

	/**
	 * Unlike inativaLancamentos, which only flags entries, this delegates to the BO remove and
	 * returns its result.
	 */
	public boolean removeLancamentoContabil(LancamentoContabil lc) throws Exception {
		return getBo().remove(lc);
	}
}
