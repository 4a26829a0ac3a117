/*
 * JPA entity pricing one procedure under one insurance plan: the charged value and the value
 * passed on to the professional, both with two decimal places.
 */
package br.com.melrator.odonto.entity;

import java.io.Serializable;
import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

@Entity
@Table(name = "CONVENIO_PROCEDIMENTO")
public class ConvenioProcedimento implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	/**
	 * ManyToOne loads eagerly by default, so loading a price also loads its plan and procedure.
	 */
	@ManyToOne
	@JoinColumn(name = "ID_CONVENIO")
	private Convenio convenio;

	@ManyToOne
	@JoinColumn(name = "ID_PROCEDIMENTO")
	private Procedimento procedimento;

	/**
	 * Scale 2, unlike the scale-4 amounts in Conta and AjusteContas. Precision 15 leaves 13
	 * integer digits, so 150.00 is stored as is.
	 */
	@Column(name = "VALOR", precision = 15, scale = 2)
	private BigDecimal valor;

	/**
	 * Kept as its own value; nothing here derives it from valor.
	 */
	@Column(name = "VALOR_REPASSE", precision = 15, scale = 2)
	private BigDecimal valorRepasse;

	public Convenio getConvenio() {
		return convenio;
	}

	public Procedimento getProcedimento() {
		return procedimento;
	}

	public BigDecimal getValor() {
		return valor;
	}

	public BigDecimal getValorRepasse() {
		return valorRepasse;
	}
}
