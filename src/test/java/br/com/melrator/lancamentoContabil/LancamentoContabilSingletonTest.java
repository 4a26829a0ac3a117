/*
 * Integration tests for LancamentoContabilSingleton, built on a saved company, professional and
 * patient invoice created fresh before each test. They create accounting entries directly with
 * Fixture.save or through the service, then read columns back by id with SQL. The tests cover
 * creation, validation, inactivation and removal of entries. They also cover
 * validaEConfereLancamentos, both when it succeeds, rewriting values and recalculating the
 * executor's repasse, and when a failed transfer makes it throw. Fee totals and the split of fees
 * across invoice items are checked last. limpa deletes every touched table after each test.
 */
package br.com.melrator.lancamentoContabil;

import static org.junit.jupiter.api.Assertions.*;

import br.com.melrator.Fixture;
import br.com.melrator.conta.ContaSingleton;
import br.com.melrator.faturamento.FaturaItemOrcamentoProcedimentoSingleton;
import br.com.melrator.faturamento.FaturaItemSingleton;
import br.com.melrator.faturamento.FaturaSingleton;
import br.com.melrator.lancamento.LancamentoSingleton;
import br.com.melrator.motivo.MotivoSingleton;
import br.com.melrator.odonto.entity.*;
import br.com.melrator.security.entity.Empresa;
import br.com.melrator.transferenciaConta.TransferenciaContaSingleton;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Set;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class LancamentoContabilSingletonTest {

	private final LancamentoContabilSingleton contabil = LancamentoContabilSingleton.getInstance();
	private final FaturaItemSingleton itens = FaturaItemSingleton.getInstance();
	private Empresa empresa;
	private Profissional profissional;
	private Fatura fatura;

	@BeforeEach
	void prepara() throws Exception {
		empresa = Fixture.save(new Empresa());
		profissional = Fixture.save(new Profissional(), p -> p.setIdEmpresa(empresa.getEmpIntCod()));
		fatura = FaturaSingleton.getInstance().criaFaturaPaciente(Fixture.save(new Paciente(), p -> p.setIdEmpresa(empresa.getEmpIntCod())));
	}

	@AfterEach
	void limpa() {
		// The space-separated list is split and deleted one table at a time, in the order written.
		for (String t : ("lancamento_contabil repasse_faturas_lancamento repasse_faturas_item fatura_item_troca repasse_faturas fatura_item_orcamento_item"
				+ " orcamento_procedimento orcamento_item orcamento plano_tratamento_procedimento plano_tratamento procedimento transferencia_conta conta"
				+ " lancamento fatura_item fatura_sub_status fatura paciente profissional dados_basicos seg_empresa").split(" ")) {
			Fixture.sql("delete from " + t);
		}
	}

	private Lancamento lancamento(String valor) {
		// 86400000 ms is one day, so both the credit and payment dates fall on yesterday.
		Date ontem = new Date(System.currentTimeMillis() - 86400000L);
		return Fixture.save(new Lancamento(), l -> l.setFatura(fatura), l -> l.setValor(new BigDecimal(valor)), l -> l.setDataCredito(ontem),
				l -> l.setDataPagamento(ontem));
	}

	private static Motivo motivo(String sigla) throws Exception {
		// The tests rely on motivos with siglas PX, PT and PP already existing in the database.
		return MotivoSingleton.getInstance().getBo().findBySigla(sigla);
	}

	private LancamentoContabil lc(Lancamento l, String sigla, String valor) throws Exception {
		Motivo m = motivo(sigla);
		// tipo is copied from the motivo, which is how PX entries become "Crédito" and PT entries
		// become "Débito".
		return Fixture.save(new LancamentoContabil(), c -> c.setLancamento(l), c -> c.setMotivo(m), c -> c.setTipo(m.getTipo()),
				c -> c.setValor(new BigDecimal(valor)), c -> c.setIdEmpresa(empresa.getEmpIntCod()));
	}

	private static Object coluna(String colunas, LancamentoContabil lc) {
		// The entry is read straight from the table by its identifier, bypassing the loaded
		// entity. This is also why count(*) can show 0 after a removal.
		return Fixture.value("select " + colunas + " from lancamento_contabil where id = ?",
				Fixture.em().getEntityManagerFactory().getPersistenceUnitUtil().getIdentifier(lc));
	}

	private Conta transfere(Lancamento l) throws Exception {
		ContaSingleton contas = ContaSingleton.getInstance();
		// Fresh professional and patient accounts are created for each call, and l's whole value
		// moves from the patient account to the professional account.
		Conta destino = contas.criaConta(ContaSingleton.TIPO_CONTA.PROFISSIONAL, null, BigDecimal.ZERO, null, profissional, null, null, null);
		TransferenciaContaSingleton.getInstance().transferencia(contas.criaConta(ContaSingleton.TIPO_CONTA.PACIENTE, null, BigDecimal.ZERO,
				fatura.getPaciente(), null, null, null, null), destino, l.getValor(), profissional, "Recebimento", l);
		return destino;
	}

	/** Valida e confere o lancamento e espera a thread do recalculo do repasse. */
	private void valida(Lancamento l) throws Exception {
		// Threads that exist before the call are recorded, so only threads started during
		// validation are waited on. "Thread-" is Java's default name prefix for unnamed threads.
		Set<Thread> antes = Thread.getAllStackTraces().keySet();
		contabil.validaEConfereLancamentos(LancamentoSingleton.getInstance().getBo().find(l.getId()), profissional);
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (!antes.contains(t) && t.getName().startsWith("Thread-")) {
				t.join(20000); // a thread do repasse
			}
		}
	}

	private static void assertValor(String esperado, BigDecimal valor) {
		assertEquals(0, new BigDecimal(esperado).compareTo(valor), esperado + " <> " + valor);
	}

	@Test
	void criaValidaInativaERemoveLancamentosContabeis() throws Exception {
		Lancamento l = lancamento("100");
		LancamentoContabil px = contabil.novoLancamentoContabil(l, new BigDecimal("100"), null, motivo("PX"), empresa);
		// This overload also records the previous lancamento (here l itself) and a description,
		// which end up in id_lancamento_anterior and descricao.
		LancamentoContabil pt = contabil.novoLancamentoContabil(l, l, new BigDecimal("-5"), null, motivo("PT"), empresa, "taxa");
		LancamentoContabil outraEmpresa = lc(l, "PX", "1");
		// The entry of value 1 is moved to company -1 so inactivation for this company must leave
		// it untouched, as checked at the end.
		Fixture.sql("update lancamento_contabil set id_empresa = -1 where valor = 1");
		assertEquals("Crédito|" + empresa.getEmpIntCod() + "|true", coluna("tipo || '|' || id_empresa || '|' || (data is not null)", px));
		assertEquals("Débito|" + l.getId() + "|taxa", coluna("tipo || '|' || id_lancamento_anterior || '|' || descricao", pt));

		contabil.validaLC(px, profissional);
		assertEquals("S|" + profissional.getId(), coluna("validado || '|' || id_validado_por", px));
		// removeLancamentoContabil deletes the row outright, unlike inativaLancamentos, which only
		// sets excluido and data_exclusao.
		assertTrue(contabil.removeLancamentoContabil(pt));
		assertEquals(0L, ((Number) coluna("count(*)", pt)).longValue());
		contabil.inativaLancamentos(l, profissional);
		assertEquals("S|true", coluna("excluido || '|' || (data_exclusao is not null)", px));
		assertEquals("N", coluna("excluido", outraEmpresa));
	}

	/** Recebimentos de 100 e 100 (com 3 de taxa) de um procedimento de 200 executado por quem recebe 40%. */
	@Test
	void validaEConfereReescreveOsValoresValidaOLancamentoEATransferenciaERecalculaORepasse() throws Exception {
		Profissional executor = Fixture.save(new Profissional(), p -> p.setIdEmpresa(empresa.getEmpIntCod()),
				p -> p.setDadosBasico(Fixture.save(new DadosBasico(), d -> d.setNome("Ana"))));
		OrcamentoItem oi = Fixture.save(new OrcamentoItem(), i -> i.setOrcamento(Fixture.save(new Orcamento())));
		PlanoTratamento pt = Fixture.save(new PlanoTratamento());
		PlanoTratamentoProcedimento ptp = Fixture.save(new PlanoTratamentoProcedimento(), x -> x.setPlanoTratamento(pt),
				x -> x.setDentistaExecutor(executor), x -> x.setValor(new BigDecimal("200")), x -> x.setProcedimento(Fixture.save(new Procedimento())));
		Fixture.save(new OrcamentoProcedimento(), o -> o.setOrcamentoItem(oi), o -> o.setPlanoTratamentoProcedimento(ptp));
		// The SQL sets the tax to 10, makes the validator an Administrador, and gives the executor
		// a 40% POR remuneration.
		Fixture.sql("update plano_tratamento set id_paciente = " + fatura.getPaciente().getId(), "update orcamento set status = 'Aprovado'",
				"update seg_empresa set emp_flt_imposto = 10", "update profissional set perfil = 'Administrador' where id = " + profissional.getId(),
				"update profissional set tipo_remuneracao = 'POR', percentual_remuneracao = 40 where id = " + executor.getId());
		// The profile was changed only in the database, so the in-memory professional is updated
		// to match.
		profissional.setPerfil("Administrador");
		// A 200 invoice item is linked to the budget item, tying the receipts to the executor's
		// procedure.
		FaturaItemOrcamentoProcedimentoSingleton.getInstance().associaOrigem(itens.criaItemFatura(fatura, "Consulta", null, 200.0, BigDecimal.ZERO), oi);
		Lancamento primeiro = lancamento("100");
		lc(primeiro, "PX", "0");
		transfere(primeiro);
		Lancamento l = lancamento("100");
		// The PX and PP entries start at 0, and validation rewrites them. Credit becomes 100,
		// debit becomes -100 with a date, and the PT fee of -3 stays as it is.
		LancamentoContabil taxa = lc(l, "PT", "-3");
		LancamentoContabil credito = lc(l, "PX", "0");
		LancamentoContabil debito = lc(l, "PP", "0");
		Conta destino = transfere(l);

		// The first receipt is validated before the second, so both 100 transfers are confirmed by
		// the time of the checks.
		valida(primeiro);
		valida(l);

		assertValor("-3", (BigDecimal) coluna("valor", taxa));
		assertValor("100", (BigDecimal) coluna("valor", credito));
		assertEquals("-100.0000|true", coluna("valor || '|' || (data is not null)", debito));
		assertEquals("SS", Fixture.value("select validado || pagamento_conferido from lancamento where id = ?", l.getId()));
		// Two confirmed transfers of 100 leave the destination at 200 with nothing unconfirmed.
		// Each call to transfere creates its own accounts, and this is the second one.
		assertEquals("200.0000|0.0000", Fixture.value("select saldo || '|' || saldo_nao_conferido from conta where id = ?", destino.getId()));
		// Receipts of 100 and 100 cover the 200 item, so the invoice becomes PAGO.
		assertEquals("PAGO", Fixture.value("select status_fatura from fatura where id = ?", fatura.getId()));
		// repasse do executor: item de 40% e lançamentos de 40% de (100 - 10 de tributo) e de (100 - 3 de taxa - 10 de tributo)
		assertEquals("80.0000|36.0000 34.8000", Fixture.value("select (select i.valor_com_desconto from fatura_item i where i.fatura_id = f.id and i.ativo = 'S') || '|' || (select"
				+ " string_agg(cast(l.valor as varchar), ' ' order by l.id) from lancamento l where l.fatura_id = f.id and l.ativo = 'S') from fatura f where f.ativo = 'S' and f.profissional_id = ?", executor.getId()));
	}

	@Test
	void validaEConfereDesfazAsDatasQuandoATransferenciaFalha() throws Exception {
		Lancamento l = lancamento("100");
		LancamentoContabil credito = lc(l, "PX", "0");
		// The destination's unconfirmed balance is zeroed, so the confirmation of the 100 transfer
		// is expected to fail.
		Fixture.sql("update conta set saldo_nao_conferido = 0 where id = " + transfere(l).getId());

		assertThrows(Exception.class, () -> contabil.validaEConfereLancamentos(LancamentoSingleton.getInstance().getBo().find(l.getId()), profissional));
		// After the exception the credit entry keeps its rewritten value of 100, but its date is
		// back to null.
		assertEquals("100.0000|true", coluna("valor || '|' || (data is null)", credito));
	}

	@Test
	void taxasETarifasDoLancamentoDaFaturaERateioPelosItens() throws Exception {
		// The active items total 40 + 30 + 20 = 90. The 50 item is inactivated, which keeps it out
		// of the split.
		FaturaItem i40 = itens.criaItemFatura(fatura, "A", null, 40.0, BigDecimal.ZERO);
		FaturaItem i30 = itens.criaItemFatura(fatura, "B", null, 30.0, BigDecimal.ZERO);
		itens.criaItemFatura(fatura, "C", null, 20.0, BigDecimal.ZERO);
		itens.inativaFaturaItem(itens.criaItemFatura(fatura, "D", null, 50.0, BigDecimal.ZERO), profissional);
		Lancamento l1 = lancamento("50");
		Lancamento inativo = lancamento("9");
		// This payment is inactive, so its -9 fee must be left out of the invoice total.
		Fixture.sql("update lancamento set ativo = 'N' where id = " + inativo.getId());
		lc(l1, "PT", "-2");
		lc(l1, "PT", "-1");
		lc(l1, "PX", "50");
		lc(lancamento("40"), "PT", "-6");
		lc(inativo, "PT", "-9");

		// Only l1's PT entries count, giving 2 + 1 = 3. Its PX credit of 50 is not a fee.
		assertValor("3", contabil.getTaxasAndTarifasForLancamentoRecebimento(l1));
		// Both active payments are counted, giving 3 + 6 = 9.
		assertValor("9", contabil.getTaxasAndTarifasForFaturaRP(fatura));
		// fatores 0.4445, 0.3334, 0.2223 (arredondados para cima): o de 40 fica com a diferença
		assertValor("3.0006", contabil.getTaxaAndTarifaRateadaForFaturaItem(itens.getBo().find(i30)));
		// Worked: 9 × 0.3334 = 3.0006 and 9 × 0.2223 = 2.0007, so the 40 item gets 9 − 3.0006 −
		// 2.0007 = 3.9987.
		assertValor("3.9987", contabil.getTaxaAndTarifaRateadaForFaturaItem(itens.getBo().find(i40)));
	}
}
