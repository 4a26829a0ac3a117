/*
 * JPA join entity linking one appointment to one treatment-plan procedure under its own generated
 * id.
 */
package br.com.melrator.odonto.entity;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * Procedimento do plano de tratamento marcado num agendamento.
 */
@Entity
@Table(name = "AGENDAMENTO_PLANO_TRATAMENTO_PROCEDIMENTO")
public class AgendamentoPlanoTratamentoProcedimento implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	/**
	 * Owning side of Agendamento.planoTratamentoProcedimentosAgendamento: ID_AGENDAMENTO is
	 * written from this field.
	 */
	@ManyToOne
	@JoinColumn(name = "ID_AGENDAMENTO")
	private Agendamento agendamento;

	/**
	 * Many rows may point at one procedure, so a single procedure can be spread over several
	 * appointments.
	 */
	@ManyToOne
	@JoinColumn(name = "ID_PLANO_TRATAMENTO_PROCEDIMENTO")
	private PlanoTratamentoProcedimento planoTratamentoProcedimento;

	public Agendamento getAgendamento() {
		return agendamento;
	}

	public PlanoTratamentoProcedimento getPlanoTratamentoProcedimento() {
		return planoTratamentoProcedimento;
	}
}
