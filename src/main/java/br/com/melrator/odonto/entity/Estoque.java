/*
 * Records how much of one material is held at one local, linking both through many-to-one foreign
 * keys so that a local or a material can appear in many stock rows.
 */
package br.com.melrator.odonto.entity;

import java.io.Serializable;
import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

@Entity
@Table(name = "ESTOQUE")
public class Estoque implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	@ManyToOne
	@JoinColumn(name = "ID_LOCAL")
	private Local local;

	@ManyToOne
	@JoinColumn(name = "ID_MATERIAL")
	private Material material;

	/**
	 * BigDecimal keeps fractional stock amounts exact.
	 */
	@Column(name = "QUANTIDADE")
	private BigDecimal quantidade;

	public Long getId() {
		return id;
	}
}
