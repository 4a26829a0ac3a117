/*
 * Maps report rows about a patient's previous and next appointment. Most columns come in pairs,
 * one for the last appointment and one for the next, covering status, origin, reason, purpose,
 * clinic client, confirmation and in-attendance flag, all held as strings. Only the patient name
 * and the next appointment date have getters, so the other columns are loaded but never read
 * through this class.
 */
package br.com.melrator.odonto.entity;

import br.com.melrator.security.entity.Empresa;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * Linha do relatório de relacionamento (um paciente, seu último e seu próximo agendamento); a
 * consulta nativa numera as linhas com row_number().
 */
@Entity
@Table(name = "RELATORIO_RELACIONAMENTO_COLUNAS")
public class RelatorioRelacionamentoColunas implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Not generated: a number assigned by position within one result, so it marks a row's place in
	 * that result, not a patient; idPaciente carries the patient.
	 */
	@Id
	@Column(name = "ID")
	private Long id;

	/**
	 * A full many-to-one relation, so each row brings along the Empresa it belongs to, not just
	 * the id number.
	 */
	@ManyToOne
	@JoinColumn(name = "ID_EMPRESA")
	private Empresa empresa;

	@Column(name = "NOME_PACIENTE")
	private String nomePaciente;

	/**
	 * The patient id as a plain number, independent of the row id above.
	 */
	@Column(name = "ID_PACIENTE")
	private Long idPaciente;

	@Column(name = "CONVENIO")
	private String convenio;

	@Column(name = "TELEFONE_PACIENTE")
	private String telefonePaciente;

	@Column(name = "DENTISTA_ULTIMO_AGENDAMENTO")
	private String dentistaUltimoAgendamento;

	@Column(name = "AGENDADOR_ULTIMO_AGENDAMENTO")
	private String agendadorUltimoAgendamento;

	@Column(name = "AGENDADOR_PROXIMO_AGENDAMENTO")
	private String agendadorProximoAgendamento;

	/**
	 * The three dates (last appointment, next appointment and next return) are stored as
	 * timestamps, so the time of day is kept along with the date.
	 */
	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "DATA_ULTIMO_AGENDAMENTO")
	private Date dataUltimoAgendamento;

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "DATA_PROXIMO_AGENDAMENTO")
	private Date dataProximoAgendamento;

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "DATA_PROXIMO_RETORNO")
	private Date dataProximoRetorno;

	@Column(name = "STATUS_STATUS_ULTIMO_AGENDAMENTO")
	private String statusStatusUltimoAgendamento;

	@Column(name = "STATUS_STATUS_PROXIMO_AGENDAMENTO")
	private String statusStatusProximoAgendamento;

	@Column(name = "ORIGEM_ULTIMO_AGENDAMENTO")
	private String origemUltimoAgendamento;

	@Column(name = "ORIGEM_PROXIMO_AGENDAMENTO")
	private String origemProximoAgendamento;

	@Column(name = "MOTIVO_STATUS_ULTIMO_AGENDAMENTO")
	private String motivoStatusUltimoAgendamento;

	@Column(name = "MOTIVO_STATUS_PROXIMO_AGENDAMENTO")
	private String motivoStatusProximoAgendamento;

	@Column(name = "FINALIDADE_ULTIMO_AGENDAMENTO")
	private String finalidadeUltimoAgendamento;

	@Column(name = "FINALIDADE_PROXIMO_AGENDAMENTO")
	private String finalidadeProximoAgendamento;

	@Column(name = "CLIENTE_CLINICA_ULTIMO_AGENDAMENTO")
	private String clienteClinicaUltimoAgendamento;

	@Column(name = "CLIENTE_CLINICA_PROXIMO_AGENDAMENTO")
	private String clienteClinicaProximoAgendamento;

	/**
	 * Confirmation and in-attendance values stay raw strings; this class does not convert them to
	 * Boolean.
	 */
	@Column(name = "CONFIRMADO_ULTIMO_AGENDAMENTO")
	private String confirmadoUltimoAgendamento;

	@Column(name = "CONFIRMADO_PROXIMO_AGENDAMENTO")
	private String confirmadoProximoAgendamento;

	@Column(name = "EM_ATENDIMENTO_ULTIMO_AGENDAMENTO")
	private String emAtendimentoUltimoAgendamento;

	@Column(name = "EM_ATENDIMENTO_PROXIMO_AGENDAMENTO")
	private String emAtendimentoProximoAgendamento;

	public String getNomePaciente() {
		return nomePaciente;
	}

	public Date getDataProximoAgendamento() {
		return dataProximoAgendamento;
	}
}
