/*
 * JPA entity for one loan of material to a professional, optionally linked to an appointment, with
 * a quantity, a status code and a delivery time. Only the id has a getter; the other fields are
 * mapped but not reachable through this class.
 */
package br.com.melrator.odonto.entity;

import java.io.Serializable;
import java.math.BigDecimal;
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
@Table(name = "EMPRESTIMO_UNITARIO")
public class EmprestimoUnitario implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	/**
	 * The company is a plain id here, not a relation.
	 */
	@Column(name = "ID_EMPRESA")
	private Long idEmpresa;

	@ManyToOne
	@JoinColumn(name = "ID_AGENDAMENTO")
	private Agendamento agendamento;

	@ManyToOne
	@JoinColumn(name = "ID_PROFISSIONAL")
	private Profissional profissional;

	@ManyToOne
	@JoinColumn(name = "ID_MATERIAL")
	private Material material;

	// EN = entregue ao profissional
	@Column(name = "STATUS")
	private String status;

	/**
	 * A BigDecimal with no precision or scale given, so fractional quantities fit and the column
	 * size follows the provider default.
	 */
	@Column(name = "QUANTIDADE")
	private BigDecimal quantidade;

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "DATA_ENTREGA")
	private Date dataEntrega;

	public Long getId() {
		return id;
	}
}
