/*
 * Maps one row of LOG_IMPORTACAO, the header of one import run, with its per-line errors attached
 * to it. The error list is the inverse side of LogErroImportacao.logImportacao and cascades
 * persist and merge, so saving or merging this header also saves the errors in the list. Each
 * error still needs its own logImportacao set before its key is written. Paciente points back here
 * through its own logImportacao field.
 */
package br.com.melrator.odonto.entity;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import javax.persistence.CascadeType;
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

/**
 * Uma importação de arquivo: quem importou, o template usado, quantos registros entraram e os erros
 * por linha.
 */
@Entity
@Table(name = "LOG_IMPORTACAO")
public class LogImportacao implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	/**
	 * Stored with time of day, not only the date.
	 */
	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "DATA_IMPORTACAO")
	private Date dataImportacao;

	@ManyToOne
	@JoinColumn(name = "ID_PROFISSIONAL_RESPONSAVEL")
	private Profissional profissionalResponsavel;

	@Column(name = "TIPO_IMPORTACAO")
	private String tipoImportacao;

	@Column(name = "TEMPLATE", columnDefinition = "TEXT")
	private String template;

	/**
	 * Plain id column, not a relation, so loading a log loads no company entity.
	 */
	@Column(name = "ID_EMPRESA")
	private Long idEmpresa;

	@Column(name = "REGISTROS_IMPORTADOS")
	private BigDecimal registrosImportados;

	/**
	 * Inverse side, so adding to this list alone writes no foreign key. Cascade covers only
	 * persist and merge, so removing the header does not remove its errors.
	 */
	@OneToMany(mappedBy = "logImportacao", cascade = { CascadeType.PERSIST, CascadeType.MERGE })
	private List<LogErroImportacao> errosImportacao;

	public void setId(long id) {
		this.id = id;
	}

	public void setDataImportacao(Date dataImportacao) {
		this.dataImportacao = dataImportacao;
	}

	public void setProfissionalResponsavel(Profissional profissionalResponsavel) {
		this.profissionalResponsavel = profissionalResponsavel;
	}

	public void setTipoImportacao(String tipoImportacao) {
		this.tipoImportacao = tipoImportacao;
	}

	public void setTemplate(String template) {
		this.template = template;
	}

	public void setIdEmpresa(Long idEmpresa) {
		this.idEmpresa = idEmpresa;
	}

	public void setRegistrosImportados(BigDecimal registrosImportados) {
		this.registrosImportados = registrosImportados;
	}

	public List<LogErroImportacao> getErrosImportacao() {
		return errosImportacao;
	}

	/**
	 * Replaces the list reference as given. Each error in it still needs its back reference set.
	 */
	public void setErrosImportacao(List<LogErroImportacao> errosImportacao) {
		this.errosImportacao = errosImportacao;
	}
}
