/*
 * Checks that the company singleton reads four repasse-validation flags per company from
 * seg_empresa. One row with the flags set makes every getter true, and another with them unset or
 * null makes every getter false. Rows are inserted by raw SQL through empresa and removed by name
 * after each test.
 */
package br.com.melrator.security;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.melrator.Fixture;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class EmpresaSingletonTest {

	@AfterEach
	void limpa() {
		// The delete matches the shared name, so it removes both rows that empresa inserted during
		// the test.
		Fixture.sql("delete from seg_empresa where emp_str_nme = 'Clínica Repasse'");
	}

	/**
	 * Binds the four flag columns in parameter order and returns the generated emp_int_cod.
	 * Casting to Number and calling longValue accepts whatever numeric type the driver returns for
	 * the key.
	 */
	static long empresa(String finalizado, String recebimento, String ortodontico, String porProcedimento) {
		return ((Number) Fixture.value("insert into seg_empresa (emp_str_nme, validar_repasse_procedimento_finalizado, validar_repasse_lancamento_origem_validado,"
				+ " validar_repasse_lancamento_origem_validado_ortodontico, validar_repasse_por_procedimento_ortodontico) values ('Clínica Repasse', ?, ?, ?, ?)"
				+ " returning emp_int_cod", finalizado, recebimento, ortodontico, porProcedimento)).longValue();
	}

	@Test
	void configuracoesDeRepasseDaEmpresa() throws Exception {
		EmpresaSingleton s = EmpresaSingleton.getInstance();
		// The assertions expect 'A' to count as on in the second column but off in the fourth, and
		// expect null to count as off.
		long ligada = empresa("S", "A", "S", "S"), desligada = empresa("N", null, "N", "A");
		assertTrue(s.isValidarProcedimentoParaRepasse(ligada));
		assertTrue(s.isValidarRecebimentoPaciente(ligada));
		assertTrue(s.isValidarRepasseLancamentoOrigemValidadoOrtodontico(ligada));
		assertTrue(s.isValidarRepassePorProcedimentoOrtodontico(ligada));
		assertFalse(s.isValidarProcedimentoParaRepasse(desligada));
		assertFalse(s.isValidarRecebimentoPaciente(desligada));
		assertFalse(s.isValidarRepasseLancamentoOrigemValidadoOrtodontico(desligada));
		assertFalse(s.isValidarRepassePorProcedimentoOrtodontico(desligada));
		// The BO exposed by getBo reads the same table, so it finds the inserted row by its key.
		assertEquals(ligada, s.getBo().find(ligada).getEmpIntCod());
	}
}
