/*
 * Logs one message tied to an appointment and a patient: the text sent or the patient's answer,
 * the channel, the direction, the creator and the provider's message id. A row can point to
 * another row of the same table through the parent link, so an exchange forms a chain. All fields
 * are set through setters and none is defaulted, so callers must fill in the creation date
 * themselves.
 */
package br.com.melrator.odonto.entity;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * Mensagem de confirmação enviada a um paciente (ou resposta dele), pelo canal usado.
 */
@Entity
@Table(name = "HISTORICO_MENSAGEM_INTEGRACAO")
public class HistoricoMensagemIntegracao implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	@ManyToOne
	@JoinColumn(name = "ID_AGENDAMENTO")
	private Agendamento agendamento;

	@ManyToOne
	@JoinColumn(name = "ID_PACIENTE")
	private Paciente paciente;

	/**
	 * Not defaulted; stays null unless setDataCriacao is called.
	 */
	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "DATA_CRIACAO")
	private Date dataCriacao;

	/**
	 * Declared as TEXT for long message bodies.
	 */
	@Column(name = "MENSAGEM_ENVIADA", columnDefinition = "TEXT")
	private String mensagemEnviada;

	// "WhatsApp" ou "SMS"
	@Column(name = "METODO_ENVIO")
	private String metodoEnvio;

	/**
	 * Saved by constant name, so ENVIO and RESPOSTA must keep their names for old rows to load.
	 */
	@Enumerated(EnumType.STRING)
	@Column(name = "TIPO_ENVIO")
	private TipoEnvio tipoEnvio;

	@ManyToOne
	@JoinColumn(name = "ID_CRIADO_POR")
	private Profissional criadoPor;

	/**
	 * Self-reference to another row of this table; it is null for a row with no parent.
	 */
	@ManyToOne
	@JoinColumn(name = "ID_HISTORICO_MENSAGEM_INTEGRACAO_PAI")
	private HistoricoMensagemIntegracao historicoMensagemIntegracaoPai;

	/**
	 * Kept in its own TEXT column, separate from mensagemEnviada.
	 */
	@Column(name = "RESPOSTA_PACIENTE", columnDefinition = "TEXT")
	private String respostaPaciente;

	// Identificador da mensagem no provedor de envio
	@Column(name = "MENSAGEM_SID")
	private String mensagemSid;

	public enum TipoEnvio {
		ENVIO, RESPOSTA
	}

	public void setAgendamento(Agendamento agendamento) {
		this.agendamento = agendamento;
	}

	public void setPaciente(Paciente paciente) {
		this.paciente = paciente;
	}

	public void setDataCriacao(Date dataCriacao) {
		this.dataCriacao = dataCriacao;
	}

	public void setMensagemEnviada(String mensagemEnviada) {
		this.mensagemEnviada = mensagemEnviada;
	}

	public void setMetodoEnvio(String metodoEnvio) {
		this.metodoEnvio = metodoEnvio;
	}

	public void setTipoEnvio(TipoEnvio tipoEnvio) {
		this.tipoEnvio = tipoEnvio;
	}

	public void setCriadoPor(Profissional criadoPor) {
		this.criadoPor = criadoPor;
	}

	public void setHistoricoMensagemIntegracaoPai(HistoricoMensagemIntegracao historicoMensagemIntegracaoPai) {
		this.historicoMensagemIntegracaoPai = historicoMensagemIntegracaoPai;
	}

	public void setRespostaPaciente(String respostaPaciente) {
		this.respostaPaciente = respostaPaciente;
	}

	public void setMensagemSid(String mensagemSid) {
		this.mensagemSid = mensagemSid;
	}
}
