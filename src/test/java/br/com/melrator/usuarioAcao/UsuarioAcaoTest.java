/*
 * Tests the user-action log: filtered queries on usuario_acao, the distinct method and class name
 * lists, and logAcoes writing new entries. Rows come either from raw SQL or from the singleton
 * itself. The same BO serves both, so entries written by logAcoes are visible to the queries.
 */
package br.com.melrator.usuarioAcao;

import static org.junit.jupiter.api.Assertions.assertEquals;

import br.com.melrator.Fixture;
import br.com.melrator.odonto.entity.Paciente;
import br.com.melrator.odonto.entity.Profissional;
import br.com.melrator.usuarioAcao.bo.UsuarioAcaoBO;

import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Date;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class UsuarioAcaoTest {

	private final UsuarioAcaoBO bo = UsuarioAcaoSingleton.getInstance().getBo();

	@AfterEach
	void limpa() {
		// Actions are deleted first because they reference patients and professionals.
		Fixture.sql("delete from usuario_acao", "delete from paciente", "delete from profissional");
	}

	@Test
	void acoesDoPacientePelosFiltros() {
		Paciente ana = Fixture.save(new Paciente());
		Paciente rui = Fixture.save(new Paciente());
		Profissional dentista = Fixture.save(new Profissional());
		String acao = "insert into usuario_acao (id_paciente, id_profissional, data_acao, nome_metodo, nome_classe_chamada, objeto) values ";
		Fixture.sql(acao + "(" + ana.getId() + ", " + dentista.getId() + ", '2026-03-10 10:00', 'persist', 'PacienteSingleton', 'Paciente ana')",
				acao + "(" + ana.getId() + ", null, '2026-05-10 10:00', 'remove', 'FaturaSingleton', 'Fatura 7')",
				acao + "(" + rui.getId() + ", " + dentista.getId() + ", '2026-03-11 10:00', 'persist', 'PacienteSingleton', 'Paciente rui')");

		// The patient filter alone matches both of this patient's actions, including the one with
		// no professional.
		assertEquals(2, bo.getAcaoByFiltros(ana, null, null, null, null, null, null).size());
		assertEquals(2, bo.getAcaoByFiltros(null, dentista, null, null, null, null, null).size());
		// "pers" matches the stored "persist", so the method filter matches part of the value.
		assertEquals(1, bo.getAcaoByFiltros(ana, dentista, null, null, "ana", "pers", "Paciente").size());
		// só com as duas datas o período filtra; a data final entra
		assertEquals(1, bo.getAcaoByFiltros(ana, null, Timestamp.valueOf("2026-03-01 00:00:00"),
				Timestamp.valueOf("2026-03-10 10:00:00"), null, null, null).size());
		// Besides the open-ended period, a blank and an empty text filter are ignored, so both
		// actions still match.
		assertEquals(2, bo.getAcaoByFiltros(ana, null, Timestamp.valueOf("2026-03-01 00:00:00"), null, " ", "", null).size());
		// Method names come back distinct and in alphabetical order.
		assertEquals(Arrays.asList("persist", "remove"), bo.getMetodos());
		assertEquals(Arrays.asList("FaturaSingleton", "PacienteSingleton"), bo.getClassesChamada());
	}

	@Test
	void logAcoesGravaCadaAcaoComSuaData() {
		Date antes = new Date();
		// Given a fully qualified class name, logAcoes stores only the simple name.
		// getClassesChamada then lists a single entry for both calls.
		UsuarioAcaoSingleton.getInstance().logAcoes("br.com.melrator.paciente.PacienteSingleton", "persist", "Paciente ana");
		UsuarioAcaoSingleton.getInstance().logAcoes("PacienteSingleton", "persist", "Paciente rui");
		// The period runs from before the calls to now, so both entries fall inside it.
		assertEquals(2, bo.getAcaoByFiltros(null, null, antes, new Date(), null, "persist", "PacienteSingleton").size());
		assertEquals(Arrays.asList("PacienteSingleton"), bo.getClassesChamada());
	}
}
