/*
 * Tests lookups in the budget, treatment-plan and insurance-price BOs against rows inserted by
 * SQL. getOIAprovadoFromPTP must choose the one active, non-versioned, approved budget's item out
 * of four candidates. The other checks cover how procedure links and plan procedures are listed,
 * and the price lookup by insurer and procedure.
 */
package br.com.melrator.orcamento.bo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import br.com.melrator.Fixture;
import br.com.melrator.convenioProcedimento.bo.ConvenioProcedimentoBO;
import br.com.melrator.odonto.entity.Convenio;
import br.com.melrator.odonto.entity.OrcamentoProcedimento;
import br.com.melrator.odonto.entity.PlanoTratamentoProcedimento;
import br.com.melrator.odonto.entity.Procedimento;
import br.com.melrator.planoTratamentoProcedimento.bo.PlanoTratamentoProcedimentoBO;

import java.math.BigDecimal;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class OrcamentoProcedimentoBOTest {

	@AfterEach
	void limpa() {
		// Link tables are deleted before the budgets, insurers, plans and procedures they refer
		// to.
		Fixture.sql("delete from orcamento_procedimento", "delete from orcamento_item", "delete from orcamento", "delete from convenio_procedimento",
				"delete from convenio", "delete from plano_tratamento_procedimento", "delete from plano_tratamento", "delete from procedimento");
	}

	/**
	 * The helper inserts a budget with the given status, ativo and versao, then one item and one
	 * link to the procedure. It returns the item id.
	 */
	private long item(long ptp, String status, String ativo, String versao) {
		long item = Fixture.id("insert into orcamento_item (id_orcamento) values (?) returning id",
				Fixture.id("insert into orcamento (status, ativo, versao) values (?, ?, ?) returning id", status, ativo, versao));
		Fixture.id("insert into orcamento_procedimento (id_orcamento_item, id_plano_tratamento_procedimento) values (?, ?) returning id", item, ptp);
		return item;
	}

	@Test
	void achaOItemAprovadoEAsLigacoesNaoVersionadasDoProcedimento() throws Exception {
		PlanoTratamentoProcedimento ptp = new PlanoTratamentoProcedimentoBO().find(Fixture.id("insert into plano_tratamento_procedimento (excluido) values ('N') returning id"));
		OrcamentoItemBO bo = new OrcamentoItemBO();
		// With no links yet, no approved item is found and the result is null.
		assertNull(bo.getOIAprovadoFromPTP(ptp));
		// The four candidates are pending, approved but inactive, approved but versioned, and
		// approved, active and non-versioned. Only the last one should be returned.
		long pendente = item(ptp.getId(), "Pendente Aprovação", "S", null);
		item(ptp.getId(), "Aprovado", "N", null);
		item(ptp.getId(), "Aprovado", "S", "S");
		long aprovado = item(ptp.getId(), "Aprovado", "S", null);

		assertEquals(aprovado, bo.getOIAprovadoFromPTP(ptp).getId());
		List<OrcamentoProcedimento> ligacoes = new OrcamentoProcedimentoBO().getOrcamentoProcedimentoFromPtp(ptp);
		// The approved item's link must come first and the pending one third, and only three of
		// the four links come back.
		assertEquals(List.of(aprovado, pendente), List.of(ligacoes.get(0).getOrcamentoItem().getId(), ligacoes.get(2).getOrcamentoItem().getId()));
		assertEquals(3, ligacoes.size());
	}

	@Test
	void listaProcedimentosDoPlanoEAchaOPrecoNoConvenio() throws Exception {
		long pt = Fixture.id("insert into plano_tratamento (descricao) values ('Plano') returning id");
		String sql = "insert into plano_tratamento_procedimento (id_plano_tratamento, excluido, sequencial) values (?, ?, ?) returning id";
		// The second-in-sequence procedure is inserted first, so the expected order can come only
		// from sequencial, not from insertion order.
		long segundo = Fixture.id(sql, pt, "N", 2), primeiro = Fixture.id(sql, pt, "N", 1);
		// The procedure marked excluido 'S' must not appear in the list, even with the lowest
		// sequencial.
		Fixture.id(sql, pt, "S", 0);
		PlanoTratamentoProcedimentoBO bo = new PlanoTratamentoProcedimentoBO();
		assertEquals(List.of(primeiro, segundo), bo.listByPlanoTratamento(bo.find(primeiro).getPlanoTratamento()).stream()
				.map(PlanoTratamentoProcedimento::getId).collect(Collectors.toList()));

		long convenio = Fixture.id("insert into convenio (excluido) values ('N') returning id"), proc = Fixture.id("insert into procedimento (descricao) values ('Limpeza') returning id");
		Fixture.id("insert into convenio_procedimento (id_convenio, id_procedimento, valor) values (?, ?, 80.00) returning id", convenio, proc);
		ConvenioProcedimentoBO cp = new ConvenioProcedimentoBO();
		// assertEquals on BigDecimal also compares scale, so the price must come back as 80.00
		// exactly.
		assertEquals(new BigDecimal("80.00"), cp.findByConvenioAndProcedimento(Fixture.em().find(Convenio.class, convenio), Fixture.em().find(Procedimento.class, proc)).getValor());
		// Calling with null for both insurer and procedure must return null rather than throw.
		assertNull(cp.findByConvenioAndProcedimento(null, null));
	}
}
