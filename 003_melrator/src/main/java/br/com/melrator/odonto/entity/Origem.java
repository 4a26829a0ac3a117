package br.com.melrator.odonto.entity;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.OneToOne;
import javax.persistence.Table;

/**
 * Contraparte "origem" de faturas genéricas.
 */
@Entity
@Table(name = "ORIGEM")
public class Origem implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	@OneToOne(mappedBy = "origem")
	private Conta conta;

	public Long getId() {
		return id;
	}

	public Conta getConta() {
		return conta;
	}
}
