/*
 * Maps a patient's planned return date, with optional links to an agendamento and a treatment plan
 * and an excluido flag. Only the patient, the appointment and the plan can be read; the date and
 * the flag have no accessors here.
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
 * Retorno previsto de um paciente, com ou sem agendamento.
 */
@Entity
@Table(name = "RETORNO")
public class Retorno implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	@ManyToOne
	@JoinColumn(name = "ID_PACIENTE")
	private Paciente paciente;

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "DATA_RETORNO")
	private Date dataRetorno;

	/**
	 * Set to "N" on every newly built instance; rows loaded from the database take the stored
	 * column value instead.
	 */
	@Column(name = "EXCLUIDO")
	private String excluido = "N";

	/**
	 * Can be null when no appointment is linked, and getAgendamento then returns null.
	 */
	@ManyToOne
	@JoinColumn(name = "ID_AGENDAMENTO")
	private Agendamento agendamento;

	@ManyToOne
	@JoinColumn(name = "ID_PLANO_TRATAMENTO")
	private PlanoTratamento planoTratamento;

	public Paciente getPaciente() {
		return paciente;
	}

	public Agendamento getAgendamento() {
		return agendamento;
	}

	public PlanoTratamento getPlanoTratamento() {
		return planoTratamento;
	}
}
