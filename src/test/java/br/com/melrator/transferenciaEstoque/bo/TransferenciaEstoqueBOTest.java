/*
 * Tests TransferenciaEstoqueBO's period queries for washing and sterilization transfers, and its
 * per-stock and per-material histories. prepara adds locations, stocks and transfers on top of the
 * shared stock fixture. limpa removes transfers first and the base fixture last, because stocks
 * and locations are referenced by later rows. Results are compared as ordered id lists, so the
 * order the BO returns matters as much as the contents.
 */
package br.com.melrator.transferenciaEstoque.bo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import br.com.melrator.Fixture;
import br.com.melrator.estoque.bo.EstoqueBOTest;
import br.com.melrator.odonto.entity.Estoque;
import br.com.melrator.odonto.entity.Material;
import br.com.melrator.odonto.entity.TransferenciaEstoque;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class TransferenciaEstoqueBOTest {

	private final TransferenciaEstoqueBO bo = new TransferenciaEstoqueBO();

	@BeforeEach
	void prepara() {
		// Must run first, because the rows inserted below reference company 901, stock 902 and
		// material 902, which this fixture is expected to create.
		EstoqueBOTest.estoque();
		// 902 armário -> 906 lavagem -> 902; 907 para esterilizar -> 908 em esterilização
		Fixture.sql("insert into local (id, id_empresa, descricao) values (905, 901, 'Para Esterilizar'), (906, 901, 'Em Esterilização'), (907, 901, 'Empacotado')",
				"insert into estoque (id, id_local, id_material, quantidade) values (907, 905, 902, 1), (908, 906, 902, 1)",
				"insert into transferencia_estoque (id, id_estoque_origem, id_estoque_destino, id_material, data, data_devolucao) values"
						+ " (901, 902, 906, 902, '2026-03-10 15:00', null), (902, 906, 902, 902, '2026-03-12 09:00', null),"
						+ " (903, 907, 908, 902, '2026-03-15 10:00', '2026-03-20 00:00')");
	}

	@AfterEach
	void limpa() {
		// Transfers are deleted before anything they reference. Company 903 and its locations
		// exist only when locaisDeReferenciaDoScript has run.
		Fixture.sql("delete from transferencia_estoque where id between 901 and 999", "delete from local where id_empresa = 903",
				"delete from seg_empresa where emp_int_cod = 903");
		EstoqueBOTest.limpaEstoque();
	}

	/**
	 * Keeps the BO's order, so the assertions also check sorting.
	 */
	private static List<Long> ids(List<TransferenciaEstoque> lista) {
		return lista.stream().map(TransferenciaEstoque::getId).collect(Collectors.toList());
	}

	/**
	 * Parses to midnight in the local time zone.
	 */
	private static Date dia(String d) throws Exception {
		return new SimpleDateFormat("yyyy-MM-dd").parse(d);
	}

	@Test
	void lavagensDoPeriodo() throws Exception {
		// With no dates, company 901 gets both transfers that touch stock 906, newest first: 902,
		// then 901.
		assertEquals(Arrays.asList(902L, 901L), ids(bo.listAllLavagensByPeriodo(null, null, null, null, 901L, null, null)));
		// The range ends on the day of transfer 901, which happened in the afternoon, and still
		// includes it, so the end day counts whole.
		assertEquals(Arrays.asList(901L), ids(bo.listAllLavagensByPeriodo(dia("2026-03-01"), dia("2026-03-10"), null, null, 901L, null, null)));
		// The second pair of dates covers only the day of transfer 902 and selects it alone.
		assertEquals(Arrays.asList(902L), ids(bo.listAllLavagensByPeriodo(null, null, dia("2026-03-12"), dia("2026-03-12"), 901L, null, null)));
		// empresa sem o local "Em Lavagem"
		assertNull(bo.listAllLavagensByPeriodo(null, null, null, null, 902L, null, null));
	}

	@Test
	void esterilizacoesDoPeriodo() throws Exception {
		// Only transfer 903, from stock 907 to 908, counts as a sterilization.
		assertEquals(Arrays.asList(903L), ids(bo.listAllEsterilizacoesByPeriodo(null, null, null, null, 901L, null, null)));
		assertEquals(Arrays.asList(903L), ids(bo.listAllEsterilizacoesByPeriodo(dia("2026-03-15"), dia("2026-03-15"), null, null, 901L, null, null)));
		// This range covers 903's return day but not its transfer day and still matches, so the
		// second pair filters on data_devolucao.
		assertEquals(Arrays.asList(903L), ids(bo.listAllEsterilizacoesByPeriodo(null, null, dia("2026-03-19"), dia("2026-03-20"), 901L, null, null)));
		// No match gives an empty list, not null, unlike a company without the washing location.
		assertEquals(Arrays.asList(), ids(bo.listAllEsterilizacoesByPeriodo(dia("2026-03-16"), dia("2026-03-31"), null, null, 901L, null, null)));
	}

	@Test
	void locaisDeReferenciaDoScript() throws Exception {
		Fixture.sql("insert into seg_empresa (emp_int_cod, emp_str_nme) values (903, 'Clínica Estoque')");
		// a linha do script que cria os locais de lavagem e esterilização de cada empresa
		Fixture.sql(Files.readAllLines(Paths.get(getClass().getResource("/META-INF/melrator.sql").toURI())).stream()
				.filter(l -> l.contains("'Em Lavagem'")).findFirst().get());
		assertEquals(Arrays.asList(), bo.listAllLavagensByPeriodo(null, null, null, null, 903L, null, null));
		assertEquals(Arrays.asList(), bo.listAllEsterilizacoesByPeriodo(null, null, null, null, 903L, null, null));
	}

	@Test
	void historico() throws Exception {
		// Stock 906 is the destination of transfer 901 and the origin of transfer 902.
		Estoque lavagem = bo.getDao().find(Estoque.class, 906L);
		assertEquals(Arrays.asList(902L), ids(bo.listByEstoqueOrigem(lavagem)));
		assertEquals(Arrays.asList(901L), ids(bo.listByEstoqueDestino(lavagem)));
		// All three transfers share material 902 and come back newest first.
		assertEquals(Arrays.asList(903L, 902L, 901L), ids(bo.listByMaterial(bo.getDao().find(Material.class, 902L))));
	}
}
