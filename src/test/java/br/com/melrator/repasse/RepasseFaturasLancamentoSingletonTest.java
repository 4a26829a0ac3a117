/*
 * Tests RepasseFaturasLancamentoSingleton, the payout lancamentos that follow patient receipts, on
 * the scenario of RepasseFaturasSingletonTest. A first repasse is paid without a receipt, and
 * later receipts replace, split or move it. Sums are read per professional with soma, where the
 * executor is the default. Other tests validate a repasse lancamento against the company's
 * requirement flags, whose errors come one at a time in a fixed order.
 */
package br.com.melrator.repasse;

import static br.com.melrator.repasse.RepasseFaturasSingletonTest.*;
import static org.junit.jupiter.api.Assertions.*;

import br.com.melrator.Fixture;
import br.com.melrator.faturamento.FaturaSingleton;
import br.com.melrator.lancamento.LancamentoSingleton;
import br.com.melrator.odonto.entity.FaturaItem;
import br.com.melrator.odonto.entity.Lancamento;
import br.com.melrator.odonto.entity.Profissional;

import java.math.BigDecimal;
import java.util.Date;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class RepasseFaturasLancamentoSingletonTest {

	private final RepasseFaturasLancamentoSingleton lancamentos = RepasseFaturasLancamentoSingleton.getInstance();

	@AfterEach
	void limpa() {
		new RepasseFaturasSingletonTest().limpa();
	}

	/**
	 * Finds the latest active lancamento on a fatura owned by the executor. It is reloaded through
	 * the BO so each call sees the current validado.
	 */
	private static Lancamento repasse() throws Exception {
		return LancamentoSingleton.getInstance().getBo().find(((Number) agrega("max(t.id)", "lancamento", executor)).longValue());
	}

	/**
	 * Registers a receipt of the given amount by DI on the patient fatura, dated now, with admin
	 * as the user.
	 */
	private static Lancamento recebe(String valor) throws Exception {
		return LancamentoSingleton.getInstance().novoLancamento(faturaPaciente, new BigDecimal(valor), "DI", 1, 1, new Date(), new Date(), null, admin, null);
	}

	@Test
	void recebimentoTrocaOPagamentoSemRecebimento() throws Exception {
		cenario("F");
		REPASSES.verificaPlanoTratamentoProcedimentoRepasse(ptp, executor, admin);
		assertEquals("90", soma("lancamento"));
		// Moves the sequence so the next lancamento ids are above 1000.
		Fixture.value("select setval(pg_get_serial_sequence('lancamento', 'id'), 1000)"); // ids > 127

		// 100 recebidos - 10% de imposto, sobre 200 do item, a 50%
		Lancamento recebimento = recebe("100");
		// Once a receipt exists, the payout drops from 90 to 45 while the repasse item stays at
		// 90.
		assertEquals("45", soma("lancamento"));
		assertEquals("90", soma("fatura_item"));
		lancamentos.geraLancamentosRepasse(faturaPaciente, recebimento, admin); // o mesmo recebimento não paga de novo
		assertEquals("45", soma("lancamento"));
		// valor_desconto is zeroed before reading the total. compareTo is used because equals on
		// BigDecimal also compares scale.
		Fixture.sql("update lancamento set valor_desconto = 0");
		assertEquals(0, new BigDecimal(45).compareTo(lancamentos.getTotalLancamentoFromItemRepasse(
				Fixture.em().find(FaturaItem.class, ((Number) agrega("max(t.id)", "fatura_item", executor)).longValue()), false)));
	}

	@Test
	void ortodontiaConsomeORecebimentoPorProcedimento() throws Exception {
		cenario("F");
		// Copies the only existing procedure into a second finished one with desconto 200 and no
		// sequencial, and ties it to the patient fatura for 200.
		Fixture.origem(Fixture.id("insert into plano_tratamento_procedimento (id_plano_tratamento, id_procedimento, id_dentista_executor, status, valor_desconto,"
				+ " excluido, sequencial) select id_plano_tratamento, id_procedimento, id_dentista_executor, 'F', 200, 'N', null from plano_tratamento_procedimento returning id"),
				"Aprovado", faturaPaciente.getId(), 200);
		Fixture.sql("update plano_tratamento set ortodontico = 'S'", "update seg_empresa set validar_repasse_por_procedimento_ortodontico = 'S'");
		REPASSES.verificaPlanoTratamentoProcedimentoRepasse(ptp, executor, admin);
		// Sets every lancamento, here the executor's payout, to 80 and validated, so 10 of the
		// first procedure's 90 remain unpaid.
		Fixture.sql("update lancamento set valor = 80, validado = 'S'");
		for (String parcela : new String[] {"1", "null"}) // 100 em cartão e 100 sem parcela
			Fixture.id("insert into lancamento (fatura_id, valor, ativo, validado, numero_parcela) values (?, 100, 'S', 'N', " + parcela + ") returning id", faturaPaciente.getId());
		// The expected total of 101.25 is 80 already paid + 10 + 11.25, where the last amount is
		// 22.50 x 100/200.
		REPASSES.verificaPlanoTratamentoProcedimentoRepasse(ptp(), executor, admin);
		// o 1º recebimento paga os 10 que faltam ao 1º procedimento e se esgota nos 200 dele;
		// o 2º paga ao 2º procedimento 22,50 (90 x 200/400 x 50%) x 100/200
		assertEquals("101.25", soma("lancamento"));
	}

	@Test
	void trocaDoExecutorLevaOsPagamentosSemPagarDeNovo() throws Exception {
		cenario("F");
		// An extra item of 300 raises the patient fatura to 500. The fatura is reloaded so the
		// repasse sees the new item.
		Fixture.id("insert into fatura_item (fatura_id, valor_item, valor_com_desconto, ativo) values (?, 300, 300, 'S') returning id", faturaPaciente.getId());
		faturaPaciente = FaturaSingleton.getInstance().getBo().find(faturaPaciente.getId());
		REPASSES.verificaPlanoTratamentoProcedimentoRepasse(ptp, executor, admin);
		recebe("100");
		recebe("150");
		assertEquals("45", soma("lancamento")); // (90 + 135) / 500 x 200 x 50%
		Profissional outro = profissional(Fixture.id("insert into profissional (id_empresa, tipo_remuneracao, percentual_remuneracao, id_dados_basicos)"
				+ " values (?, 'POR', 50, (select max(id) from dados_basicos)) returning id", empresa));
		// Running the check with a new POR 50% executor moves all 45 to that professional and
		// leaves the old executor with 0.
		REPASSES.verificaPlanoTratamentoProcedimentoRepasse(ptp(), outro, admin);
		assertEquals("0", soma("lancamento"));
		assertEquals("45", soma("lancamento", outro));
	}

	@Test
	void validacaoComRequisitosDaEmpresa() throws Exception {
		cenario(null);
		// verificaAgendamentoCriacaoRepasse creates the repasse on a procedure with no status.
		// Each of the three flags set below adds one requirement to the list.
		REPASSES.verificaAgendamentoCriacaoRepasse(ptp, admin);
		recebe("100");
		Fixture.sql("update seg_empresa set validar_repasse_procedimento_finalizado = 'S', validar_repasse_lancamento_origem_validado = 'S',"
				+ " validar_repasse_confere_custo_direto = 'S'");
		assertEquals(3, lancamentos.getRequisitosValidaLancamentoFromRepasseFatura(empresa(), repasse()).size());

		// Each failure names the first unmet requirement, in this order: finished procedure,
		// validated origin lancamento, checked direct costs. Each SQL fix exposes the next
		// message, and repasse() is reloaded every time.
		assertEquals("Procedimento no plano de tratamento 'Plano' ainda não foi finalizado!", assertThrows(Exception.class,
				() -> lancamentos.validaLancamentoRepasse(repasse(), admin)).getMessage());
		Fixture.sql("update plano_tratamento_procedimento set status = 'F'");
		assertEquals("Lançamento de origem ainda não foi validado!", assertThrows(Exception.class, () -> lancamentos.validaLancamentoRepasse(repasse(), admin)).getMessage());
		Fixture.sql("update lancamento set validado = 'S' where fatura_id = " + faturaPaciente.getId());
		assertEquals("Custos diretos não conferidos!", assertThrows(Exception.class, () -> lancamentos.validaLancamentoRepasse(repasse(), admin)).getMessage());
		Fixture.sql("update plano_tratamento_procedimento set custo_direto_valido = 'S'");
		assertTrue(lancamentos.validaLancamentoRepasse(repasse(), admin));
		assertEquals("S", repasse().getValidado());
	}

	@Test
	void validacaoSemRecebimentoNemRequisitos() throws Exception {
		cenario("F");
		REPASSES.verificaPlanoTratamentoProcedimentoRepasse(ptp, executor, admin);
		Fixture.sql("update seg_empresa set validar_repasse_lancamento_origem_validado = 'S'");
		// Only the origin-validation flag is set, so one requirement is listed. Turning it off
		// lets validation pass even though the repasse has no receipt.
		assertEquals(1, lancamentos.getRequisitosValidaLancamentoFromRepasseFatura(empresa(), repasse()).size());
		assertEquals("Lançamento de origem ainda não foi validado!", assertThrows(Exception.class, () -> lancamentos.validaLancamentoRepasse(repasse(), admin)).getMessage());
		Fixture.sql("update seg_empresa set validar_repasse_lancamento_origem_validado = 'N'");
		assertTrue(lancamentos.validaLancamentoRepasse(repasse(), admin));
		assertEquals("S", repasse().getValidado());
	}
}
