/*
 * Pairs a FaturaItem on the source side with a FaturaItem on the pass-on side under one
 * RepasseFaturas, so an item on either side can be traced to its counterpart on the other side.
 */
package br.com.melrator.odonto.entity;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

@Entity
@Table(name = "REPASSE_FATURAS_ITEM")
public class RepasseFaturasItem implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	/**
	 * Both links have the FaturaItem type and differ only by column. Swapping the two setters
	 * would silently reverse the trace.
	 */
	@ManyToOne
	@JoinColumn(name = "ID_FATURA_ITEM_ORIGEM")
	private FaturaItem faturaItemOrigem;

	@ManyToOne
	@JoinColumn(name = "ID_FATURA_ITEM_REPASSE")
	private FaturaItem faturaItemRepasse;

	/**
	 * Owning side of RepasseFaturas.itens: setting this field is what stores the link, and adding
	 * to that list alone does not.
	 */
	@ManyToOne
	@JoinColumn(name = "ID_REPASSE_FATURAS")
	private RepasseFaturas repasseFaturas;

	public FaturaItem getFaturaItemOrigem() {
		return faturaItemOrigem;
	}

	public void setFaturaItemOrigem(FaturaItem faturaItemOrigem) {
		this.faturaItemOrigem = faturaItemOrigem;
	}

	public FaturaItem getFaturaItemRepasse() {
		return faturaItemRepasse;
	}

	public void setFaturaItemRepasse(FaturaItem faturaItemRepasse) {
		this.faturaItemRepasse = faturaItemRepasse;
	}

	public RepasseFaturas getRepasseFaturas() {
		return repasseFaturas;
	}

	public void setRepasseFaturas(RepasseFaturas repasseFaturas) {
		this.repasseFaturas = repasseFaturas;
	}
}
