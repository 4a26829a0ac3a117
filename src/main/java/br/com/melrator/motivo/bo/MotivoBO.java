/*
 * Data access for Motivo records, adding a lookup by sigla.
 */
package br.com.melrator.motivo.bo;

import br.com.melrator.common.bo.BO;
import br.com.melrator.common.log.LogIntelidenteSingleton;
import br.com.melrator.odonto.entity.Motivo;

import java.util.HashMap;
import java.util.Map;

public class MotivoBO extends BO<Motivo> {

	private static final long serialVersionUID = 1L;

	public MotivoBO() {
		super("Odonto");
		setClazz(Motivo.class);
	}

	public Motivo findBySigla(String sigla) {
		try {
			Map<String, Object> parametros = new HashMap<>();
			parametros.put("sigla", sigla);
			// Matches on the sigla field alone; errors are logged and give null.
			return findByFields(parametros);
		} catch (Exception e) {
			LogIntelidenteSingleton.getInstance().makeLog(e);
			return null;
		}
	}
}
