/*
 * Data access for locations, adding a lookup by company and exact description.
 */
package br.com.melrator.local.bo;

import br.com.melrator.common.bo.BO;
import br.com.melrator.common.log.LogIntelidenteSingleton;
import br.com.melrator.odonto.entity.Local;

import java.util.HashMap;
import java.util.Map;

public class LocalBO extends BO<Local> {

	private static final long serialVersionUID = 1L;

	public LocalBO() {
		super("Odonto");
		setClazz(Local.class);
	}

	/**
	 * O local da empresa com exatamente esta descrição, ou null.
	 */
	public Local getLocalPorDescricao(Long idEmpresa, String descricao) {
		try {
			// Both fields go into one map, so a match needs idEmpresa and descricao together;
			// failures are logged with the method name and give null.
			Map<String, Object> parametros = new HashMap<String, Object>();
			parametros.put("idEmpresa", idEmpresa);
			parametros.put("descricao", descricao);
			return findByFields(parametros);
		} catch (Exception e) {
			LogIntelidenteSingleton.getInstance().makeLog("Erro no getLocalPorDescricao", e);
			return null;
		}
	}
}
