/*
 * Maps one row of PACIENTE_SALDO_ORIGEM_FATURA, linking one patient balance entry to the invoice
 * it came from. The link to the balance is one-to-one. The link to the invoice is many-to-one, so
 * one invoice can be the origin of several balances. The generated id alone decides equals and
 * hashCode.
 */
package br.com.melrator.odonto.entity;

import br.com.melrator.common.bo.ControleInteracaoAbstract;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToOne;
import javax.persistence.Table;

@Entity
@Table(name = "PACIENTE_SALDO_ORIGEM_FATURA")
public class PacienteSaldoOrigemFatura extends ControleInteracaoAbstract
		implements
			Serializable
{

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id = 0L;

	@OneToOne
	@JoinColumn(name = "PACIENTE_SALDO_ID")
	private PacienteSaldo pacienteSaldo;

	@ManyToOne
	@JoinColumn(name = "FATURA_ITEM_ID")
	private Fatura origemFatura;

	public Long getId()
	{
		return id;
	}

	public void setId(Long id)
	{
		this.id = id;
	}

	public PacienteSaldo getPacienteSaldo()
	{
		return pacienteSaldo;
	}

	public void setPacienteSaldo(PacienteSaldo pacienteSaldo)
	{
		this.pacienteSaldo = pacienteSaldo;
	}

	public Fatura getOrigemFatura()
	{
		return origemFatura;
	}

	public void setOrigemFatura(Fatura origemFatura)
	{
		this.origemFatura = origemFatura;
	}

	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		// Folds the 64-bit id into an int by XORing its high and low halves; for example, id 5
		// gives 31*1+5 = 36.
		result = prime * result + (int) (id ^ (id >>> 32));
		return result;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		PacienteSaldoOrigemFatura other = (PacienteSaldoOrigemFatura) obj;
		// Compares only the id, matching what hashCode uses.
		if (!Objects.equals(id, other.id))
			return false;
		return true;
	}

}
