package br.com.melrator.repasse;

import static br.com.melrator.repasse.RepasseFaturasSingletonTest.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.melrator.Fixture;
import br.com.melrator.odonto.entity.FaturaItem;
import br.com.melrator.odonto.entity.Profissional;
import br.com.melrator.security.EmpresaSingleton;

import java.math.BigDecimal;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class RepasseFaturasItemSingletonTest {

	private final RepasseFaturasItemSingleton itens = RepasseFaturasItemSingleton.getInstance();

	@AfterEach
	void limpa() {
		new RepasseFaturasSingletonTest().limpa();
	}

	private static FaturaItem itemRepasse(Profissional p) {
		return Fixture.em().find(FaturaItem.class, ((Number) Fixture.value("select max(i.id) from fatura_item i join fatura f on f.id = i.fatura_id"
				+ " where f.profissional_id = ?", p.getId())).longValue());
	}

	private static Profissional outro(String tipo) {
		return profissional(Fixture.id("insert into profissional (id_empresa, tipo_remuneracao, id_dados_basicos) values (?, ?, (select max(id) from dados_basicos))"
				+ " returning id", empresa, tipo));
	}

	private static Object valor(String sql, Profissional p) {
		Object v = Fixture.value(sql + " from fatura f left join fatura_item i on i.fatura_id = f.id and i.ativo = 'S' where f.profissional_id = ?", p.getId());
		return v instanceof BigDecimal ? ((BigDecimal) v).stripTrailingZeros().toPlainString() : v;
	}

	@Test
	void oItemCriadoPassaAOutroProfissionalComSeusPagamentos() throws Exception {
		cenario("N", "N", "F", "Aprovado", true, true);
		assertTrue(itens.criaItemRepasseProfissional(ptp, executor, admin, true, EmpresaSingleton.getInstance().getBo().find(empresa)));
		assertValor("90", soma("lancamento", "valor"));

		// "PRO": valor de repasse fixo do procedimento (40); o pagamento de 90 vai junto
		Profissional pro = outro("PRO");
		assertTrue(itens.trocaItemRepasseProfissional(itemRepasse(executor), "Troca", pro, admin));
		assertEquals("N", valor("select max(f.ativo)", executor));
		assertValor("0", soma("lancamento", "valor"));
		assertEquals("40", valor("select sum(i.valor_com_desconto)", pro));
		assertEquals("90", Fixture.value("select sum(l.valor) from lancamento l join fatura f on f.id = l.fatura_id where l.ativo = 'S' and f.profissional_id = ?",
				pro.getId()).toString().replaceAll("\\.0+$", ""));
		assertEquals(2L, Fixture.value("select count(*) from fatura_item_troca"));

		// "FIX" não tem repasse: a troca só tira o item
		assertTrue(itens.trocaItemRepasseProfissional(itemRepasse(pro), "Troca", outro("FIX"), admin));
		assertEquals("N", valor("select max(f.ativo)", pro));
		assertEquals(0L, Fixture.value("select count(*) from repasse_faturas_item ri join fatura_item i on i.id = ri.id_fatura_item_repasse where i.ativo = 'S'"));
	}

	@Test
	void semTipoDeCalculoOuSemRepasseNadaFica() throws Exception {
		cenario("N", "N", "F", "Aprovado", true, true);
		Profissional dia = outro("DIA");
		assertEquals("Item de repasse não criado, revise as informações de comissionamento do profissional e valor de repasse do procedimento!",
				assertThrows(Exception.class, () -> itens.criaItemRepasseProfissional(ptp, dia, admin, true, EmpresaSingleton.getInstance().getBo().find(empresa))).getMessage());
		assertEquals("N", valor("select max(f.ativo)", dia));
		assertThrows(Exception.class, () -> itens.trocaItemRepasseProfissional(itemOrigem, "Troca", dia, admin));
	}
}
