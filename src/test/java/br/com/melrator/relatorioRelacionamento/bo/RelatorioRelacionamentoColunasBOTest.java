/*
 * Tests the patient relationship report, filtered by company, status, an appointment date range
 * with an optional dentist, and a status list. It also tests the stored report rows of a company.
 * BeforeEach inserts fixed rows with ids 901 to 904: three patients, one in another company, and
 * one professional. Ana has a past attended appointment and a future one. AfterEach deletes the
 * same ids, children first.
 */
package br.com.melrator.relatorioRelacionamento.bo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import br.com.melrator.Fixture;
import br.com.melrator.odonto.entity.Profissional;
import br.com.melrator.odonto.entity.RelatorioRelacionamentoColunas;
import br.com.melrator.security.EmpresaSingleton;
import br.com.melrator.security.entity.Empresa;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class RelatorioRelacionamentoColunasBOTest {

	private final RelatorioRelacionamentoColunasBO bo = new RelatorioRelacionamentoColunasBO();

	@BeforeEach
	void prepara() {
		Fixture.sql("insert into seg_empresa (emp_int_cod, emp_str_nme) values (901, 'Clínica Relacionamento')",
				"insert into dados_basicos (id, nome, celular) values (901, 'Ana', '11999990000'), (902, 'Bruno', null), (903, 'Carla', null), (904, 'Davi', null)",
				"insert into profissional (id, id_empresa, id_dados_basicos) values (901, 901, 904)",
				"insert into paciente (id, id_empresa, id_dados_basicos, status, excluido) values (901, 901, 901, 'A', 'N'), (902, 901, 902, 'I', 'N'), (903, 902, 903, 'A', 'N')",
				"insert into agendamento (id, id_paciente, inicio, id_dentista, excluido, id_status_agendamento) values"
						+ " (901, 901, '2026-01-10 09:00', 901, 'N', (select id from status_agendamento where descricao = 'Atendido')),"
						+ " (902, 901, now() + interval '10 days', null, 'N', null)");
	}

	@AfterEach
	void limpa() {
		Fixture.sql("delete from relatorio_relacionamento_colunas where id = 901", "delete from agendamento where id in (901, 902)",
				"delete from paciente where id in (901, 902, 903)", "delete from profissional where id = 901", "delete from dados_basicos where id between 901 and 904",
				"delete from seg_empresa where emp_int_cod = 901");
	}

	private static List<String> nomes(List<RelatorioRelacionamentoColunas> lista) {
		return lista.stream().map(RelatorioRelacionamentoColunas::getNomePaciente).collect(Collectors.toList());
	}

	@Test
	void pacientesPelosFiltros() throws Exception {
		// "T" with no other filters returns the company's patients of any status. Carla, of
		// company 902, is left out.
		List<RelatorioRelacionamentoColunas> todos = bo.filtraRelatorioPacienteAgendamento(null, null, 901L, null, null, null, "T", null, null);
		assertEquals(Arrays.asList("Ana", "Bruno"), nomes(todos));
		// Ana's next appointment, the one 10 days ahead, is filled in.
		assertNotNull(todos.get(0).getDataProximoAgendamento());
		// The list with "SAH" keeps only Bruno, the patient with no appointments.
		assertEquals(Arrays.asList("Bruno"), nomes(bo.filtraRelatorioPacienteAgendamento(null, null, 901L, null, null, null, "T", null, Arrays.asList("SAH"))));
		// Status "A" keeps only Ana, the active patient.
		assertEquals(Arrays.asList("Ana"), nomes(bo.filtraRelatorioPacienteAgendamento(null, null, 901L, null, null, null, "A", null, null)));
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
		// Davi is professional 901, named through basic data 904.
		Profissional davi = bo.getDao().find(Profissional.class, 901L);
		// A January range with Davi as dentist matches Ana's attended appointment of 01-10.
		assertEquals(Arrays.asList("Ana"),
				nomes(bo.filtraRelatorioPacienteAgendamento(f.parse("2026-01-01"), f.parse("2026-01-31"), 901L, null, davi, null, "T", null, null)));
		// A range that covers both of Ana's appointments still gives her once.
		assertEquals(Arrays.asList("Ana"), nomes(bo.filtraRelatorioPacienteAgendamento(f.parse("2026-01-01"), f.parse("2099-01-01"), 901L, null, null, null, "T", null, null)));
		// An end date of 01-10 with no start includes the 09:00 appointment of that same day.
		assertEquals(Arrays.asList("Ana"), nomes(bo.filtraRelatorioPacienteAgendamento(null, f.parse("2026-01-10"), 901L, null, null, null, "T", null, null)));
	}

	@Test
	void linhasGravadasDaEmpresa() throws Exception {
		Fixture.sql("insert into relatorio_relacionamento_colunas (id, id_empresa, nome_paciente) values (901, 901, 'Ana')");
		Empresa empresa = EmpresaSingleton.getInstance().getBo().find(901L);
		assertEquals(Arrays.asList("Ana"), nomes(bo.listByEmpresa(empresa)));
		// removeAllFromEmpresa must delete the company's stored rows, leaving a count of 0.
		bo.removeAllFromEmpresa(empresa);
		assertEquals(0L, ((Number) Fixture.value("select count(*) from relatorio_relacionamento_colunas where id_empresa = 901")).longValue());
	}
}
