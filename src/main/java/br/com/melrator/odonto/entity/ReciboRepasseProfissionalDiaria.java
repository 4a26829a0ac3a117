/*
 * Join row placing one ProfissionalDiaria on one ReciboRepasseProfissional. It owns both foreign
 * keys, so these rows decide which days a receipt contains.
 */
package br.com.melrator.odonto.entity;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

@Entity
@Table(name = "RECIBO_REPASSE_PROFISSIONAL_DIARIA")
public class ReciboRepasseProfissionalDiaria implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	@ManyToOne
	@JoinColumn(name = "ID_PROFISSIONAL_DIARIA")
	private ProfissionalDiaria diaria;

	@ManyToOne
	@JoinColumn(name = "ID_RECIBO")
	private ReciboRepasseProfissional recibo;

	public ReciboRepasseProfissional getRecibo() {
		return recibo;
	}

	/**
	 * No-argument constructor that JPA needs to build instances when it loads rows.
	 */
	public ReciboRepasseProfissionalDiaria() {
	}

	/**
	 * Sets both links on this row only; the receipt's reciboDiarias list is not touched, so the
	 * in-memory list does not show the new row until it is added there too.
	 */
	public ReciboRepasseProfissionalDiaria(ProfissionalDiaria diaria, ReciboRepasseProfissional recibo) {
		this.diaria = diaria;
		this.recibo = recibo;
	}

	/** Os dados da diária que o recibo mostra. */
	public ProfissionalDiaria getDados() {
		return diaria;
	}
}
