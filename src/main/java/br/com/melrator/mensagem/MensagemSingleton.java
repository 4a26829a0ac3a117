/*
 * Shared controller, created on first use and backed by MensagemBO; it adds nothing, so queries
 * such as listByDate are reached through getBo.
 */
package br.com.melrator.mensagem;

import br.com.melrator.common.bo.SingletonController;
import br.com.melrator.mensagem.bo.MensagemBO;

import java.io.Serializable;

public class MensagemSingleton extends SingletonController<MensagemBO> implements Serializable {

	private static final long serialVersionUID = 1L;
	private static MensagemSingleton INSTANCE;

	public MensagemSingleton() {
		this.setClazz(MensagemBO.class);
	}

	public static MensagemSingleton getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new MensagemSingleton();
		}
		return INSTANCE;
	}
}
