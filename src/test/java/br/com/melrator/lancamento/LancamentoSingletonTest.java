/*
 * Integration tests that drive LancamentoSingleton against a real database through Fixture and
 * then check the resulting rows with plain SQL. Before each test, prepara seeds a 300 patient
 * invoice whose item traces back through a budget item to an approved budget and a treatment-plan
 * procedure. It also seeds a repasse invoice that pays the professional 50% of that procedure. The
 * tests then record receipts, split payments, validate, unvalidate and cancel them. Everything
 * goes through the shared database, so limpa must wipe the touched tables after every test.
 */
package br.com.melrator.lancamento;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.melrator.Fixture;
import br.com.melrator.common.util.Utils;
import br.com.melrator.faturamento.FaturaSingleton;
import br.com.melrator.lancamento.objects.LancamentoParcelaInfo;
import br.com.melrator.odonto.entity.Fatura;
import br.com.melrator.odonto.entity.Lancamento;
import br.com.melrator.odonto.entity.NegociacaoFatura;
import br.com.melrator.odonto.entity.Orcamento;
import br.com.melrator.odonto.entity.Paciente;
import br.com.melrator.odonto.entity.PlanoTratamento;
import br.com.melrator.odonto.entity.Profissional;
import br.com.melrator.odonto.entity.Tarifa;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class LancamentoSingletonTest {

	/**
	 * limpa deletes these tables in the listed order, link tables first and seg_empresa last, so
	 * rows that point at others go before the rows they point to.
	 */
	private static final String[] TABELAS = { "repasse_faturas_lancamento", "lancamento_contabil", "transferencia_conta",
			"lancamento", "negociacao_fatura", "conta", "repasse_faturas_item", "fatura_item_troca", "repasse_faturas", "fatura_item_orcamento_item",
			"orcamento_procedimento", "orcamento_item", "orcamento", "plano_tratamento_procedimento", "procedimento", "plano_tratamento",
			"fatura_item", "fatura_sub_status", "fatura", "tarifa", "origem", "fornecedor", "paciente", "profissional", "dados_basicos", "seg_empresa" };
	/**
	 * Both singletons come from getInstance, so every test reuses the same service objects and
	 * only the database rows differ between tests.
	 */
	private final LancamentoSingleton lancamentos = LancamentoSingleton.getInstance();
	private final FaturaSingleton faturas = FaturaSingleton.getInstance();
	private Profissional profissional;
	private Paciente paciente;
	/**
	 * fatura is the patient invoice of 300, and faturaRepasse is the professional's invoice that
	 * receives the 50% share.
	 */
	private Fatura fatura, faturaRepasse;
	private PlanoTratamento pt;
	private Orcamento orcamento;

	@AfterEach
	void limpa() {
		// Every table is turned into a "delete from <table>" statement, and all of them are passed
		// to a single Fixture.sql call in array order.
		Fixture.sql(Arrays.stream(TABELAS).map(t -> "delete from " + t).toArray(String[]::new));
	}

	/** Fatura do paciente de 300.00 com a origem orcamento/plano e o repasse de 50% ao profissional. */
	@BeforeEach
	void prepara() throws Exception {
		// The company tax rate of 10 is what yields the tributo of 10 on a 100 receipt, since 100
		// × 10% = 10, as checked in the first test.
		long empresa = Fixture.id("insert into seg_empresa (emp_flt_imposto) values (10) returning emp_int_cod");
		// The same dados_basicos row backs both the professional and the patient.
		long dados = Fixture.id("insert into dados_basicos (nome) values ('Ana') returning id");
		profissional = Fixture.em().find(Profissional.class, Fixture.id("insert into profissional (id_empresa, id_dados_basicos, tipo_remuneracao) values (?, ?, 'POR') returning id", empresa, dados));
		paciente = Fixture.em().find(Paciente.class, Fixture.id("insert into paciente (id_empresa, id_dados_basicos) values (?, ?) returning id", empresa, dados));
		fatura = faturas.criaFaturaPaciente(paciente);
		// The 300 item is inserted by SQL rather than through the service, so the loaded fatura
		// entity cannot see it until the reload at the end of prepara.
		long item = Fixture.id("insert into fatura_item (fatura_id, valor_item, valor_com_desconto, ativo) values (?, 300, 300, 'S') returning id", fatura.getId());
		// Together with the next inserts this builds the chain from invoice item to budget item,
		// to procedure link, to treatment-plan procedure. The totals per budget and per plan
		// depend on this chain.
		long orc = Fixture.id("insert into orcamento (paciente_id, status, ativo) values (?, 'Aprovado', 'S') returning id", paciente.getId());
		long oi = Fixture.id("insert into orcamento_item (id_orcamento, valor) values (?, 300) returning id", orc);
		long plano = Fixture.id("insert into plano_tratamento (id_paciente, ativo) values (?, 'S') returning id", paciente.getId());
		long proc = Fixture.id("insert into procedimento (descricao) values ('Canal') returning id");
		long ptp = Fixture.id("insert into plano_tratamento_procedimento (id_plano_tratamento, id_procedimento, excluido) values (?, ?, 'N') returning id", plano, proc);
		Fixture.id("insert into orcamento_procedimento (id_orcamento_item, id_plano_tratamento_procedimento) values (?, ?) returning id", oi, ptp);
		Fixture.id("insert into fatura_item_orcamento_item (fatura_item_id, orcamento_item_id) values (?, ?) returning id", item, oi);
		faturaRepasse = faturas.criaFatura(profissional, profissional, true);
		long itemRepasse = Fixture.id("insert into fatura_item (fatura_id, valor_item, valor_com_desconto, ativo) values (?, 150, 150, 'S') returning id", faturaRepasse.getId());
		// The repasse row uses type POR, a value of 50 and tax 10, with subtrai_imposto_repasse
		// 'N'. It ties the origin invoice to the repasse invoice through the same plan procedure.
		long repasse = Fixture.id("insert into repasse_faturas (id_fatura_origem, id_fatura_repasse, id_plano_tratamento_procedimento, tipo_calculo, valor_calculo, valor_imposto, subtrai_imposto_repasse) values (?, ?, ?, 'POR', 50, 10, 'N') returning id", fatura.getId(), faturaRepasse.getId(), ptp);
		Fixture.id("insert into repasse_faturas_item (id_repasse_faturas, id_fatura_item_origem, id_fatura_item_repasse) values (?, ?, ?) returning id", repasse, item, itemRepasse);
		// The invoice is reloaded so that getItensFiltered sees the item inserted by SQL.
		fatura = faturas.getBo().find(fatura.getId());
		pt = Fixture.em().find(PlanoTratamento.class, plano);
		orcamento = Fixture.em().find(Orcamento.class, orc);
	}

	/**
	 * taxa and valor arrive as strings and are cast to numeric in SQL. prazo is fixed at 30, and
	 * automatico fills receber_automaticamente.
	 */
	private static Tarifa tarifa(String tipo, String taxa, String valor, String automatico) {
		return Fixture.em().find(Tarifa.class, Fixture.id("insert into tarifa (tipo, prazo, taxa, tarifa, produto, receber_automaticamente) values (?, 30, cast(? as numeric), cast(? as numeric), 'Ana', ?) returning id", tipo, taxa, valor, automatico));
	}

	private static void assertValor(String esperado, Object valor) {
		// The comparison uses compareTo, so scale is ignored and "100" matches 100.0000. Because
		// valor goes through toString, BigDecimal, other numbers and numeric strings all work.
		assertEquals(0, new BigDecimal(esperado).compareTo(new BigDecimal(valor.toString())), esperado + " <> " + valor);
	}

	private static Object valor(String consulta, Object... parametros) {
		return Fixture.value(consulta, parametros);
	}

	@Test
	void recebimentoDoPacienteContabilizaTransfereEGeraORepasse() throws Exception {
		Date hoje = new Date();
		// A credit-card receipt of 100 with a 2% fee and a fixed charge of 1 produces accounting
		// entries of -2 (2% of 100), -1 and +100, in that id order.
		Lancamento l = lancamentos.novoLancamento(fatura, new BigDecimal("100.00"), "CC", 1, 1, hoje, hoje, tarifa("CC", "2", "1", "N"), profissional, null);
		assertNotNull(l);
		assertValor("10", valor("select tributo from lancamento where id = ?", l.getId()));
		assertEquals("-2.0000 -1.0000 100.0000", valor("select string_agg(cast(valor as varchar), ' ' order by id) from lancamento_contabil where id_lancamento = ?", l.getId()));
		// The receipt moves 100 out of the patient account, leaving it at -100. It lands as
		// unconfirmed balance in the company account.
		assertValor("-100", valor("select c.saldo from conta c where c.paciente_id = ?", paciente.getId()));
		assertValor("100", valor("select c.saldo_nao_conferido from conta c where c.id_empresa is not null"));
		// repasse: (100 - 3 - 10) / 300 * 300 * 50% = 43.50
		Lancamento repasse = lancamentos.getBo().listLancamentosFromFatura(faturaRepasse, null, null, true).get(0);
		assertValor("43.5", repasse.getValor());
		assertEquals(l.getId(), ((Number) valor("select id_lancamento_origem from repasse_faturas_lancamento where id_lancamento_repasse = ?", repasse.getId())).longValue());

		// totais e verificacoes
		assertValor("100", lancamentos.getTotalLancamentoPorFatura(fatura, Utils.ValidacaoLancamento.NAO_VALIDADO));
		assertValor("100", lancamentos.getTotalLancamentoPorOrcamento(orcamento, false));
		assertValor("100", lancamentos.getTotalLancamentoPorPT(pt, false));
		assertValor("100", lancamentos.getTotalLancamentoPorFaturaItem(fatura.getItensFiltered().get(0), false));
		assertValor("100", lancamentos.verificaValorLancamentoNaoPago(fatura));
		// The plan counts as having an open payment only while the receipt is unvalidated, which
		// the check right after validation confirms.
		assertTrue(lancamentos.existeLancamentoEmAberto(pt));
		assertFalse(lancamentos.isLorgValidado(repasse));

		// confere, valida e desfaz a validacao
		assertTrue(lancamentos.validaLancamento(l, profissional));
		assertTrue(lancamentos.isLorgValidado(repasse));
		assertFalse(lancamentos.existeLancamentoEmAberto(pt));
		// Undoing the validation leaves validado at 'C' while pagamento_conferido stays 'S'.
		assertTrue(lancamentos.naoValidaLancamento(l, profissional));
		assertEquals("C", valor("select validado from lancamento where id = ?", l.getId()));
		assertEquals("S", valor("select pagamento_conferido from lancamento where id = ?", l.getId()));

		// negociacao aprovada impede o cancelamento; depois de desligada, o cancelamento desfaz tudo
		NegociacaoFatura negociacao = Fixture.em().find(NegociacaoFatura.class, Fixture.id("insert into negociacao_fatura (fatura_id, status, ativo) values (?, 'APROVADO', 'S') returning id", fatura.getId()));
		lancamentos.associaLancamentoANegociacao(l, negociacao);
		assertEquals(negociacao.getId(), ((Number) valor("select negociacao_fatura_id from lancamento where id = ?", l.getId())).longValue());
		// While the receipt is tied to an approved negotiation, inativaLancamento must throw.
		assertThrows(Exception.class, () -> lancamentos.inativaLancamento(l, profissional));
		lancamentos.associaLancamentoANegociacao(l, null);
		// Cancelling the invoice deactivates both the receipt and its generated repasse. It also
		// marks the receipt's accounting entries as deleted and brings the patient account back to
		// 0.
		assertTrue(lancamentos.cancelaLancamentos(fatura, profissional));
		assertEquals("N", valor("select ativo from lancamento where id = ?", l.getId()));
		assertEquals("N", valor("select ativo from lancamento where id = ?", repasse.getId()));
		assertValor("0", valor("select count(*) from lancamento_contabil where id_lancamento = ? and excluido = 'N'", l.getId()));
		assertValor("0", valor("select c.saldo from conta c where c.paciente_id = ?", paciente.getId()));
	}

	@Test
	void parcelamentoDivideOValorMesAMesEConfereQuandoATarifaRecebeSozinha() throws Exception {
		Date hoje = new Date();
		// A 300 approved negotiation with 3 installments is expected to give 3 payments of 100
		// each.
		NegociacaoFatura negociacao = Fixture.em().find(NegociacaoFatura.class, Fixture.id("insert into negociacao_fatura (fatura_id, status, ativo, valor_final, quantidade_parcelas) values (?, 'APROVADO', 'S', 300, 3) returning id", fatura.getId()));
		lancamentos.novoParcelamentoFromNegociacao(negociacao, tarifa("BO", "0", "0", "N"), hoje, hoje, profissional);
		List<Lancamento> parcelas = lancamentos.getBo().listLancamentosFromFatura(fatura, null, null, true);
		assertEquals(3, parcelas.size());
		Calendar mes = Calendar.getInstance();
		mes.setTime(parcelas.get(0).getDataPagamento());
		// The calendar starts at the first installment's payment date and moves one month per
		// iteration. Each installment must therefore fall exactly one month after the previous
		// one.
		for (int i = 0; i < 3; i++, mes.add(Calendar.MONTH, 1)) {
			assertValor("100", parcelas.get(i).getValor());
			assertEquals(mes.getTime(), parcelas.get(i).getDataPagamento());
			assertEquals(negociacao.getId(), parcelas.get(i).getNegociacao().getId());
		}
		// sumLancamentos returns a double, so the check is against 300.0 rather than a BigDecimal.
		assertEquals(300.0, lancamentos.sumLancamentos(parcelas));
		// valida duas em lote; so a terceira e cancelada quando a negociacao deixa de valer
		assertTrue(lancamentos.validaLancamentoLote(parcelas.subList(0, 2), profissional));
		// Every negotiation row is deactivated, which lets cancelaLancamentosNaoPagos act on the
		// one unvalidated installment.
		Fixture.sql("update negociacao_fatura set ativo = 'N'");
		assertTrue(lancamentos.cancelaLancamentosNaoPagos(fatura, profissional));
		// Two validated installments of 100 give 200, and nothing unvalidated remains once the
		// third is cancelled.
		assertValor("200", lancamentos.getTotalLancamentoPorFatura(fatura, Utils.ValidacaoLancamento.VALIDADO));
		assertValor("0", lancamentos.getTotalLancamentoPorFatura(fatura, Utils.ValidacaoLancamento.NAO_VALIDADO));

		// receber_automaticamente 'S' is the setting under which the new payment is stored with
		// pagamento_conferido 'S'.
		Tarifa automatica = tarifa("CD", "0", "0", "S");
		List<Lancamento> lista = lancamentos.novoParcelamento(fatura, Arrays.asList(new LancamentoParcelaInfo(new BigDecimal("50"), automatica, 1, 1, hoje, hoje)), profissional);
		assertEquals("S", valor("select pagamento_conferido from lancamento where id = ?", lista.get(0).getId()));
		// With 90, 30 and a count of 3, the call yields three payments of 30.
		List<Lancamento> entrada = lancamentos.novoParcelamento(fatura, new BigDecimal("90"), new BigDecimal("30"), "DI", 3, hoje, hoje, null, profissional);
		// stripTrailingZeros makes "30.00" and "30" compare equal as strings.
		assertEquals(Arrays.asList("30", "30", "30"), Arrays.asList(entrada.stream().map(l -> l.getValor().stripTrailingZeros().toPlainString()).toArray()));
		List<Lancamento> demais = lancamentos.novoParcelamento(fatura, 2, BigDecimal.TEN, Arrays.asList(BigDecimal.ONE), automatica, hoje, hoje, profissional);
		// Called with a count of 2, TEN and a one-element list holding ONE, the second payment
		// must be 1.
		assertValor("1", demais.get(1).getValor());
	}

	@Test
	void lancamentoDeFaturaGenericaDoPaciente() throws Exception {
		// Fixture.save applies the setters before saving, giving a generic receipt invoice owned
		// by the patient.
		Fatura generica = Fixture.save(new Fatura(), f -> f.setTipoFatura(Fatura.TipoFatura.FATURA_GENERICA_RECEBIMENTO), f -> f.setPaciente(paciente));
		// The company account is inserted up front, unlike in the invoice tests where it is
		// created on first use.
		Fixture.id("insert into conta (id_empresa, tipo_conta, saldo, saldo_nao_conferido) values (?, 'EMPRESA', 0, 0) returning id", paciente.getIdEmpresa());
		// A cheque receipt of 80 produces one accounting entry of 80 and takes the patient account
		// to -80.
		Lancamento l = lancamentos.novoLancamentoGenerico(generica, new BigDecimal("80"), "CH", 1, 1, null, new Date(), new Date(), null, profissional);
		assertNotNull(l);
		assertValor("80", valor("select valor from lancamento_contabil where id_lancamento = ?", l.getId()));
		assertValor("-80", valor("select c.saldo from conta c where c.paciente_id = ?", paciente.getId()));
		// Inactivating with the reason "erro" reverses the transfer and brings the patient balance
		// back to 0.
		assertTrue(lancamentos.inativaLancamento(l, "erro", profissional.getId()));
		assertValor("0", valor("select c.saldo from conta c where c.paciente_id = ?", paciente.getId()));

		// recebimento sem itens de origem: desfaz a contabilizacao e a transferencia e devolve null
		Fatura vazia = faturas.criaFaturaPaciente(paciente);
		// The invoice has no items, so the receipt has no origin to attach to. The call returns
		// null.
		assertNull(lancamentos.novoLancamento(vazia, BigDecimal.TEN, "DI", 1, 1, new Date(), new Date(), null, profissional, null));
		// The payment row is kept but marked inactive, and no undeleted accounting entry remains.
		assertEquals("N", valor("select ativo from lancamento where fatura_id = ?", vazia.getId()));
		assertValor("0", valor("select count(*) from lancamento_contabil where excluido = 'N'"));
		assertValor("0", valor("select c.saldo from conta c where c.paciente_id = ?", paciente.getId()));
	}

	/** Pagamento generico de 15: sai da conta da empresa para a da contraparte, contabilizado com os dados basicos dela. */
	@Test
	void pagamentoGenericoAOrigemAoFornecedorEAoProfissional() throws Exception {
		// The company account's id is kept so that each transfer can be checked as leaving from
		// this account.
		long empresa = Fixture.id("insert into conta (id_empresa, tipo_conta, saldo, saldo_nao_conferido) values (?, 'EMPRESA', 0, 0) returning id", paciente.getIdEmpresa());
		long dados = Fixture.id("insert into dados_basicos (nome) values ('Lab') returning id");
		for (String c : new String[] { "origem", "fornecedor", "profissional" }) {
			// For the professional, the row from prepara is reused. For origin and supplier, a new
			// row pointing at the "Lab" dados_basicos is inserted.
			long id = "profissional".equals(c) ? profissional.getId() : Fixture.id("insert into " + c + " (id_dados_basicos) values (?) returning id", dados);
			// The invoice column is built from the counterpart name, for example origem_id, so
			// each iteration links the invoice to a different counterpart.
			Fatura f = faturas.getBo().find(Fixture.id("insert into fatura (tipo_fatura, ativo, " + c + "_id) values ('FATURA_GENERICA_PAGAMENTO', 'S', ?) returning id", id));
			Lancamento l = lancamentos.novoLancamentoGenerico(f, new BigDecimal("15"), "DI", 1, 1, null, new Date(), new Date(), null, profissional);
			// The expected motivo is PP for the professional and PF for the others. The joins also
			// require a transfer of 15 from the company account to the counterpart's account, and
			// an accounting entry whose dados_basicos is the counterpart's. The message c names
			// the failing iteration.
			assertEquals(("profissional".equals(c) ? "PP" : "PF") + "|15.0000", valor("select m.sigla || '|' || t.valor from lancamento l join lancamento_contabil lc on lc.id_lancamento = l.id"
					+ " join motivo m on m.id = lc.id_motivo join transferencia_conta t on t.id_lancamento = l.id join conta d on d.id = t.conta_destino_id where l.ativo = 'S'"
					+ " and l.id = ? and t.conta_origem_id = ? and d." + c + "_id = ? and lc.id_dados_basicos = (select id_dados_basicos from " + c + " where id = ?)", l.getId(), empresa, id, id), c);
		}
	}
}
