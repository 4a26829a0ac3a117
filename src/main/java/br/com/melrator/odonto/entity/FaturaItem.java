/*
 * Maps one line of an invoice: its amount, the amount after discount, a balance-type letter,
 * description, notes, creation date, reason and, for patient items, the budget item it came from.
 * Fatura reads these rows through its itens list, while this class owns FATURA_ID.
 */
package br.com.melrator.odonto.entity;

import br.com.melrator.common.bo.ControleInteracaoAbstract;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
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
 * Item de uma fatura; tipoSaldo guarda a inicial do SALDO (E, S ou C).
 */
@Entity
@Table(name = "FATURA_ITEM")
public class FaturaItem extends ControleInteracaoAbstract implements Serializable {

	private static final long serialVersionUID = 1L;

	public enum SALDO {
		ENTRADA, SAIDA, CREDITO
	}

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	@ManyToOne
	@JoinColumn(name = "FATURA_ID")
	private Fatura fatura;

	/**
	 * Held as Double; getValorTotal converts it for BigDecimal arithmetic.
	 */
	@Column(name = "VALOR_ITEM")
	private Double valorItem;

	/**
	 * Precision 15 and scale 4 allow up to 11 digits before the decimal point and 4 after it.
	 */
	@Column(name = "VALOR_COM_DESCONTO", precision = 15, scale = 4)
	private BigDecimal valorComDesconto;

	@Column(name = "TIPO_SALDO")
	private String tipoSaldo;

	@Column(name = "DESCRICAO_ITEM")
	private String descricaoItem;

	@Column(name = "OBSERVACAO", columnDefinition = "TEXT")
	private String observacao;

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "DATA_CRIACAO")
	private Date dataCriacao;

	@ManyToOne
	@JoinColumn(name = "ID_MOTIVO")
	private Motivo motivo;

	/**
	 * Inverse side: the link lives in FATURA_ITEM_ORCAMENTO_ITEM.FATURA_ITEM_ID and is null when
	 * no row there points to this item.
	 */
	@OneToOne(mappedBy = "faturaItem")
	private FaturaItemOrcamentoItem origemOrcamento;

	public Long getId() {
		return id;
	}

	public Fatura getFatura() {
		return fatura;
	}

	/**
	 * Writes FATURA_ID on save, but does not add this item to the fatura's itens list in memory.
	 */
	public void setFatura(Fatura fatura) {
		this.fatura = fatura;
	}

	public Double getValorItem() {
		return valorItem;
	}

	public void setValorItem(Double valorItem) {
		this.valorItem = valorItem;
	}

	/** O valor do item sem desconto. */
	public BigDecimal getValorTotal() {
		// BigDecimal.valueOf goes through Double.toString, so 0.1 becomes 0.1 rather than its long
		// binary expansion; a null amount gives null.
		return valorItem == null ? null : BigDecimal.valueOf(valorItem);
	}

	public BigDecimal getValorComDesconto() {
		return valorComDesconto;
	}

	public void setValorComDesconto(BigDecimal valorComDesconto) {
		this.valorComDesconto = valorComDesconto;
	}

	public String getTipoSaldo() {
		return tipoSaldo;
	}

	public void setTipoSaldo(String tipoSaldo) {
		this.tipoSaldo = tipoSaldo;
	}

	public String getDescricaoItem() {
		return descricaoItem;
	}

	public void setDescricaoItem(String descricaoItem) {
		this.descricaoItem = descricaoItem;
	}

	public void setObservacao(String observacao) {
		this.observacao = observacao;
	}

	public void setDataCriacao(Date dataCriacao) {
		this.dataCriacao = dataCriacao;
	}

	public void setMotivo(Motivo motivo) {
		this.motivo = motivo;
	}

	public FaturaItemOrcamentoItem getOrigemOrcamento() {
		return origemOrcamento;
	}
}
