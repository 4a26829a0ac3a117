/*
 * Stores a clinical progress note for a patient, written by a professional, together with the
 * treatment-plan procedures it touches. Callers fill it through setters and persist it, and new
 * procedure rows in its list are persisted with it.
 */
package br.com.melrator.odonto.entity;

import java.io.Serializable;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;

@Entity
@Table(name = "EVOLUCAO")
public class Evolucao implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	@Column(name = "DESCRICAO", columnDefinition = "TEXT")
	private String descricao;

	@Column(name = "EXCLUIDO")
	private String excluido;

	@ManyToOne
	@JoinColumn(name = "ID_PACIENTE")
	private Paciente paciente;

	@ManyToOne
	@JoinColumn(name = "ID_PROFISSIONAL")
	private Profissional profissional;

	/**
	 * Inverse side: ID_EVOLUCAO is written from each child's evolucao field, so every child needs
	 * setEvolucao(this) or it is saved without the link. The PERSIST cascade inserts new children
	 * when this row is persisted.
	 */
	@OneToMany(mappedBy = "evolucao", cascade = CascadeType.PERSIST)
	private List<EvolucaoPlanoTratamentoProcedimento> planoTratamentoProcedimentos;

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	public void setExcluido(String excluido) {
		this.excluido = excluido;
	}

	public void setPaciente(Paciente paciente) {
		this.paciente = paciente;
	}

	public void setProfissional(Profissional profissional) {
		this.profissional = profissional;
	}

	/**
	 * Replaces the whole list; it does not set the back-reference on each child.
	 */
	public void setPlanoTratamentoProcedimentos(List<EvolucaoPlanoTratamentoProcedimento> planoTratamentoProcedimentos) {
		this.planoTratamentoProcedimentos = planoTratamentoProcedimentos;
	}
}
