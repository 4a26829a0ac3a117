/*
 * Specializes the generic BO base for Feriado entities, passing "Odonto" to the base constructor
 * and registering Feriado as its class.
 */
package br.com.melrator.feriado.bo;

import br.com.melrator.common.bo.BO;
import br.com.melrator.security.entity.Feriado;

import org.apache.log4j.Logger;

public class FeriadoBO extends BO<Feriado> {

	private Logger log = Logger.getLogger(Feriado.class);

	private static final long serialVersionUID = 1L;

	public FeriadoBO() {
		super("Odonto");
		setClazz(Feriado.class);
	}

}
