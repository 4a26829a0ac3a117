/*
 * Data access for account transfers in the "Odonto" persistence unit, adding one query for the
 * active transfers of a ledger entry.
 */
package br.com.melrator.transferenciaConta.bo;

import br.com.melrator.common.bo.BO;
import br.com.melrator.odonto.entity.Lancamento;
import br.com.melrator.odonto.entity.TransferenciaConta;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TransferenciaContaBO extends BO<TransferenciaConta> {

	private static final long serialVersionUID = 1L;

	public TransferenciaContaBO() {
		super("Odonto");
		setClazz(TransferenciaConta.class);
	}

	/** As transferências não canceladas do lançamento; nenhuma se ele não foi gravado. */
	public List<TransferenciaConta> listAtivasByLancamento(Lancamento lancamento) throws Exception {
		// An unsaved entry cannot be matched by id, so the query is skipped and an empty mutable
		// list is returned.
		if (lancamento == null || lancamento.getId() == null) {
			return new ArrayList<>();
		}
		Map<String, Object> parametros = new HashMap<>();
		parametros.put("lancamento", lancamento);
		// Active rows carry "S"; cancelled ones are left out.
		parametros.put("ativo", "S");
		return listByFields(parametros, new String[] { "id" });
	}
}
