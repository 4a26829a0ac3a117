/*
 * Tests EmailUtils templating: a user report rendered into the HTML template whose base URL comes
 * from a system property, and an empty result when the template cannot be read.
 */
package br.com.melrator.common.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.melrator.Fixture;
import br.com.melrator.odonto.entity.RelatorioUsuario;

import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class EmailUtilsTest {

	private static final String PROPRIEDADE = "melrator.email.template.url";

	@AfterEach
	void limpa() {
		// The property is cleared so it does not leak into other tests.
		System.clearProperty(PROPRIEDADE);
		Fixture.sql("delete from relatorio_usuario");
	}

	@Test
	void relatorioDeUsuariosNoTemplate() {
		String template = getClass().getResource("/resources/ultima-layout/emailTemplate.html").toString();
		// The base is the template URL cut just before "/resources/ultima-layout/", so
		// ".../classes/resources/ultima-layout/emailTemplate.html" becomes ".../classes".
		System.setProperty(PROPRIEDADE, template.substring(0, template.indexOf("/resources/ultima-layout/")));
		Fixture.sql("insert into relatorio_usuario (emp_int_cod, emp_str_nme, admin, email, ultacesso, ultagendamento) values (1, 'Sorriso & Cia', 'Ana', 'ana@x.br', '01/12/2026', '05/12/2026'), (2, 'Dental Sul', 'Rui', 'rui@x.br', null, null)");
		List<RelatorioUsuario> linhas = Fixture.em()
				.createQuery("select r from RelatorioUsuario r order by r.empIntCod", RelatorioUsuario.class).getResultList();

		String email = EmailUtils.getInstance().generateRelatorioUsuario(linhas);

		assertTrue(email.contains("<h2>Olá</h2>"));
		assertTrue(email.contains("<table"));
		// Splitting on "<tr>" gives one more piece than there are rows, so three rows are expected
		// for the two report lines.
		assertEquals(3, email.split("<tr>").length - 1);
		// The "&" in the company name must come out as "&amp;".
		assertTrue(email.contains(">Sorriso &amp; Cia</td>") && email.contains(">rui@x.br</td>"));
		assertTrue(email.contains(">01/12/2026</td>") && email.contains(">05/12/2026</td>"));
	}

	@Test
	void templateIlegivelDaVazio() {
		System.setProperty(PROPRIEDADE, "file:/nao/existe");
		assertEquals("", EmailUtils.getInstance().makeTemplate("Olá", "texto"));
	}
}
