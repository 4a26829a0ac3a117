/*
 * Joins one progress note to one treatment-plan procedure. It keeps, in its own columns, the plan
 * name, the procedure description, the action taken and the tooth region or face for that entry.
 * Rows are built through setters and can be persisted by cascade from Evolucao.
 */
package br.com.melrator.odonto.entity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

@Entity
@Table(name = "EVOLUCAO_PLANO_TRATAMENTO_PROCEDIMENTO")
public class EvolucaoPlanoTratamentoProcedimento implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	/**
	 * Owning side of Evolucao.planoTratamentoProcedimentos; the value set here is what lands in
	 * ID_EVOLUCAO.
	 */
	@ManyToOne
	@JoinColumn(name = "ID_EVOLUCAO")
	private Evolucao evolucao;

	@ManyToOne
	@JoinColumn(name = "ID_PLANO_TRATAMENTO_PROCEDIMENTO")
	private PlanoTratamentoProcedimento planoTratamentoProcedimento;

	/**
	 * These text columns are independent of the linked procedure, so reading them needs no join,
	 * and they do not follow later edits to that procedure.
	 */
	@Column(name = "PLANO_TRATAMENTO")
	private String planoTratamento;

	@Column(name = "PLANO_TRATAMENTO_PROCEDIMENTO_DESCRICAO")
	private String planoTratamentoProcedimentoDescricao;

	@Column(name = "ACAO_EVOLUCAO")
	private String acaoEvolucao;

	@Column(name = "REGIAO_DENTE_FACE")
	private String regiaoDenteFace;

	public void setEvolucao(Evolucao evolucao) {
		this.evolucao = evolucao;
	}

	public void setPlanoTratamentoProcedimento(PlanoTratamentoProcedimento planoTratamentoProcedimento) {
		this.planoTratamentoProcedimento = planoTratamentoProcedimento;
	}

	public void setPlanoTratamento(String planoTratamento) {
		this.planoTratamento = planoTratamento;
	}

	public void setPlanoTratamentoProcedimentoDescricao(String planoTratamentoProcedimentoDescricao) {
		this.planoTratamentoProcedimentoDescricao = planoTratamentoProcedimentoDescricao;
	}

	public void setAcaoEvolucao(String acaoEvolucao) {
		this.acaoEvolucao = acaoEvolucao;
	}

	public void setRegiaoDenteFace(String regiaoDenteFace) {
		this.regiaoDenteFace = regiaoDenteFace;
	}
}
