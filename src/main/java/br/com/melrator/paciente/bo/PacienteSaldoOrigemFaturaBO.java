/*
 * Business object through which PacienteSaldoOrigemFatura rows are persisted. Its constructor
 * passes "Odonto" and the entity class to BO.
 */
package br.com.melrator.paciente.bo;

import br.com.melrator.common.bo.BO;
import br.com.melrator.odonto.entity.PacienteSaldoOrigemFatura;

public class PacienteSaldoOrigemFaturaBO
		extends
			BO<PacienteSaldoOrigemFatura>
{

	private static final long serialVersionUID = 1L;

	public PacienteSaldoOrigemFaturaBO()
	{
		super("Odonto");
		this.setClazz(PacienteSaldoOrigemFatura.class);
	}

}
