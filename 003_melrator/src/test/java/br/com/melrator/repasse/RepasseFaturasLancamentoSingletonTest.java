package br.com.melrator.repasse;

import static br.com.melrator.repasse.RepasseFaturasSingletonTest.*;
import static org.junit.jupiter.api.Assertions.*;

import br.com.melrator.Fixture;
import br.com.melrator.lancamento.LancamentoSingleton;
import br.com.melrator.odonto.entity.Lancamento;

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
		return LancamentoSingleton.getInstance().getBo().find(((Number) agrega("max(t.id)", "lancamento", executor)).longValue());
	}

	private static Lancamento recebe() throws Exception {
		return LancamentoSingleton.getInstance().novoLancamento(faturaPaciente, new BigDecimal("100"), "DI", 1, 1, new Date(), new Date(), null, admin, null);
	}

	@Test
	void recebimentoTrocaOPagamentoSemRecebimento() throws Exception {
		cenario("F");
		REPASSES.verificaPlanoTratamentoProcedimentoRepasse(ptp, executor, admin);
		assertEquals("90", soma("lancamento"));
		Fixture.value("select setval(pg_get_serial_sequence('lancamento', 'id'), 1000)"); // ids > 127

		// 100 recebidos - 10% de imposto, sobre 200 do item, a 50%
		Lancamento recebimento = recebe();
		assertEquals("45", soma("lancamento"));
		assertEquals("90", soma("fatura_item"));
		lancamentos.geraLancamentosRepasse(faturaPaciente, recebimento, admin); // o mesmo recebimento não paga de novo
		assertEquals("45", soma("lancamento"));
	}

	@Test
	void validacaoComRequisitosDaEmpresa() throws Exception {
		cenario(null);
		REPASSES.verificaAgendamentoCriacaoRepasse(ptp, admin);
		recebe();
		Fixture.sql("update seg_empresa set validar_repasse_procedimento_finalizado = 'S', validar_repasse_lancamento_origem_validado = 'S',"
				+ " validar_repasse_confere_custo_direto = 'S'");
		assertEquals(3, lancamentos.getRequisitosValidaLancamentoFromRepasseFatura(empresa(), repasse()).size());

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
		assertTrue(lancamentos.validaLancamentoRepasse(repasse(), admin));
		assertEquals("S", repasse().getValidado());
	}
}
