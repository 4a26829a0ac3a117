/*
 * Shared controller for ProcedimentoBO, created lazily by getInstance, that also walks an invoice
 * item back to the procedure it was billed for.
 */
package br.com.melrator.procedimento;

import br.com.melrator.common.bo.SingletonController;
import br.com.melrator.odonto.entity.FaturaItem;
import br.com.melrator.odonto.entity.Procedimento;
import br.com.melrator.procedimento.bo.ProcedimentoBO;

import java.io.Serializable;

public class ProcedimentoSingleton extends SingletonController<ProcedimentoBO> implements Serializable {

	private static final long serialVersionUID = 1L;

	private static ProcedimentoSingleton INSTANCE;

	public ProcedimentoSingleton() {
		setClazz(ProcedimentoBO.class);
	}

	public static ProcedimentoSingleton getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new ProcedimentoSingleton();
		}
		return INSTANCE;
	}

	/**
	 * Procedimento de origem do item da fatura do paciente; null quando a origem está incompleta.
	 */
	public Procedimento getProcedimentoFromFaturaItem(FaturaItem faturaItem) {
		try {
			// Follows origin budget, budget item, origin procedure and plan procedure; a null at
			// any step, or a null faturaItem, throws NullPointerException, which the catch
			// swallows without logging and turns into null.
			return faturaItem.getOrigemOrcamento().getOrcamentoItem().getOrigemProcedimento().getPlanoTratamentoProcedimento().getProcedimento();
		} catch (Exception e) {
			// origem incompleta: não há procedimento
		}
		return null;
	}
}
