/*
 * Persistence operations for Audit entities, inherited from BO, in Odonto.
 */
package br.com.melrator.audit.bo;

import br.com.melrator.common.bo.BO;
import br.com.melrator.odonto.entity.Audit;

public class AuditBO extends BO<Audit> {

	private static final long serialVersionUID = 1L;

	public AuditBO() {
		super("Odonto");
		setClazz(Audit.class);
	}
}
