/*
 * Tests PlanoTratamentoProcedimentoSingleton in three areas. The first is repasse availability and
 * paid state, followed from a plan procedure through its budget and invoice to the payment
 * entries. The second is the checks made from a repasse entry back to its procedure, and changing
 * the executing dentist. The third is loading a procedure's price from an insurance agreement
 * within its validity window. Fixture.origem ties a procedure to an invoice with a given status
 * and returns the invoice item id used by the repasse links. Fixture.limpaPlanosEFaturas clears
 * the rows after each test.
 */
package br.com.melrator.planoTratamentoProcedimento;

import static br.com.melrator.Fixture.id;
import static br.com.melrator.Fixture.origem;
import static br.com.melrator.Fixture.value;
import static org.junit.jupiter.api.Assertions.*;

import br.com.melrator.Fixture;
import br.com.melrator.lancamento.LancamentoSingleton;
import br.com.melrator.odonto.entity.FaturaItem;
import br.com.melrator.odonto.entity.Paciente;
import br.com.melrator.odonto.entity.PlanoTratamentoProcedimento;
import br.com.melrator.odonto.entity.Procedimento;
import br.com.melrator.planoTratamento.PlanoTratamentoSingleton;
import br.com.melrator.profissional.ProfissionalSingleton;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class PlanoTratamentoProcedimentoSingletonTest {

	private final PlanoTratamentoProcedimentoSingleton s = PlanoTratamentoProcedimentoSingleton.getInstance();

	@AfterEach
	void limpa() {
		Fixture.limpaPlanosEFaturas();
	}

	private PlanoTratamentoProcedimento ptp(long id) throws Exception {
		return s.getBo().find(id);
	}

	@Test
	void segueOOrcamentoAFaturaEOsLancamentosEGravaOExecutor() throws Exception {
		// valor_desconto 100 equals each payment entry's value of 100. Raising it to 101 later
		// breaks full payment.
		String novo = "insert into plano_tratamento_procedimento (status, custo_direto_valido, valor_desconto) values (?, ?, 100) returning id";
		// Only the paid procedure has status F and custo_direto_valido S. The other two have A and
		// N.
		long pago = id(novo, "F", "S"), semOrcamento = id(novo, "A", "N"), emAberto = id(novo, "A", "N");
		long fatura = id("insert into fatura (ativo) values ('S') returning id"), fi = origem(pago, "Aprovado", fatura, 0);
		// This procedure is linked with status "Aberto" on a separate invoice, and semOrcamento is
		// linked to nothing.
		origem(emAberto, "Aberto", id("insert into fatura (ativo) values ('S') returning id"), 0);
		String lancamento = "insert into lancamento (fatura_id, ativo, validado, valor) values (?, 'S', ?, 100) returning id";
		// One validated entry of 100 on the paid procedure's invoice.
		id(lancamento, fatura, "S");
		var lancamentos = LancamentoSingleton.getInstance().getBo();
		// The three unvalidated entries differ only in their links. repasse points at the paid
		// procedure's item, semOrigem points at an item with no procedure, and semLigacao has no
		// link.
		var repasse = lancamentos.find(id(lancamento, fatura, "N"));
		var semLigacao = lancamentos.find(id(lancamento, fatura, "N"));
		var semOrigem = lancamentos.find(id(lancamento, fatura, "N"));
		String liga = "insert into repasse_faturas_lancamento (id_fatura_item, id_lancamento_repasse) values (?, ?) returning id";
		id(liga, fi, repasse.getId());
		id(liga, id("insert into fatura_item (fatura_id) values (?) returning id", fatura), semOrigem.getId());

		// Only the procedure linked through an "Aprovado" origin is available for repasse. The
		// unlinked one and the "Aberto" one are not.
		assertTrue(s.getDisponivelRepasse(ptp(pago)));
		assertFalse(s.getDisponivelRepasse(ptp(semOrcamento)) || s.getDisponivelRepasse(ptp(emAberto)));
		// The validated 100 against valor_desconto 100 makes the paid procedure both partly and
		// fully paid. The open one has no validated entry on its invoice.
		assertTrue(s.isPTPParcialmentePago(ptp(pago)) && s.isPTPTotalmentePago(ptp(pago)));
		assertFalse(s.isPTPParcialmentePago(ptp(emAberto)) || s.isPTPTotalmentePago(ptp(emAberto)));
		assertEquals(pago, s.getProcedimentoFromFaturaItem(Fixture.em().find(FaturaItem.class, fi)).getId());
		// The repasse entry leads to item fi and then to the paid procedure, whose status is F and
		// whose direct cost is validated.
		assertTrue(s.isPtpFinalizado(repasse) && s.isPtpCustoDiretoValidado(repasse));
		// Without a link, or with a link to an item with no procedure, both checks give false.
		assertFalse(s.isPtpFinalizado(semLigacao) || s.isPtpCustoDiretoValidado(semLigacao) || s.isPtpFinalizado(semOrigem) || s.isPtpCustoDiretoValidado(semOrigem));
		// The update has no where clause, so it changes every plan procedure. 100 paid is now
		// below 101, and F and S are gone.
		Fixture.sql("update plano_tratamento_procedimento set status = 'A', custo_direto_valido = 'N', valor_desconto = 101");
		assertFalse(s.isPtpFinalizado(repasse) || s.isPtpCustoDiretoValidado(repasse) || s.isPTPTotalmentePago(ptp(pago)));

		String prof = "insert into profissional (status) values ('A') returning id", executor = "select id_dentista_executor from plano_tratamento_procedimento where id = ?";
		var profissionais = ProfissionalSingleton.getInstance().getBo();
		var um = profissionais.find(id(prof));
		var outro = profissionais.find(id(prof));
		s.alteraDentistaExecutor(ptp(pago), um);
		// A null executor or a null procedure leaves the stored executor as it was, so it stays
		// with the first professional.
		s.alteraDentistaExecutor(ptp(pago), null);
		s.alteraDentistaExecutor(null, outro);
		assertEquals(um.getId(), ((Number) value(executor, pago)).longValue());
		// atualizaExecutor replaces the executor that is already set.
		s.atualizaExecutor(ptp(pago), outro);
		assertEquals(outro.getId(), ((Number) value(executor, pago)).longValue());
	}

	@Test
	void carregaOProcedimentoPeloPrecoDoConvenioEmVigencia() throws Exception {
		// An agreement of type 'PS' valid from yesterday to tomorrow prices the base-100 procedure
		// at 80.
		long convenio = id("insert into convenio (tipo, excluido, data_inicio_vigencia, data_fim_vigencia) values ('PS', 'N', now() - interval '1 day', now() + interval '1 day') returning id");
		long proc = id("insert into procedimento (valor) values (100) returning id");
		id("insert into convenio_procedimento (id_convenio, id_procedimento, valor) values (?, ?, 80) returning id", convenio, proc);
		var paciente = Fixture.em().find(Paciente.class, id("insert into paciente (id_convenio) values (?) returning id", convenio));
		var procedimento = Fixture.em().find(Procedimento.class, proc);
		String plano = "insert into plano_tratamento (bconvenio, id_convenio) values (?, ?) returning id";
		var planos = PlanoTratamentoSingleton.getInstance().getBo();

		var comConvenio = s.carregaProcedimento(planos.find(id(plano, "S", convenio)), procedimento, paciente);
		// Both value and discount value take the agreement price, at scale 2, as "80.00".
		assertEquals("80.00|80.00", comConvenio.getValor() + "|" + comConvenio.getValorDesconto());
		// A plan with bconvenio 'N' keeps the base price 100 even though the patient has the
		// agreement.
		assertEquals(100, s.carregaProcedimento(planos.find(id(plano, "N", convenio)), procedimento, paciente).getValor().intValue());
		// With validity ended an hour ago, the agreement no longer applies and the base 100 is
		// used.
		Fixture.sql("update convenio set data_fim_vigencia = now() - interval '1 hour'");
		assertEquals(100, s.carregaProcedimento(planos.find(id(plano, "S", convenio)), procedimento, paciente).getValor().intValue());
	}
}
