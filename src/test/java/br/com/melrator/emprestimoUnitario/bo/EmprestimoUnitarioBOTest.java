/*
 * Tests the list queries of EmprestimoUnitarioBO over loan rows placed on top of the stock data
 * set from EstoqueBOTest. Setup adds two professionals, two appointments and four loans (ids
 * 901–904) with different statuses, quantities and delivery times. Cleanup deletes these rows and
 * any 'reserva' domain row, then clears the stock, which the loans reference through id_material.
 */
package br.com.melrator.emprestimoUnitario.bo;

import static org.junit.jupiter.api.Assertions.assertEquals;

import br.com.melrator.Fixture;
import br.com.melrator.estoque.bo.EstoqueBOTest;
import br.com.melrator.odonto.entity.Agendamento;
import br.com.melrator.odonto.entity.EmprestimoUnitario;
import br.com.melrator.odonto.entity.Material;
import br.com.melrator.odonto.entity.Profissional;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class EmprestimoUnitarioBOTest {

	private final EmprestimoUnitarioBO bo = new EmprestimoUnitarioBO();

	@BeforeEach
	void prepara() {
		EstoqueBOTest.estoque();
		// Loans: 901 is 'EN' with quantity 1, delivered two hours ago; 902 is 'EN' with quantity
		// 0, delivered three days ago; 903 is 'DE', delivered an hour ago, for appointment 902.
		// Loan 904 belongs to company 902, so no company-901 query should return it.
		Fixture.sql("insert into profissional (id, id_empresa) values (901, 901), (902, 901)",
				"insert into agendamento (id, id_dentista, excluido) values (901, 901, 'N'), (902, 902, 'N')",
				"insert into emprestimo_unitario (id, id_empresa, id_agendamento, id_profissional, id_material, status, quantidade, data_entrega) values"
						+ " (901, 901, 901, 901, 902, 'EN', 1, now() - interval '2 hours'), (902, 901, 901, 901, 902, 'EN', 0, now() - interval '3 days'),"
						+ " (903, 901, 902, 902, 901, 'DE', 1, now() - interval '1 hour'), (904, 902, null, null, 904, 'EN', 1, now())");
	}

	@AfterEach
	void limpa() {
		// Loans go before the appointments and professionals they reference, and the shared stock
		// cleanup runs last.
		Fixture.sql("delete from emprestimo_unitario where id between 901 and 999", "delete from dominio where objeto = 'reserva'",
				"delete from agendamento where id between 901 and 999", "delete from profissional where id between 901 and 999");
		EstoqueBOTest.limpaEstoque();
	}

	private static List<Long> ids(List<EmprestimoUnitario> lista) {
		return lista.stream().map(EmprestimoUnitario::getId).sorted().collect(Collectors.toList());
	}

	private <T> T busca(Class<T> classe, long id) {
		return bo.getDao().find(classe, id);
	}

	@Test
	void entreguesNosDiasDoDominio() throws Exception {
		// With no domain row, loan 902 (three days old) is left out while the recent 901 and 903
		// come back. Once a 'reserva'/'diasadm' row of 5 days exists, listAll includes 902 as
		// well.
		assertEquals(Arrays.asList(901L, 903L), ids(bo.listByEmpresa(901L)));
		Fixture.sql("insert into dominio (objeto, tipo, nome, valor) values ('reserva', 'diasadm', 'listaadm', '5')");
		assertEquals(Arrays.asList(901L, 902L, 903L), ids(bo.listAll(901L)));
	}

	@Test
	void porAgendamentoProfissionalMaterialEStatus() throws Exception {
		assertEquals(Arrays.asList(901L, 902L), ids(bo.listByAgendamento(busca(Agendamento.class, 901), 901L)));
		Material pinca = busca(Material.class, 902);
		assertEquals(Arrays.asList(901L, 902L), ids(bo.listByProfissionalAndStatusAndMaterial(busca(Profissional.class, 901), pinca, 901L)));
		// Both loans of material 902 by professional 901 are returned above, but only 901 has a
		// quantity above zero.
		assertEquals(Arrays.asList(901L), ids(bo.listByEmpresaAndMaterialComQuantidade(901L, pinca)));
		// Only loan 903 has status 'DE'.
		assertEquals(Arrays.asList(903L), ids(bo.listByStatus("DE", 901L)));
	}
}
