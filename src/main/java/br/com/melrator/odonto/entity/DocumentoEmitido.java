/*
 * JPA entity recording each document issued from a Documento template. It stores when it was
 * issued, by which professional, for which patient, the selected professional, the file path and
 * the template text used. It has setters only, so a caller fills it in and persists it. Because
 * the text has its own TEXT column, the record keeps the wording used even if the template is
 * edited later.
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
 * Um documento emitido a partir de um modelo: o texto usado e o caminho do PDF gravado.
 */
@Entity
@Table(name = "DOCUMENTO_EMITIDO")
public class DocumentoEmitido implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "DATA_EMISSAO")
	private Date dataEmissao;

	/**
	 * Two separate links to Profissional: this one is the issuer, the next is the selected
	 * professional, and they may differ.
	 */
	@ManyToOne
	@JoinColumn(name = "ID_EMITIDO_POR")
	private Profissional emitidoPor;

	@ManyToOne
	@JoinColumn(name = "ID_PROFISSIONAL_SELECIONADO")
	private Profissional profissionalSelecionado;

	@ManyToOne
	@JoinColumn(name = "ID_PACIENTE")
	private Paciente emitidoPara;

	/**
	 * Only the path of the PDF is stored, not its content.
	 */
	@Column(name = "PATH_DOCUMENTO")
	private String pathDocumento;

	@ManyToOne
	@JoinColumn(name = "ID_DOCUMENTO")
	private Documento documentoModelo;

	@Column(name = "MODELO", columnDefinition = "TEXT")
	private String modelo;

	public void setDataEmissao(Date dataEmissao) {
		this.dataEmissao = dataEmissao;
	}

	public void setEmitidoPor(Profissional emitidoPor) {
		this.emitidoPor = emitidoPor;
	}

	public void setProfissionalSelecionado(Profissional profissionalSelecionado) {
		this.profissionalSelecionado = profissionalSelecionado;
	}

	public void setEmitidoPara(Paciente emitidoPara) {
		this.emitidoPara = emitidoPara;
	}

	public void setPathDocumento(String pathDocumento) {
		this.pathDocumento = pathDocumento;
	}

	public void setDocumentoModelo(Documento documentoModelo) {
		this.documentoModelo = documentoModelo;
	}

	public void setModelo(String modelo) {
		this.modelo = modelo;
	}
}
