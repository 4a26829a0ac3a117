/*
 * Tests the links from budget to invoice. Before any association, recuperaFatura and
 * faturaItemOrigemFromPTP return null. After associaOrigem ties an invoice item to the budget
 * item, the invoice, the origin item and the payments can be found from the budget, the plan and
 * the plan procedure. A second test checks that an adjustment created from a repasse produces an
 * adjustment invoice for the professional.
 */
package br.com.melrator.faturamento;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import br.com.melrator.Fixture;
import br.com.melrator.ajustes.AjusteContasSingleton;
import br.com.melrator.faturamento.bo.FaturaItemBO;
import br.com.melrator.lancamento.bo.LancamentoBO;
import br.com.melrator.odonto.entity.AjusteContas;
import br.com.melrator.odonto.entity.Fatura;
import br.com.melrator.odonto.entity.FaturaItem;
import br.com.melrator.odonto.entity.Orcamento;
import br.com.melrator.odonto.entity.OrcamentoItem;
import br.com.melrator.odonto.entity.OrcamentoProcedimento;
import br.com.melrator.odonto.entity.Paciente;
import br.com.melrator.odonto.entity.PlanoTratamento;
import br.com.melrator.odonto.entity.PlanoTratamentoProcedimento;
import br.com.melrator.odonto.entity.Profissional;
import br.com.melrator.odonto.entity.RepasseFaturas;

import java.math.BigDecimal;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class FaturaOrigemOrcamentoTest {

	private final FaturaSingleton faturas = FaturaSingleton.getInstance();

	@AfterEach
	void limpa() {
		// Tables are emptied in reference order, so each delete runs before the rows it points at
		// are removed.
		Fixture.sql("delete from lancamento", "delete from ajuste_contas_origem_repasse", "delete from ajuste_contas",
				"delete from repasse_faturas", "delete from fatura_item_orcamento_item", "delete from orcamento_procedimento",
				"delete from orcamento_item", "delete from orcamento", "delete from plano_tratamento_procedimento",
				"delete from plano_tratamento", "delete from fatura_item", "delete from fatura_sub_status", "delete from fatura",
				"delete from paciente", "delete from profissional");
	}

	@Test
	void oItemDoOrcamentoLigaAFaturaAoPlanoEAoProcedimento() throws Exception {
		Paciente paciente = Fixture.save(new Paciente());
		Orcamento orcamento = Fixture.save(new Orcamento());
		OrcamentoItem orcamentoItem = Fixture.save(new OrcamentoItem(), i -> i.setOrcamento(orcamento));
		PlanoTratamento pt = Fixture.save(new PlanoTratamento());
		PlanoTratamentoProcedimento ptp = Fixture.save(new PlanoTratamentoProcedimento(), p -> p.setPlanoTratamento(pt));
		// The budget item reaches the plan only through this OrcamentoProcedimento, which points
		// at the plan procedure and so at the plan.
		Fixture.save(new OrcamentoProcedimento(), o -> o.setOrcamentoItem(orcamentoItem), o -> o.setPlanoTratamentoProcedimento(ptp));
		// The budget has no invoice item linked yet, so neither lookup finds anything.
		assertNull(faturas.recuperaFatura(orcamento));
		assertNull(new FaturaItemBO().faturaItemOrigemFromPTP(ptp));

		Fatura fatura = faturas.criaFaturaPaciente(paciente);
		FaturaItem item = FaturaSingletonTest.item(fatura, 70.0, true);
		// associaOrigem links the item to the budget item; only a non-null result is checked here.
		assertNotNull(FaturaItemOrcamentoProcedimentoSingleton.getInstance().associaOrigem(item, orcamentoItem));
		FaturaSingletonTest.lancamento(fatura, "30.00", "S", -1, -1);
		// A validated 30 dated yesterday and an unvalidated 40 dated five days ahead; both belong
		// to the invoice.
		FaturaSingletonTest.lancamento(fatura, "40.00", "N", 5, 5);

		assertEquals(fatura.getId(), faturas.recuperaFatura(orcamento).getId());
		FaturaItem origem = new FaturaItemBO().faturaItemOrigemFromPTP(ptp);
		assertEquals(item.getId(), origem.getId());
		assertEquals(orcamentoItem.getId(), origem.getOrigemOrcamento().getOrcamentoItem().getId());
		LancamentoBO lancamentos = new LancamentoBO();
		// Both payments come back through the budget, while through the plan (with true) and
		// through the procedure (with 1) only one of the two does; the test does not say which.
		assertEquals(2, lancamentos.listLancamentosFromOrcamento(orcamento).size());
		assertEquals(1, lancamentos.listLancamentosFromPlanoTratamento(pt, true).size());
		assertEquals(1, lancamentos.listLancamentosFromPlanoTratamentoProcedimento(ptp, 1).size());
	}

	@Test
	void oAjusteDoRepasseCriaAFaturaDeAjusteDoProfissional() throws Exception {
		Profissional profissional = Fixture.save(new Profissional(), p -> p.setIdEmpresa(3L));
		// The same professional is passed as both arguments; with true this gives the
		// professional's payment invoice used as the repasse invoice.
		Fatura faturaRepasse = faturas.criaFatura(profissional, profissional, true);
		RepasseFaturas repasse = Fixture.save(new RepasseFaturas(), r -> r.setFaturaRepasse(faturaRepasse));

		AjusteContas ajuste = AjusteContasSingleton.getInstance().criarAjusteFromRepasse(new BigDecimal("25.00"),
				AjusteContas.TipoPagamento.RECEBER, repasse, "Devolução", profissional);

		assertEquals(repasse.getId(), ajuste.getOrigensRepasse().getRepasseFaturas().getId());
		// Reads the adjustment invoice id straight from ajuste_contas, which holds only this one
		// row.
		Fatura faturaAjuste = faturas.getBo().find(((Number) Fixture.value("select fatura_ajuste_id from ajuste_contas")).longValue());
		assertEquals(Fatura.TipoFatura.AJUSTE_DEVOLUCAO_PROFISSIONAL, faturaAjuste.getTipoFatura());
		assertEquals(profissional.getId(), faturaAjuste.getProfissional().getId());
		// compareTo ignores scale, so a stored total of 25.0000 still equals 25.
		assertEquals(0, new BigDecimal("25").compareTo(faturas.getTotal(faturaAjuste)));
		assertNotNull(AjusteContasSingleton.getInstance().getBo().findByFaturaAjusteRepasse(faturaAjuste));
		// The adjustment invoice is found as a repasse adjustment but not as a plan-procedure
		// adjustment.
		assertNull(AjusteContasSingleton.getInstance().getBo().findByFaturaAjustePTP(faturaAjuste));
	}
}
