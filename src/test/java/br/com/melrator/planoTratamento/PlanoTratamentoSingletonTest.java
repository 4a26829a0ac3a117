/*
 * Tests treatment-plan totals, finding a plan from receiving, repasse and adjustment invoices, and
 * closing and deleting a plan. Rows are made with raw SQL: Fixture.id returns the generated id,
 * and Fixture.origem links a plan procedure to an invoice with a status and an amount, returning
 * an invoice item id. Lookups then load entities through the singletons' BOs, and
 * Fixture.limpaPlanosEFaturas clears everything afterwards.
 */
package br.com.melrator.planoTratamento;

import static br.com.melrator.Fixture.id;
import static br.com.melrator.Fixture.origem;
import static br.com.melrator.Fixture.value;
import static org.junit.jupiter.api.Assertions.*;

import br.com.melrator.Fixture;
import br.com.melrator.faturamento.FaturaSingleton;
import br.com.melrator.odonto.entity.Dominio;
import br.com.melrator.profissional.ProfissionalSingleton;

import java.math.BigDecimal;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class PlanoTratamentoSingletonTest {

	private final PlanoTratamentoSingleton s = PlanoTratamentoSingleton.getInstance();

	@AfterEach
	void limpa() {
		Fixture.limpaPlanosEFaturas();
	}

	/**
	 * The tests set status 'C' or excluido 'S' on a procedure to show which rows the sums must
	 * skip.
	 */
	private static long ptp(long pt, int valor, int desconto, String status, String excluido) {
		return id("insert into plano_tratamento_procedimento (id_plano_tratamento, valor, valor_desconto, status, excluido) values (?, ?, ?, ?, ?) returning id",
				pt, valor, desconto, status, excluido);
	}

	private static long fatura(String tipo) {
		return id("insert into fatura (ativo, tipo_fatura) values ('S', ?) returning id", tipo);
	}

	/**
	 * true asks for the plan on the receiving side and false on the repasse side. The description
	 * is returned, or null when no plan is found.
	 */
	private String plano(boolean origem, long fatura) throws Exception {
		var f = FaturaSingleton.getInstance().getBo().find(fatura);
		var pt = origem ? s.getPlanoTratamentoFromFaturaOrigem(f) : s.getPlanoTratamentoFromFaturaRepasse(f);
		return pt == null ? null : pt.getDescricao();
	}

	@Test
	void somaOQueFaltaPagarOTotalEOPagoEAchaOPlanoPelasFaturas() throws Exception {
		long pt = id("insert into plano_tratamento (descricao) values ('Plano A') returning id");
		// A procedure of value 100 with discount value 90 is linked to the receiving invoice at
		// 90, and its invoice item id is kept for the repasse chain below.
		long origem = fatura("RECEBIMENTO_PACIENTE"), itemOrigem = origem(ptp(pt, 100, 90, "A", "N"), "Aprovado", origem, 90);
		// dois procedimentos na mesma fatura: 140, 30 validado e pago
		origem(ptp(pt, 50, 50, "A", "N"), "Aprovado", origem, 50);
		ptp(pt, 20, 20, "C", "N");
		ptp(pt, 15, 15, "A", "S");
		// The payment date is now plus an interval cast from text, so one entry is paid in the
		// past and another falls due in the future.
		String lancamento = "insert into lancamento (fatura_id, valor, ativo, validado, data_pagamento) values (?, ?, 'S', ?, now() + cast(? as interval)) returning id";
		// 30 is validated and paid yesterday, so it counts as paid. The 40 below is not validated
		// and is due in 10 days, so it does not.
		id(lancamento, origem, 30, "S", "-1 day");
		id(lancamento, origem, 40, "N", "10 days");
		var plano = s.getBo().find(pt);

		// 110 em aberto na fatura, contada uma vez; o cancelado e o excluído nada devem
		assertEquals(0, new BigDecimal("110").compareTo(s.getTotalRestanteAPagar(plano)));
		// The total 140 is 90 + 50. The cancelled 20 and the deleted 15 add nothing.
		assertEquals(0, new BigDecimal("140").compareTo(s.calculaValorTotal(plano)));
		// Only the validated 30 counts as paid. The arithmetic gives 140 - 30 = 110 still open.
		assertEquals(0, new BigDecimal("30").compareTo(s.getTotalPago(plano)));

		long ajusteP = fatura("AJUSTE_RECEBIMENTO_PACIENTE"), repasse = fatura("PAGAMENTO_PROFISSIONAL"), ajusteR = fatura("AJUSTE_PAGAMENTO_PROFISSIONAL");
		long itemRepasse = id("insert into fatura_item (fatura_id, ativo) values (?, 'S') returning id", repasse);
		long rf = id("insert into repasse_faturas (id_fatura_repasse) values (?) returning id", repasse);
		// The template inserts each adjustment's id paired with the id it points to, filtered by
		// the adjustment invoice.
		String ajuste = " select id, %d from ajuste_contas where fatura_ajuste_id = %d";
		// The repasse item points at the origin item. ajusteP points at the origin invoice, and
		// ajusteR points at the repasse_faturas row, so all four invoices lead back to the same
		// plan.
		Fixture.sql("insert into repasse_faturas_item (id_repasse_faturas, id_fatura_item_origem, id_fatura_item_repasse) values (" + rf + ", " + itemOrigem + ", " + itemRepasse + ")",
				"insert into ajuste_contas (fatura_ajuste_id) values (" + ajusteP + "), (" + ajusteR + ")",
				"insert into ajuste_contas_origem_ptp (ajuste_contas_id, fatura_origem_id)" + String.format(ajuste, origem, ajusteP),
				"insert into ajuste_contas_origem_repasse (ajuste_contas_id, repasse_faturas_id)" + String.format(ajuste, rf, ajusteR));

		for (long f : new long[] { origem, ajusteP }) {
			assertEquals("Plano A", plano(true, f));
		}
		for (long f : new long[] { repasse, ajusteR }) {
			assertEquals("Plano A", plano(false, f));
		}
		// Fresh invoices with no links on either side must give null, not an error.
		assertNull(plano(true, fatura("RECEBIMENTO_PACIENTE")));
		assertNull(plano(false, fatura("PAGAMENTO_PROFISSIONAL")));
	}

	@Test
	void encerraEExcluiOPlano() throws Exception {
		long id = id("insert into plano_tratamento (ativo) values ('S') returning id");
		var logado = ProfissionalSingleton.getInstance().getBo().find(id("insert into profissional (status) values ('A') returning id"));
		var justificativa = Fixture.em().find(Dominio.class, id("insert into dominio (nome) values ('Desistência') returning id"));
		// concat_ws skips null columns, and the filter shows only plans that have a finish date.
		String sql = "select concat_ws('|', ativo, id_alterado_por, status, justificativa, id_finalizado_por) from plano_tratamento where data_finalizado is not null";

		assertTrue(s.encerrarPlanoTratamento(s.getBo().find(id), null, logado));
		// Closing without a justification gives ativo S, status E and the finisher. The modifier
		// and justification are still null, so they are skipped.
		assertEquals("S|E|" + logado.getId(), value(sql));
		assertTrue(s.encerrarPlanoTratamento(s.getBo().find(id), justificativa, logado));
		// Closing again with a justification changes the status to S and stores the domain name
		// 'Desistência'.
		assertEquals("S|S|Desistência|" + logado.getId(), value(sql));
		assertTrue(s.excluiPlanoTratamento(s.getBo().find(id), logado));
		// Deleting sets ativo to N and fills id_alterado_por with the logged-in professional,
		// keeping the earlier closing data.
		assertEquals("N|" + logado.getId() + "|S|Desistência|" + logado.getId(), value(sql));
	}
}
