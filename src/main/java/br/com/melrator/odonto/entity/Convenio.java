/*
 * JPA entity for an insurance plan row: the owning company as a raw id, the person data in
 * DadosBasico, a type, a soft-delete flag and a validity date range. Only getters are exposed,
 * with no setters.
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

@Entity
@Table(name = "CONVENIO")
public class Convenio implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	/**
	 * A plain Long, not a relation, so no company entity is joined or loaded.
	 */
	@Column(name = "ID_EMPRESA")
	private Long idEmpresa;

	@ManyToOne
	@JoinColumn(name = "ID_DADOS_BASICOS")
	private DadosBasico dadosBasico;

	@Column(name = "TIPO")
	private String tipo;

	/**
	 * Defaults to "N". The getter returns the raw string, so callers compare against "S" or "N"
	 * themselves.
	 */
	@Column(name = "EXCLUIDO")
	private String excluido = "N";

	/**
	 * TemporalType.DATE keeps only the day, so any time part is dropped when stored.
	 */
	@Temporal(TemporalType.DATE)
	@Column(name = "DATA_INICIO_VIGENCIA")
	private Date dataInicioVigencia;

	@Temporal(TemporalType.DATE)
	@Column(name = "DATA_FIM_VIGENCIA")
	private Date dataFimVigencia;

	public Long getId() {
		return id;
	}

	public Long getIdEmpresa() {
		return idEmpresa;
	}

	public String getTipo() {
		return tipo;
	}

	public String getExcluido() {
		return excluido;
	}

	public Date getDataInicioVigencia() {
		return dataInicioVigencia;
	}

	public Date getDataFimVigencia() {
		return dataFimVigencia;
	}
}
