/*
 * Maps a JPA entity recording which invoice item a patient balance entry came from. It pairs one
 * PacienteSaldo with one FaturaItem through two foreign-key columns in its table. Equality and
 * hashing depend on the id alone.
 */
package br.com.melrator.odonto.entity;

import br.com.melrator.common.bo.ControleInteracaoAbstract;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToOne;
import javax.persistence.Table;

/**
 * Indica a origem de um saldo de entrada. Ou seja, uma fatura item.
 */
@Entity
@Table(name = "PACIENTE_SALDO_ORIGEM_FATURA_ITEM")
public class PacienteSaldoOrigemFaturaItem extends ControleInteracaoAbstract
		implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Starts at 0 and is replaced by the database-generated key on insert, so unsaved instances
	 * all hold 0 and compare equal.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id = 0L;
	
	@OneToOne
	@JoinColumn(name="PACIENTE_SALDO_ID")
	private PacienteSaldo pacienteSaldo;
	
	/**
	 * Many-to-one, so several origin rows may point to the same invoice item.
	 */
	@ManyToOne
	@JoinColumn(name="FATURA_ITEM_ID")
	private FaturaItem origemFaturaItem;

	
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public PacienteSaldo getPacienteSaldo() {
		return pacienteSaldo;
	}

	public void setPacienteSaldo(PacienteSaldo pacienteSaldo) {
		this.pacienteSaldo = pacienteSaldo;
	}

	public FaturaItem getOrigemFaturaItem() {
		return origemFaturaItem;
	}

	public void setOrigemFaturaItem(FaturaItem origemFaturaItem) {
		this.origemFaturaItem = origemFaturaItem;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Folds the 64-bit id into an int by XORing its two halves, so id 5 gives 31 + 5 = 36.
		// Unboxing here requires a non-null id.
		result = prime * result + (int) (id ^ (id >>> 32));
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		PacienteSaldoOrigemFaturaItem other = (PacienteSaldoOrigemFaturaItem) obj;
		if (id == null ? other.id != null : !id.equals(other.id))
			return false;
		return true;
	}
	
}
