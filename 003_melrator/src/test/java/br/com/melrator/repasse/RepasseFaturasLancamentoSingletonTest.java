package br.com.melrator.repasse;

import static br.com.melrator.repasse.RepasseFaturasSingletonTest.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.melrator.Fixture;
import br.com.melrator.lancamento.LancamentoSingleton;
import br.com.melrator.odonto.entity.Lancamento;
import br.com.melrator.security.EmpresaSingleton;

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

	private static Lancamento repasse() throws Exception {
		return LancamentoSingleton.getInstance().getBo().find(((Number) Fixture.value("select max(l.id) from lancamento l join fatura f on f.id = l.fatura_id"
				+ " where l.ativo = 'S' and f.profissional_id = ?", executor.getId())).longValue());
	}

	@Test
	void oRecebimentoTrocaOPagamentoSemRecebimentoPeloProporcional() throws Exception {
		cenario("N", "N", "F", "Aprovado", true, true);
		REPASSES.verificaPlanoTratamentoProcedimentoRepasse(ptp, executor, admin);
		assertValor("90", soma("lancamento", "valor"));

		Fixture.value("select setval(pg_get_serial_sequence('lancamento', 'id'), 1000)"); // ids Long acima do cache de valueOf
		// 100 recebidos, menos 10% de imposto, sobre 200 do item a 50%
		Lancamento recebimento = LancamentoSingleton.getInstance().novoLancamento(faturaPaciente, new BigDecimal("100"), "DI", 1, 1, new Date(), new Date(), null, admin, null);
		assertValor("45", soma("lancamento", "valor"));
		assertEquals(recebimento.getId(), repasse().getId() == null ? null : ((Number) Fixture.value(
				"select id_lancamento_origem from repasse_faturas_lancamento where id_lancamento_repasse = ?", repasse().getId())).longValue());
		assertValor("90", soma("fatura_item", "valor_com_desconto"));

		// de novo pelo mesmo recebimento: nada duplica
		lancamentos.geraLancamentosRepasse(faturaPaciente, recebimento, admin);
		assertValor("45", soma("lancamento", "valor"));
	}

	@Test
	void oPagamentoSoEValidadoComOsRequisitosDaEmpresa() throws Exception {
		cenario("N", "N", null, "Aprovado", true, true);
		REPASSES.verificaAgendamentoCriacaoRepasse(ptp, admin);
		LancamentoSingleton.getInstance().novoLancamento(faturaPaciente, new BigDecimal("100"), "DI", 1, 1, new Date(), new Date(), null, admin, null);
		Fixture.sql("update seg_empresa set validar_repasse_procedimento_finalizado = 'S', validar_repasse_lancamento_origem_validado = 'S',"
				+ " validar_repasse_confere_custo_direto = 'S'");

		assertEquals(3, lancamentos.getRequisitosValidaLancamentoFromRepasseFatura(EmpresaSingleton.getInstance().getBo().find(empresa), repasse()).size());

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
	void oPagamentoSemRecebimentoEValidadoSemOsRequisitosDesligados() throws Exception {
		cenario("N", "N", "F", "Aprovado", true, true);
		REPASSES.verificaPlanoTratamentoProcedimentoRepasse(ptp, executor, admin);
		assertTrue(lancamentos.validaLancamentoRepasse(repasse(), admin));
		assertEquals("S", repasse().getValidado());
	}
}
