/*
 * Persistence operations for DocumentoEmitido entities, all inherited from BO, in the Odonto unit.
 */
package br.com.melrator.documentoEmitido.bo;

import br.com.melrator.common.bo.BO;
import br.com.melrator.odonto.entity.DocumentoEmitido;

public class DocumentoEmitidoBO extends BO<DocumentoEmitido> {

	private static final long serialVersionUID = 1L;

	public DocumentoEmitidoBO() {
		super("Odonto");
		setClazz(DocumentoEmitido.class);
	}
}
