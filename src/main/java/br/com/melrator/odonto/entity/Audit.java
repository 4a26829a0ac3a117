/*
 * JPA entity for one request log row. It holds a timestamp, the invoked methods as unbounded text,
 * the elapsed time, the request phase and screen, and the client's host, browser and OS. It also
 * ties the request to a professional and a company. Every field except the id has a setter and
 * none has a getter, so the row is filled in and then persisted.
 */
package br.com.melrator.odonto.entity;

import br.com.melrator.security.entity.Empresa;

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
 * Registro de uma requisição de tela: métodos chamados, tempo de execução e o cliente que a fez.
 */
@Entity
@Table(name = "AUDIT")
public class Audit implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "DATA")
	private Date data;

	/**
	 * The TEXT column definition avoids the 255-character default length of a JPA String column.
	 */
	@Column(name = "METHODS", columnDefinition = "TEXT")
	private String methods;

	// Milissegundos
	@Column(name = "TIME_EXEC")
	private Long timeExec;

	/**
	 * Kept as a free string; nothing here restricts its values.
	 */
	@Column(name = "PHASE_ID")
	private String phaseId;

	@Column(name = "TELA")
	private String tela;

	@Column(name = "HOST_ADDRESS")
	private String hostAddress;

	@Column(name = "BROWSER")
	private String browser;

	@Column(name = "OS")
	private String os;

	/**
	 * Neither join is marked optional = false, so the professional or the company may be left
	 * null.
	 */
	@ManyToOne
	@JoinColumn(name = "ID_PROFISSIONAL")
	private Profissional profissional;

	@ManyToOne
	@JoinColumn(name = "ID_EMPRESA")
	private Empresa empresa;

	public void setData(Date data) {
		this.data = data;
	}

	public void setMethods(String methods) {
		this.methods = methods;
	}

	public void setTimeExec(Long timeExec) {
		this.timeExec = timeExec;
	}

	public void setPhaseId(String phaseId) {
		this.phaseId = phaseId;
	}

	public void setTela(String tela) {
		this.tela = tela;
	}

	public void setHostAddress(String hostAddress) {
		this.hostAddress = hostAddress;
	}

	public void setBrowser(String browser) {
		this.browser = browser;
	}

	public void setOs(String os) {
		this.os = os;
	}

	public void setProfissional(Profissional profissional) {
		this.profissional = profissional;
	}

	public void setEmpresa(Empresa empresa) {
		this.empresa = empresa;
	}
}
