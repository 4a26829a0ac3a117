/*
 * Maps one line of a budget: a description, a value, the share of the budget discount given to it,
 * and an included flag. It owns the ID_ORCAMENTO key. It is the inverse side of the one-to-one
 * with OrcamentoProcedimento, whose row holds that key, and persisting a new item cascades to the
 * linked procedure row.
 */
package br.com.melrator.odonto.entity;

import java.io.Serializable;
import java.math.BigDecimal;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToOne;
import javax.persistence.Table;

@Entity
@Table(name = "ORCAMENTO_ITEM")
public class OrcamentoItem implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	@ManyToOne
	@JoinColumn(name = "ID_ORCAMENTO")
	private Orcamento orcamento;

	/**
	 * With cascade PERSIST, a new item whose link is set also inserts the OrcamentoProcedimento.
	 * That row's orcamentoItem must point here for the key to be filled.
	 */
	@OneToOne(mappedBy = "orcamentoItem", cascade = CascadeType.PERSIST)
	private OrcamentoProcedimento origemProcedimento;

	@Column(name = "DESCRICAO")
	private String descricao;

	@Column(name = "VALOR", precision = 15, scale = 2)
	private BigDecimal valor;

	/**
	 * The discount share is a separate two-decimal column, and no net value is computed here.
	 */
	@Column(name = "DESCONTO_RATEIO", precision = 15, scale = 2)
	private BigDecimal descontoRateio;

	/**
	 * Defaults to "S". isIncluso is true only for exactly "S", so "N", "s" or null count as not
	 * included.
	 */
	@Column(name = "INCLUSO")
	private String incluso = "S";

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Orcamento getOrcamento() {
		return orcamento;
	}

	public void setOrcamento(Orcamento orcamento) {
		this.orcamento = orcamento;
	}

	public OrcamentoProcedimento getOrigemProcedimento() {
		return origemProcedimento;
	}

	public String getDescricao() {
		return descricao;
	}

	public BigDecimal getValor() {
		return valor;
	}

	public BigDecimal getDescontoRateio() {
		return descontoRateio;
	}

	public boolean isIncluso() {
		return "S".equals(incluso);
	}
}
