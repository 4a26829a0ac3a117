/*
 * Links a budget item to a treatment plan procedure and owns both keys. ID_ORCAMENTO_ITEM backs
 * the one-to-one that OrcamentoItem.origemProcedimento reads. ID_PLANO_TRATAMENTO_PROCEDIMENTO
 * backs PlanoTratamentoProcedimento.orcamentoProcedimentos. Setting orcamentoItem here is what
 * writes the item key.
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

@Entity
@Table(name = "ORCAMENTO_PROCEDIMENTO")
public class OrcamentoProcedimento implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	@OneToOne
	@JoinColumn(name = "ID_ORCAMENTO_ITEM")
	private OrcamentoItem orcamentoItem;

	@ManyToOne
	@JoinColumn(name = "ID_PLANO_TRATAMENTO_PROCEDIMENTO")
	private PlanoTratamentoProcedimento planoTratamentoProcedimento;

	public void setId(Long id) {
		this.id = id;
	}

	public OrcamentoItem getOrcamentoItem() {
		return orcamentoItem;
	}

	public void setOrcamentoItem(OrcamentoItem orcamentoItem) {
		this.orcamentoItem = orcamentoItem;
	}

	public PlanoTratamentoProcedimento getPlanoTratamentoProcedimento() {
		return planoTratamentoProcedimento;
	}

	public void setPlanoTratamentoProcedimento(PlanoTratamentoProcedimento planoTratamentoProcedimento) {
		this.planoTratamentoProcedimento = planoTratamentoProcedimento;
	}
}
