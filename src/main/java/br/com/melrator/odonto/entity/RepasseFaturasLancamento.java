/*
 * Ties one FaturaItem under a RepasseFaturas to two Lancamento rows, a source entry and a pass-on
 * entry, so the entries behind a pass-on can be traced from either end. Every link is a plain
 * many-to-one with no cascade, so the linked rows must already exist in the persistence context.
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
@Table(name = "REPASSE_FATURAS_LANCAMENTO")
public class RepasseFaturasLancamento implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	@ManyToOne
	@JoinColumn(name = "ID_FATURA_ITEM")
	private FaturaItem faturaItem;

	/**
	 * Owning side of RepasseFaturas.lancamentos; this field, not that list, decides the stored
	 * link.
	 */
	@ManyToOne
	@JoinColumn(name = "ID_REPASSE_FATURAS")
	private RepasseFaturas repasseFaturas;

	/**
	 * lancamentoOrigem and lancamentoRepasse share the Lancamento type and differ only by column,
	 * so each setter must be given the entry for its own role.
	 */
	@ManyToOne
	@JoinColumn(name = "ID_LANCAMENTO_ORIGEM")
	private Lancamento lancamentoOrigem;

	@ManyToOne
	@JoinColumn(name = "ID_LANCAMENTO_REPASSE")
	private Lancamento lancamentoRepasse;

	public FaturaItem getFaturaItem() {
		return faturaItem;
	}

	public void setFaturaItem(FaturaItem faturaItem) {
		this.faturaItem = faturaItem;
	}

	public RepasseFaturas getRepasseFaturas() {
		return repasseFaturas;
	}

	public void setRepasseFaturas(RepasseFaturas repasseFaturas) {
		this.repasseFaturas = repasseFaturas;
	}

	public Lancamento getLancamentoOrigem() {
		return lancamentoOrigem;
	}

	public void setLancamentoOrigem(Lancamento lancamentoOrigem) {
		this.lancamentoOrigem = lancamentoOrigem;
	}

	public Lancamento getLancamentoRepasse() {
		return lancamentoRepasse;
	}

	public void setLancamentoRepasse(Lancamento lancamentoRepasse) {
		this.lancamentoRepasse = lancamentoRepasse;
	}
}
