/*
 * JPA entity for a company's purchase of an auto-confirmation message package: which company,
 * package and professional, when, and the external invoice id and URL. Two "S"/"N" string columns
 * track whether the payment was credited and whether the invoice expired. Both start as "N" and
 * are read and written only through boolean accessors.
 */
package br.com.melrator.odonto.entity;

import br.com.melrator.security.entity.Empresa;

import java.io.Serializable;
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
 * Compra de um pacote de mensagens por uma empresa, cobrada por uma fatura da Iugu.
 */
@Entity
@Table(name = "CONTRATACAO_PACOTE_CONFIRMACAO_AUTO")
public class ContratacaoPacoteConfirmacaoAuto implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	/**
	 * ManyToOne, so one company can hold many purchases.
	 */
	@ManyToOne
	@JoinColumn(name = "ID_EMPRESA")
	private Empresa empresa;

	@ManyToOne
	@JoinColumn(name = "ID_PACOTE_CONFIRMACAO_AUTO")
	private PacoteConfirmacaoAuto pacoteConfirmacaoAuto;

	@ManyToOne
	@JoinColumn(name = "ID_PROFISSIONAL")
	private Profissional profissional;

	/**
	 * Not defaulted, so it stays null until setDataContratacao is called.
	 */
	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "DATA_CONTRATACAO")
	private Date dataContratacao;

	// Id e endereço da fatura na Iugu
	@Column(name = "FATURA_ID")
	private String faturaId;

	/**
	 * Has a setter only; this class never reads it.
	 */
	@Column(name = "FATURA_URL")
	private String faturaUrl;

	// S/N: o pagamento já foi creditado no saldo da empresa
	@Column(name = "PAGAMENTO_PROCESSADO")
	private String pagamentoProcessado = "N";

	// S/N: a fatura venceu sem pagamento
	@Column(name = "EXPIRADO")
	private String expirado = "N";

	public Empresa getEmpresa() {
		return empresa;
	}

	public void setEmpresa(Empresa empresa) {
		this.empresa = empresa;
	}

	public PacoteConfirmacaoAuto getPacoteConfirmacaoAuto() {
		return pacoteConfirmacaoAuto;
	}

	public void setPacoteConfirmacaoAuto(PacoteConfirmacaoAuto pacoteConfirmacaoAuto) {
		this.pacoteConfirmacaoAuto = pacoteConfirmacaoAuto;
	}

	public Profissional getProfissional() {
		return profissional;
	}

	public void setProfissional(Profissional profissional) {
		this.profissional = profissional;
	}

	public void setDataContratacao(Date dataContratacao) {
		this.dataContratacao = dataContratacao;
	}

	public String getFaturaId() {
		return faturaId;
	}

	public void setFaturaId(String faturaId) {
		this.faturaId = faturaId;
	}

	public void setFaturaUrl(String faturaUrl) {
		this.faturaUrl = faturaUrl;
	}

	public boolean isPagamentoProcessado() {
		// Comparing from the "S" literal makes a null or any other stored value, such as lowercase
		// "s", read as false.
		return "S".equals(pagamentoProcessado);
	}

	public void setPagamentoProcessado(boolean pagamentoProcessado) {
		// True stores "S" and false stores "N", which matches the test in isPagamentoProcessado.
		this.pagamentoProcessado = pagamentoProcessado ? "S" : "N";
	}

	public boolean isExpirado() {
		// Uses the same null-safe test. Nothing here stops both flags from being "S" at once.
		return "S".equals(expirado);
	}

	public void setExpirado(boolean expirado) {
		this.expirado = expirado ? "S" : "N";
	}
}
