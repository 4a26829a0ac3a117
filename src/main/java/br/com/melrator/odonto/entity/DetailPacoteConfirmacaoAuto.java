/*
 * JPA entity holding one company's settings for automatic appointment confirmation: SMS and
 * WhatsApp message balances, send priority, dentist-name flag, default message, lead time and
 * per-channel activation. Flags and priority are stored as short strings, and typed accessors
 * convert them when read and written. The constructor seeds defaults through those same setters.
 * Equality and hashing depend only on the generated id.
 */
package br.com.melrator.odonto.entity;

import br.com.melrator.common.bo.ControleInteracaoAbstract;
import br.com.melrator.common.bo.EnumController;
import br.com.melrator.common.bo.IEnumController;
import br.com.melrator.security.entity.Empresa;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

@Entity
@Table(name = "DETAIL_PACOTE_CONFIRMACAO_AUTO")
public class DetailPacoteConfirmacaoAuto extends ControleInteracaoAbstract implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	//Saldo de mensagens de SMS que a empresa tem
	@Column(name = "SALDO_MENSAGENS_SMS")
	private Integer saldoMensagensSMS;
	
	//Saldo de mensagens de WhatsApp que a empresa tem
	@Column(name = "SALDO_MENSAGENS_WHATSAPP")
	private Integer saldoMensagensWhatsApp;
	
	//Prioridade de envio (W = Whatsapp - S = SMS)
	@Column(name = "PRIORIDADE_ENVIO")
	private String prioridadeEnvio;
	
	//Indica se deve enviar o nome do dentista
	@Column(name = "ENVIAR_NOME_DENTISTA")
	private String enviarNomeDentista;
	
	//Mensagem padrão de confirmação
	@Column(name = "MENSAGEM_PADRAO_CONFIRMACAO")
	private String mensagemPadraoConfirmacao;
	
	//Tempo antes da consulta que deve ser disparada a mensagem
	@Column(name = "TEMPO_ENVIO_ANTES_CONSULTA")
	private Integer tempoEnvioAntesConsulta;
	
	//Indica se o envio por SMS está ativo (S/N)
	@Column(name = "SMS_ATIVO")
	private String smsAtivo;

	//Indica se o envio por WhatsApp está ativo (S/N)
	@Column(name = "WHATS_ATIVO")
	private String whatsAtivo;
	
	/**
	 * Lazily fetched owning company, linked through the ID_EMPRESA join column.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "ID_EMPRESA")
	private Empresa empresa;
	
	/**
	 * Priority values whose rotulo is the code stored in PRIORIDADE_ENVIO; getRotulo implements
	 * IEnumController, and descricao is the display text.
	 */
	public enum PrioridadeEnvio implements IEnumController {
		WhatsAPP("W", "WhatsApp"), SMS("S", "SMS");

		private String rotulo;
		private String descricao;

		PrioridadeEnvio(String rotulo, String descricao) {
			this.rotulo = rotulo;
			this.descricao = descricao;
		}

		@Override
		public String getRotulo() {
			return this.rotulo;
		}

		public String getDescricao() {
			return this.descricao;
		}
	}
	
	/**
	 * Defaults are a lead time of 24, WhatsApp priority, zero balances and dentist name off,
	 * stored as "N". smsAtivo, whatsAtivo and mensagemPadraoConfirmacao stay null, so isSmsAtivo
	 * and isWhatsAtivo return false while getSmsAtivo and getWhatsAtivo return null until their
	 * setters run.
	 */
	public DetailPacoteConfirmacaoAuto() {
		super();
		this.setTempoEnvioAntesConsulta(24);
		this.setPrioridadeEnvio(PrioridadeEnvio.WhatsAPP);
		this.setSaldoMensagensSMS(0);
		this.setSaldoMensagensWhatsApp(0);
		this.setEnviarNomeDentista(false);
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Integer getSaldoMensagensSMS() {
		return saldoMensagensSMS;
	}

	public void setSaldoMensagensSMS(Integer saldoMensagensSMS) {
		this.saldoMensagensSMS = saldoMensagensSMS;
	}

	public Integer getSaldoMensagensWhatsApp() {
		return saldoMensagensWhatsApp;
	}

	public void setSaldoMensagensWhatsApp(Integer saldoMensagensWhatsApp) {
		this.saldoMensagensWhatsApp = saldoMensagensWhatsApp;
	}

	public PrioridadeEnvio getPrioridadeEnvio() {
		// Maps the stored code back to a constant through EnumController; setPrioridadeEnvio uses
		// the same helper in the opposite direction.
		return EnumController.getAsObject(PrioridadeEnvio.class, this.prioridadeEnvio);
	}

	public void setPrioridadeEnvio(PrioridadeEnvio prioridadeEnvio) {
		this.prioridadeEnvio = EnumController.getAsString(prioridadeEnvio);
	}

	public Boolean getEnviarNomeDentista() {
		// Anything other than "S", including null or "N", reads as false, so this never returns
		// null despite the Boolean type.
		return "S".equals(this.enviarNomeDentista);
	}

	public void setEnviarNomeDentista(Boolean enviarNomeDentista) {
		// A null argument counts as false, so the column always ends up holding "S" or "N".
		this.enviarNomeDentista = enviarNomeDentista != null && enviarNomeDentista ? "S" : "N";
	}

	public String getMensagemPadraoConfirmacao() {
		return mensagemPadraoConfirmacao;
	}

	public void setMensagemPadraoConfirmacao(String mensagemPadraoConfirmacao) {
		this.mensagemPadraoConfirmacao = mensagemPadraoConfirmacao;
	}

	public Integer getTempoEnvioAntesConsulta() {
		return tempoEnvioAntesConsulta;
	}

	public void setTempoEnvioAntesConsulta(Integer tempoEnvioAntesConsulta) {
		this.tempoEnvioAntesConsulta = tempoEnvioAntesConsulta;
	}

	public Empresa getEmpresa() {
		return empresa;
	}

	public void setEmpresa(Empresa empresa) {
		this.empresa = empresa;
	}

	public boolean isSmsAtivo() {
		return "S".equals(smsAtivo);
	}

	/**
	 * Returns the raw stored code, which is null until setSmsAtivo is called, unlike isSmsAtivo.
	 */
	public String getSmsAtivo() {
		return smsAtivo;
	}

	/**
	 * Takes a primitive, so null cannot be passed, and the field becomes "S" or "N".
	 */
	public void setSmsAtivo(boolean smsAtivo) {
		if (smsAtivo){
			this.smsAtivo = "S";
		} else {
			this.smsAtivo = "N";
		}
	}

	public boolean isWhatsAtivo() {
		return "S".equals(whatsAtivo);
	}
	
	public String getWhatsAtivo() {
		return whatsAtivo;
	}

	/**
	 * Same mapping as setSmsAtivo, applied to the WhatsApp flag.
	 */
	public void setWhatsAtivo(boolean whatsAtivo) {
		if (whatsAtivo){
			this.whatsAtivo = "S";
		} else {
			this.whatsAtivo = "N";
		}	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Folds the 64-bit id into an int by XORing its high and low halves. A null id gives
		// 31*1+0 = 31, and id 5 gives 31+5 = 36.
		result = prime * result + ((id == null) ? 0 : (int) (id ^ (id >>> 32)));
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Requires the exact same runtime class, so an instance of a subclass never equals a plain
		// instance.
		if (getClass() != obj.getClass())
			return false;
		DetailPacoteConfirmacaoAuto other = (DetailPacoteConfirmacaoAuto) obj;
		// Two instances whose ids are both null compare equal, which matches hashCode returning 31
		// for both.
		if (id == null ? other.id != null : !id.equals(other.id))
			return false;
		return true;
	}
}
