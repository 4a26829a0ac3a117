/*
 * Tests FaturaSingleton totals, status and sub-statuses for a patient invoice and a professional
 * invoice. It also provides the static helpers item and lancamento, which the other invoice tests
 * reuse to build items and payments with dates relative to now. Cleanup empties payments and items
 * before invoices, then patients and professionals.
 */
package br.com.melrator.faturamento;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.melrator.Fixture;
import br.com.melrator.odonto.entity.Fatura;
import br.com.melrator.odonto.entity.FaturaItem;
import br.com.melrator.odonto.entity.Lancamento;
import br.com.melrator.odonto.entity.Paciente;
import br.com.melrator.odonto.entity.Profissional;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class FaturaSingletonTest {

	/**
	 * Milliseconds in one day, used to shift payment and credit dates.
	 */
	private static final long DIA = 86400000L;
	private final FaturaSingleton faturas = FaturaSingleton.getInstance();

	@AfterEach
	void limpa() {
		Fixture.sql("delete from lancamento", "delete from fatura_item", "delete from fatura_sub_status", "delete from fatura",
				"delete from paciente", "delete from profissional");
	}

	/**
	 * Saves an item whose valorItem and valorComDesconto are the same amount, so no discount
	 * applies.
	 */
	static FaturaItem item(Fatura fatura, double valor, boolean ativo) {
		return Fixture.save(new FaturaItem(), i -> i.setFatura(fatura), i -> i.setValorItem(valor),
				i -> i.setValorComDesconto(BigDecimal.valueOf(valor)), i -> i.setAtivo(ativo));
	}

	/**
	 * Offsets are in days from now: -1 is yesterday and 2 is two days ahead. The current time is
	 * read once, so both dates share the same base.
	 */
	static Lancamento lancamento(Fatura fatura, String valor, String validado, long diasPagamento, long diasCredito) {
		long agora = System.currentTimeMillis();
		return Fixture.save(new Lancamento(), l -> l.setFatura(fatura), l -> l.setValor(new BigDecimal(valor)),
				l -> l.setValidado(validado), l -> l.setDataPagamento(new Date(agora + diasPagamento * DIA)),
				l -> l.setDataCredito(new Date(agora + diasCredito * DIA)));
	}

	/**
	 * Compares with compareTo so that "150" matches a value stored with four decimals, such as
	 * 150.0000.
	 */
	private static void assertValor(String esperado, BigDecimal valor) {
		assertEquals(0, new BigDecimal(esperado).compareTo(valor), esperado + " <> " + valor);
	}

	@SuppressWarnings("unchecked")
	private static List<String> subStatus(Fatura fatura) {
		// Sorted by label so the list can be compared with a fixed expected order.
		return Fixture.em().createNativeQuery("select sub_status_fatura_rotulo from fatura_sub_status where fatura_id = ?1"
				+ " order by 1").setParameter(1, fatura.getId()).getResultList();
	}

	@Test
	void totaisESituacaoDaFaturaDoPaciente() throws Exception {
		// The invoice copies the patient's company 5 and, as checked below, has no professional.
		Paciente paciente = Fixture.save(new Paciente(), p -> p.setIdEmpresa(5L));
		Fatura fatura = faturas.criaFaturaPaciente(paciente);
		assertEquals(Fatura.TipoFatura.RECEBIMENTO_PACIENTE, fatura.getTipoFatura());
		assertEquals(5L, fatura.getIdEmpresa());
		assertTrue(fatura.getItensFiltered().isEmpty());
		assertNull(Fixture.value("select profissional_id from fatura where id = ?", fatura.getId()));

		item(fatura, 100.0, true);
		item(fatura, 50.0, true);
		item(fatura, 30.0, false);
		lancamento(fatura, "60.00", "S", -1, -1);
		lancamento(fatura, "40.00", "C", -1, -2);
		// The 9.00 payment is validated but set inactive by SQL, so no total below counts it.
		Fixture.sql("update lancamento set ativo = 'N' where id = " + lancamento(fatura, "9.00", "S", -1, -1).getId());

		// Only the active items count: 100 + 50 = 150; the inactive 30 is left out.
		assertValor("150", faturas.getTotal(fatura));
		assertValor("150", faturas.getValorTotal(fatura));
		// Only the active payment validated 'S' counts as paid: 60. The 'C' payment of 40 and the
		// inactive 9 do not.
		assertValor("60", faturas.getTotalPago(fatura));
		// 150 total minus 60 paid leaves 90.
		assertValor("90", faturas.getTotalRestante(fatura));
		assertValor("90", faturas.getTotalNaoPagoFromPaciente(fatura));
		assertValor("50", faturas.getTotalNaoPlanejado(fatura));

		faturas.atualizarStatusFatura(fatura, null);
		assertEquals("ABERTO", Fixture.value("select status_fatura from fatura where id = ?", fatura.getId()));
		// With this mix of items and payments the status is ABERTO, with three sub-status rows in
		// label order.
		assertEquals(Arrays.asList("AC", "AP", "LA"), subStatus(fatura));
	}

	@Test
	void pagaQuandoOsValidadosCobremOTotalEInterrompidaFica() throws Exception {
		Profissional profissional = Fixture.save(new Profissional(), p -> p.setIdEmpresa(7L));
		// With true, the same professional as both arguments gives a PAGAMENTO_PROFISSIONAL
		// invoice tied to that professional.
		Fatura fatura = faturas.criaFatura(profissional, profissional, true);
		assertEquals(Fatura.TipoFatura.PAGAMENTO_PROFISSIONAL, fatura.getTipoFatura());
		assertEquals(profissional.getId(), fatura.getProfissional().getId());
		FaturaItem item = item(fatura, 80.0, true);
		Lancamento pago = lancamento(fatura, "80.00", "S", 2, 2);

		// The list holds a null next to the payment, which the call skips; the validated 80 covers
		// the 80 total, so the invoice becomes PAGO with no sub-status rows.
		faturas.solicitaAtualizacaoFaturaForLancamentos(Arrays.asList(pago, null), null);
		assertEquals("PAGO", Fixture.value("select status_fatura from fatura where id = ?", fatura.getId()));
		assertTrue(subStatus(fatura).isEmpty());

		faturas.interromperFatura(fatura, profissional);
		Fixture.sql("update lancamento set ativo = 'N' where id = " + pago.getId());
		// After interruption, even with the payment deactivated, the refresh through the items
		// (again with a null entry) leaves the status INTERROMPIDO.
		faturas.solicitaAtualizacaoFaturaForFaturaItens(Arrays.asList(item, null), null);
		assertEquals("INTERROMPIDO", Fixture.value("select status_fatura from fatura where id = ?", fatura.getId()));

		// remove keeps the row but sets ativo to 'N' and records the given professional id in
		// id_alterado_por.
		faturas.getBo().remove(fatura, profissional.getId());
		assertEquals(profissional.getId(), ((Number) Fixture.value("select id_alterado_por from fatura where id = ? and ativo = 'N'",
				fatura.getId())).longValue());
		// reativaFatura with a null second argument sets ativo back to 'S'.
		faturas.reativaFatura(fatura, null);
		assertEquals("S", Fixture.value("select ativo from fatura where id = ?", fatura.getId()));
	}
}
