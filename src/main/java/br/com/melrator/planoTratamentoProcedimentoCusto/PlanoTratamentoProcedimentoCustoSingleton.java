/*
 * Lazily builds one shared controller bound to the procedure-cost BO class and uses that BO to
 * total the direct costs recorded for a treatment-plan procedure.
 */
package br.com.melrator.planoTratamentoProcedimentoCusto;

import br.com.melrator.common.bo.SingletonController;
import br.com.melrator.common.log.LogIntelidenteSingleton;
import br.com.melrator.odonto.entity.PlanoTratamentoProcedimento;
import br.com.melrator.odonto.entity.PlanoTratamentoProcedimentoCusto;
import br.com.melrator.planoTratamentoProcedimentoCusto.bo.PlanoTratamentoProcedimentoCustoBO;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

public class PlanoTratamentoProcedimentoCustoSingleton extends SingletonController<PlanoTratamentoProcedimentoCustoBO> implements Serializable {

	private static final long serialVersionUID = 7651100449565415591L;
	
	private static PlanoTratamentoProcedimentoCustoSingleton INSTANCE;

	public PlanoTratamentoProcedimentoCustoSingleton() {
		setClazz(PlanoTratamentoProcedimentoCustoBO.class);
	}
	
	public static PlanoTratamentoProcedimentoCustoSingleton getInstance() {
		// Created on the first call; every later call returns that same object.
		if (INSTANCE == null)
			INSTANCE = new PlanoTratamentoProcedimentoCustoSingleton();
		return INSTANCE;
	}
	
	/**
	 * Sums the direct costs of one treatment-plan procedure; returns zero when there are no costs,
	 * or null when they cannot be summed.
	 */
	public BigDecimal getCustoDiretoFromPTP(PlanoTratamentoProcedimento ptp) {
		// Starting from ZERO makes an empty cost list return zero rather than null.
		BigDecimal valor = BigDecimal.ZERO;
		
		try {
			// Example: costs of 10.50 and 4.25 add up to 14.75.
			List<PlanoTratamentoProcedimentoCusto> custos = getBo().listFromPlanoTratamentoProcedimento(ptp);
			
			for (PlanoTratamentoProcedimentoCusto custo : custos)
				valor = valor.add(custo.getValor());
		} catch (Exception e) {
			LogIntelidenteSingleton.getInstance().makeLog(e);
			// Any failure is logged and turned into null, including a failed lookup or a cost with
			// a null value (BigDecimal.add throws on null), so callers can tell an error apart
			// from "no costs".
			return null;
		}
		
		return valor;
	}

}
