/*
 * Maps a supplier: its basic data record and the account that points back to it.
 */
package br.com.melrator.odonto.entity;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToOne;
import javax.persistence.Table;

@Entity
@Table(name = "FORNECEDOR")
public class Fornecedor implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	/**
	 * Inverse side: the foreign key is held by Conta's fornecedor field, so this is null when no
	 * account references this supplier.
	 */
	@OneToOne(mappedBy = "fornecedor")
	private Conta conta;

	/**
	 * Many-to-one, so one basic data record can back several suppliers.
	 */
	@ManyToOne
	@JoinColumn(name = "ID_DADOS_BASICOS")
	private DadosBasico dadosBasico;

	public Long getId() {
		return id;
	}

	public DadosBasico getDadosBasico() {
		return dadosBasico;
	}

	public void setDadosBasico(DadosBasico dadosBasico) {
		this.dadosBasico = dadosBasico;
	}

	public Conta getConta() {
		return conta;
	}
}
