/*
 * Checks that EnvioEmailSingleton.logaEnvioEmail writes one envio_email row holding the motive's
 * enum name, 'N' for the false success flag, the port and a stack trace, plus one
 * envio_email_destinatario row per recipient address.
 */
package br.com.melrator.envioEmail;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.melrator.Fixture;
import br.com.melrator.odonto.entity.EnvioEmail;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class EnvioEmailTest {

	@AfterEach
	void limpa() {
		Fixture.sql("delete from envio_email_destinatario", "delete from envio_email");
	}

	@Test
	void logaEnvioComDoisDestinatarios() throws Exception {
		EnvioEmailSingleton.getInstance().logaEnvioEmail(EnvioEmail.MotivoEmail.RELATORIO_USUARIO, "sis@clinica.br",
				"Relatório", "<p>oi</p>", "smtp.local", 587, false, "recusado", new String[] { "a@x.br", "b@x.br" });

		Object[] envio = (Object[]) Fixture.value("select motivo, sucesso, porta, stack_trace from envio_email");
		assertEquals("RELATORIO_USUARIO", envio[0]);
		assertEquals("N", envio[1]);
		assertEquals(587, ((Number) envio[2]).intValue());
		// The stored trace names logaEnvioEmail, so it is captured inside that method and not just
		// copied from the "recusado" argument.
		assertTrue(envio[3].toString().contains("logaEnvioEmail"));
		// string_agg is ordered by email, so the two recipients always come back in the same
		// order.
		assertEquals("a@x.br,b@x.br", Fixture.value("select string_agg(d.email, ',' order by d.email) from envio_email_destinatario d"
				+ " join envio_email e on e.id = d.id_envio_email where e.assunto = 'Relatório'"));
	}
}
