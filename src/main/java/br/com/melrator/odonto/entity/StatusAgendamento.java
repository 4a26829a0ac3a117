/*
 * Lookup entity holding one appointment status as a generated id and a description; only the
 * description is exposed.
 */
package br.com.melrator.odonto.entity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "STATUS_AGENDAMENTO")
public class StatusAgendamento implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	/**
	 * Plain text column with no length or uniqueness constraint declared here.
	 */
	@Column(name = "DESCRICAO")
	private String descricao;

	public String getDescricao() {
		return descricao;
	}
}
