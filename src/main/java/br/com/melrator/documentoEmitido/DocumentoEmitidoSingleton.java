/*
 * Creates one shared controller on first use, whose base class builds and keeps the
 * DocumentoEmitidoBO reflectively when getBo first runs.
 */
package br.com.melrator.documentoEmitido;

import br.com.melrator.common.bo.SingletonController;
import br.com.melrator.documentoEmitido.bo.DocumentoEmitidoBO;

import java.io.Serializable;

public class DocumentoEmitidoSingleton extends SingletonController<DocumentoEmitidoBO> implements Serializable {

	private static final long serialVersionUID = 1L;

	private static DocumentoEmitidoSingleton INSTANCE;

	public DocumentoEmitidoSingleton() {
		setClazz(DocumentoEmitidoBO.class);
	}

	public static DocumentoEmitidoSingleton getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new DocumentoEmitidoSingleton();
		}
		return INSTANCE;
	}
}
