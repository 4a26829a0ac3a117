/*
 * JPA entity for one lookup row keyed by object, type and name, exposing only the name and the
 * string value.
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
 * Valor de configuração ou de lista, achado por objeto, tipo e nome.
 */
@Entity
@Table(name = "DOMINIO")
public class Dominio implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	@Column(name = "OBJETO")
	private String objeto;

	@Column(name = "TIPO")
	private String tipo;

	@Column(name = "NOME")
	private String nome;

	/**
	 * The value is always a String, so callers convert it to numbers or flags themselves.
	 */
	@Column(name = "VALOR")
	private String valor;

	public String getNome() {
		return nome;
	}

	public String getValor() {
		return valor;
	}
}
