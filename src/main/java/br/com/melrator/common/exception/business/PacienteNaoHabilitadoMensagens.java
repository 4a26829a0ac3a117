/*
 * Checked exception whose message is always read from Mensagens under erro.pacienteNaoHabilitado;
 * a wrapped cause is kept but never changes the text.
 */
package br.com.melrator.common.exception.business;

import br.com.melrator.common.util.Mensagens;

public class PacienteNaoHabilitadoMensagens extends Exception {
	private static final long serialVersionUID = 7460707325284981380L;

	@Override
	public String getMessage() {

		return Mensagens.getMensagem("erro.pacienteNaoHabilitado");
	}
	
	public PacienteNaoHabilitadoMensagens() {
		
	}

	public PacienteNaoHabilitadoMensagens(Exception e) {
		super(e);
	}
}
