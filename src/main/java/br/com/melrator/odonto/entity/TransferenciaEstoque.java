/*
 * Maps one movement of a Material from an origin Estoque to a destination Estoque by a
 * Profissional, with the movement time and a separate return time. Only the generated id is
 * exposed; the other fields have no accessors in this class.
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
@Table(name = "TRANSFERENCIA_ESTOQUE")
public class TransferenciaEstoque implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * IDENTITY generation leaves id null until the row is inserted, so getId returns null on an
	 * unsaved instance.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	@ManyToOne
	@JoinColumn(name = "ID_ESTOQUE_ORIGEM")
	private Estoque estoqueOrigem;

	@ManyToOne
	@JoinColumn(name = "ID_ESTOQUE_DESTINO")
	private Estoque estoqueDestino;

	@ManyToOne
	@JoinColumn(name = "ID_MATERIAL")
	private Material material;

	@ManyToOne
	@JoinColumn(name = "ID_PROFISSIONAL")
	private Profissional profissional;

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "DATA")
	private Date data;

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "DATA_DEVOLUCAO")
	private Date dataDevolucao;

	public Long getId() {
		return id;
	}
}
