package br.com.melrator.planoTratamento;

import static br.com.melrator.Fixture.id;
import static br.com.melrator.Fixture.value;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.melrator.Fixture;
import br.com.melrator.faturamento.FaturaSingleton;
import br.com.melrator.odonto.entity.Dominio;
import br.com.melrator.odonto.entity.Fatura;
import br.com.melrator.odonto.entity.PlanoTratamento;
import br.com.melrator.profissional.ProfissionalSingleton;

import java.math.BigDecimal;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class PlanoTratamentoSingletonTest {

	private final PlanoTratamentoSingleton s = PlanoTratamentoSingleton.getInstance();

	@AfterEach
	void limpa() {
		Fixture.sql("delete from ajuste_contas_origem_ptp", "delete from ajuste_contas_origem_repasse", "delete from ajuste_contas", "delete from repasse_faturas_item",
				"delete from repasse_faturas", "delete from lancamento", "delete from fatura_item_orcamento_item", "delete from fatura_item", "delete from fatura",
				"delete from orcamento_procedimento", "delete from orcamento_item", "delete from orcamento", "delete from plano_tratamento_procedimento",
				"delete from plano_tratamento", "delete from dominio", "delete from profissional");
	}

	private static long ptp(long pt, int valor, int desconto, String status, String excluido) {
		return id("insert into plano_tratamento_procedimento (id_plano_tratamento, valor, valor_desconto, status, excluido) values (?, ?, ?, cast(? as varchar), ?) returning id",
				pt, valor, desconto, status, excluido);
	}

	private static long fatura(String tipo) {
		return id("insert into fatura (ativo, tipo_fatura) values ('S', ?) returning id", tipo);
	}

	private static long item(long fatura, int valor) {
		return id("insert into fatura_item (fatura_id, ativo, valor_item, valor_com_desconto) values (?, 'S', ?, ?) returning id", fatura, valor, valor);
	}

	private static Fatura f(long id) throws Exception {
		return FaturaSingleton.getInstance().getBo().find(id);
	}

	@Test
	void somaOQueFaltaPagarOTotalEOPagoEAchaOPlanoPelasFaturas() throws Exception {
		long pt = id("insert into plano_tratamento (descricao, ativo) values ('Plano A', 'S') returning id");
		long orcado = ptp(pt, 100, 90, null, "N"), orcamento = id("insert into orcamento (status, ativo) values ('Aprovado', 'S') returning id");
		ptp(pt, 20, 20, "C", "N");
		ptp(pt, 15, 15, null, "S");
		long origem = fatura("RECEBIMENTO_PACIENTE"), itemOrigem = 0;
		// dois procedimentos na mesma fatura de recebimento (90 + 50)
		for (long ptp : new long[] { orcado, ptp(pt, 50, 50, null, "N") }) {
			long oi = id("insert into orcamento_item (id_orcamento) values (?) returning id", orcamento);
			id("insert into orcamento_procedimento (id_orcamento_item, id_plano_tratamento_procedimento) values (?, ?) returning id", oi, ptp);
			long fi = item(origem, ptp == orcado ? 90 : 50);
			id("insert into fatura_item_orcamento_item (fatura_item_id, orcamento_item_id) values (?, ?) returning id", fi, oi);
			itemOrigem = itemOrigem == 0 ? fi : itemOrigem;
		}
		String lancamento = "insert into lancamento (fatura_id, valor, ativo, validado, data_pagamento) values (?, ?, 'S', ?, now() + cast(? as interval)) returning id";
		id(lancamento, origem, 30, "S", "-1 day");
		id(lancamento, origem, 40, "N", "10 days");
		PlanoTratamento plano = s.getBo().find(pt);

		// 110 em aberto na fatura, contada uma vez, + 20 + 15 sem orçamento aprovado
		assertEquals(0, new BigDecimal("145").compareTo(s.getTotalRestanteAPagar(plano)));
		assertEquals(0, new BigDecimal("140").compareTo(s.calculaValorTotal(plano)));
		assertEquals(0, new BigDecimal("30").compareTo(s.getTotalPago(plano)));

		long ajustePaciente = fatura("AJUSTE_RECEBIMENTO_PACIENTE");
		id("insert into ajuste_contas_origem_ptp (ajuste_contas_id, fatura_origem_id) values (?, ?) returning id",
				id("insert into ajuste_contas (fatura_ajuste_id) values (?) returning id", ajustePaciente), origem);
		long repasse = fatura("PAGAMENTO_PROFISSIONAL");
		long rf = id("insert into repasse_faturas (id_fatura_origem, id_fatura_repasse, id_plano_tratamento_procedimento) values (?, ?, ?) returning id", origem, repasse, orcado);
		id("insert into repasse_faturas_item (id_repasse_faturas, id_fatura_item_origem, id_fatura_item_repasse) values (?, ?, ?) returning id", rf, itemOrigem, item(repasse, 90));
		long ajusteProfissional = fatura("AJUSTE_PAGAMENTO_PROFISSIONAL");
		id("insert into ajuste_contas_origem_repasse (ajuste_contas_id, repasse_faturas_id) values (?, ?) returning id",
				id("insert into ajuste_contas (fatura_ajuste_id) values (?) returning id", ajusteProfissional), rf);

		for (long fatura : new long[] { origem, ajustePaciente }) {
			assertEquals("Plano A", s.getPlanoTratamentoFromFaturaOrigem(f(fatura)).getDescricao());
		}
		for (long fatura : new long[] { repasse, ajusteProfissional }) {
			assertEquals("Plano A", s.getPlanoTratamentoFromFaturaRepasse(f(fatura)).getDescricao());
		}
		long vazia = fatura("RECEBIMENTO_PACIENTE");
		assertNull(s.getPlanoTratamentoFromFaturaOrigem(f(vazia)));
		assertNull(s.getPlanoTratamentoFromFaturaRepasse(f(vazia)));
	}

	@Test
	void excluiEEncerraOPlano() throws Exception {
		long[] pt = new long[3];
		for (int i = 0; i < 3; i++) {
			pt[i] = id("insert into plano_tratamento (descricao, ativo) values ('Plano', 'S') returning id");
		}
		long prof = id("insert into profissional (status) values ('A') returning id");
		Dominio justificativa = Fixture.em().find(Dominio.class, id("insert into dominio (nome) values ('Desistência') returning id"));
		var logado = ProfissionalSingleton.getInstance().getBo().find(prof);

		assertTrue(s.excluiPlanoTratamento(s.getBo().find(pt[0]), logado));
		assertTrue(s.encerrarPlanoTratamento(s.getBo().find(pt[1]), null, logado));
		assertTrue(s.encerrarPlanoTratamento(s.getBo().find(pt[2]), justificativa, logado));

		String sql = "select concat_ws('|', ativo, id_alterado_por, status, justificativa, id_finalizado_por, data_finalizado is not null) from plano_tratamento where id = ?";
		assertEquals("N|" + prof + "|f", value(sql, pt[0]));
		assertEquals("S|E|" + prof + "|t", value(sql, pt[1]));
		assertEquals("S|S|Desistência|" + prof + "|t", value(sql, pt[2]));
	}
}
