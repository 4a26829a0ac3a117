/*
 * Checks four indicator BOs, for appointments, finance, budgets and productivity, against rows
 * inserted by raw SQL for pacientes 901 and 902. Each listIndicadores call takes a start date, an
 * end date, a boolean flag and an empresa id, and returns Indicador rows per indicator and month.
 * resumo reduces such a list to its row count plus the nonzero values keyed by description and
 * month, so a single string comparison covers a whole result. Cleanup after each test touches only
 * ids 901 to 999 and empresas 901 and 902.
 */
package br.com.melrator.indicador.bo;

import static org.junit.jupiter.api.Assertions.assertEquals;

import br.com.melrator.Fixture;
import br.com.melrator.odonto.entity.Indicador;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class IndicadoresTest {

	@BeforeEach
	void prepara() {
		Fixture.sql("insert into paciente (id, id_empresa, status, excluido) values (901, 901, 'A', 'N'), (902, 902, 'A', 'N')");
	}

	@AfterEach
	void limpa() {
		// Faturas are cleared by id range, their item and sub-status rows first, matching the
		// explicit ids inserted in financeiroPorMes.
		Fixture.sql("delete from fatura_item where fatura_id between 901 and 999", "delete from fatura_sub_status where fatura_id between 901 and 999",
				"delete from fatura where id between 901 and 999", "delete from lancamento_contabil where id_empresa in (901, 902)",
				"delete from lancamento where id = 901", "delete from motivo where id = 901", "delete from categoria_motivo where id = 901",
				"delete from orcamento where paciente_id in (901, 902)", "delete from retorno where id_paciente in (901, 902)", "delete from agendamento where id_paciente in (901, 902)",
				"delete from paciente where id in (901, 902)", "delete from seg_empresa where emp_int_cod = 901");
	}

	private static Date dia(String d) throws Exception {
		return new SimpleDateFormat("yyyy-MM-dd").parse(d);
	}

	/** "descricao mês" -> valor, só os valores diferentes de zero, e o total de linhas. */
	private static String resumo(List<Indicador> lista) {
		// A TreeMap sorts keys, so the summary has a stable alphabetical order; two rows with the
		// same description and month keep only the later value.
		Map<String, String> m = new TreeMap<>();
		for (Indicador i : lista) {
			// Zero values are dropped, so empty months still count in the total but do not appear
			// in the map.
			if (i.getValor().signum() != 0) {
				m.put(i.getDescricao() + " " + new SimpleDateFormat("MM").format(i.getDataInicio()), i.getValor().stripTrailingZeros().toPlainString());
			}
		}
		return lista.size() + " " + m;
	}

	private static String agendamento(long paciente, String inicio, String status, String motivo) {
		// Status and reason ids are resolved by description in subselects, so the reference tables
		// must already hold those descriptions.
		return "insert into agendamento (id_paciente, inicio, excluido, id_status_agendamento, id_motivo_status_agendamento) values (" + paciente + ", '" + inicio
				+ "', 'N', (select id from status_agendamento where descricao = '" + status + "'), (select id from motivo_status_agendamento where descricao = '"
				+ motivo + "'))";
	}

	@Test
	void agendamentosPorMes() throws Exception {
		Fixture.sql(agendamento(901, "2026-01-10", "Atendido", ""), agendamento(901, "2026-01-20", "Não Atendido", "Falta"),
				agendamento(901, "2026-03-05", "Não Atendido", "Remarcado"), agendamento(901, "2026-03-06", "Não Atendido", "Cancelado"),
				agendamento(902, "2026-01-15", "Atendido", ""),
				"insert into retorno (id_paciente, data_retorno, excluido) values (901, '2026-02-10', 'N')");
		IndicadoresAgendamentoBO bo = new IndicadoresAgendamentoBO();
		// For empresa 902 only its one attended January appointment shows, while the list still
		// holds 16 rows.
		assertEquals("16 {Agendamentos 01=1, Atendimentos 01=1}", resumo(bo.listIndicadores(dia("2026-01-01"), dia("2026-03-31"), false, 902L)));
		// With the flag true for empresa 901 the list grows to 24 rows and adds the February
		// return-list entry; each Não Atendido appointment also counts under its reason, Falta,
		// Remarcado or Cancelado.
		assertEquals("24 {Agendamentos 01=2, Agendamentos 03=2, Atendimentos 01=1, Cancelamentos 03=1, Faltas 01=1, Não atendidos 01=1, Não atendidos 03=2,"
				+ " Pacientes ativos na lista de retorno 02=1, Remarcados 03=1}", resumo(bo.listIndicadores(dia("2026-01-01"), dia("2026-03-31"), true, 901L)));
		assertEquals("16 {Agendamentos 01=2, Agendamentos 03=2, Atendimentos 01=1, Cancelamentos 03=1, Faltas 01=1, Não atendidos 01=1, Não atendidos 03=2,"
				+ " Remarcados 03=1}", resumo(bo.listIndicadores(dia("2026-01-01"), dia("2026-03-31"), false, 901L)));
	}

	@Test
	void financeiroPorMes() throws Exception {
		Fixture.sql("insert into lancamento (id, validado, ativo) values (901, 'S', 'S')", "insert into categoria_motivo (id, id_tipo) values (901, 7)",
				"insert into motivo (id, id_categoria) values (901, 901)",
				"insert into lancamento_contabil (data, valor, excluido, id_empresa, tipo, id_lancamento, id_motivo) values ('2026-01-05', 300, 'N', 901, 'Crédito', 901, null),"
						+ " ('2026-01-10', -120, 'N', 901, 'Débito', 901, 901), ('2026-02-03', 999, 'N', 901, 'Inicial', null, null),"
						+ " ('2026-02-04', 50, 'S', 901, 'Crédito', null, null), ('2026-01-06', 700, 'N', 902, 'Crédito', null, null)",
				"insert into fatura (id, id_empresa, paciente_id, ativo, data_criacao) values (901, 901, 901, 'S', '2026-01-15'), (902, 901, 901, 'S', '2026-02-10')",
				"insert into fatura_sub_status (fatura_id, sub_status_fatura_rotulo) values (901, 'AP'), (902, 'LA')",
				"insert into fatura_item (fatura_id, ativo, valor_com_desconto) values (901, 'S', 80), (901, 'S', 20), (901, 'N', 500)");
		IndicadoresFinanceiroBO bo = new IndicadoresFinanceiroBO();
		// Saldo 180 is the 300 credit plus the -120 debit; the Inicial row, the row marked
		// excluded and empresa 902's row stay out. Pending planning value 100 is the two active
		// items 80 and 20, leaving out the inactive 500.
		assertEquals("18 {Ganhos 01=300, Gastos 01=-120, Gastos operacionais 01=-120, Inadimplentes 02=1, Planejamento pendente 01=1, Saldo 01=180,"
				+ " Valor planejamento pendente 01=100}", resumo(bo.listIndicadores(dia("2026-01-01"), dia("2026-02-28"), true, 901L)));
		// A null start date makes the BO return null rather than a list.
		assertEquals(null, bo.listIndicadores(null, dia("2026-02-28"), true, 901L));
	}

	@Test
	void orcamentosPorMes() throws Exception {
		Fixture.sql("insert into orcamento (paciente_id, data_criacao, data_aprovacao, valor_total, status) values (901, '2026-01-10', '2026-01-20', 1000, 'Aprovado'),"
				+ " (901, '2026-01-12', '2026-01-25', 400, 'Reprovado'), (901, '2026-02-05', '2026-02-06', 250, 'Pendente Aprovação'),"
				+ " (902, '2026-01-10', '2026-01-20', 5000, 'Aprovado'), (901, '2026-03-20', '2026-04-05', 700, 'Aprovado')");
		// Approved value 1000 and ticket 1000 come from the one January approval, 400 is the
		// rejected budget, and empresa 902's 5000 is left out.
		assertEquals("14 {Orçamentos aprovados 01=1000, Orçamentos não aprovados 01=400, Pendentes de aprovação 02=1, Quantidade de orçamentos aprovados 01=1,"
				+ " Quantidade pendente aprovação 02=250, Ticket medio 01=1000, Índice de aprovação 01=33.33}",
				resumo(new IndicadoresOrcamentoBO().listIndicadores(dia("2026-01-01"), dia("2026-02-28"), false, 901L)));
		// aprovado em abril, nenhum criado no período; o intervalo fecha cada mês no seu último dia
		List<Indicador> l = new IndicadoresOrcamentoBO().listIndicadores(dia("2026-04-01"), dia("2026-05-31"), true, 901L);
		// The budget created in March and approved in April counts in April, by its approval date.
		assertEquals("14 {Orçamentos aprovados 04=700}", resumo(l));
		// dataFim is private, so it is read by reflection to see each month end on its last day,
		// 30 April and 31 May.
		Field f = Indicador.class.getDeclaredField("dataFim");
		f.setAccessible(true);
		Set<String> fins = new TreeSet<>();
		for (Indicador i : l) {
			fins.add(new SimpleDateFormat("MM-dd").format(f.get(i)));
		}
		assertEquals("[04-30, 05-31]", fins.toString());
	}

	@Test
	void produtividadePorMes() throws Exception {
		Fixture.sql("insert into seg_empresa (emp_int_cod, emp_int_cadeira) values (901, 1)",
				"insert into agendamento (id_paciente, data_agendamento, inicio, fim, excluido, id_status_agendamento) values (901, '2026-02-10', '2026-02-10 08:00', '2026-02-10 10:00', 'N', 1),"
						+ " (901, '2026-03-10', '2026-03-10 08:00', '2026-03-10 12:00', 'N', 1), (901, '2026-03-11', '2026-03-11 08:00', '2026-03-11 09:00', 'N', 2)");
		IndicadoresProdutividadeBO bo = new IndicadoresProdutividadeBO();
		// Capacidade ociosa is 100 minus the used share of 9600: February used 120 minutes, 08:00
		// to 10:00, giving 100 - 1.25 = 98.75, and March's 240 gives 97.5; the 11 March row with
		// status 2 adds nothing.
		assertEquals("9 {Capacidade Instalada 02=9600, Capacidade Instalada 03=9600, Capacidade Instalada 04=9600, Capacidade ociosa 02=98.75,"
				+ " Capacidade ociosa 03=97.5, Capacidade ociosa 04=100, Capacidade utilizada 02=120, Capacidade utilizada 03=240}",
				resumo(bo.listIndicadores(dia("2026-02-01"), dia("2026-04-30"), true, 901L)));
		// With the flag false the list drops to 6 rows and holds no March entries.
		assertEquals("6 {Capacidade Instalada 02=9600, Capacidade Instalada 04=9600, Capacidade ociosa 02=98.75, Capacidade ociosa 04=100,"
				+ " Capacidade utilizada 02=120}", resumo(bo.listIndicadores(dia("2026-02-01"), dia("2026-04-30"), false, 901L)));
		// dentro de um só mês a série repete o mês, e a empresa conta uma vez
		assertEquals("5 {Capacidade Instalada 02=9600, Capacidade ociosa 02=98.75, Capacidade utilizada 02=120}",
				resumo(bo.listIndicadores(dia("2026-02-01"), dia("2026-02-28"), false, 901L)));
	}
}
