/*
 * Checked exception for a company with no message balance; getMessage always returns the Mensagens
 * text under erro.empresasemsaldomensagens, whatever cause is wrapped.
 */
package br.com.melrator.common.exception.business;

import br.com.melrator.common.util.Mensagens;

public class EmpresaSemSaldoMensagensException extends Exception {
	private static final long serialVersionUID = 7460707325284981380L;

	@Override
	public String getMessage() {

		return Mensagens.getMensagem("erro.empresasemsaldomensagens");
	}
	
	public EmpresaSemSaldoMensagensException() {
		
	}

	public EmpresaSemSaldoMensagensException(Exception e) {
		super(e);
	}
}
