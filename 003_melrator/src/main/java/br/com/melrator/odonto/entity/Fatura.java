package br.com.melrator.odonto.entity;

import br.com.melrator.common.bo.ControleInteracaoAbstract;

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
@Table(name = "FATURA")
public class Fatura extends ControleInteracaoAbstract implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	@Column(name = "ID_EMPRESA")
	private Long idEmpresa;

	@ManyToOne
	@JoinColumn(name = "PACIENTE_ID")
	private Paciente paciente;

	@ManyToOne
	@JoinColumn(name = "PROFISSIONAL_ID")
	private Profissional profissional;

	public Long getId() {
		return id;
	}

	public Long getIdEmpresa() {
		return idEmpresa;
	}

	public void setIdEmpresa(Long idEmpresa) {
		this.idEmpresa = idEmpresa;
	}

	public Paciente getPaciente() {
		return paciente;
	}

	public void setPaciente(Paciente paciente) {
		this.paciente = paciente;
	}

	public Profissional getProfissional() {
		return profissional;
	}
}
