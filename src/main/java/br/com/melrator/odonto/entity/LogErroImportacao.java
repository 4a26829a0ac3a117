/*
 * Maps one row of LOG_ERRO_IMPORTACAO. It owns the ID_LOG_IMPORTACAO key, so the key is written
 * from this entity's logImportacao field and not from the parent's error list.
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

/**
 * Um erro de uma linha do arquivo importado: a mensagem, a linha e seu número.
 */
@Entity
@Table(name = "LOG_ERRO_IMPORTACAO")
public class LogErroImportacao implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	/**
	 * Owning side of LogImportacao.errosImportacao. The parent's cascade can insert this row, but
	 * only this field fills ID_LOG_IMPORTACAO.
	 */
	@ManyToOne
	@JoinColumn(name = "ID_LOG_IMPORTACAO")
	private LogImportacao logImportacao;

	@Column(name = "ERRO")
	private String erro;

	@Column(name = "LINHA", columnDefinition = "TEXT")
	private String linha;

	@Column(name = "NUMERO_LINHA")
	private BigDecimal numeroLinha;

	public void setId(long id) {
		this.id = id;
	}

	public void setLogImportacao(LogImportacao logImportacao) {
		this.logImportacao = logImportacao;
	}

	public void setErro(String erro) {
		this.erro = erro;
	}

	public void setLinha(String linha) {
		this.linha = linha;
	}

	public void setNumeroLinha(BigDecimal numeroLinha) {
		this.numeroLinha = numeroLinha;
	}
}
