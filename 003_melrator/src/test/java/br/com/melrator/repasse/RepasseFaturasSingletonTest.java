package br.com.melrator.repasse;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import br.com.melrator.Fixture;
import br.com.melrator.common.exception.business.OrcamentoNaoAprovadoException;
import br.com.melrator.common.exception.business.PTPSemDentistaExecutorException;
import br.com.melrator.common.exception.business.ProcedimentoNaoExecutadoException;
import br.com.melrator.common.exception.business.RepasseNaoPossuiRecebimentoException;
import br.com.melrator.odonto.entity.Orcamento;
import br.com.melrator.security.EmpresaSingleton;
import br.com.melrator.faturamento.FaturaSingleton;
import br.com.melrator.odonto.entity.Fatura;
import br.com.melrator.odonto.entity.FaturaItem;
import br.com.melrator.odonto.entity.Paciente;
import br.com.melrator.odonto.entity.PlanoTratamentoProcedimento;
import br.com.melrator.odonto.entity.Profissional;
import br.com.melrator.planoTratamentoProcedimento.PlanoTratamentoProcedimentoSingleton;

import java.math.BigDecimal;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class RepasseFaturasSingletonTest {

	static final RepasseFaturasSingleton REPASSES = RepasseFaturasSingleton.getInstance();
	static long empresa, orcamentoItem;
	static Profissional admin, executor;
	static PlanoTratamentoProcedimento ptp;
	static Fatura faturaPaciente;
	static FaturaItem itemOrigem;

	/** Empresa (imposto 10%, subtrai), admin, executor POR 50%, procedimento de 200 com orçamento e item de fatura do paciente. */
	static void cenario(String validarFinalizado, String validarRecebimento, String statusPtp, String statusOrcamento, boolean executorNoPtp, boolean faturado) throws Exception {
		empresa = Fixture.id("insert into seg_empresa (emp_flt_imposto, repasse_adiciona_tributos, emp_bol_dentista_admin, validar_repasse_procedimento_finalizado,"
				+ " validar_repasse_lancamento_origem_validado, validar_repasse_lancamento_origem_validado_ortodontico, validar_repasse_confere_custo_direto)"
				+ " values (10, 'S', false, ?, ?, 'N', ?) returning emp_int_cod", validarFinalizado, validarRecebimento, validarFinalizado);
		String prof = "insert into profissional (id_empresa, perfil, tipo_remuneracao, percentual_remuneracao, id_dados_basicos) values (?, ?, ?, 50,"
				+ " (insert_dados)) returning id";
		prof = prof.replace("(insert_dados)", "(select max(id) from dados_basicos)");
		Fixture.id("insert into dados_basicos (nome) values ('Ana') returning id");
		admin = profissional(Fixture.id(prof, empresa, "Administrador", "FIX"));
		executor = profissional(Fixture.id(prof, empresa, "Cirurgião Dentista", "POR"));
		long paciente = Fixture.id("insert into paciente (id_empresa, id_dados_basicos) values (?, (select max(id) from dados_basicos)) returning id", empresa);
		long procedimento = Fixture.id("insert into procedimento (descricao, valor_repasse) values ('Restauração', 40) returning id");
		long pt = Fixture.id("insert into plano_tratamento (id_paciente, descricao) values (?, 'Plano') returning id", paciente);
		long idPtp = Fixture.id("insert into plano_tratamento_procedimento (id_plano_tratamento, id_procedimento, id_dentista_executor, status, valor, valor_desconto,"
				+ " excluido, sequencial) values (?, ?, cast(? as bigint), ?, 200, 200, 'N', 1) returning id", pt, procedimento, executorNoPtp ? executor.getId() : null, statusPtp);
		long orcamento = Fixture.id("insert into orcamento (paciente_id, status) values (?, ?) returning id", paciente, statusOrcamento);
		orcamentoItem = Fixture.id("insert into orcamento_item (id_orcamento, valor, incluso) values (?, 200, 'S') returning id", orcamento);
		Fixture.id("insert into orcamento_procedimento (id_orcamento_item, id_plano_tratamento_procedimento) values (?, ?) returning id", orcamentoItem, idPtp);
		if (faturado) {
			faturaPaciente = FaturaSingleton.getInstance().criaFaturaPaciente(Fixture.em().find(Paciente.class, paciente));
			long item = Fixture.id("insert into fatura_item (fatura_id, valor_item, valor_com_desconto, tipo_saldo, descricao_item, ativo) values (?, 200, 200, 'E',"
					+ " 'Restauração', 'S') returning id", faturaPaciente.getId());
			Fixture.id("insert into fatura_item_orcamento_item (fatura_item_id, orcamento_item_id) values (?, ?) returning id", item, orcamentoItem);
			itemOrigem = Fixture.em().find(FaturaItem.class, item);
			faturaPaciente = FaturaSingleton.getInstance().getBo().find(faturaPaciente.getId());
		}
		ptp = ptp();
	}

	static Profissional profissional(long id) {
		return Fixture.em().find(Profissional.class, id);
	}

	static PlanoTratamentoProcedimento ptp() throws Exception {
		return PlanoTratamentoProcedimentoSingleton.getInstance().getBo().find(((Number) Fixture.value("select max(id) from plano_tratamento_procedimento")).longValue());
	}

	/** Soma de uma coluna numérica das linhas ativas ("valor" de lançamentos ou "valor_com_desconto" de itens) nas faturas de repasse do executor. */
	static BigDecimal soma(String tabela, String coluna) {
		Object v = Fixture.value("select coalesce(sum(t." + coluna + "), 0) from " + tabela + " t join fatura f on f.id = t.fatura_id where t.ativo = 'S' and f.profissional_id = ?",
				executor.getId());
		return ((BigDecimal) v).stripTrailingZeros();
	}

	static void assertValor(String esperado, BigDecimal valor) {
		assertEquals(0, new BigDecimal(esperado).compareTo(valor), esperado + " <> " + valor);
	}

	@AfterEach
	void limpa() {
		Fixture.sql("delete from repasse_faturas_lancamento", "delete from lancamento_contabil", "delete from transferencia_conta", "delete from lancamento",
				"delete from fatura_item_troca", "delete from ajuste_contas_origem_repasse", "delete from ajuste_contas", "delete from repasse_faturas_item",
				"delete from repasse_faturas", "delete from fatura_item_orcamento_item", "delete from fatura_item", "delete from fatura_sub_status", "delete from fatura",
				"delete from orcamento_procedimento", "delete from orcamento_item", "delete from orcamento", "delete from plano_tratamento_procedimento",
				"delete from plano_tratamento", "delete from procedimento", "delete from conta", "delete from paciente", "delete from profissional",
				"delete from dados_basicos", "delete from seg_empresa");
	}

	@Test
	void oAgendamentoCriaORepasseEOPagamentoSemRecebimento() throws Exception {
		cenario("N", "N", null, "Aprovado", true, true);
		REPASSES.verificaAgendamentoCriacaoRepasse(ptp, admin);

		// (200 - 10% de imposto) x 50%
		assertValor("90", soma("fatura_item", "valor_com_desconto"));
		assertValor("90", soma("lancamento", "valor"));
		assertEquals(1L, Fixture.value("select count(*) from repasse_faturas_lancamento where id_lancamento_origem is null"));
		assertEquals(executor.getId(), ptp().getDentistaExecutor().getId());
	}

	@Test
	void aCriacaoExigeExecutorExecucaoOrcamentoERecebimento() throws Exception {
		cenario("S", "N", null, "Aprovado", false, false);
		assertThrows(PTPSemDentistaExecutorException.class, () -> REPASSES.verificaPlanoTratamentoProcedimentoRepasse(ptp(), executor, admin));
		Fixture.sql("update plano_tratamento_procedimento set status = 'F'");
		assertThrows(ProcedimentoNaoExecutadoException.class, () -> REPASSES.verificaPlanoTratamentoProcedimentoRepasse(ptp(), executor, admin));
		Fixture.sql("update plano_tratamento_procedimento set id_dentista_executor = " + executor.getId(), "update seg_empresa set validar_repasse_lancamento_origem_validado = 'S'");
		assertThrows(RepasseNaoPossuiRecebimentoException.class, () -> REPASSES.verificaPlanoTratamentoProcedimentoRepasse(ptp(), executor, admin));
		Fixture.sql("update seg_empresa set validar_repasse_procedimento_finalizado = 'N'", "update orcamento set status = 'Pendente'");
		assertThrows(OrcamentoNaoAprovadoException.class, () -> REPASSES.verificaPlanoTratamentoProcedimentoRepasse(ptp(), executor, admin));
		assertEquals(0L, Fixture.value("select count(*) from repasse_faturas"));
	}

	@Test
	void oOrcamentoAprovadoCriaORepasseEORecalculoRefazOValor() throws Exception {
		cenario("N", "N", "F", "Aprovado", true, true);
		Orcamento orcamento = Fixture.em().find(Orcamento.class, ((Number) Fixture.value("select max(id) from orcamento")).longValue());
		REPASSES.verificaPlanoTratamentoProcedimentoDeOrcamentoRecemAprovado(orcamento, admin);
		assertValor("90", soma("fatura_item", "valor_com_desconto"));
		// de novo: o repasse existente só é revalidado
		REPASSES.verificaPlanoTratamentoProcedimentoDeOrcamentoRecemAprovado(orcamento, admin);
		assertEquals(1L, Fixture.value("select count(*) from repasse_faturas"));
		assertValor("90", soma("fatura_item", "valor_com_desconto"));

		Fixture.sql("update fatura_item set valor_com_desconto = 100, valor_item = 100 where id = " + itemOrigem.getId());
		REPASSES.recalculaRepasse(ptp(), executor, admin, null, EmpresaSingleton.getInstance().getBo().find(empresa));
		assertValor("45", soma("fatura_item", "valor_com_desconto"));
		assertValor("45", soma("lancamento", "valor"));
		assertEquals(1L, Fixture.value("select count(*) from repasse_faturas"));

		Fixture.sql("update fatura_item set valor_com_desconto = 60, valor_item = 60 where id = " + itemOrigem.getId());
		REPASSES.validaValoresItensRepasse(ptp(), admin);
		assertValor("27", soma("fatura_item", "valor_com_desconto"));
		assertValor("27", soma("lancamento", "valor"));
		assertEquals(2L, Fixture.value("select count(*) from repasse_faturas"));
	}

	@Test
	void aFaturaInterrompidaInterrompeORepasseComOuSemAjuste() throws Exception {
		cenario("N", "N", null, "Aprovado", true, true);
		REPASSES.verificaAgendamentoCriacaoRepasse(ptp, admin);
		REPASSES.faturaInterrompidaSemAjuste(faturaPaciente, admin);
		assertEquals(1L, Fixture.value("select count(*) from fatura where status_fatura = 'INTERROMPIDO'"));
		assertEquals(0L, Fixture.value("select count(*) from ajuste_contas"));

		Fixture.sql("update plano_tratamento_procedimento set status = 'F'");
		REPASSES.faturaInterrompida(faturaPaciente, admin);
		assertValor("90", (BigDecimal) Fixture.value("select sum(valor) from ajuste_contas"));
	}

	@Test
	void osItensDeCreditoInterrompemOuEstornamORepasse() throws Exception {
		cenario("N", "N", null, "Aprovado", true, true);
		REPASSES.verificaAgendamentoCriacaoRepasse(ptp, admin);
		Fixture.sql("update fatura_item set tipo_saldo = 'C' where id = " + itemOrigem.getId(), "update lancamento set validado = 'S'");
		REPASSES.validarItensFaturaRepasse(FaturaSingleton.getInstance().getBo().find(faturaPaciente.getId()), admin);
		assertEquals("ER", Fixture.value("select m.sigla from lancamento_contabil lc join motivo m on m.id = lc.id_motivo order by lc.id desc limit 1"));

		Fixture.sql("update lancamento set validado = 'N'");
		REPASSES.validarItensFaturaRepasse(FaturaSingleton.getInstance().getBo().find(faturaPaciente.getId()), admin);
		assertEquals(1L, Fixture.value("select count(*) from fatura where status_fatura = 'INTERROMPIDO'"));

		REPASSES.inativarFaturaRepasseFromPT(ptp(), admin);
		assertValor("0", soma("fatura_item", "valor_com_desconto"));
		// só o estorno, que não se liga ao item, fica
		assertValor("90", soma("lancamento", "valor"));
		assertEquals("N", Fixture.value("select ativo from fatura where profissional_id = ?", executor.getId()));
	}
}
