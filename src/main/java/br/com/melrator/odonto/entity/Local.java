/*
 * Maps a storage place of a company, with a description, a type code and a loan flag; Estoque rows
 * point to it.
 */
package br.com.melrator.odonto.entity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "LOCAL")
public class Local implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	@Column(name = "ID_EMPRESA")
	private Long idEmpresa;

	@Column(name = "DESCRICAO")
	private String descricao;

	// SI fica fora das listas de estoque
	@Column(name = "TIPO")
	private String tipo;

	/**
	 * Stored as a string code, not a boolean.
	 */
	@Column(name = "PASSIVEL_EMPRESTIMO")
	private String passivelEmprestimo;

	public Long getId() {
		return id;
	}
}
