/*
 * JPA entity for one sponsor row in AFILIACAO, holding an identity-generated id and a name.
 */
package br.com.melrator.odonto.entity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * Patrocinador (afiliação) de empresas clientes.
 */
@Entity
@Table(name = "AFILIACAO")
public class Afiliacao implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The id has no setter. The identity column assigns it on insert, so a new instance has a null
	 * id until it is persisted.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	@Column(name = "NOME")
	private String nome;

	public Long getId() {
		return id;
	}

	public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}
}
