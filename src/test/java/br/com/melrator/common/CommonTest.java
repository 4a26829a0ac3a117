/*
 * Tests small shared utilities: tooltip table HTML, the fixed messages of three business
 * exceptions, and LogIntelidenteSingleton output reaching log4j.
 */
package br.com.melrator.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.melrator.common.exception.business.EmpresaSemSaldoMensagensException;
import br.com.melrator.common.exception.business.PacienteNaoHabilitadoMensagens;
import br.com.melrator.common.exception.business.PacoteMensagensNaoContratadoException;
import br.com.melrator.common.log.LogIntelidenteSingleton;
import br.com.melrator.common.util.TooltipHelper;

import java.io.StringWriter;
import java.util.Arrays;

import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.junit.jupiter.api.Test;

class CommonTest {

	@Test
	void tooltipMontaTabelaEscapada() {
		// One header and one cell whose angle brackets must come back as HTML entities.
		String html = TooltipHelper.getInstance().montaTabela(new String[] { "Nome" },
				Arrays.asList(new String[][] { { "<Ana>" } }));
		assertTrue(html.contains("Nome</th>"));
		assertTrue(html.contains("&lt;Ana&gt;</td>"));
	}

	@Test
	void excecoesTrazemOTextoDoArquivo() {
		assertEquals("A clínica não contratou um pacote de mensagens.",
				new PacoteMensagensNaoContratadoException().getMessage());
		// The cause's message "x" does not replace the exception's own text.
		assertEquals("O paciente não está habilitado a receber mensagens.",
				new PacienteNaoHabilitadoMensagens(new Exception("x")).getMessage());
		assertEquals("A clínica não tem saldo de mensagens.", new EmpresaSemSaldoMensagensException().getMessage());
	}

	@Test
	void makeLogChegaAoLog4j() {
		StringWriter saida = new StringWriter();
		Logger geral = Logger.getLogger("br.com.melrator.general");
		WriterAppender appender = new WriterAppender(new SimpleLayout(), saida);
		// A WriterAppender on this logger captures output in memory. Removing it in finally keeps
		// later tests from writing into this writer.
		geral.addAppender(appender);
		try {
			LogIntelidenteSingleton.getInstance().makeLog("conferindo", new IllegalStateException("falhou"));
		} finally {
			geral.removeAppender(appender);
		}
		// SimpleLayout prints the level and " - ", then the message. The message is expected to
		// start with the calling class and method in brackets, followed by the text and the
		// exception's message. The second argument shows the output on failure.
		assertTrue(saida.toString().startsWith("ERROR - [br.com.melrator.common.CommonTest/makeLogChegaAoLog4j] conferindo - falhou"),
				saida.toString());
	}
}
