/*
 * Data access for Profissional, adding a lookup by the DadosBasico record.
 */
package br.com.melrator.profissional.bo;

import br.com.melrator.common.bo.BO;
import br.com.melrator.odonto.entity.DadosBasico;
import br.com.melrator.odonto.entity.Profissional;

import java.util.HashMap;
import java.util.Map;

public class ProfissionalBO extends BO<Profissional> {

	private static final long serialVersionUID = 1L;

	public ProfissionalBO() {
		super("Odonto");
		setClazz(Profissional.class);
	}

	/** O Profissional cujos dados básicos são os informados, ou null. */
	public Profissional findByDadosBasicos(DadosBasico dadosBasico) throws Exception {
		// A one-entry map filters on the dadosBasico relation, and findByFields resolves it to a
		// single Profissional.
		Map<String, Object> campos = new HashMap<>();
		campos.put("dadosBasico", dadosBasico);
		return findByFields(campos);
	}
}
