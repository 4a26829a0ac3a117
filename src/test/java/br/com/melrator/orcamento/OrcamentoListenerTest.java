/*
 * Tests that persisting a changed budget through OrcamentoBO saves a versioned copy when the
 * budget is not approved, and saves it in place when it is approved. The copy is checked through
 * SQL: it must point at the original and carry its item, procedure link and planning row.
 */
package br.com.melrator.orcamento;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.melrator.Fixture;
import br.com.melrator.odonto.entity.Orcamento;
import br.com.melrator.orcamento.bo.OrcamentoBO;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class OrcamentoListenerTest {

	@AfterEach
	void limpa() {
		// id_orcamento_original is cleared before deleting budgets, because versioned copies point
		// back at their originals.
		Fixture.sql("delete from orcamento_procedimento", "delete from orcamento_item", "delete from orcamento_planejamento",
				"update orcamento set id_orcamento_original = null", "delete from orcamento", "delete from plano_tratamento_procedimento");
	}

	/**
	 * The helper builds one budget with one item, one procedure link and one planning row, so
	 * every copied count should be 1.
	 */
	private long orcamento(String status) {
		long id = Fixture.id("insert into orcamento (status, ativo) values (?, 'S') returning id", status);
		long item = Fixture.id("insert into orcamento_item (id_orcamento, descricao) values (?, 'Restauração') returning id", id);
		long ptp = Fixture.id("insert into plano_tratamento_procedimento (excluido) values ('N') returning id");
		Fixture.id("insert into orcamento_procedimento (id_orcamento_item, id_plano_tratamento_procedimento) values (?, ?) returning id", item, ptp);
		Fixture.id("insert into orcamento_planejamento (id_orcamento) values (?) returning id", id);
		return id;
	}

	@Test
	void alterarOrcamentoNaoAprovadoGuardaCopiaVersionada() throws Exception {
		long id = orcamento("Pendente Aprovação");
		OrcamentoBO bo = OrcamentoSingleton.getInstance().getBo();
		Orcamento orcamento = bo.find(id);
		// A freshly inserted budget starts at version 1.
		assertEquals(1, orcamento.getnVersao());

		orcamento.setAtivo(false);
		assertTrue(bo.persist(orcamento));

		// The expected string reads as follows. The original is inactive (N). The copy is flagged
		// versao S, is inactive (N) and holds version 1. It has 1 item-procedure link and 1
		// planning row.
		assertEquals("N|S|N|1|1|1", Fixture.value("select o.ativo || '|' || c.versao || '|' || c.ativo || '|' || c.n_versao"
				+ " || '|' || (select count(*) from orcamento_item i join orcamento_procedimento p on p.id_orcamento_item = i.id where i.id_orcamento = c.id)"
				+ " || '|' || (select count(*) from orcamento_planejamento p where p.id_orcamento = c.id)"
				+ " from orcamento o join orcamento c on c.id_orcamento_original = o.id where o.id = ?", id));
		// After the copy is saved, the original moves to version 2 and still has its single item.
		assertEquals(2, bo.find(id).getnVersao());
		assertEquals(1L, ((Number) Fixture.value("select count(*) from orcamento_item where id_orcamento = ?", id)).longValue());
	}

	@Test
	void alterarOrcamentoAprovadoNaoVersiona() throws Exception {
		long id = orcamento("Aprovado");
		OrcamentoBO bo = OrcamentoSingleton.getInstance().getBo();
		Orcamento orcamento = bo.find(id);
		orcamento.setAtivo(false);

		assertTrue(bo.persist(orcamento));

		// An approved budget is deactivated in place, and no copy points back at it.
		assertEquals("N|0", Fixture.value("select o.ativo || '|' || (select count(*) from orcamento c where c.id_orcamento_original = o.id) from orcamento o where o.id = ?", id));
	}
}
