/*
 * JPA entity recording that an adjustment came from a transfer to a professional. It owns the
 * AJUSTE_CONTAS_ID key behind AjusteContas.origensRepasse and references the RepasseFaturas row.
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
 * Origem de um ajuste no repasse ao profissional.
 */
@Entity
@Table(name = "AJUSTE_CONTAS_ORIGEM_REPASSE")
public class AjusteContasOrigemRepasse implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	@OneToOne
	@JoinColumn(name = "AJUSTE_CONTAS_ID")
	private AjusteContas ajusteContas;

	@ManyToOne
	@JoinColumn(name = "REPASSE_FATURAS_ID")
	private RepasseFaturas repasseFaturas;

	/**
	 * JPA needs this no-arg constructor to instantiate rows when loading them.
	 */
	public AjusteContasOrigemRepasse() {
	}

	/**
	 * Called from the AjusteContas constructor, which passes itself. Both sides of the one-to-one
	 * therefore point at each other before persisting, and the foreign key is written from this
	 * side.
	 */
	public AjusteContasOrigemRepasse(AjusteContas ajusteContas, RepasseFaturas repasseFaturas) {
		this.ajusteContas = ajusteContas;
		this.repasseFaturas = repasseFaturas;
	}

	public RepasseFaturas getRepasseFaturas() {
		return repasseFaturas;
	}
}
