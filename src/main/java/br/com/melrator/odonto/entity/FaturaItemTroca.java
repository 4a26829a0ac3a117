/*
 * Records that one invoice item replaced another, with a note, the professional involved and the
 * time. Both items stay as separate rows, referenced by the two foreign keys.
 */
package br.com.melrator.odonto.entity;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * Registro da troca de um item de fatura por outro (ex.: repasse passado a outro profissional).
 */
@Entity
@Table(name = "FATURA_ITEM_TROCA")
public class FaturaItemTroca implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	@ManyToOne
	@JoinColumn(name = "FATURA_ITEM_NOVO_ID")
	private FaturaItem faturaItemNovo;

	@ManyToOne
	@JoinColumn(name = "FATURA_ITEM_ANTIGO_ID")
	private FaturaItem faturaItemAntigo;

	@Column(name = "OBSERVACAO")
	private String observacao;

	@ManyToOne
	@JoinColumn(name = "ID_PROFISSIONAL")
	private Profissional profissional;

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "DATA_TROCA")
	private Date dataTroca;

	/**
	 * Needed by JPA to instantiate the rows it loads; dataTroca then comes from the column.
	 */
	public FaturaItemTroca() {
	}

	/**
	 * Sets dataTroca to the moment of construction, not of persisting, so an object kept for a
	 * while before saving records the earlier time.
	 */
	public FaturaItemTroca(FaturaItem novo, FaturaItem antigo, String observacao, Profissional profissional) {
		this.faturaItemNovo = novo;
		this.faturaItemAntigo = antigo;
		this.observacao = observacao;
		this.profissional = profissional;
		this.dataTroca = new Date();
	}
}
