/*
 * Holds a procedure's catalogue data: a description, a charged amount, a pass-on amount and a
 * convenio code. Callers can only read these values, through getters; the class has no setters.
 */
package br.com.melrator.odonto.entity;

import java.io.Serializable;
import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * Procedimento odontológico; os campos declarados podem ser preenchidos por um template de
 * importação.
 */
@Entity
@Table(name = "PROCEDIMENTO")
public class Procedimento implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	@Column(name = "DESCRICAO")
	private String descricao;

	/**
	 * Both money columns use precision 15 and scale 2, so at most 13 digits before the point and 2
	 * after it.
	 */
	@Column(name = "VALOR", precision = 15, scale = 2)
	private BigDecimal valor;

	/**
	 * Kept separate from valor, so the amount passed on can differ from the amount charged;
	 * nothing in this class ties one to the other.
	 */
	@Column(name = "VALOR_REPASSE", precision = 15, scale = 2)
	private BigDecimal valorRepasse;

	@Column(name = "CODIGO_CONVENIO")
	private String codigoConvenio;

	public String getDescricao() {
		return descricao;
	}

	public BigDecimal getValor() {
		return valor;
	}

	public BigDecimal getValorRepasse() {
		return valorRepasse;
	}

	public String getCodigoConvenio() {
		return codigoConvenio;
	}
}
