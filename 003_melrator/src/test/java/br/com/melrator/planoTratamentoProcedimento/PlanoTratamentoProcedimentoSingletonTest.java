package br.com.melrator.planoTratamentoProcedimento;

import static br.com.melrator.Fixture.id;
import static br.com.melrator.Fixture.value;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.melrator.Fixture;
import br.com.melrator.lancamento.LancamentoSingleton;
import br.com.melrator.odonto.entity.FaturaItem;
import br.com.melrator.odonto.entity.Paciente;
import br.com.melrator.odonto.entity.PlanoTratamentoProcedimento;
import br.com.melrator.odonto.entity.Procedimento;
import br.com.melrator.odonto.entity.Profissional;
import br.com.melrator.planoTratamento.PlanoTratamentoSingleton;
import br.com.melrator.profissional.ProfissionalSingleton;

import java.math.BigDecimal;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class PlanoTratamentoProcedimentoSingletonTest {

	private final PlanoTratamentoProcedimentoSingleton s = PlanoTratamentoProcedimentoSingleton.getInstance();

	@AfterEach
	void limpa() {
		Fixture.sql("delete from repasse_faturas_lancamento", "delete from lancamento", "delete from fatura_item_orcamento_item", "delete from fatura_item", "delete from fatura",
				"delete from orcamento_procedimento", "delete from orcamento_item", "delete from orcamento", "delete from plano_tratamento_procedimento",
				"delete from plano_tratamento", "delete from convenio_procedimento", "delete from paciente", "delete from convenio", "delete from procedimento",
				"delete from profissional");
	}

	private PlanoTratamentoProcedimento ptp(long id) throws Exception {
		return s.getBo().find(id);
	}

	@Test
	void segueOOrcamentoAFaturaEOsLancamentosDoProcedimento() throws Exception {
		long pt = id("insert into plano_tratamento (descricao) values ('Plano') returning id");
		String novo = "insert into plano_tratamento_procedimento (id_plano_tratamento, status, custo_direto_valido) values (?, ?, ?) returning id";
		long pago = id(novo, pt, "F", "S"), semOrcamento = id(novo, pt, "A", "N"), emAberto = id(novo, pt, "A", "N");
		String item = "insert into orcamento_item (id_orcamento) values (?) returning id", op = "insert into orcamento_procedimento (id_orcamento_item, id_plano_tratamento_procedimento) values (?, ?) returning id";
		long oi = id(item, id("insert into orcamento (status) values ('Aprovado') returning id"));
		id(op, oi, pago);
		id(op, id(item, id("insert into orcamento (status) values ('Aberto') returning id")), emAberto);
		long fatura = id("insert into fatura (ativo) values ('S') returning id");
		long fi = id("insert into fatura_item (fatura_id, ativo) values (?, 'S') returning id", fatura);
		id("insert into fatura_item_orcamento_item (fatura_item_id, orcamento_item_id) values (?, ?) returning id", fi, oi);
		String lancamento = "insert into lancamento (fatura_id, ativo, validado) values (?, 'S', ?) returning id";
		id(lancamento, fatura, "S");
		long repasse = id(lancamento, fatura, "N"), semLigacao = id(lancamento, fatura, "N");
		id("insert into repasse_faturas_lancamento (id_fatura_item, id_lancamento_repasse) values (?, ?) returning id", fi, repasse);

		assertTrue(s.getDisponivelRepasse(ptp(pago)));
		assertFalse(s.getDisponivelRepasse(ptp(semOrcamento)) || s.getDisponivelRepasse(ptp(emAberto)));
		assertTrue(s.isPTPParciamentePago(ptp(pago)) && s.isPTPTotalmentePago(ptp(pago)));
		assertFalse(s.isPTPParciamentePago(ptp(emAberto)) || s.isPTPTotalmentePago(ptp(emAberto)));
		assertEquals(pago, s.getProcedimentoFromFaturaItem(Fixture.em().find(FaturaItem.class, fi)).getId());
		assertNull(s.getProcedimentoFromFaturaItem(Fixture.em().find(FaturaItem.class, id("insert into fatura_item (fatura_id) values (?) returning id", fatura))));
		var lancamentos = LancamentoSingleton.getInstance().getBo();
		assertTrue(s.isPtpFinalizado(lancamentos.find(repasse)) && s.isPtpCustoDiretoValidado(lancamentos.find(repasse)));
		assertFalse(s.isPtpFinalizado(lancamentos.find(semLigacao)) || s.isPtpCustoDiretoValidado(lancamentos.find(semLigacao)));
		Fixture.sql("update plano_tratamento_procedimento set status = 'A', custo_direto_valido = 'N' where id = " + pago);
		assertFalse(s.isPtpFinalizado(lancamentos.find(repasse)) || s.isPtpCustoDiretoValidado(lancamentos.find(repasse)));
	}

	@Test
	void trocaOExecutor() throws Exception {
		long id = id("insert into plano_tratamento_procedimento (excluido) values ('N') returning id");
		Profissional[] prof = new Profissional[2];
		for (int i = 0; i < 2; i++) {
			prof[i] = ProfissionalSingleton.getInstance().getBo().find(id("insert into profissional (status) values ('A') returning id"));
		}
		String sql = "select id_dentista_executor from plano_tratamento_procedimento where id = ?";

		s.alteraDentistaExecutor(ptp(id), prof[0]);
		s.alteraDentistaExecutor(ptp(id), null);
		s.alteraDentistaExecutor(null, prof[1]);
		assertEquals(prof[0].getId(), ((Number) value(sql, id)).longValue());
		s.atualizaExecutor(ptp(id), prof[1]);
		assertEquals(prof[1].getId(), ((Number) value(sql, id)).longValue());
	}

	@Test
	void carregaOProcedimentoPeloPrecoDoConvenioEmVigencia() throws Exception {
		long convenio = id("insert into convenio (tipo, excluido, data_inicio_vigencia, data_fim_vigencia) values ('PS', 'N', now() - interval '1 day', now() + interval '1 day') returning id");
		long proc = id("insert into procedimento (descricao, valor, codigo_convenio) values ('Canal', 100, 'C1') returning id");
		id("insert into convenio_procedimento (id_convenio, id_procedimento, valor) values (?, ?, 80) returning id", convenio, proc);
		Paciente paciente = Fixture.em().find(Paciente.class, id("insert into paciente (id_convenio) values (?) returning id", convenio));
		Procedimento procedimento = Fixture.em().find(Procedimento.class, proc);
		String plano = "insert into plano_tratamento (bconvenio, id_convenio) values (?, ?) returning id";
		var planos = PlanoTratamentoSingleton.getInstance().getBo();

		PlanoTratamentoProcedimento comConvenio = s.carregaProcedimento(planos.find(id(plano, "S", convenio)), procedimento, paciente);
		assertEquals(0, new BigDecimal("80").compareTo(comConvenio.getValor()));
		assertEquals(comConvenio.getValor(), comConvenio.getValorDesconto());
		assertEquals(procedimento, comConvenio.getProcedimento());
		assertEquals(0, new BigDecimal("100").compareTo(s.carregaProcedimento(planos.find(id(plano, "N", convenio)), procedimento, paciente).getValor()));
		Fixture.sql("update convenio set data_fim_vigencia = now() - interval '1 hour'");
		assertEquals(0, new BigDecimal("100").compareTo(s.carregaProcedimento(planos.find(id(plano, "S", convenio)), procedimento, paciente).getValor()));
	}
}
