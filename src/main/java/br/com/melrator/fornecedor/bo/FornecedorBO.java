/*
 * Data access for suppliers, adding a lookup by the linked basic-data record.
 */
package br.com.melrator.fornecedor.bo;

import br.com.melrator.common.bo.BO;
import br.com.melrator.odonto.entity.DadosBasico;
import br.com.melrator.odonto.entity.Fornecedor;

import java.util.HashMap;
import java.util.Map;

public class FornecedorBO extends BO<Fornecedor> {

	private static final long serialVersionUID = 1L;

	public FornecedorBO() {
		super("Odonto");
		setClazz(Fornecedor.class);
	}

	/** O Fornecedor cujos dados básicos são os informados, ou null. */
	public Fornecedor findByDadosBasicos(DadosBasico dadosBasico) throws Exception {
		// A single-entry map keyed by the entity attribute name dadosBasico, which findByFields
		// matches on.
		Map<String, Object> campos = new HashMap<>();
		campos.put("dadosBasico", dadosBasico);
		return findByFields(campos);
	}
}
