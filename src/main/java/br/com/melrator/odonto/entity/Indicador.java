/*
 * Carries indicator rows, each with a period, a description and a value; only getters are exposed.
 */
package br.com.melrator.odonto.entity;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * Linha de indicador montada pelas consultas nativas dos IndicadoresBO; o id é o row_number() da
 * consulta.
 */
@Entity
@Table(name = "INDICADOR")
public class Indicador implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Assigned, not generated. JPA identifies entities by id within a persistence context, so two
	 * rows with the same id in one result would come back as one object.
	 */
	@Id
	@Column(name = "ID")
	private Long id;

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "DATA_INICIO")
	private Date dataInicio;

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "DATA_FIM")
	private Date dataFim;

	@Column(name = "DESCRICAO")
	private String descricao;

	@Column(name = "VALOR")
	private BigDecimal valor;

	public Date getDataInicio() {
		return dataInicio;
	}

	public String getDescricao() {
		return descricao;
	}

	public BigDecimal getValor() {
		return valor;
	}
}
