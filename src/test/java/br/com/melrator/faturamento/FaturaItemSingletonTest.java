/*
 * Tests FaturaItemSingleton. It creates invoice items from budget items (once per budget item, all
 * on the patient's invoice) and loose items, and computes the amounts the patient still owes per
 * treatment plan. It also activates, inactivates and cancels items under rules tied to the linked
 * plan procedure's status and its plan's status. Each test starts with a patient of company 4, a
 * budget tied to that patient and a professional; teardown empties every table involved,
 * dependants first.
 */
package br.com.melrator.faturamento;

import static org.junit.jupiter.api.Assertions.*;

import br.com.melrator.Fixture;
import br.com.melrator.common.exception.business.CancelarItemProcedimentoAtivo;
import br.com.melrator.common.exception.business.CancelarItemProcedimentoExecutado;
import br.com.melrator.orcamento.OrcamentoItemSingleton;
import br.com.melrator.odonto.entity.*;
import br.com.melrator.planoTratamento.PlanoTratamentoSingleton;

import java.math.BigDecimal;
import java.util.Arrays;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class FaturaItemSingletonTest {

	private final FaturaItemSingleton itens = FaturaItemSingleton.getInstance();
	private Orcamento orcamento;
	private Profissional profissional;

	@BeforeEach
	void prepara() {
		Paciente paciente = Fixture.save(new Paciente(), p -> p.setIdEmpresa(4L));
		orcamento = Fixture.save(new Orcamento());
		profissional = Fixture.save(new Profissional());
		// The update has no where clause, so it relies on teardown leaving this budget as the only
		// row.
		Fixture.sql("update orcamento set paciente_id = " + paciente.getId());
		// ids acima do cache de Long, para que ids iguais sejam objetos diferentes
		Fixture.value("select setval(pg_get_serial_sequence('orcamento_item', 'id'), greatest(200, nextval(pg_get_serial_sequence('orcamento_item', 'id'))))");
	}

	@AfterEach
	void limpa() {
		// Each name is deleted in turn, so the list order puts rows that reference others ahead of
		// the rows they reference.
		for (String t : ("lancamento fatura_item_orcamento_item orcamento_procedimento orcamento_item orcamento plano_tratamento_procedimento"
				+ " plano_tratamento fatura_item fatura_sub_status fatura paciente profissional").split(" ")) {
			Fixture.sql("delete from " + t);
		}
	}

	/** Item do orçamento ligado a um procedimento do plano, e o item de fatura criado dele. */
	private FaturaItem item(PlanoTratamento pt, String valor, String desconto, String statusPtp) throws Exception {
		// Builds the budget item, sets its description, value and rateio discount by SQL, adds a
		// plan procedure with the given status and links the two. It then passes the budget item,
		// looked up again by id, to criaItemFatura and loads the result through the BO.
		OrcamentoItem oi = Fixture.save(new OrcamentoItem(), i -> i.setOrcamento(orcamento));
		Fixture.sql("update orcamento_item set descricao = 'Restauração', valor = " + valor + ", desconto_rateio = " + desconto + " where id = " + oi.getId());
		PlanoTratamentoProcedimento ptp = Fixture.save(new PlanoTratamentoProcedimento(), p -> p.setPlanoTratamento(pt), p -> p.setStatus(statusPtp));
		Fixture.save(new OrcamentoProcedimento(), o -> o.setOrcamentoItem(oi), o -> o.setPlanoTratamentoProcedimento(ptp));
		return itens.getBo().find(itens.criaItemFatura(OrcamentoItemSingleton.getInstance().getBo().find(oi.getId())));
	}

	/**
	 * Reads one column or SQL expression of the item's fatura_item row.
	 */
	private static Object coluna(String coluna, FaturaItem item) {
		return Fixture.value("select " + coluna + " from fatura_item where id = ?", item.getId());
	}

	@Test
	void criaItensDoOrcamentoUmaVezEAVulsoEValoresDoPlano() throws Exception {
		PlanoTratamento pt = Fixture.save(new PlanoTratamento());
		FaturaItem i1 = item(pt, "100", "10", null);
		FaturaItem i2 = item(pt, "50", "0", null);
		// 100 minus the rateio discount of 10 gives 90, stored with four decimals and saldo type
		// 'E'.
		assertEquals("90.0000|E|Restauração", coluna("valor_com_desconto || '|' || tipo_saldo || '|' || descricao_item", i1));
		assertEquals(Fatura.TipoFatura.RECEBIMENTO_PACIENTE, i1.getFatura().getTipoFatura());
		assertEquals(i1.getFatura().getId(), i2.getFatura().getId());
		// A second request for the same budget item creates nothing and returns null, and the
		// table still holds two items.
		assertNull(itens.criaItemFatura(i1.getOrigemOrcamento().getOrcamentoItem()));
		assertEquals(2L, ((Number) Fixture.value("select count(*) from fatura_item")).longValue());
		assertEquals("AP", Fixture.value("select sub_status_fatura_rotulo from fatura_sub_status"));

		// A loose item of 20.0 with a discount of 5 is stored as 15 with saldo type 'S' and the
		// note as observacao.
		FaturaItem vulso = itens.criaItemFatura(i1.getFatura(), "Ajuste", "obs", 20.0, FaturaItem.SALDO.SAIDA, new BigDecimal("5"));
		assertEquals("15.0000|S|obs", coluna("valor_com_desconto || '|' || tipo_saldo || '|' || observacao", vulso));

		// Payments: 60 validated, dated yesterday; 40 unvalidated, paid yesterday with credit in
		// three days; 7 unvalidated with both dates three days ahead.
		FaturaSingletonTest.lancamento(i1.getFatura(), "60.00", "S", -1, -1);
		FaturaSingletonTest.lancamento(i1.getFatura(), "40.00", "N", -1, 3);
		FaturaSingletonTest.lancamento(i1.getFatura(), "7.00", "N", 3, 3);
		PlanoTratamento plano = PlanoTratamentoSingleton.getInstance().getBo().find(pt);
		// as duas linhas do plano estão na mesma fatura, somada uma vez: 155 - 60 validados
		assertEquals(new BigDecimal("95.00"), itens.valorAReceberDoPacienteFromPT(plano));
		// Only the unvalidated 40, whose payment date has passed, is still to be checked; the 7
		// dated three days ahead is not counted.
		assertEquals(new BigDecimal("40.00"), itens.valorAConferirDoPacienteFromPT(plano));
	}

	@Test
	void ativaInativaECancelaItens() throws Exception {
		PlanoTratamento aberto = Fixture.save(new PlanoTratamento());
		PlanoTratamento emExecucao = Fixture.save(new PlanoTratamento(), p -> p.setStatus("E"));
		// Procedure statuses: 'F' on the first, none on the second, 'C' on the third, and none on
		// the one whose plan has status 'E'.
		FaturaItem executado = item(aberto, "10", "0", "F");
		FaturaItem ativo = item(aberto, "20", "0", null);
		FaturaItem cancelado = item(aberto, "30", "0", "C");
		FaturaItem doPlanoEmExecucao = item(emExecucao, "40", "0", null);

		// An item whose procedure is 'F' cannot be cancelled, nor one with no status on an open
		// plan. The same null status on the plan with status 'E' is cancelled below.
		assertThrows(CancelarItemProcedimentoExecutado.class, () -> itens.cancelarItem(Arrays.asList(executado), profissional));
		assertThrows(CancelarItemProcedimentoAtivo.class, () -> itens.cancelarItem(Arrays.asList(ativo), profissional));
		itens.cancelarItem(Arrays.asList(cancelado, doPlanoEmExecucao), profissional);
		// Flags in id order: executado and ativo stay 'S', while the two cancelled items become
		// 'N'. The cancelled item records the professional as id_alterado_por.
		assertEquals("SSNN", Fixture.value("select string_agg(ativo, '' order by id) from fatura_item"));
		assertEquals(profissional.getId(), ((Number) coluna("id_alterado_por", cancelado)).longValue());

		// Reactivating cancelado and inactivating executado turns "SSNN" into "NSSN".
		itens.ativaFaturaItem(cancelado, profissional);
		itens.inativaItens(Arrays.asList(executado), profissional);
		assertEquals("NSSN", Fixture.value("select string_agg(ativo, '' order by id) from fatura_item"));
		// The total counts only active items: 20 from ativo plus 30 from cancelado gives 50.
		assertEquals("50.0000", FaturaSingleton.getInstance().getTotal(ativo.getFatura()).toPlainString());
		itens.inativaItens(Arrays.asList(ativo, cancelado), profissional);
		// Once no item on the invoice is active, its sub-status rows are gone.
		assertEquals(0L, ((Number) Fixture.value("select count(*) from fatura_sub_status")).longValue());
	}
}
