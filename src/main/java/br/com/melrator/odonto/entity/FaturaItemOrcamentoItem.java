/*
 * Links one invoice item to the budget item it came from; the link is made by building this row
 * with both sides and persisting it.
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
 * Origem de um item da fatura do paciente: o item de orçamento que o gerou.
 */
@Entity
@Table(name = "FATURA_ITEM_ORCAMENTO_ITEM")
public class FaturaItemOrcamentoItem implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	/**
	 * Owning side of FaturaItem.origemOrcamento, so FATURA_ITEM_ID is written from here.
	 */
	@OneToOne
	@JoinColumn(name = "FATURA_ITEM_ID")
	private FaturaItem faturaItem;

	/**
	 * Many-to-one: one budget item can be the origin of several invoice items.
	 */
	@ManyToOne
	@JoinColumn(name = "ORCAMENTO_ITEM_ID")
	private OrcamentoItem orcamentoItem;

	public FaturaItemOrcamentoItem() {
	}

	public FaturaItemOrcamentoItem(FaturaItem faturaItem, OrcamentoItem orcamentoItem) {
		this.faturaItem = faturaItem;
		this.orcamentoItem = orcamentoItem;
	}

	public OrcamentoItem getOrcamentoItem() {
		return orcamentoItem;
	}
}
