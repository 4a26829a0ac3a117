/*
 * Checked exception whose message is read from the mensagens bundle on each call, falling back to
 * the key itself.
 */
package br.com.melrator.common.exception.business;

import br.com.melrator.common.util.Mensagens;

public class ProcedimentoNaoExecutadoException extends Exception {
	private static final long serialVersionUID = 1L;

	@Override
	public String getMessage() {
		return Mensagens.getMensagem("erro.procedimentoNaoExecutado");
	}

	public ProcedimentoNaoExecutadoException() {
	}
}
