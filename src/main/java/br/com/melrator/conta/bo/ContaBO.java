/*
 * Finds the active account of a patient, professional, supplier, origin or company. Each finder
 * passes its own field name to findByDono, which filters that field by the owner together with
 * ativo = 'S' and returns the first match.
 */
package br.com.melrator.conta.bo;

import br.com.melrator.common.bo.BO;
import br.com.melrator.odonto.entity.Conta;
import br.com.melrator.odonto.entity.Fornecedor;
import br.com.melrator.odonto.entity.Origem;
import br.com.melrator.odonto.entity.Paciente;
import br.com.melrator.odonto.entity.Profissional;
import br.com.melrator.security.entity.Empresa;

import java.util.HashMap;
import java.util.Map;

/**
 * Acha a conta ativa de um dono; null quando não há dono ou conta.
 */
public class ContaBO extends BO<Conta> {

	private static final long serialVersionUID = 1L;

	public ContaBO() {
		super("Odonto");
		setClazz(Conta.class);
	}

	private Conta findByDono(String campo, Object dono) throws Exception {
		// A null owner returns null without running a query.
		if (dono == null) {
			return null;
		}
		Map<String, Object> parametros = new HashMap<>();
		parametros.put(campo, dono);
		parametros.put("ativo", "S");
		// When several active accounts match, findByFields returns just one, with no ordering
		// applied.
		return findByFields(parametros);
	}

	public Conta findByPaciente(Paciente paciente) throws Exception {
		return findByDono("paciente", paciente);
	}

	public Conta findByProfissional(Profissional profissional) throws Exception {
		return findByDono("profissional", profissional);
	}

	public Conta findByFornecedor(Fornecedor fornecedor) throws Exception {
		return findByDono("fornecedor", fornecedor);
	}

	public Conta findByOrigem(Origem origem) throws Exception {
		return findByDono("origem", origem);
	}

	public Conta findByEmpresa(Empresa empresa) throws Exception {
		return findByDono("empresa", empresa);
	}
}
