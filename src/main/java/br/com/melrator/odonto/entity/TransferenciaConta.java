/*
 * Persists one transfer of an amount from an origin Conta to a destination Conta, tied to the
 * Lancamento that caused it and to the Profissional recorded through the inherited setAlteradoPor.
 * The availability flag is stored as an "S"/"N" string but read and written as a boolean through
 * isDisponivel and setDisponivel, so callers never handle the raw text.
 */
package br.com.melrator.odonto.entity;

import br.com.melrator.common.bo.ControleInteracaoAbstract;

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
 * Transferência de saldo entre contas feita por um lançamento. disponivel 'S' quando o valor já
 * passou do saldo não conferido ao saldo do destino; inativa quando cancelada.
 */
@Entity
@Table(name = "TRANSFERENCIA_CONTA")
public class TransferenciaConta extends ControleInteracaoAbstract implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	@ManyToOne
	@JoinColumn(name = "CONTA_ORIGEM_ID")
	private Conta origem;

	@ManyToOne
	@JoinColumn(name = "CONTA_DESTINO_ID")
	private Conta destino;

	/**
	 * Precision 15 with scale 4 leaves room for 11 digits before the decimal point and 4 after,
	 * e.g. 12345678901.2345.
	 */
	@Column(name = "VALOR", precision = 15, scale = 4)
	private BigDecimal valor;

	@Column(name = "DESCRICAO")
	private String descricao;

	@ManyToOne
	@JoinColumn(name = "ID_LANCAMENTO")
	private Lancamento lancamento;

	/**
	 * Starts as "N", so a transfer built by either constructor is unavailable until
	 * setDisponivel(true) is called.
	 */
	@Column(name = "DISPONIVEL")
	private String disponivel = "N";

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "DATA_CRIACAO")
	private Date dataCriacao = new Date();

	public TransferenciaConta() {
	}

	public TransferenciaConta(Conta origem, Conta destino, BigDecimal valor, String descricao, Lancamento lancamento,
			Profissional profissional) {
		this.origem = origem;
		this.destino = destino;
		this.valor = valor;
		this.descricao = descricao;
		this.lancamento = lancamento;
		setAlteradoPor(profissional);
	}

	public Conta getOrigem() {
		return origem;
	}

	public Conta getDestino() {
		return destino;
	}

	public BigDecimal getValor() {
		return valor;
	}

	/**
	 * Only exactly "S" counts as true; null or any other stored text reads as false.
	 */
	public boolean isDisponivel() {
		return "S".equals(disponivel);
	}

	public void setDisponivel(boolean disponivel) {
		this.disponivel = disponivel ? "S" : "N";
	}
}
