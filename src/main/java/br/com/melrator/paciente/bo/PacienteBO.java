package br.com.melrator.paciente.bo;

import br.com.melrator.common.bo.BO;
import br.com.melrator.odonto.entity.DadosBasico;
import br.com.melrator.odonto.entity.Paciente;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * BO for Paciente. Its lookups build field-to-value maps for the inherited finders.
 */
public class PacienteBO extends BO<Paciente> {

	private static final long serialVersionUID = 1L;

	public PacienteBO() {
		super("Odonto");
		setClazz(Paciente.class);
	}

	/** O Paciente cujos dados básicos são os informados, ou null. */
	public Paciente findByDadosBasicos(DadosBasico dadosBasico) throws Exception {
		Map<String, Object> campos = new HashMap<>();
		campos.put("dadosBasico", dadosBasico);
		return findByFields(campos);
	}

	/** Pacientes não excluídos da empresa com o status informado ("A" = ativo). */
	public List<Paciente> listByEmpresaEStatus(Long idEmpresa, String status) throws Exception {
		Map<String, Object> campos = new HashMap<>();
		campos.put("idEmpresa", idEmpresa);
		campos.put("status", status);
		// Excluded patients are left out whatever their status.
		campos.put("excluido", "N");
		return listByFields(campos);
	}
}
