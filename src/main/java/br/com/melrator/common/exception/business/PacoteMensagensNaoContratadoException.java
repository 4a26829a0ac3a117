/*
 * Checked exception for a message package that was not contracted; getMessage always returns the
 * Mensagens text for erro.pacoteMensagensNaoContratado, whatever cause is wrapped.
 */
package br.com.melrator.common.exception.business;

import br.com.melrator.common.util.Mensagens;

public class PacoteMensagensNaoContratadoException extends Exception {
	private static final long serialVersionUID = 7460707325284981380L;

	@Override
	public String getMessage() {

		return Mensagens.getMensagem("erro.pacoteMensagensNaoContratado");
	}
	
	public PacoteMensagensNaoContratadoException() {
		
	}

	public PacoteMensagensNaoContratadoException(Exception e) {
		super(e);
	}
}
