/*
 * Tests PacienteSingleton's company-scoped autocomplete, persisting a patient, age calculation,
 * and the financial-pending flag, which depends on invoice sub-statuses. Company ids come from
 * System.nanoTime, and every cleanup and suggestion query is limited to those two ids, so other
 * rows in the database are left alone. The paciente helper saves a patient with company, name and
 * status for the tests to build on.
 */
package br.com.melrator.paciente;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.melrator.Fixture;
import br.com.melrator.odonto.entity.DadosBasico;
import br.com.melrator.odonto.entity.Fatura;
import br.com.melrator.odonto.entity.Paciente;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class PacienteSingletonTest {

	/**
	 * emp2 is a second company whose patients must never appear in the emp1 suggestions.
	 */
	private final long emp1 = System.nanoTime(), emp2 = emp1 + 1;

	@AfterEach
	void limpa() {
		String meus = "(select id from paciente where id_empresa in (" + emp1 + ", " + emp2 + "))";
		// The basic-data ids are copied to a temp table first, because once the patients are
		// deleted the subquery through paciente finds nothing. Sub-statuses go before invoices and
		// invoices before patients, and dropping the table lets the next test create it again.
		Fixture.sql("create temp table db_teste as select id_dados_basicos id from paciente where id in " + meus,
				"delete from fatura_sub_status where fatura_id in (select id from fatura where paciente_id in " + meus + ")",
				"delete from fatura where paciente_id in " + meus, "delete from paciente where id in " + meus,
				"delete from dados_basicos where id in (select id from db_teste)", "drop table db_teste");
	}

	static Paciente paciente(long idEmpresa, String nome, String status) {
		DadosBasico db = new DadosBasico();
		db.setNome(nome);
		return Fixture.save(new Paciente(), p -> p.setIdEmpresa(idEmpresa), p -> p.setDadosBasico(db), p -> p.setStatus(status));
	}

	private List<String> sugestoes(String termo) throws Exception {
		// Suggestions are mapped to names so the assertions check order as well as membership,
		// always for emp1.
		return PacienteSingleton.getInstance().listSugestoesComplete(termo, emp1).stream().map(p -> p.getDadosBasico().getNome())
				.collect(Collectors.toList());
	}

	@Test
	void sugereAtivosDaEmpresaPelaPosicaoDoTermoEPersistAtualiza() throws Exception {
		paciente(emp1, "Mariana Lima", "A");
		paciente(emp1, "Ana Souza", "A");
		paciente(emp1, "Anastácia Inativa", "I");
		paciente(emp2, "Ana Reis", "A");

		// "ana" starts "Ana Souza" at position 0 and sits at position 4 in "Mariana Lima", which
		// sets the order. The inactive "Anastácia" and emp2's "Ana Reis" are left out.
		assertEquals(List.of("Ana Souza", "Mariana Lima"), sugestoes("ana"));

		DadosBasico db = new DadosBasico();
		db.setNome("Luana Castro");
		Paciente novo = new Paciente();
		novo.setIdEmpresa(emp1);
		novo.setDadosBasico(db);
		assertTrue(PacienteSingleton.getInstance().persist(novo));

		// The accented, capitalised "Ána" still finds all three. The new "Luana Castro" has "ana"
		// at position 2, so it falls between 0 and 4.
		assertEquals(List.of("Ana Souza", "Luana Castro", "Mariana Lima"), sugestoes("Ána"));
		// A count of exactly 1 shows persist stored the new patient once, joined to its basic
		// data.
		assertEquals(1L, Fixture.value("select count(*) from paciente p join dados_basicos d on d.id = p.id_dados_basicos where d.nome = 'Luana Castro'"));
	}

	@Test
	void idadeEmAnosCompletosOuNullSemNascimento() throws Exception {
		Paciente p = paciente(emp1, "Ana Souza", "A");
		// The birth date is 30 years ago plus one day, so the birthday is tomorrow and only 29
		// full years have passed.
		p.getDadosBasico().setDataNascimento(Date.from(LocalDate.now().minusYears(30).plusDays(1).atStartOfDay(ZoneId.systemDefault()).toInstant()));
		assertTrue(PacienteSingleton.getInstance().persist(p));

		// The patient is read back through the BO, so the age comes from the stored birth date.
		Paciente lido = PacienteSingleton.getInstance().getBo().find(p.getId());
		assertEquals(29, PacienteSingleton.getInstance().getIdade(lido));
		// A patient saved without a birth date gives null, not zero.
		assertNull(PacienteSingleton.getInstance().getIdade(paciente(emp1, "Mariana Lima", "A")));
	}

	@Test
	void pendenciaSoSaiSemFaturaAtivaPendente() throws Exception {
		Paciente p = paciente(emp1, "Ana Souza", "A");
		Fatura ativa = Fixture.save(new Fatura(), f -> f.setPaciente(p));
		Fatura inativa = Fixture.save(new Fatura(), f -> f.setPaciente(p), f -> f.setAtivo(false));
		// The active invoice gets sub-status 'LA' and the inactive one gets 'AP'.
		Fixture.sql("insert into fatura_sub_status values (" + ativa.getId() + ", 'LA'), (" + inativa.getId() + ", 'AP')");
		String pendencia = "select pendencia_financeira from paciente where id = " + p.getId();

		// Passing true sets 'S' whatever the invoices hold.
		PacienteSingleton.getInstance().setPendenciaFinanceiraPaciente(p, true);
		assertEquals("S", Fixture.value(pendencia));
		// false leaves 'S' while the active invoice still has a sub-status row.
		PacienteSingleton.getInstance().setPendenciaFinanceiraPaciente(p, false);
		assertEquals("S", Fixture.value(pendencia));

		// Only the inactive invoice's 'AP' is left after this, and that is not enough to keep the
		// flag, so false now stores 'N'.
		Fixture.sql("delete from fatura_sub_status where fatura_id = " + ativa.getId());
		PacienteSingleton.getInstance().setPendenciaFinanceiraPaciente(p, false);
		assertEquals("N", Fixture.value(pendencia));
	}
}
