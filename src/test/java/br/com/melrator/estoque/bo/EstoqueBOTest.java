/*
 * Tests the query methods of EstoqueBO against a fixed stock data set. estoque() and
 * limpaEstoque() are public and static so the loan test can build and clear the same rows. Every
 * row uses ids from 901 to 999, which the cleanup deletes by range.
 */
package br.com.melrator.estoque.bo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import br.com.melrator.Fixture;
import br.com.melrator.odonto.entity.Estoque;
import br.com.melrator.odonto.entity.Item;
import br.com.melrator.odonto.entity.Local;
import br.com.melrator.odonto.entity.Material;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

public class EstoqueBOTest {

	private final EstoqueBO bo = new EstoqueBO();

	/** Estoque da empresa 901 (locais 901 armário, 902 SI, 903 lavagem) e da 902 (local 904). */
	public static void estoque() {
		// Material 903 is marked excluido 'S', stock 903 sits in the 'SI' location, stock 906
		// holds zero, and company 902 has only stock 905. The assertions below rely on each of
		// these cases.
		Fixture.sql("insert into item (id, id_empresa, descricao, tipo) values (901, 901, 'Luva Cirúrgica', 'C'), (902, 901, 'Pinça', 'I'), (903, 902, 'Luva', 'C')",
				"insert into local (id, id_empresa, descricao, tipo, passivel_emprestimo) values (901, 901, 'Armário', null, 'S'), (902, 901, 'Sistema', 'SI', 'S'),"
						+ " (903, 901, 'Em Lavagem', null, 'N'), (904, 902, 'Armário', null, 'S')",
				"insert into material (id, id_item, excluido, status) values (901, 901, 'N', 'A'), (902, 902, 'N', 'A'), (903, 901, 'S', 'A'), (904, 903, 'N', 'A')",
				"insert into estoque (id, id_local, id_material, quantidade) values (901, 901, 901, 5), (902, 901, 902, 3), (903, 902, 901, 4), (904, 901, 903, 2),"
						+ " (905, 904, 904, 7), (906, 903, 902, 0)");
	}

	/**
	 * Deletes run in the reverse of insert order, so stock goes before the materials, locations
	 * and items it points at.
	 */
	public static void limpaEstoque() {
		Fixture.sql("delete from estoque where id between 901 and 999", "delete from material where id between 901 and 999",
				"delete from local where id between 901 and 999", "delete from item where id between 901 and 999");
	}

	@BeforeEach
	void prepara() {
		estoque();
	}

	@AfterEach
	void limpa() {
		limpaEstoque();
	}

	/**
	 * Sorts the ids so the assertions do not depend on the order the query returns.
	 */
	static List<Long> ids(List<Estoque> lista) {
		return lista.stream().map(Estoque::getId).sorted().collect(Collectors.toList());
	}

	private <T> T busca(Class<T> classe, long id) {
		return bo.getDao().find(classe, id);
	}

	@Test
	void listasDaEmpresa() throws Exception {
		// Stock 903 (location type 'SI') and 904 (excluded material 903) are left out, while 906
		// is kept despite its zero quantity.
		assertEquals(Arrays.asList(901L, 902L, 906L), ids(bo.listAllByEmpresa(901L)));
		// Stock 902 holds item 902, the only 'I' item; 906 holds the same material with zero, so
		// it is dropped.
		assertEquals(Arrays.asList(902L), ids(bo.listAllInstrumentalByEmpresaComQuantidade(901L)));
		assertEquals(Arrays.asList(901L), ids(bo.listAllByEmpresaAndItem(901L, busca(Item.class, 901))));
		Item pinca = busca(Item.class, 902);
		// Stock 902 holds exactly 3 pinças: asking for 3 with true returns it, and asking for 3.5
		// with false returns nothing.
		assertEquals(Arrays.asList(902L), ids(bo.listAllDisponiveisByEmpresaItemAndQuantidade(901L, pinca, new BigDecimal("3"), true)));
		assertEquals(Arrays.asList(), ids(bo.listAllDisponiveisByEmpresaItemAndQuantidade(901L, pinca, new BigDecimal("3.5"), false)));
	}

	@Test
	void buscaComQuantidadeIgnoraAcentos() throws Exception {
		// "Cirurgica" without the accent matches 'Luva Cirúrgica'; stock 903 has the same material
		// but sits in the 'SI' location and is not returned.
		assertEquals(Arrays.asList(901L), ids(bo.listAllByEmpresaComQuantidade(901L, "Cirurgica")));
		// A null filter returns every stock with quantity, but still leaves out the 'SI' stock,
		// the excluded material and the zero stock 906.
		assertEquals(Arrays.asList(901L, 902L), ids(bo.listAllByEmpresaComQuantidade(901L, null)));
		// Item 903 is also named 'Luva' and is consumable, but its stock 905 belongs to company
		// 902.
		assertEquals(Arrays.asList(901L), ids(bo.listAllConsumoByEmpresaComQuantidade(901L, "Luva")));
	}

	@Test
	void porLocal() throws Exception {
		Local armario = busca(Local.class, 901);
		// Not sorted, so this order is asserted: 902 before 901. Stock 904, also in the armário,
		// holds an excluded material and is left out.
		assertEquals(Arrays.asList(902L, 901L), bo.listAllByLocal(armario).stream().map(Estoque::getId).collect(Collectors.toList()));
		assertEquals(Arrays.asList(902L), ids(bo.listAllByLocalAndItem(armario, busca(Item.class, 902))));
		assertEquals(901L, bo.findByMaterialLocal(busca(Material.class, 901), armario).getId());
		// A null location gives null rather than an exception.
		assertNull(bo.findByMaterialLocal(busca(Material.class, 901), null));
	}

	@Test
	void relatorioFiltrado() {
		// Unlike the lists above, the report includes 903 from the 'SI' location; 904 and the zero
		// stock 906 are not returned.
		assertEquals(Arrays.asList(901L, 902L, 903L), ids(bo.listAllByFilterToReportGroupByItemFiltrado(null, null, 901L, null)));
		// Lower-case partial filters match: 'luva' with type 'C' and 'armá' against 'Armário'.
		assertEquals(Arrays.asList(901L), ids(bo.listAllByFilterToReportGroupByItemFiltrado("luva", "C", 901L, "armá")));
		assertEquals(Arrays.asList(905L), ids(bo.listAllByFilterToReportGroupByItemFiltrado(null, null, 902L, null)));
	}
}
