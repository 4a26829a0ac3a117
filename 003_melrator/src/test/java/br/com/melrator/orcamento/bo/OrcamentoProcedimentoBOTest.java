package br.com.melrator.orcamento.bo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import br.com.melrator.Fixture;
import br.com.melrator.convenioProcedimento.ConvenioProcedimentoSingleton;
import br.com.melrator.odonto.entity.Convenio;
import br.com.melrator.odonto.entity.OrcamentoProcedimento;
import br.com.melrator.odonto.entity.PlanoTratamento;
import br.com.melrator.odonto.entity.PlanoTratamentoProcedimento;
import br.com.melrator.odonto.entity.Procedimento;
import br.com.melrator.orcamento.OrcamentoItemSingleton;
import br.com.melrator.planoTratamentoProcedimento.bo.PlanoTratamentoProcedimentoBO;

import java.math.BigDecimal;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class OrcamentoProcedimentoBOTest {

	@AfterEach
	void limpa() {
		Fixture.sql("delete from orcamento_procedimento", "delete from orcamento_item", "delete from orcamento", "delete from convenio_procedimento",
				"delete from convenio", "delete from plano_tratamento_procedimento", "delete from plano_tratamento", "delete from procedimento");
	}

	private long item(long ptp, String status, String ativo, String versao) {
		long orcamento = Fixture.insert("insert into orcamento (status, ativo, versao) values (?, ?, ?)", status, ativo, versao);
		long item = Fixture.insert("insert into orcamento_item (id_orcamento) values (?)", orcamento);
		Fixture.insert("insert into orcamento_procedimento (id_orcamento_item, id_plano_tratamento_procedimento) values (?, ?)", item, ptp);
		return item;
	}

	@Test
	void achaOItemAprovadoEAsLigacoesNaoVersionadasDoProcedimento() throws Exception {
		long ptp = Fixture.insert("insert into plano_tratamento_procedimento (excluido) values ('N')");
		PlanoTratamentoProcedimento procedimento = new PlanoTratamentoProcedimentoBO().find(ptp);
		assertNull(OrcamentoItemSingleton.getInstance().getBo().getOIAprovadoFromPTP(procedimento));
		long pendente = item(ptp, "Pendente Aprovação", "S", null);
		item(ptp, "Aprovado", "N", null);
		item(ptp, "Aprovado", "S", "S");
		long aprovado = item(ptp, "Aprovado", "S", null);

		assertEquals(aprovado, OrcamentoItemSingleton.getInstance().getBo().getOIAprovadoFromPTP(procedimento).getId());
		List<OrcamentoProcedimento> ligacoes = new OrcamentoProcedimentoBO().getOrcamentoProcedimentoromPtp(procedimento);
		assertEquals(List.of(aprovado, pendente), List.of(ligacoes.get(0).getOrcamentoItem().getId(), ligacoes.get(2).getOrcamentoItem().getId()));
		assertEquals(3, ligacoes.size());
	}

	@Test
	void listaProcedimentosDoPlanoEAchaOPrecoNoConvenio() throws Exception {
		long pt = Fixture.insert("insert into plano_tratamento (descricao) values ('Plano')");
		long segundo = Fixture.insert("insert into plano_tratamento_procedimento (id_plano_tratamento, excluido, sequencial) values (?, 'N', 2)", pt);
		long primeiro = Fixture.insert("insert into plano_tratamento_procedimento (id_plano_tratamento, excluido, sequencial) values (?, 'N', 1)", pt);
		Fixture.insert("insert into plano_tratamento_procedimento (id_plano_tratamento, excluido, sequencial) values (?, 'S', 0)", pt);
		PlanoTratamentoProcedimentoBO bo = new PlanoTratamentoProcedimentoBO();
		PlanoTratamento plano = bo.find(primeiro).getPlanoTratamento();
		assertEquals(List.of(primeiro, segundo), bo.listByPlanoTratamento(plano).stream().map(PlanoTratamentoProcedimento::getId).collect(Collectors.toList()));

		long convenio = Fixture.insert("insert into convenio (excluido) values ('N')");
		long proc = Fixture.insert("insert into procedimento (descricao) values ('Limpeza')");
		Fixture.insert("insert into convenio_procedimento (id_convenio, id_procedimento, valor) values (?, ?, 80.00)", convenio, proc);
		Convenio c = Fixture.em().find(Convenio.class, convenio);
		assertEquals(new BigDecimal("80.00"), ConvenioProcedimentoSingleton.getInstance().getBo()
				.findByConvenioAndProcedimento(c, Fixture.em().find(Procedimento.class, proc)).getValor());
		assertNull(ConvenioProcedimentoSingleton.getInstance().getBo().findByConvenioAndProcedimento(null, null));
	}
}
