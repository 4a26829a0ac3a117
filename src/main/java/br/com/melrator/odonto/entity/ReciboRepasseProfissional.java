/*
 * Models a pass-on receipt for one professional: who created and approved it, when it was created,
 * approved and paid, an approval flag and notes. It also holds two child lists, one of entries and
 * one of daily-rate rows. Both lists cascade every JPA operation, so persisting, merging or
 * removing the receipt does the same to its children. The day count and the total are not stored;
 * they are derived from the daily-rate rows each time they are read.
 */
package br.com.melrator.odonto.entity;

import br.com.melrator.common.bo.ControleInteracaoAbstract;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

@Entity
@Table(name = "RECIBO_REPASSE_PROFISSIONAL")
public class ReciboRepasseProfissional extends ControleInteracaoAbstract implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	@ManyToOne
	@JoinColumn(name = "ID_PROFISSIONAL")
	private Profissional profissional;

	/**
	 * criadoPor and aprovadoPor reuse Profissional, so the creator or approver can be a different
	 * professional from the one being paid.
	 */
	@ManyToOne
	@JoinColumn(name = "ID_CRIADO_POR")
	private Profissional criadoPor;

	@ManyToOne
	@JoinColumn(name = "ID_APROVADO_POR")
	private Profissional aprovadoPor;

	/**
	 * Creation, approval and payment times are separate timestamps, each with its own setter;
	 * nothing in this class orders or cross-checks them.
	 */
	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "DATA_CRIACAO")
	private Date dataCriacao;

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "DATA_APROVACAO")
	private Date dataAprovacao;

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "DATA_PAGAMENTO")
	private Date dataPagamento;

	@Column(name = "DESCRICAO")
	private String descricao;

	@Column(name = "OBSERVACAO")
	private String observacao;

	/**
	 * Held as a string; nothing in this class limits its values.
	 */
	@Column(name = "APROVADO")
	private String aprovado;

	/**
	 * Link to a Fatura stored in ID_FATURA_REPASSE_DIARIA, set only through its setter.
	 */
	@ManyToOne
	@JoinColumn(name = "ID_FATURA_REPASSE_DIARIA")
	private Fatura faturaRepasseDiaria;

	/**
	 * cascade ALL: each entry in this list is persisted, merged and removed together with the
	 * receipt. The entry's recibo field owns the key, so it must also point back to this receipt.
	 */
	@OneToMany(mappedBy = "recibo", cascade = CascadeType.ALL)
	private List<ReciboRepasseProfissionalLancamento> reciboLancamentos;

	@OneToMany(mappedBy = "recibo", cascade = CascadeType.ALL)
	private List<ReciboRepasseProfissionalDiaria> reciboDiarias;

	public Profissional getProfissional() {
		return profissional;
	}

	public void setProfissional(Profissional profissional) {
		this.profissional = profissional;
	}

	public void setCriadoPor(Profissional criadoPor) {
		this.criadoPor = criadoPor;
	}

	public void setAprovadoPor(Profissional aprovadoPor) {
		this.aprovadoPor = aprovadoPor;
	}

	public void setDataCriacao(Date dataCriacao) {
		this.dataCriacao = dataCriacao;
	}

	public void setDataAprovacao(Date dataAprovacao) {
		this.dataAprovacao = dataAprovacao;
	}

	public void setDataPagamento(Date dataPagamento) {
		this.dataPagamento = dataPagamento;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	public void setObservacao(String observacao) {
		this.observacao = observacao;
	}

	public void setAprovado(String aprovado) {
		this.aprovado = aprovado;
	}

	public void setFaturaRepasseDiaria(Fatura faturaRepasseDiaria) {
		this.faturaRepasseDiaria = faturaRepasseDiaria;
	}

	public List<ReciboRepasseProfissionalLancamento> getReciboLancamentos() {
		return reciboLancamentos;
	}

	public void setReciboLancamentos(List<ReciboRepasseProfissionalLancamento> reciboLancamentos) {
		this.reciboLancamentos = reciboLancamentos;
	}

	public List<ReciboRepasseProfissionalDiaria> getReciboDiarias() {
		return reciboDiarias;
	}

	public void setReciboDiarias(List<ReciboRepasseProfissionalDiaria> reciboDiarias) {
		this.reciboDiarias = reciboDiarias;
	}

	public int getDiasDiarias() {
		// A null list counts as zero days. Otherwise each row counts as one day whatever its
		// TipoPonto, so two half-period rows give 2.
		return reciboDiarias == null ? 0 : reciboDiarias.size();
	}

	/** Soma das diárias do recibo. */
	public Double getValorTotalRepasse() {
		// Adds each row's valorDiaria as a double and treats a null amount as 0. For rows of
		// 150.00 and 75.50 the total is 225.5; a null or empty list gives 0.0.
		double total = 0;
		if (reciboDiarias != null) {
			for (ReciboRepasseProfissionalDiaria d : reciboDiarias) {
				total += d.getDados().getValorDiaria() == null ? 0 : d.getDados().getValorDiaria().doubleValue();
			}
		}
		return total;
	}
}
