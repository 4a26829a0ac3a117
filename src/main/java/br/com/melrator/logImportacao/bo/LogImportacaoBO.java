/*
 * Data access for LogImportacao records, using only inherited BO operations.
 */
package br.com.melrator.logImportacao.bo;

import br.com.melrator.common.bo.BO;
import br.com.melrator.odonto.entity.LogImportacao;

public class LogImportacaoBO extends BO<LogImportacao> {

	private static final long serialVersionUID = 1L;

	public LogImportacaoBO() {
		super("Odonto");
		setClazz(LogImportacao.class);
	}
}
