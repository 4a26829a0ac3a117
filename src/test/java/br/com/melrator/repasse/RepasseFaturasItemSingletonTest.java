/*
 * Tests RepasseFaturasItemSingleton on the shared scenario of RepasseFaturasSingletonTest, whose
 * static fields and SQL helpers it imports. It covers creating a repasse item for the executor,
 * moving it to professionals of other remuneration types, and creating it when the fatura item has
 * no origin link. Cleanup reuses that class's table wipe.
 */
package br.com.melrator.repasse;

import static br.com.melrator.repasse.RepasseFaturasSingletonTest.*;
import static org.junit.jupiter.api.Assertions.*;

import br.com.melrator.Fixture;
import br.com.melrator.odonto.entity.FaturaItem;
import br.com.melrator.odonto.entity.Profissional;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class RepasseFaturasItemSingletonTest {

	private final RepasseFaturasItemSingleton itens = RepasseFaturasItemSingleton.getInstance();

	@AfterEach
	void limpa() {
		new RepasseFaturasSingletonTest().limpa();
	}

	/**
	 * Finds the latest active fatura item on a fatura owned by p, which is the repasse item to
	 * hand over.
	 */
	private static FaturaItem itemRepasse(Profissional p) {
		return Fixture.em().find(FaturaItem.class, ((Number) agrega("max(t.id)", "fatura_item", p)).longValue());
	}

	/**
	 * Creates an extra professional in the scenario's company with only a remuneration type and
	 * the last dados_basicos row.
	 */
	private static Profissional outro(String tipo) {
		return profissional(Fixture.id("insert into profissional (id_empresa, tipo_remuneracao, id_dados_basicos) values (?, ?, (select max(id) from dados_basicos))"
				+ " returning id", empresa, tipo));
	}

	@Test
	void itemPassaAOutroProfissionalOuFalha() throws Exception {
		cenario("F");
		assertTrue(itens.criaItemRepasseProfissional(ptp, executor, admin, true, empresa()));
		assertEquals("90", soma("lancamento"));

		// "PRO": o valor de repasse do procedimento (40); o pagamento de 90 vai junto
		Profissional pro = outro("PRO");
		assertTrue(itens.trocaItemRepasseProfissional(itemRepasse(executor), "Troca", pro, admin));
		assertEquals("0", soma("fatura_item"));
		assertEquals("0", soma("lancamento"));
		assertEquals("40", soma("fatura_item", pro));
		assertEquals("90", soma("lancamento", pro));
		// The single move leaves two fatura_item_troca rows.
		assertEquals(2, conta("fatura_item_troca"));

		// "FIX" não tem repasse: a troca só tira o item
		assertTrue(itens.trocaItemRepasseProfissional(itemRepasse(pro), "Troca", outro("FIX"), admin));
		assertEquals(0, conta("repasse_faturas_item ri join fatura_item i on i.id = ri.id_fatura_item_repasse where i.ativo = 'S'"));
		assertEquals(2, conta("fatura where ativo = 'N'"));

		// "DIA" não tem cálculo: a fatura criada é inativada
		Profissional dia = outro("DIA");
		// The failed creation still leaves a third inactive fatura, and moving the origin item to
		// this professional throws.
		assertTrue(assertThrows(Exception.class, () -> itens.criaItemRepasseProfissional(ptp, dia, admin, true, empresa()))
				.getMessage().startsWith("Item de repasse não criado"));
		assertEquals(3, conta("fatura where ativo = 'N'"));
		assertThrows(Exception.class, () -> itens.trocaItemRepasseProfissional(itemOrigem, "Troca", dia, admin));
	}

	@Test
	void semItemDeOrigem() throws Exception {
		cenario(null);
		// Removing the link between the fatura item and the orcamento item leaves the procedure
		// without an origin item. The first call creates one lancamento link, and the
		// seven-argument creation then still succeeds with the origin-validation flag set, giving
		// a second repasse_faturas.
		Fixture.sql("delete from fatura_item_orcamento_item");
		REPASSES.verificaPlanoTratamentoProcedimentoRepasse(ptp, executor, admin); // pago sem recebimento
		assertEquals(1, conta("repasse_faturas_lancamento"));
		Fixture.sql("update seg_empresa set validar_repasse_lancamento_origem_validado = 'S'");
		assertTrue(itens.criaItemRepasseProfissional(ptp, executor, admin, true, true, true, empresa())); // faturamento manual
		assertEquals(2, conta("repasse_faturas"));
	}
}
