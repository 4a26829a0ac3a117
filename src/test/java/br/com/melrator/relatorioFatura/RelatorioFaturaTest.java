/*
 * Tests RelatorioFaturaBO.listAllByFilter over invoices of one company, filtered by type, creation
 * date range, patient and professional. Test rows use fixed ids from 901 to 999, so cleanup can
 * delete exactly those ids. Children are deleted first. It also checks that an invoice's value is
 * the sum of its active items.
 */
package br.com.melrator.relatorioFatura;

import static org.junit.jupiter.api.Assertions.assertEquals;

import br.com.melrator.Fixture;
import br.com.melrator.odonto.entity.RelatorioFatura;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class RelatorioFaturaTest {

	@AfterEach
	void limpa() {
		Fixture.sql("delete from fatura_item where fatura_id between 901 and 999", "delete from fatura where id between 901 and 999",
				"delete from profissional where id = 901", "delete from paciente where id in (901, 902)");
	}

	private static List<Long> ids(List<RelatorioFatura> lista) {
		return lista.stream().map(RelatorioFatura::getId).collect(Collectors.toList());
	}

	@Test
	void faturasDaEmpresaPelosFiltros() throws Exception {
		// Invoice 901 is a receiving invoice of company 901 for patient 901. Invoice 902 is a
		// professional payment, and invoice 903 belongs to company 902.
		Fixture.sql("insert into paciente (id, id_empresa) values (901, 901), (902, 902)", "insert into profissional (id, id_empresa) values (901, 901)",
				"insert into fatura (id, id_empresa, paciente_id, profissional_id, tipo_fatura, data_criacao, ativo) values"
						+ " (901, 901, 901, null, 'RECEBIMENTO_PACIENTE', '2026-03-10 10:00', 'S'), (902, 901, null, 901, 'PAGAMENTO_PROFISSIONAL', '2026-03-11', 'S'),"
						+ " (903, 902, 902, null, 'RECEBIMENTO_PACIENTE', '2026-03-10', 'S')",
				"insert into fatura_item (fatura_id, ativo, valor_com_desconto) values (901, 'S', 10), (901, 'S', 5.5), (901, 'N', 100)");
		RelatorioFaturaSingleton s = RelatorioFaturaSingleton.getInstance();
		// The company filter alone returns 901 and 902 in id order and never 903. The null filters
		// are ignored.
		List<RelatorioFatura> todas = s.getBo().listAllByFilter(901L, null, null, null, null, null);
		assertEquals(Arrays.asList(901L, 902L), ids(todas));
		// Active items give 10 + 5.5 = 15.5. The inactive 100 is left out.
		assertEquals(0, new BigDecimal("15.5").compareTo(todas.get(0).getValor()));
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
		// Start and end are both 2026-03-10, yet the 10:00 invoice is included. The fifth argument
		// is matched as the patient.
		assertEquals(Arrays.asList(901L), ids(s.getBo().listAllByFilter(901L, "RECEBIMENTO_PACIENTE", f.parse("2026-03-10"), f.parse("2026-03-10"), 901L, null)));
		// An empty type string filters nothing, a start date with no end is accepted, and the
		// sixth argument matches the professional.
		assertEquals(Arrays.asList(902L), ids(s.getBo().listAllByFilter(901L, "", f.parse("2026-03-11"), null, null, 901L)));
	}
}
