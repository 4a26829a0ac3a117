/*
 * Tests the professional payout receipts of ReciboRepasseProfissionalSingleton against the
 * database through Fixture. Each test builds professionals and faturas with raw SQL, calls the
 * singleton, then checks the resulting rows with SQL queries. One test groups repasse lancamentos
 * into receipts and approves them once the treatment plan status allows it. The other builds a
 * receipt from daily rates, approves it into a paid fatura and deactivates it. cria runs before
 * each test and limpa after it, and recibo() looks up Ana's receipt afresh after every change.
 */
package br.com.melrator.repasse;

import static br.com.melrator.Fixture.id;
import static br.com.melrator.Fixture.value;
import static org.junit.jupiter.api.Assertions.*;

import br.com.melrator.Fixture;
import br.com.melrator.faturamento.FaturaSingleton;
import br.com.melrator.lancamento.LancamentoSingleton;
import br.com.melrator.odonto.entity.Lancamento;
import br.com.melrator.odonto.entity.Profissional;
import br.com.melrator.odonto.entity.ReciboRepasseProfissional;
import br.com.melrator.profissional.ProfissionalSingleton;
import br.com.melrator.profissional.bo.ProfissionalDiariaBO;
import br.com.melrator.repasse.ReciboRepasseProfissionalSingleton.TipoRecibo;
import br.com.melrator.security.entity.Empresa;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ReciboRepasseProfissionalSingletonTest {

	/**
	 * One shared singleton instance is used by every test; data is the payment date passed to
	 * every approval and matched in later queries.
	 */
	private final ReciboRepasseProfissionalSingleton s = ReciboRepasseProfissionalSingleton.getInstance();
	private final Timestamp data = Timestamp.valueOf("2026-03-10 00:00:00");
	private long ana, bia;
	private Profissional admin;

	@BeforeEach
	void cria() throws Exception {
		// All three professionals of the company reuse the single dados_basicos row inserted
		// below, through max(id). admin is loaded as an entity because the singleton methods take
		// a Profissional.
		String prof = "insert into profissional (id_empresa, id_dados_basicos) values (?, (select max(id) from dados_basicos)) returning id";
		long empresa = Fixture.save(new Empresa()).getEmpIntCod();
		Fixture.sql("insert into dados_basicos (nome) values ('Ana')");
		ana = id(prof, empresa);
		bia = id(prof, empresa);
		admin = ProfissionalSingleton.getInstance().getBo().find(id(prof, empresa));
	}

	@AfterEach
	void limpa() {
		Fixture.limpaPlanosEFaturas();
	}

	/**
	 * Expects exactly one receipt for Ana, since value reads a single id. It fetches through the
	 * BO so the entity reflects the state after each call.
	 */
	private ReciboRepasseProfissional recibo() throws Exception {
		return s.getBo().find(((Number) value("select id from recibo_repasse_profissional where id_profissional = ?", ana)).longValue());
	}

	@Test
	void geraUmReciboDeRepassesPorProfissionalEAprovaSeOPlanoNaoFoiEncerrado() throws Exception {
		String fatura = "insert into fatura (ativo, tipo_fatura, profissional_id) values ('S', 'PAGAMENTO_PROFISSIONAL', ?) returning id";
		// Each professional gets an active PAGAMENTO_PROFISSIONAL fatura. The loop adds
		// lancamentos of 10 to Ana, Bia and Ana, each linked to the same origin item fi, so Ana
		// has two and Bia one.
		long daAna = id(fatura, ana), daBia = id(fatura, bia);
		long ptp = id("insert into plano_tratamento_procedimento (id_plano_tratamento, id_procedimento) values (?, ?) returning id",
				id("insert into plano_tratamento (status) values ('S') returning id"), id("insert into procedimento (descricao) values ('Canal') returning id"));
		long fi = Fixture.origem(ptp, "Aprovado", id("insert into fatura (ativo) values ('S') returning id"), 0);
		List<Lancamento> repasses = new ArrayList<>();
		for (long f : new long[] { daAna, daBia, daAna }) {
			var l = LancamentoSingleton.getInstance().novoLancamento(FaturaSingleton.getInstance().getBo().find(f), BigDecimal.TEN, "DI", 1, 1, null, null, null, admin, null);
			id("insert into repasse_faturas_lancamento (id_fatura_item, id_lancamento_repasse) values (?, ?) returning id", fi, l.getId());
			repasses.add(l);
		}

		// A lancamento with no fatura makes gerarRecibo return false. The real list yields one
		// active receipt per professional, 2 here, and Ana's is of type CALCULO.
		assertFalse(s.gerarRecibo(List.of(new Lancamento()), "Sem fatura", "obs", admin));
		assertTrue(s.gerarRecibo(repasses, "Março", "obs", admin));
		assertEquals(2L, value("select count(*) from recibo_repasse_profissional where ativo = 'S'"));
		assertEquals(TipoRecibo.CALCULO, s.getTipoRecibo(recibo()));

		// While the plan status is 'S', approval throws a message naming the procedure 'Canal' and
		// validates no lancamento; after the status becomes 'A' it succeeds.
		Exception e = assertThrows(Exception.class, () -> s.aprovarRecibo(data, recibo(), admin));
		assertTrue(e.getMessage().contains("Canal"), e.getMessage());
		assertEquals(0L, value("select count(*) from lancamento where validado = 'S'"));

		Fixture.sql("update plano_tratamento set status = 'A'");
		assertTrue(s.aprovarRecibo(data, recibo(), admin));
		// concat_ws joins several columns into one string, so one assertion checks them together.
		assertEquals("S|" + admin.getId(), value("select concat_ws('|', aprovado, id_aprovado_por) from recibo_repasse_profissional where id_profissional = ?", ana));
		// Only Ana's two lancamentos are validated, dated data and flagged
		// validado_ao_aprovar_recibo.
		assertEquals(2L, value("select count(*) from lancamento l join recibo_repasse_profissional_lancamento r on r.id_lancamento = l.id "
				+ "where validado = 'S' and data_pagamento = ? and fatura_id = ? and validado_ao_aprovar_recibo = 'S'", data, daAna));
		// Two accounting entries with an available transferencia_conta are dated data, matching
		// the two validated lancamentos in count.
		assertEquals(2L, value("select count(*) from lancamento_contabil c join transferencia_conta t using (id_lancamento) where data = ? and disponivel = 'S'", data));
	}

	@Test
	void geraOReciboDasDiariasAprovaComUmaFaturaEInativa() throws Exception {
		String diaria = "insert into profissional_diaria (id_profissional, data_ponto, valor_diaria, tipo_ponto, ativo) values (?, ?, ?, ?, 'S') returning id";
		var bo = new ProfissionalDiariaBO();
		// Two diárias for Ana on the same date: 150 with tipo_ponto 'I' and 75 with 'M'.
		var diarias = List.of(bo.find(id(diaria, ana, data, 150, "I")), bo.find(id(diaria, ana, data, 75, "M")));

		assertTrue(s.gerarReciboForDiaria(diarias, "Diárias", "obs", admin));
		assertEquals(TipoRecibo.DIARIA, s.getTipoRecibo(recibo()));
		// A receipt with no data has no type, so getTipoRecibo returns null.
		assertNull(s.getTipoRecibo(new ReciboRepasseProfissional()));

		assertTrue(s.aprovarRecibo(data, recibo(), admin));
		// Approval creates a fatura and stores it on the receipt. The fatura's item totals 225 =
		// 150 + 75, it belongs to Ana with status PAGO, and it has one validated lancamento of 225
		// by DI.
		long fatura = ((Number) value("select id_fatura_repasse_diaria from recibo_repasse_profissional where aprovado = 'S'")).longValue();
		assertEquals("Pagamento Diárias [2]|225|" + ana + "|PAGO", value("select concat_ws('|', i.descricao_item, i.valor_item, f.profissional_id, f.status_fatura) from fatura_item i join fatura f on f.id = i.fatura_id where f.id = ?", fatura));
		assertEquals("DI|225.0000|S", value("select concat_ws('|', forma_pagamento, valor, validado) from lancamento where fatura_id = ?", fatura));

		// Deactivation keeps the row, sets ativo to 'N' and records admin as the editor. The
		// unfiltered query relies on this test having a single receipt.
		assertTrue(s.inativaRecibo(recibo(), admin));
		assertEquals("N|" + admin.getId(), value("select concat_ws('|', ativo, id_alterado_por) from recibo_repasse_profissional"));
	}
}
