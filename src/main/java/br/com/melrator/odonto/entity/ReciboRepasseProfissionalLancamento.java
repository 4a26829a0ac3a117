/*
 * Join row linking one Lancamento to one ReciboRepasseProfissional. It also carries an embedded
 * Dados block of text and a validation flag. The row owns both foreign keys, so it decides which
 * entries belong to a receipt.
 */
package br.com.melrator.odonto.entity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embeddable;
import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

@Entity
@Table(name = "RECIBO_REPASSE_PROFISSIONAL_LANCAMENTO")
public class ReciboRepasseProfissionalLancamento implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	@ManyToOne
	@JoinColumn(name = "ID_LANCAMENTO")
	private Lancamento lancamento;

	@ManyToOne
	@JoinColumn(name = "ID_RECIBO")
	private ReciboRepasseProfissional recibo;

	/**
	 * Stored as a string column with no default and no value check in this class.
	 */
	@Column(name = "VALIDADO_AO_APROVAR_RECIBO")
	private String validadoAoAprovarRecibo;

	/**
	 * Embedded, so the column of Dados (PLANO_TRATAMENTO_PROCEDIMENTO) is stored in this same
	 * table, not in a table of its own.
	 */
	@Embedded
	private Dados dados;

	public ReciboRepasseProfissional getRecibo() {
		return recibo;
	}

	public void setValidadoAoAprovarRecibo(String validadoAoAprovarRecibo) {
		this.validadoAoAprovarRecibo = validadoAoAprovarRecibo;
	}

	/**
	 * No-argument constructor required by JPA; an instance built this way has no lancamento and no
	 * recibo until it is loaded or filled in.
	 */
	public ReciboRepasseProfissionalLancamento() {
	}

	/**
	 * Fills only the two links; dados stays null and validadoAoAprovarRecibo stays unset until
	 * they are assigned.
	 */
	public ReciboRepasseProfissionalLancamento(Lancamento lancamento, ReciboRepasseProfissional recibo) {
		this.lancamento = lancamento;
		this.recibo = recibo;
	}

	public Lancamento getLancamento() {
		return lancamento;
	}

	public Dados getDados() {
		return dados;
	}

	/** Textos guardados na criação do recibo. */
	@Embeddable
	public static class Dados implements Serializable {

		private static final long serialVersionUID = 1L;

		/**
		 * A text copy, not a relation to PlanoTratamentoProcedimento, so later changes to that
		 * procedure do not change this stored value.
		 */
		@Column(name = "PLANO_TRATAMENTO_PROCEDIMENTO")
		private String planoTratamentoProcedimento;

		public String getPlanoTratamentoProcedimento() {
			return planoTratamentoProcedimento;
		}
	}
}
