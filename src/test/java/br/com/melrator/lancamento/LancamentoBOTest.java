/*
 * Tests queries over Lancamento and its accounting entries, plus several lookups tied to Fatura:
 * approved negotiation, PTP adjustment origin, domain value and item swap logging. Rows are saved
 * through Fixture or raw SQL, and limpa clears every touched table in the listed order after each
 * test.
 */
package br.com.melrator.lancamento;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import br.com.melrator.Fixture;
import br.com.melrator.ajustes.AjusteContasSingleton;
import br.com.melrator.common.util.Utils;
import br.com.melrator.dominio.DominioSingleton;
import br.com.melrator.faturamento.FaturaItemTrocaSingleton;
import br.com.melrator.lancamento.bo.LancamentoBO;
import br.com.melrator.lancamentoContabil.bo.LancamentoContabilBO;
import br.com.melrator.motivo.MotivoSingleton;
import br.com.melrator.negociacao.NegociacaoFaturaSingleton;
import br.com.melrator.odonto.entity.Fatura;
import br.com.melrator.odonto.entity.FaturaItem;
import br.com.melrator.odonto.entity.Lancamento;
import br.com.melrator.odonto.entity.LancamentoContabil;
import br.com.melrator.odonto.entity.Motivo;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class LancamentoBOTest {

	@AfterEach
	void limpa() {
		Fixture.sql("delete from lancamento_contabil", "delete from negociacao_fatura", "delete from lancamento",
				"delete from fatura_item_troca", "delete from fatura_item", "delete from ajuste_contas_origem_ptp",
				"delete from ajuste_contas", "delete from fatura", "delete from dominio");
	}

	private static Lancamento lancamento(Fatura fatura, String valor, String validado, long dias) {
		// dataPagamento is now plus dias whole days of 86400000 ms, so -1 gives a past date and 3
		// a future one.
		return Fixture.save(new Lancamento(), l -> l.setFatura(fatura), l -> l.setValor(new BigDecimal(valor)),
				l -> l.setValidado(validado), l -> l.setDataPagamento(new Date(System.currentTimeMillis() + dias * 86400000L)));
	}

	private static List<String> valores(List<Lancamento> lancamentos) {
		// Values are printed without trailing zeros so 10.00 and 10 both compare as "10".
		return lancamentos.stream().map(l -> l.getValor().stripTrailingZeros().toPlainString()).collect(Collectors.toList());
	}

	@Test
	void filtraPorValidacaoPagamentoEAtivo() {
		Fatura fatura = Fixture.save(new Fatura());
		Fatura outra = Fixture.save(new Fatura());
		lancamento(fatura, "10", "S", -1);
		lancamento(fatura, "20", "N", 3);
		lancamento(fatura, "30", "C", -1);
		// The 40 launch is saved and then deactivated by SQL, so it shows only when the last
		// argument is false.
		Fixture.sql("update lancamento set ativo = 'N' where id = " + lancamento(fatura, "40", "S", -1).getId());
		lancamento(outra, "5", "S", -1);
		LancamentoBO bo = new LancamentoBO();

		// Only 10 is both validated and active; 40 is validated but inactive.
		assertEquals(Arrays.asList("10"), valores(bo.listLancamentosFromFatura(fatura, null, Utils.ValidacaoLancamento.VALIDADO, true)));
		// Status C counts as not validated, alongside N.
		assertEquals(Arrays.asList("20", "30"), valores(bo.listLancamentosFromFatura(fatura, null, Utils.ValidacaoLancamento.NAO_VALIDADO, true)));
		// With the second argument true, 20, dated three days ahead, drops out, leaving the
		// past-dated 10 and 30.
		assertEquals(Arrays.asList("10", "30"), valores(bo.listLancamentosFromFatura(fatura, true, null, true)));
		// With both flags false all four launches of this fatura come back, the inactive one
		// included.
		assertEquals(4, bo.listLancamentosFromFatura(fatura, false, null, false).size());
		FaturaItem item = Fixture.save(new FaturaItem(), i -> i.setFatura(fatura));
		// The item's list matches its fatura's past-dated active launches, 10 and 30.
		assertEquals(Arrays.asList("10", "30"), valores(bo.listLancamentosFromFaturaItem(item, true)));
		// Summed over both faturas with only the active filter: 10 + 20 + 30 + 5 = 65, the
		// inactive 40 left out.
		assertEquals(0, new BigDecimal("65").compareTo(bo.listLancamentosFromFaturaValor(Arrays.asList(fatura, outra), null, null, true)));
		// A filter that matches nothing sums to zero, not null.
		assertEquals(0, BigDecimal.ZERO.compareTo(bo.listLancamentosFromFaturaValor(Arrays.asList(outra), true, Utils.ValidacaoLancamento.NAO_VALIDADO, true)));
	}

	@Test
	void lancamentosContabeisDoLancamentoEDaFatura() throws Exception {
		Motivo pt = MotivoSingleton.getInstance().getBo().findBySigla("PT");
		// PT is expected as preloaded data with id 3 and type Débito.
		assertEquals(3L, pt.getId());
		assertEquals("Débito", pt.getTipo());
		Motivo px = MotivoSingleton.getInstance().getBo().findBySigla("PX");
		Fatura fatura = Fixture.save(new Fatura());
		Lancamento l = lancamento(fatura, "100", "N", 0);
		Lancamento inativo = lancamento(fatura, "50", "N", 0);
		Fixture.sql("update lancamento set ativo = 'N' where id = " + inativo.getId());
		LancamentoContabil taxa = lc(l, pt, "-3", 1L);
		lc(l, px, "100", 1L);
		lc(l, pt, "-1", 2L);
		lc(inativo, pt, "-7", 1L);
		LancamentoContabilBO bo = new LancamentoContabilBO();

		// Of l's three entries, two belong to empresa 1; the -1 entry is empresa 2's.
		assertEquals(2, bo.listByLancamento(l, 1L).size());
		// Both PT entries of l count regardless of empresa.
		assertEquals(2, bo.findByLancamentoRecebimento(l, pt).size());
		// By fatura, the PT entry of the inactive launch, -7, is left out, so the count is still
		// 2.
		assertEquals(2, bo.findByFaturaRP(fatura, pt).size());

		// Removal keeps the row, marks it excluded and records 9 as who excluded it.
		bo.remove(taxa, 9L);
		assertEquals(1, bo.listByLancamento(l, 1L).size());
		assertEquals(9L, ((Number) Fixture.value("select id_excluido_por from lancamento_contabil where excluido = 'S'")).longValue());
	}

	private static LancamentoContabil lc(Lancamento l, Motivo motivo, String valor, Long empresa) {
		return Fixture.save(new LancamentoContabil(), c -> c.setLancamento(l), c -> c.setMotivo(motivo),
				c -> c.setValor(new BigDecimal(valor)), c -> c.setIdEmpresa(empresa));
	}

	@Test
	void negociacaoAjusteTrocaEDominio() throws Exception {
		Fatura fatura = Fixture.save(new Fatura());
		Fatura ajuste = Fixture.save(new Fatura());
		// With no negotiation the lookup returns null.
		assertNull(NegociacaoFaturaSingleton.getInstance().existeNegociacaoAprovada(fatura));
		Fixture.sql("insert into negociacao_fatura (fatura_id, status, ativo, valor_final) values (" + fatura.getId() + ", 'PENDENTE', 'S', 10)",
				"insert into negociacao_fatura (fatura_id, status, ativo, valor_final) values (" + fatura.getId() + ", 'APROVADO', 'S', 90)",
				"insert into ajuste_contas (fatura_ajuste_id, ativo) values (" + ajuste.getId() + ", 'S')",
				"insert into ajuste_contas_origem_ptp (ajuste_contas_id, fatura_origem_id) select id, " + fatura.getId() + " from ajuste_contas",
				"insert into dominio (objeto, tipo, nome, valor) values ('reserva', 'diasadm', 'listaadm', '7')");

		// Of a pending 10 and an approved 90, the approved one is returned.
		assertEquals(0, new BigDecimal("90").compareTo(NegociacaoFaturaSingleton.getInstance().existeNegociacaoAprovada(fatura).getValorFinal()));
		// The PTP origin row links the adjustment fatura back to fatura; there is no repasse
		// adjustment, so that lookup is null.
		assertEquals(fatura.getId(), AjusteContasSingleton.getInstance().getBo().findByFaturaAjustePTP(ajuste).getOrigensPTP().getFaturaOrigem().getId());
		assertNull(AjusteContasSingleton.getInstance().getBo().findByFaturaAjusteRepasse(ajuste));
		assertEquals("7", DominioSingleton.getInstance().getBo().findByObjetoAndTipoAndNome("reserva", "diasadm", "listaadm").getValor());

		FaturaItem novo = Fixture.save(new FaturaItem(), i -> i.setFatura(fatura));
		// Swap logging with only the new item records its id.
		FaturaItemTrocaSingleton.getInstance().logaTroca(novo, null, null, null);
		assertEquals(novo.getId(), ((Number) Fixture.value("select fatura_item_novo_id from fatura_item_troca")).longValue());
	}
}
