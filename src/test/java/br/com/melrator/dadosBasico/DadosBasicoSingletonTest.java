/*
 * Checks that DadosBasicoSingleton.getTipoPessoa classifies a DadosBasico row by the entity that
 * points at it: Profissional, Paciente or Fornecedor. It returns null for a row nobody references
 * and for a null argument. The test also checks that the BO's findByNome only matches a whole
 * name. Rows are created through Fixture, and after each test they are removed by name.
 */
package br.com.melrator.dadosBasico;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import br.com.melrator.Fixture;
import br.com.melrator.dadosBasico.DadosBasicoSingleton.TipoPessoa;
import br.com.melrator.odonto.entity.DadosBasico;
import br.com.melrator.odonto.entity.Fornecedor;
import br.com.melrator.odonto.entity.Paciente;
import br.com.melrator.odonto.entity.Profissional;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class DadosBasicoSingletonTest {

	/**
	 * Subquery for the ids of the four names this test creates, so the cleanup deletes only these
	 * rows and leaves other dados_basicos data alone.
	 */
	static final String MEUS = "(select id from dados_basicos where nome in ('Dra. Ana', 'Ana Souza', 'Dental Sul', 'Ninguém'))";

	@AfterEach
	void limpa() {
		// The owner tables are emptied first because they hold id_dados_basicos references to the
		// rows deleted last.
		Fixture.sql("delete from profissional where id_dados_basicos in " + MEUS, "delete from paciente where id_dados_basicos in " + MEUS,
				"delete from fornecedor where id_dados_basicos in " + MEUS, "delete from dados_basicos where id in " + MEUS);
	}

	@Test
	void tipoPessoaPeloDonoDosDados() throws Exception {
		DadosBasico dbProf = Fixture.save(new DadosBasico(), d -> d.setNome("Dra. Ana"));
		// dbPac is not saved on its own; it is only attached to the Paciente saved below.
		DadosBasico dbPac = new DadosBasico();
		dbPac.setNome("Ana Souza");
		DadosBasico dbForn = Fixture.save(new DadosBasico(), d -> d.setNome("Dental Sul"));
		DadosBasico solto = Fixture.save(new DadosBasico(), d -> d.setNome("Ninguém"));
		Fixture.save(new Profissional(), p -> p.setDadosBasico(dbProf));
		Fixture.save(new Paciente(), p -> p.setDadosBasico(dbPac));
		Fixture.save(new Fornecedor(), f -> f.setDadosBasico(dbForn));

		assertEquals(TipoPessoa.PROFISSIONAL, DadosBasicoSingleton.getTipoPessoa(dbProf));
		assertEquals(TipoPessoa.PACIENTE, DadosBasicoSingleton.getTipoPessoa(dbPac));
		assertEquals(TipoPessoa.FORNECEDOR, DadosBasicoSingleton.getTipoPessoa(dbForn));
		// 'Ninguém' is referenced by no owner table, so no type applies.
		assertNull(DadosBasicoSingleton.getTipoPessoa(solto));
		assertNull(DadosBasicoSingleton.getTipoPessoa(null));
		assertEquals(dbForn.getId(), DadosBasicoSingleton.getInstance().getBo().findByNome("Dental Sul").getId());
		// "Dental" is a prefix of "Dental Sul", yet nothing is found, so the name lookup is not a
		// partial match.
		assertNull(DadosBasicoSingleton.getInstance().getBo().findByNome("Dental"));
	}
}
