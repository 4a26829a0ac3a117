/*
 * JPA entity for an account adjustment: an adjustment invoice, a BigDecimal value, a
 * receive-or-pay direction, a description and a creation timestamp set at construction. Its origin
 * is held in one of two child entities, one for a transfer and one for a patient plan invoice.
 * Both children map back through their ajusteContas field and are cascaded with every operation.
 * The full constructor always builds the transfer origin and records the acting professional
 * through the inherited setAlteradoPor.
 */
package br.com.melrator.odonto.entity;

import br.com.melrator.common.bo.ControleInteracaoAbstract;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * Ajuste de contas: uma fatura de ajuste (a receber ou a pagar) ligada à sua origem, um repasse
 * ou a fatura de um plano de tratamento.
 */
@Entity
@Table(name = "AJUSTE_CONTAS")
public class AjusteContas extends ControleInteracaoAbstract implements Serializable {

	private static final long serialVersionUID = 1L;

	public enum TipoPagamento {
		RECEBER, PAGAR
	}

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	@ManyToOne
	@JoinColumn(name = "FATURA_AJUSTE_ID")
	private Fatura faturaAjuste;

	/**
	 * Precision 15 with scale 4 leaves 11 digits before the point, for example 12345678901.2345.
	 */
	@Column(name = "VALOR", precision = 15, scale = 4)
	private BigDecimal valor;

	/**
	 * Stored as the enum name, "RECEBER" or "PAGAR", so renaming a constant leaves existing rows
	 * unreadable.
	 */
	@Enumerated(EnumType.STRING)
	@Column(name = "TIPO_PAGAMENTO")
	private TipoPagamento tipoPagamento;

	@Column(name = "DESCRICAO")
	private String descricao;

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "DATA_CRIACAO")
	private Date dataCriacao = new Date();

	/**
	 * Inverse side. Nothing in this class sets it, so a plan-invoice origin is attached from the
	 * child side.
	 */
	@OneToOne(mappedBy = "ajusteContas", cascade = CascadeType.ALL)
	private AjusteContasOrigemPTP origensPTP;

	@OneToOne(mappedBy = "ajusteContas", cascade = CascadeType.ALL)
	private AjusteContasOrigemRepasse origensRepasse;

	public AjusteContas() {
	}

	public AjusteContas(Fatura faturaAjuste, BigDecimal valor, TipoPagamento tipoPagamento, String descricao,
			Profissional profissional, RepasseFaturas repasse) {
		this.faturaAjuste = faturaAjuste;
		this.valor = valor;
		this.tipoPagamento = tipoPagamento;
		this.descricao = descricao;
		setAlteradoPor(profissional);
		// The child gets this adjustment as its owner, so the cascade persists it with the parent
		// and writes AJUSTE_CONTAS_ID. A null repasse still creates an origin, with no transfer.
		this.origensRepasse = new AjusteContasOrigemRepasse(this, repasse);
	}

	public AjusteContasOrigemRepasse getOrigensRepasse() {
		return origensRepasse;
	}

	public AjusteContasOrigemPTP getOrigensPTP() {
		return origensPTP;
	}
}
