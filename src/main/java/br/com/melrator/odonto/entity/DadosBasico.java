/*
 * JPA entity with the person fields shared by other entities: name, birth date and phone numbers,
 * under a generated id. The name carries a Bean Validation rule. Two getters reshape stored data:
 * the birth date comes back as a fresh java.util.Date, and the mobile number as digits only.
 */
package br.com.melrator.odonto.entity;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.validation.constraints.NotBlank;

/**
 * Dados de pessoa comuns a paciente, profissional, fornecedor e convênio.
 */
@Entity
@Table(name = "DADOS_BASICOS")
public class DadosBasico implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	/**
	 * When validation runs, NotBlank rejects null, empty and whitespace-only names.
	 */
	@NotBlank(message = "Nome obrigatório")
	@Column(name = "NOME")
	private String nome;

	@Temporal(TemporalType.DATE)
	@Column(name = "DATA_NASCIMENTO")
	private Date dataNascimento;

	@Column(name = "CELULAR")
	private String celular;

	@Column(name = "TELEFONE")
	private String telefone;

	public Long getId() {
		return id;
	}

	public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

	/** Sempre java.util.Date, pois quem chama usa toInstant(). */
	public Date getDataNascimento() {
		// Wraps the millisecond value in a new java.util.Date. A java.sql.Date, whose toInstant
		// throws, never reaches callers, and changing the copy leaves the entity untouched.
		return dataNascimento == null ? null : new Date(dataNascimento.getTime());
	}

	public void setDataNascimento(Date dataNascimento) {
		this.dataNascimento = dataNascimento;
	}

	public String getCelular() {
		return celular;
	}

	public void setCelular(String celular) {
		this.celular = celular;
	}

	/** Celular só com os dígitos. */
	public String getCelularSemMascara() {
		// \D matches each non-digit, so "(11) 98765-4321" becomes "11987654321". A null number
		// stays null.
		return celular == null ? null : celular.replaceAll("\\D", "");
	}
}
