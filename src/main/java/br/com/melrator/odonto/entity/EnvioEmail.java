/*
 * JPA entity logging one e-mail attempt: time, reason, sender, subject, body, SMTP host and port,
 * a success flag and, on failure, the error and stack trace. Recipients are EnvioEmailDestinatario
 * rows owned by their envioEmail field. Persisting this entity cascades to them, but each
 * recipient must already point back here for its foreign key to be written.
 */
package br.com.melrator.odonto.entity;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * Registro de um envio de e-mail (sucesso ou erro), com seus destinatários.
 */
@Entity
@Table(name = "ENVIO_EMAIL")
public class EnvioEmail implements Serializable {

	private static final long serialVersionUID = 1L;

	// Gravado pelo toString() na coluna MOTIVO
	public enum MotivoEmail {
		/**
		 * This is the only reason constant. setMotivo takes a String, so any text can be stored.
		 */
		RELATORIO_USUARIO
	}

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "DATA")
	private Date data;

	@Column(name = "MOTIVO")
	private String motivo;

	@Column(name = "REMETENTE")
	private String remetente;

	@Column(name = "ASSUNTO")
	private String assunto;

	@Column(name = "CONTEUDO", columnDefinition = "TEXT")
	private String conteudo;

	@Column(name = "HOST")
	private String host;

	/**
	 * A primitive int, so an unset port is stored as 0 and never as null.
	 */
	@Column(name = "PORTA")
	private int porta;

	// S/N
	@Column(name = "SUCESSO")
	private String sucesso;

	/**
	 * TEXT columns keep long error messages and stack traces past the 255-character default
	 * length.
	 */
	@Column(name = "ERRO", columnDefinition = "TEXT")
	private String erro;

	@Column(name = "STACK_TRACE", columnDefinition = "TEXT")
	private String stackTrace;

	/**
	 * Cascades PERSIST only, so merging or removing the e-mail does not touch its recipients.
	 */
	@OneToMany(mappedBy = "envioEmail", cascade = CascadeType.PERSIST)
	private List<EnvioEmailDestinatario> envioEmailDestinatarios;

	public void setData(Date data) {
		this.data = data;
	}

	public void setMotivo(String motivo) {
		this.motivo = motivo;
	}

	public void setRemetente(String remetente) {
		this.remetente = remetente;
	}

	public void setAssunto(String assunto) {
		this.assunto = assunto;
	}

	public void setConteudo(String conteudo) {
		this.conteudo = conteudo;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public void setPorta(int porta) {
		this.porta = porta;
	}

	/**
	 * True stores "S" and false stores "N". The field stays null until this is called.
	 */
	public void setSucesso(boolean sucesso) {
		this.sucesso = sucesso ? "S" : "N";
	}

	public void setErro(String erro) {
		this.erro = erro;
	}

	public void setStackTrace(String stackTrace) {
		this.stackTrace = stackTrace;
	}

	public List<EnvioEmailDestinatario> getEnvioEmailDestinatarios() {
		return envioEmailDestinatarios;
	}

	public void setEnvioEmailDestinatarios(List<EnvioEmailDestinatario> envioEmailDestinatarios) {
		this.envioEmailDestinatarios = envioEmailDestinatarios;
	}
}
