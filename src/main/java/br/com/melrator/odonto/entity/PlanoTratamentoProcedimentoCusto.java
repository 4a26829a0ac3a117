/*
 * Stores one cost amount against a treatment-plan procedure as a JPA entity. Several rows may
 * reference the same procedure, and only the amount is exposed to callers.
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
@Table(name = "PLANO_TRATAMENTO_PROCEDIMENTO_CUSTO")
public class PlanoTratamentoProcedimentoCusto implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	@ManyToOne
	@JoinColumn(name = "ID_PLANO_TRATAMENTO_PROCEDIMENTO")
	private PlanoTratamentoProcedimento planoTratamentoProcedimento;

	/**
	 * Precision 15 and scale 2 allow up to 13 digits before the decimal point and 2 after it.
	 */
	@Column(name = "VALOR", precision = 15, scale = 2)
	private BigDecimal valor;

	public BigDecimal getValor() {
		return valor;
	}
}
