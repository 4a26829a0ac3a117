/*
 * Maps a renegotiation of one Fatura: a final value, an instalment count and a status. A new
 * instance starts as PENDENTE. The class extends ControleInteracaoAbstract and has only getters,
 * so its values here come from loaded rows.
 */
package br.com.melrator.odonto.entity;

import br.com.melrator.common.bo.ControleInteracaoAbstract;

import java.io.Serializable;
import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * Renegociação de uma fatura: valor final em tantas parcelas; aprovada, os lançamentos da
 * fatura passam a integrá-la.
 */
@Entity
@Table(name = "NEGOCIACAO_FATURA")
public class NegociacaoFatura extends ControleInteracaoAbstract implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Stored by constant name (EnumType.STRING). Reordering the constants changes nothing stored,
	 * but renaming one leaves existing rows holding a name that no longer exists.
	 */
	public enum StatusNegociacaoFatura {
		PENDENTE, APROVADO, REPROVADO
	}

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	@ManyToOne
	@JoinColumn(name = "FATURA_ID")
	private Fatura fatura;

	/**
	 * Four decimal places, for example 1234.5678. Orcamento totals use two.
	 */
	@Column(name = "VALOR_FINAL", precision = 15, scale = 4)
	private BigDecimal valorFinal;

	@Column(name = "QUANTIDADE_PARCELAS")
	private Integer quantidadeParcelas;

	/**
	 * A new object starts as PENDENTE. Loading a row replaces that with the stored name.
	 */
	@Enumerated(EnumType.STRING)
	@Column(name = "STATUS")
	private StatusNegociacaoFatura status = StatusNegociacaoFatura.PENDENTE;

	public Long getId() {
		return id;
	}

	public Fatura getFatura() {
		return fatura;
	}

	public BigDecimal getValorFinal() {
		return valorFinal;
	}

	public Integer getQuantidadeParcelas() {
		return quantidadeParcelas;
	}

	public StatusNegociacaoFatura getStatus() {
		return status;
	}
}
