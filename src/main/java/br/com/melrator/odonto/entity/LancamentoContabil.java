/*
 * Maps one accounting entry of a company: type, basic data, reason, value, two dates, an optional
 * invoice payment entry and the id of a previous entry. Removal and validation are recorded in
 * place by flag, date and professional id rather than by deleting the row. Most fields have only
 * setters; getters cover type, reason and value.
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

/**
 * Lançamento contábil de uma empresa, com ou sem lançamento de fatura; excluido 'S' tira a
 * linha dos indicadores.
 */
@Entity
@Table(name = "LANCAMENTO_CONTABIL")
public class LancamentoContabil implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	@Column(name = "ID_EMPRESA")
	private Long idEmpresa;

	@Column(name = "TIPO")
	private String tipo;

	@ManyToOne
	@JoinColumn(name = "ID_DADOS_BASICOS")
	private DadosBasico dadosBasico;

	@ManyToOne
	@JoinColumn(name = "ID_MOTIVO")
	private Motivo motivo;

	@Column(name = "VALOR", precision = 15, scale = 4)
	private BigDecimal valor;

	/**
	 * One of two separate timestamps with dataCriacao; neither is defaulted, so callers set both.
	 */
	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "DATA")
	private Date data;

	/**
	 * Optional many-to-one and the owning side of Lancamento.lancamentosContabeis, so this field
	 * alone writes ID_LANCAMENTO.
	 */
	@ManyToOne
	@JoinColumn(name = "ID_LANCAMENTO")
	private Lancamento lancamento;

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "DATA_CRIACAO")
	private Date dataCriacao;

	/**
	 * Plain id, not a relationship: JPA neither joins nor loads the referenced entry.
	 */
	@Column(name = "ID_LANCAMENTO_ANTERIOR")
	private Long lancamentoAnterior;

	@Column(name = "DESCRICAO")
	private String descricao;

	/**
	 * Setting "S" alone does not fill dataExclusao or excluidoPorProfissional; each has its own
	 * setter.
	 */
	@Column(name = "EXCLUIDO")
	private String excluido = "N";

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "DATA_EXCLUSAO")
	private Date dataExclusao;

	/**
	 * Professional ids are stored as plain Longs, unlike the Profissional relations in Lancamento.
	 */
	@Column(name = "ID_EXCLUIDO_POR")
	private Long excluidoPorProfissional;

	/**
	 * dataValidacao and validadoPorProfissional are set by their own setters, not by setValidado.
	 */
	@Column(name = "VALIDADO")
	private String validado = "N";

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "DATA_VALIDACAO")
	private Date dataValidacao;

	@Column(name = "ID_VALIDADO_POR")
	private Long validadoPorProfissional;

	public void setIdEmpresa(Long idEmpresa) {
		this.idEmpresa = idEmpresa;
	}

	public String getTipo() {
		return tipo;
	}

	public void setTipo(String tipo) {
		this.tipo = tipo;
	}

	public void setDadosBasico(DadosBasico dadosBasico) {
		this.dadosBasico = dadosBasico;
	}

	public Motivo getMotivo() {
		return motivo;
	}

	public void setMotivo(Motivo motivo) {
		this.motivo = motivo;
	}

	public BigDecimal getValor() {
		return valor;
	}

	public void setValor(BigDecimal valor) {
		this.valor = valor;
	}

	public void setData(Date data) {
		this.data = data;
	}

	public void setLancamento(Lancamento lancamento) {
		this.lancamento = lancamento;
	}

	public void setDataCriacao(Date dataCriacao) {
		this.dataCriacao = dataCriacao;
	}

	public void setLancamentoAnterior(Long lancamentoAnterior) {
		this.lancamentoAnterior = lancamentoAnterior;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	public void setExcluido(String excluido) {
		this.excluido = excluido;
	}

	public void setDataExclusao(Date dataExclusao) {
		this.dataExclusao = dataExclusao;
	}

	public void setExcluidoPorProfissional(Long excluidoPorProfissional) {
		this.excluidoPorProfissional = excluidoPorProfissional;
	}

	public void setValidado(String validado) {
		this.validado = validado;
	}

	public void setDataValidacao(Date dataValidacao) {
		this.dataValidacao = dataValidacao;
	}

	public void setValidadoPorProfissional(Long validadoPorProfissional) {
		this.validadoPorProfissional = validadoPorProfissional;
	}
}
