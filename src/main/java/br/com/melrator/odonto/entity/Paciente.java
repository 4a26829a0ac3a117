/*
 * Maps a patient of a company identified by a plain ID_EMPRESA column. Flags are stored as letter
 * strings with defaults set on new instances: status "A", excluido "N", no financial pending, and
 * both confirmation channels on. The two confirmation getters return true only for exactly "S".
 * The basic data record is persisted and merged with the patient, and logImportacao ties imported
 * patients to their LogImportacao.
 */
package br.com.melrator.odonto.entity;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.CascadeType;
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

@Entity
@Table(name = "PACIENTE")
public class Paciente implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	@Column(name = "ID_EMPRESA")
	private Long idEmpresa;

	/**
	 * A new patient starts as "A", and a loaded row keeps its stored value.
	 */
	@Column(name = "STATUS")
	private String status = "A";

	@Column(name = "EXCLUIDO")
	private String excluido = "N";

	/**
	 * Cascade PERSIST and MERGE: saving a new patient also inserts a new DadosBasico set here, and
	 * merging the patient merges the changes made to it.
	 */
	@ManyToOne(cascade = { CascadeType.PERSIST, CascadeType.MERGE })
	@JoinColumn(name = "ID_DADOS_BASICOS")
	private DadosBasico dadosBasico;

	@ManyToOne
	@JoinColumn(name = "ID_CONVENIO")
	private Convenio convenio;

	/**
	 * The only setter takes a boolean and writes "S" for true, "N" for false. There is no getter
	 * here.
	 */
	@Column(name = "PENDENCIA_FINANCEIRA")
	private String pendenciaFinanceira = "N";

	// Confirmação automática de agendamento, ligada por padrão
	@Column(name = "ENVIA_CONFIRMACAO_WHATS")
	private String enviaConfirmacaoWhats = "S";

	/**
	 * Same rule as WhatsApp: on by default, and read as true only for "S".
	 */
	@Column(name = "ENVIA_CONFIRMACAO_SMS")
	private String enviaConfirmacaoSms = "S";

	@Column(name = "PRE_CADASTRO")
	private String preCadastro;

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "DATA_CRIACAO")
	private Date dataCriacao;

	// Id do profissional que cadastrou
	@Column(name = "CRIADO_POR")
	private Long criadoPor;

	/**
	 * Set on patients created by an import, which links them to that run's log.
	 */
	@ManyToOne
	@JoinColumn(name = "ID_LOG_IMPORTACAO")
	private LogImportacao logImportacao;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getIdEmpresa() {
		return idEmpresa;
	}

	public void setIdEmpresa(Long idEmpresa) {
		this.idEmpresa = idEmpresa;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getExcluido() {
		return excluido;
	}

	public void setExcluido(String excluido) {
		this.excluido = excluido;
	}

	public DadosBasico getDadosBasico() {
		return dadosBasico;
	}

	public void setDadosBasico(DadosBasico dadosBasico) {
		this.dadosBasico = dadosBasico;
	}

	public Convenio getConvenio() {
		return convenio;
	}

	public void setPendenciaFinanceiraBool(boolean pendencia) {
		this.pendenciaFinanceira = pendencia ? "S" : "N";
	}

	/**
	 * Null or lowercase "s" read as false.
	 */
	public boolean getEnviaConfirmacaoWhats() {
		return "S".equals(enviaConfirmacaoWhats);
	}

	public boolean getEnviaConfirmacaoSms() {
		return "S".equals(enviaConfirmacaoSms);
	}

	public void setPreCadastro(String preCadastro) {
		this.preCadastro = preCadastro;
	}

	public void setDataCriacao(Date dataCriacao) {
		this.dataCriacao = dataCriacao;
	}

	public void setCriadoPor(Long criadoPor) {
		this.criadoPor = criadoPor;
	}

	public void setLogImportacao(LogImportacao logImportacao) {
		this.logImportacao = logImportacao;
	}
}
