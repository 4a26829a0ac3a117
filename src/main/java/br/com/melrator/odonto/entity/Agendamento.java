/*
 * JPA entity for one appointment row. It links the appointment to its patient, dentist and status
 * as entities, and keeps several lookup tables only as raw Long ids. Soft deletion and the
 * auto-confirmation flag are "S"/"N" strings, and the flag is written only through a boolean
 * setter. The list of plan procedures is the inverse side owned by
 * AgendamentoPlanoTratamentoProcedimento. The two string getters format the stored timestamps for
 * display.
 */
package br.com.melrator.odonto.entity;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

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
@Table(name = "AGENDAMENTO")
public class Agendamento implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "INICIO")
	private Date inicio;

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "FIM")
	private Date fim;

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "DATA_AGENDAMENTO")
	private Date dataAgendamento;

	@ManyToOne
	@JoinColumn(name = "ID_PACIENTE")
	private Paciente paciente;

	// Dentista do agendamento
	@ManyToOne
	@JoinColumn(name = "ID_DENTISTA")
	private Profissional profissional;

	// Profissional que agendou
	@Column(name = "ID_AGENDADOR")
	private Long idAgendador;

	/**
	 * ManyToOne fetches eagerly by JPA default, so loading an appointment also loads its status,
	 * patient and dentist.
	 */
	@ManyToOne
	@JoinColumn(name = "ID_STATUS_AGENDAMENTO")
	private StatusAgendamento statusAgendamento;

	// Tabelas de apoio lidas só pelo SQL nativo dos relatórios e dos indicadores
	@Column(name = "ID_MOTIVO_STATUS_AGENDAMENTO")
	private Long idMotivoStatusAgendamento;

	/**
	 * This is a plain id, not a relation, so JPA makes no join for it and never checks it against
	 * the lookup table.
	 */
	@Column(name = "ID_ORIGEM_AGENDAMENTO")
	private Long idOrigemAgendamento;

	@Column(name = "ID_FINALIDADE_AGENDAMENTO")
	private Long idFinalidadeAgendamento;

	@Column(name = "ID_SITUACAO_AGENDAMENTO")
	private Long idSituacaoAgendamento;

	/**
	 * Defaults to "N" for new rows. This class has no accessor for it.
	 */
	@Column(name = "EXCLUIDO")
	private String excluido = "N";

	// S/N: a confirmação automática já foi enviada
	@Column(name = "MENSAGEM_CONFIRMACAO_AUTO_ENVIADA")
	private String mensagemConfirmacaoAutomaticaEnviada = "N";

	/**
	 * Inverse side: the foreign key lives in AgendamentoPlanoTratamentoProcedimento.agendamento,
	 * so adding to this list alone writes nothing to the database.
	 */
	@OneToMany(mappedBy = "agendamento")
	private List<AgendamentoPlanoTratamentoProcedimento> planoTratamentoProcedimentosAgendamento;

	public Long getId() {
		return id;
	}

	public Date getInicio() {
		return inicio;
	}

	public Date getFim() {
		return fim;
	}

	/** Início com data e hora, ex.: "05/03/2024 14:30". */
	public String getInicioHoraStr() {
		// A new SimpleDateFormat is built on each call because that class is not thread-safe. A
		// null start yields null instead of an exception.
		return inicio == null ? null : new SimpleDateFormat("dd/MM/yyyy HH:mm").format(inicio);
	}

	/** Hora do fim, ex.: "15:00". */
	public String getFimStr() {
		// Only the time of day is kept, so an end on a different date from the start shows no date
		// here.
		return fim == null ? null : new SimpleDateFormat("HH:mm").format(fim);
	}

	public Paciente getPaciente() {
		return paciente;
	}

	public Profissional getProfissional() {
		return profissional;
	}

	public StatusAgendamento getStatusAgendamento() {
		return statusAgendamento;
	}

	public List<AgendamentoPlanoTratamentoProcedimento> getPlanoTratamentoProcedimentosAgendamento() {
		return planoTratamentoProcedimentosAgendamento;
	}

	public void setMensagemConfirmacaoAutomaticaEnviada(boolean enviada) {
		// Maps true to "S" and false to "N". This class has no getter for the flag.
		this.mensagemConfirmacaoAutomaticaEnviada = enviada ? "S" : "N";
	}
}
