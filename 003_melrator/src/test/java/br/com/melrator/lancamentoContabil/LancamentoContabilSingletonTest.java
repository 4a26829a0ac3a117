package br.com.melrator.lancamentoContabil;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.melrator.Fixture;
import br.com.melrator.conta.ContaSingleton;
import br.com.melrator.faturamento.FaturaItemSingleton;
import br.com.melrator.faturamento.FaturaSingleton;
import br.com.melrator.lancamento.LancamentoSingleton;
import br.com.melrator.motivo.MotivoSingleton;
import br.com.melrator.faturamento.FaturaItemOrcamentoProcedimentoSingleton;
import br.com.melrator.odonto.entity.Conta;
import br.com.melrator.odonto.entity.DadosBasico;
import br.com.melrator.odonto.entity.Fatura;
import br.com.melrator.odonto.entity.FaturaItem;
import br.com.melrator.odonto.entity.Lancamento;
import br.com.melrator.odonto.entity.LancamentoContabil;
import br.com.melrator.odonto.entity.Motivo;
import br.com.melrator.odonto.entity.Orcamento;
import br.com.melrator.odonto.entity.OrcamentoItem;
import br.com.melrator.odonto.entity.OrcamentoProcedimento;
import br.com.melrator.odonto.entity.Paciente;
import br.com.melrator.odonto.entity.PlanoTratamento;
import br.com.melrator.odonto.entity.PlanoTratamentoProcedimento;
import br.com.melrator.odonto.entity.Procedimento;
import br.com.melrator.odonto.entity.Profissional;
import br.com.melrator.security.entity.Empresa;
import br.com.melrator.transferenciaConta.TransferenciaContaSingleton;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Set;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class LancamentoContabilSingletonTest {

	private final LancamentoContabilSingleton contabil = LancamentoContabilSingleton.getInstance();
	private Empresa empresa;
	private Profissional profissional;
	private Fatura fatura;

	@BeforeEach
	void prepara() throws Exception {
		empresa = Fixture.save(new Empresa());
		profissional = Fixture.save(new Profissional(), p -> p.setIdEmpresa(empresa.getEmpIntCod()));
		fatura = FaturaSingleton.getInstance().criaFaturaPaciente(Fixture.save(new Paciente(), p -> p.setIdEmpresa(empresa.getEmpIntCod())));
	}

	@AfterEach
	void limpa() {
		Fixture.sql("delete from lancamento_contabil", "delete from repasse_faturas_lancamento", "delete from repasse_faturas_item", "delete from fatura_item_troca", "delete from repasse_faturas", "delete from fatura_item_orcamento_item", "delete from orcamento_procedimento", "delete from orcamento_item", "delete from orcamento", "delete from plano_tratamento_procedimento", "delete from plano_tratamento", "delete from procedimento", "delete from transferencia_conta", "delete from conta", "delete from lancamento",
				"delete from fatura_item", "delete from fatura_sub_status", "delete from fatura", "delete from paciente",
				"delete from profissional", "delete from dados_basicos", "delete from seg_empresa");
	}

	private static Motivo motivo(String sigla) throws Exception {
		return MotivoSingleton.getInstance().getBo().findBySigla(sigla);
	}

	private Lancamento lancamento(String valor) {
		Date ontem = new Date(System.currentTimeMillis() - 86400000L);
		return Fixture.save(new Lancamento(), l -> l.setFatura(fatura), l -> l.setValor(new BigDecimal(valor)), l -> l.setDataCredito(ontem),
				l -> l.setDataPagamento(ontem));
	}

	private LancamentoContabil lc(Lancamento l, String sigla, String valor, Long idEmpresa) throws Exception {
		Motivo m = motivo(sigla);
		return Fixture.save(new LancamentoContabil(), c -> c.setLancamento(l), c -> c.setMotivo(m), c -> c.setTipo(m.getTipo()),
				c -> c.setValor(new BigDecimal(valor)), c -> c.setIdEmpresa(idEmpresa));
	}

	private static Object coluna(String coluna, LancamentoContabil lc) {
		return Fixture.value("select " + coluna + " from lancamento_contabil where id = ?", id(lc));
	}

	private static Object id(LancamentoContabil lc) {
		return Fixture.em().getEntityManagerFactory().getPersistenceUnitUtil().getIdentifier(lc);
	}

	private static void assertValor(String esperado, Object valor) {
		assertEquals(0, new BigDecimal(esperado).compareTo((BigDecimal) valor), esperado + " <> " + valor);
	}

	@Test
	void criaValidaInativaERemoveLancamentosContabeis() throws Exception {
		Lancamento anterior = lancamento("10");
		Lancamento l = lancamento("100");
		LancamentoContabil px = contabil.novoLancamentoContabil(l, new BigDecimal("100"), null, motivo("PX"), empresa);
		LancamentoContabil pt = contabil.novoLancamentoContabil(anterior, l, new BigDecimal("-5"), null, motivo("PT"), empresa, "taxa");
		LancamentoContabil outraEmpresa = lc(l, "PX", "1", -1L);

		assertEquals("Crédito", coluna("tipo", px));
		assertEquals(empresa.getEmpIntCod(), ((Number) coluna("id_empresa", px)).longValue());
		assertNotNull(coluna("data", px));
		assertEquals("Débito", pt.getTipo());
		assertEquals(anterior.getId(), ((Number) coluna("id_lancamento_anterior", pt)).longValue());
		assertEquals("taxa", coluna("descricao", pt));

		contabil.validaLC(px, profissional);
		assertEquals("S", coluna("validado", px));
		assertEquals(profissional.getId(), ((Number) coluna("id_validado_por", px)).longValue());

		assertTrue(contabil.removeLancamentoContabil(pt));
		assertNull(contabil.getBo().find(id(pt)));

		contabil.inativaLancamentos(l, profissional);
		assertEquals("S", coluna("excluido", px));
		assertNotNull(coluna("data_exclusao", px));
		assertEquals("N", coluna("excluido", outraEmpresa));
	}

	/** Recebimento de 100 de um procedimento do plano, executado por um profissional que recebe 40%. */
	@Test
	void validaEConfereReescreveOsValoresValidaOLancamentoEATransferenciaERecalculaORepasse() throws Exception {
		Profissional executor = Fixture.save(new Profissional(), p -> p.setIdEmpresa(empresa.getEmpIntCod()),
				p -> p.setDadosBasico(Fixture.save(new DadosBasico(), d -> d.setNome("Ana"))));
		Orcamento orcamento = Fixture.save(new Orcamento());
		OrcamentoItem oi = Fixture.save(new OrcamentoItem(), i -> i.setOrcamento(orcamento));
		PlanoTratamento pt = Fixture.save(new PlanoTratamento());
		PlanoTratamentoProcedimento ptp = Fixture.save(new PlanoTratamentoProcedimento(), x -> x.setPlanoTratamento(pt),
				x -> x.setDentistaExecutor(executor), x -> x.setValor(new BigDecimal("100")), x -> x.setProcedimento(Fixture.save(new Procedimento())));
		Fixture.save(new OrcamentoProcedimento(), o -> o.setOrcamentoItem(oi), o -> o.setPlanoTratamentoProcedimento(ptp));
		Fixture.sql("update plano_tratamento set id_paciente = " + fatura.getPaciente().getId(), "update orcamento set status = 'Aprovado'",
				"update seg_empresa set emp_flt_imposto = 10", "update profissional set perfil = 'Administrador' where id = " + profissional.getId(),
				"update profissional set tipo_remuneracao = 'POR', percentual_remuneracao = 40 where id = " + executor.getId());
		profissional.setPerfil("Administrador");
		FaturaItem item = FaturaItemSingleton.getInstance().criaItemFatura(fatura, "Consulta", null, 100.0, BigDecimal.ZERO);
		FaturaItemOrcamentoProcedimentoSingleton.getInstance().associaOrigem(item, oi);
		Lancamento l = lancamento("100");
		LancamentoContabil taxa = lc(l, "PT", "-3", empresa.getEmpIntCod());
		LancamentoContabil credito = lc(l, "PX", "0", empresa.getEmpIntCod());
		LancamentoContabil debito = lc(l, "PP", "0", empresa.getEmpIntCod());
		Conta destino = transfere(l);

		Set<Thread> antes = Thread.getAllStackTraces().keySet();
		contabil.validaEConfereLancamentos(LancamentoSingleton.getInstance().getBo().find(l.getId()), profissional);
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (!antes.contains(t) && t.getName().startsWith("Thread-")) {
				t.join(20000);
			}
		}

		assertValor("-3", coluna("valor", taxa));
		assertValor("100", coluna("valor", credito));
		assertValor("-100", coluna("valor", debito));
		assertNotNull(coluna("data", debito));
		assertEquals("SS", Fixture.value("select validado || pagamento_conferido from lancamento where id = ?", l.getId()));
		assertValor("100", Fixture.value("select saldo from conta where id = ?", destino.getId()));
		assertValor("0", Fixture.value("select saldo_nao_conferido from conta where id = ?", destino.getId()));
		assertEquals("PAGO", Fixture.value("select status_fatura from fatura where id = ?", fatura.getId()));
		// a thread gera o repasse do executor: item de 40% e lançamento de 40% de (100 - 3 de taxa - 10 de tributo)
		assertValor("40", Fixture.value("select i.valor_com_desconto from fatura_item i join fatura f on f.id = i.fatura_id where f.profissional_id = ?", executor.getId()));
		assertValor("34.80", Fixture.value("select l.valor from lancamento l join fatura f on f.id = l.fatura_id where f.profissional_id = ?", executor.getId()));
	}

	private Conta transfere(Lancamento l) throws Exception {
		Conta origem = ContaSingleton.getInstance().criaConta(ContaSingleton.TIPO_CONTA.PACIENTE, null, BigDecimal.ZERO, fatura.getPaciente(), null, null, null, null);
		Conta destino = ContaSingleton.getInstance().criaConta(ContaSingleton.TIPO_CONTA.PROFISSIONAL, null, BigDecimal.ZERO, null, profissional, null, null, null);
		TransferenciaContaSingleton.getInstance().transferencia(origem, destino, l.getValor(), profissional, "Recebimento", l);
		return destino;
	}

	@Test
	void validaEConfereDesfazAsDatasQuandoATransferenciaFalha() throws Exception {
		Lancamento l = lancamento("100");
		LancamentoContabil credito = lc(l, "PX", "0", empresa.getEmpIntCod());
		Conta destino = transfere(l);
		Fixture.sql("update conta set saldo_nao_conferido = 0 where id = " + destino.getId());

		assertThrows(Exception.class, () -> contabil.validaEConfereLancamentos(LancamentoSingleton.getInstance().getBo().find(l.getId()), profissional));
		assertNull(coluna("data", credito));
		assertValor("100", coluna("valor", credito));
	}

	@Test
	void taxasETarifasDoLancamentoDaFaturaERateioPelosItens() throws Exception {
		FaturaItem i40 = FaturaItemSingleton.getInstance().criaItemFatura(fatura, "A", null, 40.0, BigDecimal.ZERO);
		FaturaItem i30 = FaturaItemSingleton.getInstance().criaItemFatura(fatura, "B", null, 30.0, BigDecimal.ZERO);
		FaturaItemSingleton.getInstance().criaItemFatura(fatura, "C", null, 20.0, BigDecimal.ZERO);
		FaturaItemSingleton.getInstance().inativaFaturaItem(FaturaItemSingleton.getInstance().criaItemFatura(fatura, "D", null, 50.0, BigDecimal.ZERO), profissional);
		Lancamento l1 = lancamento("50");
		Lancamento l2 = lancamento("40");
		Lancamento inativo = lancamento("9");
		Fixture.sql("update lancamento set ativo = 'N' where id = " + inativo.getId());
		lc(l1, "PT", "-2", 1L);
		lc(l1, "PT", "-1", 1L);
		lc(l1, "PX", "50", 1L);
		lc(l2, "PT", "-6", 1L);
		lc(inativo, "PT", "-9", 1L);

		assertValor("3", contabil.getTaxasAndTarifasForLancamentoRecebimento(l1));
		assertValor("9", contabil.getTaxasAndTarifasForFaturaRP(fatura));
		// fatores 0.4445, 0.3334, 0.2223 (arredondados para cima): o de 40 fica com a diferença
		assertValor("3.0006", contabil.getTaxaAndTarifaRateadaForFaturaItem(FaturaItemSingleton.getInstance().getBo().find(i30.getId())));
		assertValor("3.9987", contabil.getTaxaAndTarifaRateadaForFaturaItem(FaturaItemSingleton.getInstance().getBo().find(i40.getId())));
	}
}
