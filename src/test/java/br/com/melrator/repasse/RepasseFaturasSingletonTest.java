/*
 * Tests RepasseFaturasSingleton, which turns a treatment procedure billed to a patient into a
 * payout fatura for its executor. The class also holds the shared scenario and SQL helpers that
 * the item and lancamento tests import statically. cenario builds the data with SQL and then loads
 * entities, so each test must call it before using the static fields, and limpa empties every
 * table used after each test. The tests cover creation from scheduling or an approved budget,
 * recalculation after the origin item changes, the preconditions checked in turn, and the effect
 * of interrupted faturas and credit items.
 */
package br.com.melrator.repasse;

import static org.junit.jupiter.api.Assertions.*;

import br.com.melrator.Fixture;
import br.com.melrator.common.exception.business.OrcamentoNaoAprovadoException;
import br.com.melrator.common.exception.business.PTPSemDentistaExecutorException;
import br.com.melrator.common.exception.business.ProcedimentoNaoExecutadoException;
import br.com.melrator.common.exception.business.RepasseNaoPossuiRecebimentoException;
import br.com.melrator.faturamento.FaturaSingleton;
import br.com.melrator.odonto.entity.Fatura;
import br.com.melrator.odonto.entity.FaturaItem;
import br.com.melrator.odonto.entity.Orcamento;
import br.com.melrator.odonto.entity.Paciente;
import br.com.melrator.odonto.entity.PlanoTratamentoProcedimento;
import br.com.melrator.odonto.entity.Profissional;
import br.com.melrator.planoTratamentoProcedimento.PlanoTratamentoProcedimentoSingleton;
import br.com.melrator.security.EmpresaSingleton;
import br.com.melrator.security.entity.Empresa;

import java.math.BigDecimal;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

class RepasseFaturasSingletonTest {

	/**
	 * Static so the other test classes share the same singleton and scenario. Every field below is
	 * set by cenario and replaced on each call.
	 */
	static final RepasseFaturasSingleton REPASSES = RepasseFaturasSingleton.getInstance();
	static long empresa;
	static Profissional admin, executor;
	static PlanoTratamentoProcedimento ptp;
	static Fatura faturaPaciente;
	static FaturaItem itemOrigem;

	/** Imposto de 10% descontado, executor POR 50%, procedimento de 200 orçado e faturado. */
	static void cenario(String statusPtp) throws Exception {
		// Every row of the scenario belongs to this new company. A single dados_basicos row serves
		// the admin, the executor and the patient through max(id).
		empresa = Fixture.id("insert into seg_empresa (emp_flt_imposto, repasse_adiciona_tributos) values (10, 'S') returning emp_int_cod");
		Fixture.id("insert into dados_basicos (nome) values ('Ana') returning id");
		String prof = "insert into profissional (id_empresa, perfil, tipo_remuneracao, percentual_remuneracao, id_dados_basicos) values (?, ?, ?, 50,"
				+ " (select max(id) from dados_basicos)) returning id";
		// admin is paid FIX and executor POR, both with percentual 50; only the executor is set on
		// the procedure.
		admin = profissional(Fixture.id(prof, empresa, "Administrador", "FIX"));
		executor = profissional(Fixture.id(prof, empresa, "Cirurgião Dentista", "POR"));
		long paciente = Fixture.id("insert into paciente (id_empresa, id_dados_basicos) values (?, (select max(id) from dados_basicos)) returning id", empresa);
		long pt = Fixture.id("insert into plano_tratamento (id_paciente, descricao) values (?, 'Plano') returning id", paciente);
		// statusPtp lets a test start with the procedure finished ('F') or with no status (null).
		long idPtp = Fixture.id("insert into plano_tratamento_procedimento (id_plano_tratamento, id_procedimento, id_dentista_executor, status, valor_desconto,"
				+ " excluido, sequencial) values (?, ?, ?, ?, 200, 'N', 1) returning id", pt,
				Fixture.id("insert into procedimento (descricao, valor_repasse) values ('Restauração', 40) returning id"), executor.getId(), statusPtp);
		long orcamentoItem = Fixture.id("insert into orcamento_item (id_orcamento, valor, incluso) values (?, 200, 'S') returning id",
				Fixture.id("insert into orcamento (paciente_id, status) values (?, 'Aprovado') returning id", paciente));
		Fixture.id("insert into orcamento_procedimento (id_orcamento_item, id_plano_tratamento_procedimento) values (?, ?) returning id", orcamentoItem, idPtp);
		faturaPaciente = FaturaSingleton.getInstance().criaFaturaPaciente(Fixture.em().find(Paciente.class, paciente));
		// The origin item of 200 with tipo_saldo 'E' is linked to the orcamento item so the
		// repasse can find its origin. With 10% tax and 50%, it yields the repasse of 90.
		long item = Fixture.id("insert into fatura_item (fatura_id, valor_item, valor_com_desconto, tipo_saldo, ativo) values (?, 200, 200, 'E', 'S') returning id", faturaPaciente.getId());
		Fixture.id("insert into fatura_item_orcamento_item (fatura_item_id, orcamento_item_id) values (?, ?) returning id", item, orcamentoItem);
		itemOrigem = Fixture.em().find(FaturaItem.class, item);
		// Reloaded because the item was added with SQL after the fatura was created; ptp is loaded
		// from the last procedure row.
		faturaPaciente = FaturaSingleton.getInstance().getBo().find(faturaPaciente.getId());
		ptp = ptp();
	}

	static Profissional profissional(long id) {
		return Fixture.em().find(Profissional.class, id);
	}

	static PlanoTratamentoProcedimento ptp() throws Exception {
		return PlanoTratamentoProcedimentoSingleton.getInstance().getBo().find(((Number) Fixture.value("select max(id) from plano_tratamento_procedimento")).longValue());
	}

	/**
	 * Runs an aggregate on the active rows of tabela whose fatura belongs to p. tabela needs
	 * fatura_id and ativo columns, and both strings are pasted into the SQL.
	 */
	static Object agrega(String expressao, String tabela, Profissional p) {
		return Fixture.value("select " + expressao + " from " + tabela + " t join fatura f on f.id = t.fatura_id where t.ativo = 'S' and f.profissional_id = ?", p.getId());
	}

	/**
	 * Sums valor for lancamento and valor_com_desconto for other tables, for the executor unless a
	 * professional is given. coalesce turns no rows into 0, and stripTrailingZeros makes 90.0000
	 * read as 90.
	 */
	static String soma(String tabela, Profissional... p) {
		return ((BigDecimal) agrega("coalesce(sum(t." + ("lancamento".equals(tabela) ? "valor" : "valor_com_desconto") + "), 0)", tabela, p.length == 0 ? executor : p[0]))
				.stripTrailingZeros().toPlainString();
	}

	static Empresa empresa() throws Exception {
		return EmpresaSingleton.getInstance().getBo().find(empresa);
	}

	/**
	 * de is the rest of the query after from, so it may carry joins and a where clause.
	 */
	static long conta(String de) {
		return ((Number) Fixture.value("select count(*) from " + de)).longValue();
	}

	@AfterEach
	void limpa() {
		// Tables are emptied in this order, with link tables such as repasse_faturas_lancamento
		// before the lancamento and fatura tables whose ids they hold.
		for (String t : ("repasse_faturas_lancamento lancamento_contabil transferencia_conta lancamento fatura_item_troca ajuste_contas_origem_repasse ajuste_contas"
				+ " repasse_faturas_item repasse_faturas fatura_item_orcamento_item fatura_item fatura_sub_status fatura orcamento_procedimento orcamento_item orcamento"
				+ " plano_tratamento_procedimento plano_tratamento procedimento conta paciente profissional dados_basicos seg_empresa").split(" "))
			Fixture.sql("delete from " + t);
	}

	@Test
	void agendamentoCriaERepasseInterrompido() throws Exception {
		cenario(null);
		REPASSES.verificaAgendamentoCriacaoRepasse(ptp, admin);
		// (200 - 10%) x 50%, pago sem recebimento
		assertEquals("90", soma("fatura_item"));
		assertEquals("90", soma("lancamento"));
		assertEquals(executor.getId(), ptp().getDentistaExecutor().getId());

		// Interrupting without adjustment marks one fatura INTERROMPIDO and creates no
		// ajuste_contas. Once the procedure is finished, faturaInterrompida records an adjustment
		// of the full 90.
		REPASSES.faturaInterrompidaSemAjuste(faturaPaciente, admin);
		assertEquals(1, conta("fatura where status_fatura = 'INTERROMPIDO'"));
		assertEquals(0, conta("ajuste_contas"));
		Fixture.sql("update plano_tratamento_procedimento set status = 'F'");
		REPASSES.faturaInterrompida(faturaPaciente, admin);
		assertEquals(1, conta("ajuste_contas where valor = 90"));
	}

	@Test
	void criacaoExigeExecutorOrcamentoERecebimento() throws Exception {
		cenario(null);
		Fixture.sql("update plano_tratamento_procedimento set id_dentista_executor = null", "delete from fatura_item_orcamento_item",
				"update seg_empresa set validar_repasse_procedimento_finalizado = 'S'");
		// ptp() is called inside the lambda so each run sees the SQL updates. Each update changes
		// which exception comes first: no executor, then not executed, then no receipt, then
		// budget not approved.
		Executable cria = () -> REPASSES.verificaPlanoTratamentoProcedimentoRepasse(ptp(), executor, admin);
		assertThrows(PTPSemDentistaExecutorException.class, cria);
		Fixture.sql("update plano_tratamento_procedimento set status = 'F'");
		assertThrows(ProcedimentoNaoExecutadoException.class, cria);
		Fixture.sql("update plano_tratamento_procedimento set id_dentista_executor = " + executor.getId(), "update seg_empresa set validar_repasse_lancamento_origem_validado = 'S'");
		assertThrows(RepasseNaoPossuiRecebimentoException.class, cria);
		Fixture.sql("update seg_empresa set validar_repasse_procedimento_finalizado = 'N'", "update orcamento set status = 'Pendente'");
		assertThrows(OrcamentoNaoAprovadoException.class, cria);
		// No failed attempt leaves a repasse_faturas row.
		assertEquals(0, conta("repasse_faturas"));
	}

	@Test
	void orcamentoAprovadoERecalculo() throws Exception {
		cenario("F");
		Orcamento orcamento = Fixture.em().find(Orcamento.class, ((Number) Fixture.value("select max(id) from orcamento")).longValue());
		REPASSES.verificaPlanoTratamentoProcedimentoDeOrcamentoRecemAprovado(orcamento, admin);
		REPASSES.verificaPlanoTratamentoProcedimentoDeOrcamentoRecemAprovado(orcamento, admin); // só revalida
		assertEquals(1, conta("repasse_faturas"));
		assertEquals("90", soma("fatura_item"));

		// With the origin item at 100, recalculation updates the same repasse to 45 = (100 - 10) x
		// 50%, keeping one repasse_faturas.
		Fixture.sql("update fatura_item set valor_com_desconto = 100, valor_item = 100 where id = " + itemOrigem.getId());
		REPASSES.recalculaRepasse(ptp(), executor, admin, null, empresa());
		assertEquals("45", soma("fatura_item"));
		assertEquals("45", soma("lancamento"));
		assertEquals(1, conta("repasse_faturas"));

		// At 60 the values become 27 = (60 - 6) x 50%. Here validaValoresItensRepasse leaves two
		// repasse_faturas rows, where recalculaRepasse kept one.
		Fixture.sql("update fatura_item set valor_com_desconto = 60, valor_item = 60 where id = " + itemOrigem.getId());
		REPASSES.validaValoresItensRepasse(ptp(), admin);
		assertEquals("27", soma("fatura_item"));
		assertEquals("27", soma("lancamento"));
		assertEquals(2, conta("repasse_faturas"));
	}

	@Test
	void itensDeCreditoEstornamOuInterrompem() throws Exception {
		cenario(null);
		REPASSES.verificaAgendamentoCriacaoRepasse(ptp, admin);
		// The origin item becomes a credit ('C') and every lancamento is validated; the new item
		// of 50 has no repasse.
		Fixture.sql("update fatura_item set tipo_saldo = 'C' where id = " + itemOrigem.getId(), "update lancamento set validado = 'S'");
		Fixture.id("insert into fatura_item (fatura_id, valor_item, valor_com_desconto, tipo_saldo, ativo) values (?, 50, 50, 'E', 'S') returning id", faturaPaciente.getId());
		faturaPaciente = FaturaSingleton.getInstance().getBo().find(faturaPaciente.getId()); // com um item sem repasse
		REPASSES.validarItensFaturaRepasse(faturaPaciente, admin);
		// With validated payouts, the check writes an accounting entry whose latest motivo is
		// 'ER'. After they are unvalidated, the same check interrupts one fatura instead.
		assertEquals("ER", Fixture.value("select m.sigla from lancamento_contabil lc join motivo m on m.id = lc.id_motivo order by lc.id desc limit 1"));

		Fixture.sql("update lancamento set validado = 'N'");
		REPASSES.validarItensFaturaRepasse(faturaPaciente, admin);
		assertEquals(1, conta("fatura where status_fatura = 'INTERROMPIDO'"));

		// Deactivating from the procedure zeroes the active repasse items and deactivates one
		// fatura.
		REPASSES.inativarFaturaRepasseFromPT(ptp(), admin);
		assertEquals("0", soma("fatura_item"));
		assertEquals("90", soma("lancamento")); // só o estorno, sem ligação ao item
		assertEquals(1, conta("fatura where ativo = 'N'"));
	}
}
