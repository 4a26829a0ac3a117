/*
 * Tests finding a treatment plan from a payment entry, and a procedure from an invoice item. Both
 * follow the chain invoice item, budget item link, budget procedure, plan procedure, then plan or
 * procedure. One invoice is fully linked and another has only an item with no budget link. Each
 * lookup must give the linked record for the first and null for the second. Cleanup removes every
 * row of these tables, children first.
 */
package br.com.melrator.planoTratamento.bo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import br.com.melrator.Fixture;
import br.com.melrator.odonto.entity.FaturaItem;
import br.com.melrator.odonto.entity.Lancamento;
import br.com.melrator.procedimento.ProcedimentoSingleton;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class PlanoTratamentoBOTest {

	@AfterEach
	void limpa() {
		Fixture.sql("delete from lancamento", "delete from fatura_item_orcamento_item", "delete from fatura_item", "delete from fatura",
				"delete from orcamento_procedimento", "delete from orcamento_item", "delete from orcamento", "delete from plano_tratamento_procedimento",
				"delete from plano_tratamento", "delete from procedimento");
	}

	@Test
	void achaOPlanoEOProcedimentoDeOrigemDaFatura() throws Exception {
		// The inner inserts run first and pass the new plan and procedure ids as parameters.
		long ptp = Fixture.id("insert into plano_tratamento_procedimento (id_plano_tratamento, id_procedimento) values (?, ?) returning id",
				Fixture.id("insert into plano_tratamento (descricao) values ('Plano B') returning id"), Fixture.id("insert into procedimento (descricao) values ('Canal') returning id"));
		long item = Fixture.id("insert into orcamento_item (id_orcamento) values (?) returning id", Fixture.id("insert into orcamento (status) values ('Aprovado') returning id"));
		Fixture.id("insert into orcamento_procedimento (id_orcamento_item, id_plano_tratamento_procedimento) values (?, ?) returning id", item, ptp);
		long fatura = Fixture.id("insert into fatura (ativo) values ('S') returning id"), outra = Fixture.id("insert into fatura (ativo) values ('S') returning id");
		long faturaItem = Fixture.id("insert into fatura_item (fatura_id) values (?) returning id", fatura);
		long semOrigem = Fixture.id("insert into fatura_item (fatura_id) values (?) returning id", outra);
		Fixture.id("insert into fatura_item_orcamento_item (fatura_item_id, orcamento_item_id) values (?, ?) returning id", faturaItem, item);
		// The entry carries only its invoice, so the plan must be reached through that invoice's
		// items.
		String lancamento = "insert into lancamento (fatura_id) values (?) returning id";
		PlanoTratamentoBO bo = new PlanoTratamentoBO();

		assertEquals("Plano B", bo.getPlanoTratamentoFromLancamento(Fixture.em().find(Lancamento.class, Fixture.id(lancamento, fatura))).getDescricao());
		// The other invoice has an item but no budget link, so the chain breaks and null comes
		// back.
		assertNull(bo.getPlanoTratamentoFromLancamento(Fixture.em().find(Lancamento.class, Fixture.id(lancamento, outra))));
		assertEquals("Canal", ProcedimentoSingleton.getInstance().getProcedimentoFromFaturaItem(Fixture.em().find(FaturaItem.class, faturaItem)).getDescricao());
		// The same break gives null for the procedure lookup.
		assertNull(ProcedimentoSingleton.getInstance().getProcedimentoFromFaturaItem(Fixture.em().find(FaturaItem.class, semOrigem)));
	}
}
