/*
 * Persistence for Dominio entries, looked up by objeto, tipo and nome together, plus the
 * conversion of a tax percentage into a BigDecimal.
 */
package br.com.melrator.dominio.bo;

import br.com.melrator.common.bo.BO;
import br.com.melrator.common.log.LogIntelidenteSingleton;
import br.com.melrator.odonto.entity.Dominio;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

public class DominioBO extends BO<Dominio> {

	private static final long serialVersionUID = 1L;

	public DominioBO() {
		super("Odonto");
		setClazz(Dominio.class);
	}

	public Dominio findByObjetoAndTipoAndNome(String objeto, String tipo, String nome) {
		try {
			Map<String, Object> parametros = new HashMap<>();
			parametros.put("objeto", objeto);
			parametros.put("tipo", tipo);
			parametros.put("nome", nome);
			return findByFields(parametros);
		} catch (Exception e) {
			LogIntelidenteSingleton.getInstance().makeLog(e);
			return null;
		}
	}

	/**
	 * O tributo (percentual) gravado no lançamento: o imposto da empresa, ou zero sem imposto.
	 */
	public BigDecimal getTributo(Double imposto) {
		// BigDecimal.valueOf goes through the double's decimal text, so 0.1 becomes exactly 0.1
		// rather than its long binary expansion.
		return imposto == null ? BigDecimal.ZERO : BigDecimal.valueOf(imposto);
	}
}
