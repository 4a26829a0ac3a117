/*
 * Maps a patient's treatment plan: description, status, justification, who finished it and when,
 * an insurance link and "S"/"N" flags. Its procedures are the inverse side of
 * PlanoTratamentoProcedimento.planoTratamento with no cascade, so each procedure is saved on its
 * own. getPlanoTratamentoProcedimentosFiltered hides soft-deleted procedures. setAtivo(String)
 * maps a flag string onto the boolean setAtivo of ControleInteracaoAbstract.
 */
package br.com.melrator.odonto.entity;

import br.com.melrator.common.bo.ControleInteracaoAbstract;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

@Entity
@Table(name = "PLANO_TRATAMENTO")
public class PlanoTratamento extends ControleInteracaoAbstract implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	@Column(name = "DESCRICAO")
	private String descricao;

	@Column(name = "STATUS")
	private String status;

	@Column(name = "JUSTIFICATIVA")
	private String justificativa;

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "DATA_FINALIZADO")
	private Date dataFinalizado;

	@ManyToOne
	@JoinColumn(name = "ID_FINALIZADO_POR")
	private Profissional finalizadoPorProfissional;

	@ManyToOne
	@JoinColumn(name = "ID_CONVENIO")
	private Convenio convenio;

	/**
	 * Both flags default to "N" and read as true only for exactly "S".
	 */
	@Column(name = "BCONVENIO")
	private String bconvenio = "N";

	@Column(name = "ORTODONTICO")
	private String ortodontico = "N";

	@Column(name = "REGISTRO_ANTIGO")
	private String registroAntigo;

	@ManyToOne
	@JoinColumn(name = "ID_PACIENTE")
	private Paciente paciente;

	@OneToMany(mappedBy = "planoTratamento")
	private List<PlanoTratamentoProcedimento> planoTratamentoProcedimentos;

	public String getDescricao() {
		return descricao;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	/**
	 * Justification, finish date and finishing professional are set one by one, and nothing here
	 * checks them against status.
	 */
	public void setJustificativa(String justificativa) {
		this.justificativa = justificativa;
	}

	public void setDataFinalizado(Date dataFinalizado) {
		this.dataFinalizado = dataFinalizado;
	}

	public void setFinalizadoPorProfissional(Profissional finalizadoPorProfissional) {
		this.finalizadoPorProfissional = finalizadoPorProfissional;
	}

	public Convenio getConvenio() {
		return convenio;
	}

	public String getRegistroAntigo() {
		return registroAntigo;
	}

	public Paciente getPaciente() {
		return paciente;
	}

	public List<PlanoTratamentoProcedimento> getPlanoTratamentoProcedimentos() {
		return planoTratamentoProcedimentos;
	}

	/**
	 * Passes true only for exactly "S". "N", null or "s" all pass false to the inherited boolean
	 * setter.
	 */
	public void setAtivo(String ativo) {
		setAtivo("S".equals(ativo));
	}

	public boolean isBconvenio() {
		return "S".equals(bconvenio);
	}

	public boolean isOrtodontico() {
		return "S".equals(ortodontico);
	}

	/**
	 * Returns a new list, in load order, of the procedures whose excluido is exactly "N", so a
	 * procedure with null excluido is dropped. It returns null when the relation is null and an
	 * empty list when none qualify.
	 */
	public List<PlanoTratamentoProcedimento> getPlanoTratamentoProcedimentosFiltered() {
		return planoTratamentoProcedimentos == null ? null : planoTratamentoProcedimentos.stream().filter(ptp -> "N".equals(ptp.getExcluido())).collect(Collectors.toList());
	}
}
