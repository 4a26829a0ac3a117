/*
 * Shared controller, created on first use and backed by NegociacaoFaturaBO, adding a check for an
 * approved negotiation on an invoice.
 */
package br.com.melrator.negociacao;

import br.com.melrator.common.bo.SingletonController;
import br.com.melrator.negociacao.bo.NegociacaoFaturaBO;
import br.com.melrator.odonto.entity.Fatura;
import br.com.melrator.odonto.entity.NegociacaoFatura;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class NegociacaoFaturaSingleton extends SingletonController<NegociacaoFaturaBO> implements Serializable {

	private static final long serialVersionUID = 1L;

	private static NegociacaoFaturaSingleton INSTANCE;

	public NegociacaoFaturaSingleton() {
		setClazz(NegociacaoFaturaBO.class);
	}

	public static NegociacaoFaturaSingleton getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new NegociacaoFaturaSingleton();
		}
		return INSTANCE;
	}

	/** A negociação ativa e aprovada da fatura, ou null. */
	public NegociacaoFatura existeNegociacaoAprovada(Fatura fatura) throws Exception {
		Map<String, Object> parametros = new HashMap<>();
		parametros.put("fatura", fatura);
		// ativo is matched as the string 'S', the same flag value the JPQL queries use.
		parametros.put("ativo", "S");
		parametros.put("status", NegociacaoFatura.StatusNegociacaoFatura.APROVADO);
		// All three fields must match together: this invoice, ativo 'S' and APROVADO status;
		// exceptions from findByFields reach the caller.
		return getBo().findByFields(parametros);
	}
}
