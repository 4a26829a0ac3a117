/*
 * Creates an incoming patient balance from an invoice and records which invoice it came from.
 * criaSaldo first asks PacienteSaldoSingleton for an ENTRADA balance for the invoice's patient. It
 * then persists a PacienteSaldoOrigemFatura link through this controller's BO. If the link cannot
 * be saved, the new balance is removed and false is returned.
 */
package br.com.melrator.paciente;

import br.com.melrator.common.bo.SingletonController;
import br.com.melrator.odonto.entity.Fatura;
import br.com.melrator.odonto.entity.PacienteSaldo;
import br.com.melrator.odonto.entity.PacienteSaldoOrigemFatura;
import br.com.melrator.paciente.bo.PacienteSaldoOrigemFaturaBO;

import java.io.Serializable;
import java.math.BigDecimal;

public class PacienteSaldoOrigemFaturaSingleton
		extends
			SingletonController<PacienteSaldoOrigemFaturaBO>
		implements
			Serializable
{

	private static final long serialVersionUID = 7651100449565415591L;

	/**
	 * Created on the first getInstance call and reused after that.
	 */
	private static PacienteSaldoOrigemFaturaSingleton INSTANCE;

	public PacienteSaldoOrigemFaturaSingleton()
	{
		super();
		// Tells SingletonController which BO class getBo works with.
		this.setClazz(PacienteSaldoOrigemFaturaBO.class);
	}

	public static PacienteSaldoOrigemFaturaSingleton getInstance()
	{

		if (INSTANCE == null)
		{
			INSTANCE = new PacienteSaldoOrigemFaturaSingleton();
		}

		return INSTANCE;

	}

	/**
	 * Método responsável por criar um saldo de entrada ao paciente a partir
	 * de uma fatura
	 * 
	 * @param faturaOrigem
	 * @param valor
	 * @return boolean - SUCCESS ou FAIL
	 * @throws Exception
	 */
	public boolean criaSaldo(Fatura faturaOrigem, BigDecimal valor)
			throws Exception
	{
		// The amount is converted to double for PacienteSaldoSingleton. A null result means no
		// balance was created, so false is returned and nothing is persisted.
		PacienteSaldo saldo = PacienteSaldoSingleton
				.getInstance()
				.criaSaldo(PacienteSaldoSingleton.TIPO_SALDO.ENTRADA, valor.doubleValue(),
						faturaOrigem.getPaciente());

		if (saldo != null)
		{
			PacienteSaldoOrigemFatura origem = new PacienteSaldoOrigemFatura();
			origem.setOrigemFatura(faturaOrigem);
			origem.setPacienteSaldo(saldo);
			// On failure, deleting the balance keeps it from existing without its originating
			// invoice.
			if (this.getBo().persist(origem))
				return true;
			else
				// Remove Saldo
				PacienteSaldoSingleton.getInstance().getBo().remove(saldo);
		}
		return false;
	}
}
