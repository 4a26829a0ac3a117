/*
 * JPA entity for a running account with two BigDecimal balances, both starting at zero. It has
 * one-to-one links to its possible owners: patient, professional, supplier, origin and company. It
 * extends ControleInteracaoAbstract and exposes setters for everything except the id. Callers
 * therefore build the account and assign its owner before persisting it.
 */
package br.com.melrator.odonto.entity;

import br.com.melrator.common.bo.ControleInteracaoAbstract;
import br.com.melrator.security.entity.Empresa;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.OneToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * Conta corrente de um dono (paciente, profissional, empresa, fornecedor ou origem): saldo
 * disponível e saldo ainda não conferido.
 */
@Entity
@Table(name = "CONTA")
public class Conta extends ControleInteracaoAbstract implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	/**
	 * Starts at BigDecimal.ZERO instead of null, so arithmetic on a new account needs no null
	 * check.
	 */
	@Column(name = "SALDO", precision = 15, scale = 4)
	private BigDecimal saldo = BigDecimal.ZERO;

	/**
	 * Kept apart from saldo. The setters replace the whole value, so callers compute the new
	 * balance themselves, for example 100.0000 plus 25.5000 is set as 125.5000.
	 */
	@Column(name = "SALDO_NAO_CONFERIDO", precision = 15, scale = 4)
	private BigDecimal saldoNaoConferido = BigDecimal.ZERO;

	/**
	 * A free string with no enum or check here.
	 */
	@Column(name = "TIPO_CONTA")
	private String tipoConta;

	/**
	 * Has no default, unlike the balances, so it stays null until setDataCriacao is called.
	 */
	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "DATA_CRIACAO")
	private Date dataCriacao;

	/**
	 * Each owner link is its own nullable column. The one that is filled says whose account this
	 * is.
	 */
	@OneToOne
	@JoinColumn(name = "PACIENTE_ID")
	private Paciente paciente;

	@OneToOne
	@JoinColumn(name = "PROFISSIONAL_ID")
	private Profissional profissional;

	@OneToOne
	@JoinColumn(name = "FORNECEDOR_ID")
	private Fornecedor fornecedor;

	@OneToOne
	@JoinColumn(name = "ORIGEM_ID")
	private Origem origem;

	@OneToOne
	@JoinColumn(name = "ID_EMPRESA")
	private Empresa empresa;

	public Long getId() {
		return id;
	}

	public BigDecimal getSaldo() {
		return saldo;
	}

	public void setSaldo(BigDecimal saldo) {
		this.saldo = saldo;
	}

	public BigDecimal getSaldoNaoConferido() {
		return saldoNaoConferido;
	}

	public void setSaldoNaoConferido(BigDecimal saldoNaoConferido) {
		this.saldoNaoConferido = saldoNaoConferido;
	}

	public void setTipoConta(String tipoConta) {
		this.tipoConta = tipoConta;
	}

	public void setDataCriacao(Date dataCriacao) {
		this.dataCriacao = dataCriacao;
	}

	public void setPaciente(Paciente paciente) {
		this.paciente = paciente;
	}

	public void setProfissional(Profissional profissional) {
		this.profissional = profissional;
	}

	public void setFornecedor(Fornecedor fornecedor) {
		this.fornecedor = fornecedor;
	}

	public void setOrigem(Origem origem) {
		this.origem = origem;
	}

	public void setEmpresa(Empresa empresa) {
		this.empresa = empresa;
	}
}
