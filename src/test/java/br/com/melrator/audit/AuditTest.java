/*
 * Tests AuditSingleton.createAuditReg by reading the stored audit row with native SQL. With a
 * professional, the row must record that professional's company. Without one, both ids must be
 * null.
 */
package br.com.melrator.audit;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import br.com.melrator.Fixture;
import br.com.melrator.odonto.entity.Profissional;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class AuditTest {

	@AfterEach
	void limpa() {
		// Audit rows are deleted first, then professionals before their companies.
		Fixture.sql("delete from audit", "delete from profissional", "delete from seg_empresa");
	}

	@Test
	void registraAuditoriaComAEmpresaDoProfissional() throws Exception {
		Long empresa = ((Number) Fixture.value("insert into seg_empresa (emp_str_nme) values ('Clínica Audit') returning emp_int_cod")).longValue();
		Profissional profissional = Fixture.save(new Profissional(), p -> p.setIdEmpresa(empresa));

		AuditSingleton.getInstance().createAuditReg("salvar,listar", 120L, "RENDER_RESPONSE", "agenda.jsf", "10.0.0.5", "Firefox", "Linux", profissional);

		// A multi-column query returns the row as Object[]. Ids and time are compared through
		// Number.longValue because the driver's numeric type may differ, and "data is not null"
		// checks that a timestamp was stored.
		Object[] audit = (Object[]) Fixture.value("select id_empresa, id_profissional, tela, time_exec, data is not null from audit");
		assertArrayEquals(new Object[] { empresa, profissional.getId(), "agenda.jsf", 120L, true },
				new Object[] { ((Number) audit[0]).longValue(), ((Number) audit[1]).longValue(), audit[2], ((Number) audit[3]).longValue(), audit[4] });
	}

	@Test
	void semProfissionalGravaSemEmpresa() throws Exception {
		AuditSingleton.getInstance().createAuditReg("listar", 5L, "RESTORE_VIEW", "login.jsf", "10.0.0.6", "Chrome", "Windows", null);

		assertEquals(1L, ((Number) Fixture.value("select count(*) from audit where tela = 'login.jsf' and id_empresa is null and id_profissional is null")).longValue());
	}
}
