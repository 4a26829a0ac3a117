/*
 * Tests the lookup queries of RepasseFaturasBO, RepasseFaturasItemBO and
 * RepasseFaturasLancamentoBO on minimal rows inserted with SQL. The first test links one origin
 * fatura item and one procedure to two repasses, one active and one inactive, and checks which of
 * them each query returns. The second links lancamentos of a fatura to origin lancamentos. limpa
 * deletes the touched tables after each test.
 */
package br.com.melrator.repasse.bo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import br.com.melrator.Fixture;
import br.com.melrator.faturamento.FaturaSingleton;
import br.com.melrator.odonto.entity.Fatura;
import br.com.melrator.odonto.entity.FaturaItem;
import br.com.melrator.odonto.entity.Lancamento;
import br.com.melrator.odonto.entity.PlanoTratamentoProcedimento;
import br.com.melrator.odonto.entity.Profissional;
import br.com.melrator.odonto.entity.RepasseFaturas;
import br.com.melrator.planoTratamentoProcedimento.bo.PlanoTratamentoProcedimentoBO;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class RepasseFaturasBOTest {

	@AfterEach
	void limpa() {
		// Link tables are deleted before the lancamento, fatura and procedure rows whose ids they
		// hold.
		Fixture.sql("delete from repasse_faturas_lancamento", "delete from lancamento", "delete from repasse_faturas_item", "delete from repasse_faturas", "delete from fatura_item", "delete from fatura",
				"delete from plano_tratamento_procedimento", "delete from profissional");
	}

	@Test
	void achaRepassesPelaOrigemPeloItemEPeloProcedimento() throws Exception {
		long prof = Fixture.id("insert into profissional (tipo_remuneracao) values ('POR') returning id");
		long origem = Fixture.id("insert into fatura (ativo) values ('S') returning id");
		long itemOrigem = Fixture.id("insert into fatura_item (fatura_id, ativo) values (?, 'S') returning id", origem);
		long ptp = Fixture.id("insert into plano_tratamento_procedimento (excluido) values ('N') returning id");
		// Index 0 holds the active repasse fatura and item, index 1 the inactive ones. Both
		// repasses share the same origin fatura, origin item and procedure.
		long[] repasse = new long[2], itemRepasse = new long[2];
		for (int i = 0; i < 2; i++) {
			String ativo = i == 0 ? "S" : "N";
			long fatura = Fixture.id("insert into fatura (ativo, profissional_id) values (?, ?) returning id", ativo, prof);
			itemRepasse[i] = Fixture.id("insert into fatura_item (fatura_id, ativo) values (?, ?) returning id", fatura, ativo);
			repasse[i] = Fixture.id("insert into repasse_faturas (id_fatura_origem, id_fatura_repasse, id_plano_tratamento_procedimento) values (?, ?, ?) returning id", origem, fatura, ptp);
			Fixture.id("insert into repasse_faturas_item (id_repasse_faturas, id_fatura_item_origem, id_fatura_item_repasse) values (?, ?, ?) returning id", repasse[i], itemOrigem, itemRepasse[i]);
		}
		Fatura faturaOrigem = FaturaSingleton.getInstance().getBo().find(origem);
		FaturaItem origemItem = faturaItem(itemOrigem);
		PlanoTratamentoProcedimento procedimento = new PlanoTratamentoProcedimentoBO().find(ptp);
		// A bare Profissional with only the id set is enough for the lookup by origin and
		// professional.
		Profissional profissional = new Profissional();
		profissional.setId(prof);
		RepasseFaturasBO bo = new RepasseFaturasBO();
		RepasseFaturasItemBO itemBo = new RepasseFaturasItemBO();

		// Without the flag only the active repasse is returned. Passing false, or looking up by
		// procedure, returns both, with repasse[0] first.
		assertEquals(List.of(repasse[0]), ids(bo.getFaturaRepasseFromOrigem(faturaOrigem)));
		assertEquals(List.of(repasse[0], repasse[1]), ids(bo.getFaturaRepasseFromOrigem(faturaOrigem, false)));
		assertEquals(List.of(repasse[0], repasse[1]), ids(bo.getRepasseFaturasFromPTP(procedimento)));
		// The lookup by origin item returns the active repasse. The lookup by the inactive repasse
		// item, and getFaturaFromPtp, return repasse[1]. A null origin item gives null.
		assertEquals(repasse[0], bo.getFaturaRepasseFromItemOrigem(origemItem).getId());
		assertEquals(repasse[1], bo.getFaturaRepasseFromItemRepasse(faturaItem(itemRepasse[1])).getId());
		assertEquals(repasse[1], bo.getFaturaFromPtp(procedimento).getId());
		assertEquals(repasse[0], bo.getFaturaRepasseFromOrigemAndProfissional(origemItem, profissional, true).getId());
		assertNull(bo.getFaturaRepasseFromItemOrigem(null));

		// The item BO resolves the procedure and the origin item to the active repasse item. It
		// also goes back from the inactive repasse item to the shared origin item.
		assertEquals(itemRepasse[0], itemBo.getRepasseItemFromPTP(procedimento).getFaturaItemRepasse().getId());
		assertEquals(itemRepasse[0], itemBo.getItemRepasseFromOrigem(origemItem).getFaturaItemRepasse().getId());
		assertEquals(itemOrigem, itemBo.getItemOrigemFromRepasse(faturaItem(itemRepasse[1])).getFaturaItemOrigem().getId());
	}

	@Test
	void achaAsLigacoesDosLancamentosDeRepasse() throws Exception {
		long fatura = Fixture.id("insert into fatura (ativo) values ('S') returning id");
		long item = Fixture.id("insert into fatura_item (fatura_id, ativo) values (?, 'S') returning id", fatura);
		String lancamento = "insert into lancamento (fatura_id, ativo) values (?, ?) returning id";
		long origem = Fixture.id(lancamento, Fixture.id("insert into fatura (ativo) values ('S') returning id"), "S");
		// Both lancamentos are on the fatura that holds item; only the active one gets an origin
		// lancamento.
		long ativo = Fixture.id(lancamento, fatura, "S"), inativo = Fixture.id(lancamento, fatura, "N");
		// The cast gives the first parameter a type, so that null can be bound for the inactive
		// link.
		String ligacao = "insert into repasse_faturas_lancamento (id_lancamento_origem, id_lancamento_repasse) values (cast(? as bigint), ?) returning id";
		Fixture.id(ligacao, origem, ativo);
		Fixture.id(ligacao, null, inativo);
		RepasseFaturasLancamentoBO bo = new RepasseFaturasLancamentoBO();

		// For the item, only the active lancamento's link is returned, and a null item gives an
		// empty list rather than null. The inactive lancamento's link is still found when looked
		// up from that lancamento.
		assertEquals(List.of(ativo), bo.getFaturaRepasseLancamentoFromItemRepasse(faturaItem(item)).stream().map(l -> l.getLancamentoRepasse().getId()).collect(Collectors.toList()));
		assertEquals(0, bo.getFaturaRepasseLancamentoFromItemRepasse(null).size());
		assertEquals(inativo, bo.getFaturaRepasseLancamentoFromLancamentoRepasse(Fixture.em().find(Lancamento.class, inativo)).getLancamentoRepasse().getId());
		// From the origin lancamento, the query returns a list whose first link leads to the
		// active repasse lancamento.
		assertEquals(ativo, bo.getFaturaRepasseLancamentoFromLancamentoOrigem(Fixture.em().find(Lancamento.class, origem)).get(0).getLancamentoRepasse().getId());
	}

	private static FaturaItem faturaItem(long id) {
		return Fixture.em().find(FaturaItem.class, id);
	}

	/**
	 * Maps repasses to their ids so lists compare by value and order.
	 */
	private static List<Long> ids(List<RepasseFaturas> repasses) {
		return repasses.stream().map(RepasseFaturas::getId).collect(Collectors.toList());
	}
}
