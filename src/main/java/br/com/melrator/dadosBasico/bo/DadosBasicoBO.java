/*
 * Persistence for DadosBasico entities with one lookup by exact name, delegated to BO's field
 * query.
 */
package br.com.melrator.dadosBasico.bo;

import br.com.melrator.common.bo.BO;
import br.com.melrator.odonto.entity.DadosBasico;

import java.util.HashMap;
import java.util.Map;

public class DadosBasicoBO extends BO<DadosBasico> {

	private static final long serialVersionUID = 1L;

	public DadosBasicoBO() {
		super("Odonto");
		setClazz(DadosBasico.class);
	}

	/** Os dados básicos com exatamente este nome, ou null. */
	public DadosBasico findByNome(String nome) throws Exception {
		// If several rows share the name, only the first one the query returns is used, with no
		// ordering.
		Map<String, Object> campos = new HashMap<>();
		campos.put("nome", nome);
		return findByFields(campos);
	}
}
