/*
 * Shared controller, created on first use and backed by LogImportacaoBO; it adds nothing, so
 * import logs are stored and read through the inherited getBo operations.
 */
package br.com.melrator.logImportacao;

import br.com.melrator.common.bo.SingletonController;
import br.com.melrator.logImportacao.bo.LogImportacaoBO;

import java.io.Serializable;

public class LogImportacaoSingleton extends SingletonController<LogImportacaoBO> implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Created by the first getInstance call.
	 */
	private static LogImportacaoSingleton INSTANCE;

	public LogImportacaoSingleton() {
		setClazz(LogImportacaoBO.class);
	}

	public static LogImportacaoSingleton getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new LogImportacaoSingleton();
		}
		return INSTANCE;
	}
}
