/*
 * Read-only JPA mapping of one report row per invoice, with its type, creation time, patient id,
 * professional id and amount. Only the id and the amount have getters.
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
 * Linha da função RELATORIO_FATURA (uma por fatura).
 */
@Entity
@Table(name = "RELATORIO_FATURA")
public class RelatorioFatura implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@Column(name = "ID")
	private Long id;

	@Column(name = "TIPO_FATURA")
	private String tipoFatura;

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "DATA_CRIACAO")
	private Date dataCriacao;

	@Column(name = "PACIENTE_ID")
	private Long pacienteId;

	@Column(name = "PROFISSIONAL_ID")
	private Long profissionalId;

	/**
	 * No precision or scale is declared, so the scale of the value depends on what the source
	 * returns.
	 */
	@Column(name = "VALOR")
	private BigDecimal valor;

	public Long getId() {
		return id;
	}

	public BigDecimal getValor() {
		return valor;
	}
}
