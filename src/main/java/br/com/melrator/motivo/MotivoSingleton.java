/*
 * Shared controller, created on first use and backed by MotivoBO; it adds nothing, so findBySigla
 * is reached through getBo.
 */
package br.com.melrator.motivo;

import br.com.melrator.common.bo.SingletonController;
import br.com.melrator.motivo.bo.MotivoBO;

import java.io.Serializable;

public class MotivoSingleton extends SingletonController<MotivoBO> implements Serializable {

	private static final long serialVersionUID = 1L;

	private static MotivoSingleton INSTANCE;

	public MotivoSingleton() {
		setClazz(MotivoBO.class);
	}

	public static MotivoSingleton getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new MotivoSingleton();
		}
		return INSTANCE;
	}
}
