/*
 * Looks up an AjusteContas by its adjustment invoice, keeping only adjustments that have a row in
 * a given origin entity, with one public entry point per origin.
 */
package br.com.melrator.ajustes.bo;

import br.com.melrator.common.bo.BO;
import br.com.melrator.common.log.LogIntelidenteSingleton;
import br.com.melrator.odonto.entity.AjusteContas;
import br.com.melrator.odonto.entity.Fatura;

import java.util.HashMap;
import java.util.Map;

public class AjusteContasBO extends BO<AjusteContas> {

	private static final long serialVersionUID = 1L;

	public AjusteContasBO() {
		super("Odonto");
		setClazz(AjusteContas.class);
	}

	private AjusteContas findByFaturaAjuste(Fatura fatura, String origem) {
		try {
			Map<String, Object> parametros = new HashMap<>();
			parametros.put("faturaAjuste", fatura);
			// Because the value is FILTRO_GENERICO_QUERY, the key is written as a raw JPQL
			// condition; origem goes straight into the query text, and both callers pass fixed
			// entity names.
			parametros.put("EXISTS (SELECT x FROM " + origem + " x WHERE x.ajusteContas = o)", FILTRO_GENERICO_QUERY);
			return findByFields(parametros);
		} catch (Exception e) {
			LogIntelidenteSingleton.getInstance().makeLog(e);
			return null;
		}
	}

	/** O ajuste de repasse cuja fatura de ajuste é esta. */
	public AjusteContas findByFaturaAjusteRepasse(Fatura fatura) {
		return findByFaturaAjuste(fatura, "AjusteContasOrigemRepasse");
	}

	/** O ajuste de plano de tratamento cuja fatura de ajuste é esta. */
	public AjusteContas findByFaturaAjustePTP(Fatura fatura) {
		return findByFaturaAjuste(fatura, "AjusteContasOrigemPTP");
	}
}
