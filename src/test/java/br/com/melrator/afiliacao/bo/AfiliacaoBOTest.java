/*
 * Tests AfiliacaoBO against the database: the default affiliation, the full listing, and
 * listByFiltrosMsg filtered by lists of companies and professionals. The filter tests expect
 * inactive companies and inactive professionals to contribute nothing. Rows are inserted through
 * Fixture and removed after each test.
 */
package br.com.melrator.afiliacao.bo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.melrator.Fixture;
import br.com.melrator.odonto.entity.Afiliacao;
import br.com.melrator.odonto.entity.Profissional;
import br.com.melrator.security.EmpresaSingleton;
import br.com.melrator.security.entity.Empresa;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class AfiliacaoBOTest {

	private final AfiliacaoBO bo = new AfiliacaoBO();

	@AfterEach
	void limpa() {
		// Professionals are deleted first because that delete finds the company ids by name. Ids 1
		// to 3 are kept as the seeded affiliations the listing test expects.
		Fixture.sql("delete from profissional where id_empresa in (select emp_int_cod from seg_empresa where emp_str_nme = 'Clínica Afiliada')", "delete from seg_empresa where emp_str_nme = 'Clínica Afiliada'",
				"delete from afiliacao where id > 3");
	}

	static List<String> nomes(List<Afiliacao> lista) {
		// Sorting makes the comparison independent of query order.
		return lista.stream().map(Afiliacao::getNome).sorted().collect(Collectors.toList());
	}

	static Empresa empresa(Afiliacao a, String sts) throws Exception {
		// The company is inserted with native SQL so its status and affiliation can be set
		// directly, then loaded through the application's BO so the tests get an Empresa as the
		// application loads it.
		Number id = (Number) Fixture.value("insert into seg_empresa (emp_str_nme, emp_cha_sts, id_afiliacao) values ('Clínica Afiliada', ?, ?)"
				+ " returning emp_int_cod", sts, a.getId());
		return EmpresaSingleton.getInstance().getBo().find(id.longValue());
	}

	static Profissional profissional(Empresa e, String status) {
		return Fixture.save(new Profissional(), p -> p.setIdEmpresa(e.getEmpIntCod()), p -> p.setStatus(status));
	}

	@Test
	void listaBuscaEPadrao() {
		Fixture.save(new Afiliacao(), a -> a.setNome("Odonto Parceira"));
		assertEquals("Lume Tecnologia", bo.getAfiliacaoPadrao().getNome());
		assertEquals(List.of("Consultório Legal", "Consultório QS", "Lume Tecnologia", "Odonto Parceira"), nomes(bo.getAllAfiliacao()));
	}

	@Test
	void filtraPorEmpresaOuUsuarioAtivos() throws Exception {
		Afiliacao a = Fixture.save(new Afiliacao(), x -> x.setNome("Rede A"));
		Afiliacao b = Fixture.save(new Afiliacao(), x -> x.setNome("Rede B"));
		Empresa ea = empresa(a, "A"), eb = empresa(b, "A"), inativa = empresa(b, "I");
		Profissional pa = profissional(ea, "A"), pb = profissional(eb, "A");
		Profissional pInativo = profissional(eb, "I"), pEmpInativa = profissional(inativa, "A");

		// With no filters both networks come back and the seeded affiliations do not.
		assertEquals(List.of("Rede A", "Rede B"), nomes(bo.listByFiltrosMsg(null, null)));
		assertEquals(List.of("Rede A"), nomes(bo.listByFiltrosMsg(List.of(ea), null)));
		assertEquals(List.of("Rede B"), nomes(bo.listByFiltrosMsg(null, List.of(pb))));
		assertEquals(List.of("Rede A", "Rede B"), nomes(bo.listByFiltrosMsg(List.of(ea), List.of(pb))));
		// An inactive company, an inactive professional and an active professional of an inactive
		// company all match nothing.
		assertTrue(bo.listByFiltrosMsg(List.of(inativa), List.of(pInativo, pEmpInativa)).isEmpty());
		assertEquals(List.of("Rede A"), nomes(bo.listByFiltrosMsg(null, List.of(pa))));
	}
}
