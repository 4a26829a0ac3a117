/*
 * Checks that EvolucaoSingleton.criaEvolucao stores one evolucao row for the patient and
 * professional. It also stores one evolucao_plano_tratamento_procedimento row per plan procedure,
 * holding the plan description, procedure description, action label and a tooth/face/region label.
 * The three procedures cover a tooth with two faces, a region only, and a blank region. Cleanup
 * empties the tables, dependants before parents.
 */
package br.com.melrator.evolucao;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.melrator.Fixture;
import br.com.melrator.odonto.entity.Paciente;
import br.com.melrator.odonto.entity.PlanoTratamentoProcedimento;
import br.com.melrator.odonto.entity.Profissional;
import br.com.melrator.planoTratamentoProcedimento.bo.PlanoTratamentoProcedimentoBO;

import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class EvolucaoSingletonTest {

	@AfterEach
	void limpa() {
		Fixture.sql("delete from evolucao_plano_tratamento_procedimento", "delete from evolucao", "delete from plano_tratamento_procedimento_face",
				"delete from plano_tratamento_procedimento", "delete from dente", "delete from plano_tratamento", "delete from procedimento",
				"delete from profissional", "delete from paciente");
	}

	@Test
	void criaEvolucaoComRotuloDeDenteFacesERegiao() throws Exception {
		Paciente paciente = Fixture.save(new Paciente());
		Profissional profissional = Fixture.save(new Profissional());
		long pt = Fixture.id("insert into plano_tratamento (descricao) values ('Plano A') returning id");
		long proc = Fixture.id("insert into procedimento (descricao) values ('Restauração') returning id");
		long dente = Fixture.id("insert into dente (descricao) values ('11') returning id");
		// The cast gives the tooth parameter a type, so the same statement can bind a null tooth
		// id for the procedures without a tooth.
		String ptp = "insert into plano_tratamento_procedimento (id_plano_tratamento, id_procedimento, id_dente, regiao) values (?, ?, cast(? as bigint), ?) returning id";
		long comDente = Fixture.id(ptp, pt, proc, dente, null);
		Fixture.sql("insert into plano_tratamento_procedimento_face (id_plano_tratamento_procedimento, face) values (" + comDente + ", 'M'), (" + comDente + ", 'D')");
		// The region " " is only whitespace; the assertion at the end expects no label at all for
		// it.
		long comRegiao = Fixture.id(ptp, pt, proc, null, "Superior"), semNada = Fixture.id(ptp, pt, proc, null, " ");
		PlanoTratamentoProcedimentoBO bo = new PlanoTratamentoProcedimentoBO();
		List<PlanoTratamentoProcedimento> ptps = List.of(bo.find(comDente), bo.find(comRegiao), bo.find(semNada));

		// "Consulta " is 9 characters, so the note is 630 characters long, and the assertion below
		// expects it stored whole.
		String nota = "Consulta ".repeat(70);
		assertTrue(EvolucaoSingleton.getInstance().criaEvolucao(paciente, nota, profissional, ptps));

		assertEquals(nota + "|N|" + paciente.getId(), Fixture.value("select descricao || '|' || excluido || '|' || id_paciente from evolucao where id_profissional = ?", profissional.getId()));
		String rotulo = "select e.plano_tratamento || '|' || e.plano_tratamento_procedimento_descricao || '|' || e.acao_evolucao || '|' || e.regiao_dente_face"
				+ " from evolucao_plano_tratamento_procedimento e where e.id_plano_tratamento_procedimento = ?";
		// The label lists the faces in insertion order, joined by " - ", and keeps a trailing
		// space.
		assertEquals("Plano A|Restauração|Procedimento Finalizado|Dente 11, Faces: M - D ", Fixture.value(rotulo, comDente));
		assertEquals("Plano A|Restauração|Procedimento Finalizado|Região Superior", Fixture.value(rotulo, comRegiao));
		// A procedure with no tooth and a blank region gets a null label, not an empty string.
		assertNull(Fixture.value("select regiao_dente_face from evolucao_plano_tratamento_procedimento where id_plano_tratamento_procedimento = ?", semNada));
	}
}
