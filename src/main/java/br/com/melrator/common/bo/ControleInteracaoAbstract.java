/*
 * Mapped superclass that gives entities an active flag stored as 'S' or 'N', plus when and by whom
 * that status last changed.
 */
package br.com.melrator.common.bo;

import br.com.melrator.odonto.entity.Profissional;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.MappedSuperclass;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * Controle de ativação das entidades: ativo 'S'/'N', quando mudou e quem mudou.
 */
@MappedSuperclass
public abstract class ControleInteracaoAbstract implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * New instances start active; any stored value other than 'S', null included, reads as
	 * inactive.
	 */
	@Column(name = "ATIVO")
	private String ativo = "S";

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "DATA_ALTERACAO_STATUS")
	private Date dataAlteracaoStatus;

	@ManyToOne
	@JoinColumn(name = "ID_ALTERADO_POR")
	private Profissional alteradoPor;

	public boolean isAtivo() {
		return "S".equals(ativo);
	}

	/**
	 * Neither dataAlteracaoStatus nor alteradoPor is touched here; callers set them separately.
	 */
	public void setAtivo(boolean ativo) {
		this.ativo = ativo ? "S" : "N";
	}

	/**
	 * Display text for the flag: "Sim" when active, otherwise "Não".
	 */
	public String getAtivoStr() {
		return isAtivo() ? "Sim" : "Não";
	}

	public void setDataAlteracaoStatus(Date dataAlteracaoStatus) {
		this.dataAlteracaoStatus = dataAlteracaoStatus;
	}

	public void setAlteradoPor(Profissional alteradoPor) {
		this.alteradoPor = alteradoPor;
	}
}
