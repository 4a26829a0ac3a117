/*
 * JPA entity recording that an adjustment came from a patient treatment-plan invoice. It owns the
 * AJUSTE_CONTAS_ID key behind AjusteContas.origensPTP and points at the source invoice.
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

/**
 * Origem de um ajuste na fatura do paciente (plano de tratamento).
 */
@Entity
@Table(name = "AJUSTE_CONTAS_ORIGEM_PTP")
public class AjusteContasOrigemPTP implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	/**
	 * Owning side of the one-to-one. This class has no setter or constructor for it.
	 */
	@OneToOne
	@JoinColumn(name = "AJUSTE_CONTAS_ID")
	private AjusteContas ajusteContas;

	/**
	 * Many origins may reference the same source invoice.
	 */
	@ManyToOne
	@JoinColumn(name = "FATURA_ORIGEM_ID")
	private Fatura faturaOrigem;

	public Fatura getFaturaOrigem() {
		return faturaOrigem;
	}
}
