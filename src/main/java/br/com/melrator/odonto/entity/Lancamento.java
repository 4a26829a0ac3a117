/*
 * Maps one payment entry of an invoice. It holds amounts before and after discount, tax, payment
 * method, installment position, payment and credit dates, and two independent checks, conferred
 * and validated, each with who and when. Only this side writes FATURA_ID, and Fatura.lancamentos
 * reads it back; accounting entries point here in turn. The flags are strings defaulting to "N",
 * and their setters accept any string, so callers must keep them within the documented values.
 */
package br.com.melrator.odonto.entity;

import br.com.melrator.common.bo.ControleInteracaoAbstract;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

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

/**
 * Parcela recebida ou paga de uma fatura. validado: 'S', 'N' ou 'C' (não validado);
 * pagamentoConferido: 'S'/'N'.
 */
@Entity
@Table(name = "LANCAMENTO")
public class Lancamento extends ControleInteracaoAbstract implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	@ManyToOne
	@JoinColumn(name = "FATURA_ID")
	private Fatura fatura;

	/**
	 * Precision 15 and scale 4, like the other money columns here.
	 */
	@Column(name = "VALOR", precision = 15, scale = 4)
	private BigDecimal valor;

	@Column(name = "VALOR_ORIGINAL", precision = 15, scale = 4)
	private BigDecimal valorOriginal;

	// valor depois do desconto; zero ou nulo quando não há desconto
	@Column(name = "VALOR_DESCONTO", precision = 15, scale = 4)
	private BigDecimal valorDesconto;

	@Column(name = "FORMA_PAGAMENTO")
	private String formaPagamento;

	@Column(name = "RECIBO")
	private String recibo;

	/**
	 * Position within parcelaTotal installments, for example 2 of 3; both values are boxed and may
	 * be null.
	 */
	@Column(name = "NUMERO_PARCELA")
	private Integer numeroParcela;

	@Column(name = "PARCELA_TOTAL")
	private Integer parcelaTotal;

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "DATA_PAGAMENTO")
	private Date dataPagamento;

	/**
	 * Kept apart from dataPagamento, so an entry can be paid on one date and credited on another.
	 */
	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "DATA_CREDITO")
	private Date dataCredito;

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "DATA_CRIACAO")
	private Date dataCriacao;

	@Column(name = "TRIBUTO", precision = 15, scale = 4)
	private BigDecimal tributo;

	/**
	 * Free text; no length is set here, so the provider's default column length applies.
	 */
	@Column(name = "JUSTIFICATIVA_AJUSTE")
	private String justificativaAjuste;

	/**
	 * Many-to-one: many entries can share one Tarifa.
	 */
	@ManyToOne
	@JoinColumn(name = "TARIFA_ID")
	private Tarifa tarifa;

	/**
	 * setPagamentoConferido does not set conferidoPorProfissional or dataConferido, so callers
	 * must update all three together.
	 */
	@Column(name = "PAGAMENTO_CONFERIDO")
	private String pagamentoConferido = "N";

	@ManyToOne
	@JoinColumn(name = "ID_CONFERIDO_POR")
	private Profissional conferidoPorProfissional;

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "DATA_CONFERIDO")
	private Date dataConferido;

	/**
	 * As with the check above, the validator and the date are set by their own setters.
	 */
	@Column(name = "VALIDADO")
	private String validado = "N";

	@ManyToOne
	@JoinColumn(name = "ID_VALIDADO_POR")
	private Profissional validadoPorProfissional;

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "DATA_VALIDADO")
	private Date dataValidado;

	/**
	 * Optional link to a negotiation; null when the entry belongs to none.
	 */
	@ManyToOne
	@JoinColumn(name = "NEGOCIACAO_FATURA_ID")
	private NegociacaoFatura negociacao;

	/**
	 * Inverse of LancamentoContabil.lancamento; it starts empty, and adding to it does not write
	 * ID_LANCAMENTO.
	 */
	@OneToMany(mappedBy = "lancamento")
	private List<LancamentoContabil> lancamentosContabeis = new ArrayList<>();

	public Long getId() {
		return id;
	}

	public Fatura getFatura() {
		return fatura;
	}

	/**
	 * Writes FATURA_ID on save; the fatura's lancamentos list in memory is not updated.
	 */
	public void setFatura(Fatura fatura) {
		this.fatura = fatura;
	}

	public BigDecimal getValor() {
		return valor;
	}

	public void setValor(BigDecimal valor) {
		this.valor = valor;
	}

	/**
	 * Nothing here derives valorOriginal from valor; callers set each one.
	 */
	public void setValorOriginal(BigDecimal valorOriginal) {
		this.valorOriginal = valorOriginal;
	}

	public BigDecimal getValorDesconto() {
		return valorDesconto;
	}

	/** O valor com desconto quando há desconto, senão o valor. */
	public BigDecimal getValorComDesconto() {
		// signum ignores scale, so 0.0000 counts as no discount. Example: valor 100 with
		// valorDesconto 90 gives 90, while valorDesconto 0 or null gives 100.
		return valorDesconto != null && valorDesconto.signum() != 0 ? valorDesconto : valor;
	}

	public String getFormaPagamento() {
		return formaPagamento;
	}

	public void setFormaPagamento(String formaPagamento) {
		this.formaPagamento = formaPagamento;
	}

	public void setRecibo(String recibo) {
		this.recibo = recibo;
	}

	public Integer getNumeroParcela() {
		return numeroParcela;
	}

	public void setNumeroParcela(Integer numeroParcela) {
		this.numeroParcela = numeroParcela;
	}

	/** Ordem da parcela no cartão: o número da parcela. */
	public Integer getNumeroParcelaCartaoCredito() {
		// Returns the same field as getNumeroParcela.
		return numeroParcela;
	}

	public Integer getParcelaTotal() {
		return parcelaTotal;
	}

	public void setParcelaTotal(Integer parcelaTotal) {
		this.parcelaTotal = parcelaTotal;
	}

	public Date getDataPagamento() {
		return dataPagamento;
	}

	public void setDataPagamento(Date dataPagamento) {
		this.dataPagamento = dataPagamento;
	}

	public Date getDataCredito() {
		return dataCredito;
	}

	public void setDataCredito(Date dataCredito) {
		this.dataCredito = dataCredito;
	}

	public void setDataCriacao(Date dataCriacao) {
		this.dataCriacao = dataCriacao;
	}

	public void setTributo(BigDecimal tributo) {
		this.tributo = tributo;
	}

	public void setJustificativaAjuste(String justificativaAjuste) {
		this.justificativaAjuste = justificativaAjuste;
	}

	public Tarifa getTarifa() {
		return tarifa;
	}

	public void setTarifa(Tarifa tarifa) {
		this.tarifa = tarifa;
	}

	public String getPagamentoConferido() {
		return pagamentoConferido;
	}

	public void setPagamentoConferido(String pagamentoConferido) {
		this.pagamentoConferido = pagamentoConferido;
	}

	public void setConferidoPorProfissional(Profissional conferidoPorProfissional) {
		this.conferidoPorProfissional = conferidoPorProfissional;
	}

	public Date getDataConferido() {
		return dataConferido;
	}

	public void setDataConferido(Date dataConferido) {
		this.dataConferido = dataConferido;
	}

	public String getValidado() {
		return validado;
	}

	public void setValidado(String validado) {
		this.validado = validado;
	}

	public Profissional getValidadoPorProfissional() {
		return validadoPorProfissional;
	}

	public void setValidadoPorProfissional(Profissional validadoPorProfissional) {
		this.validadoPorProfissional = validadoPorProfissional;
	}

	public Date getDataValidado() {
		return dataValidado;
	}

	public void setDataValidado(Date dataValidado) {
		this.dataValidado = dataValidado;
	}

	public NegociacaoFatura getNegociacao() {
		return negociacao;
	}

	public void setNegociacao(NegociacaoFatura negociacao) {
		this.negociacao = negociacao;
	}

	public List<LancamentoContabil> getLancamentosContabeis() {
		return lancamentosContabeis;
	}
}
