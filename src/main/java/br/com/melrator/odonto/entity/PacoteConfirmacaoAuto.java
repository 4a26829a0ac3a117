/*
 * Maps a package of automatic confirmation messages: channel, message count and price. The channel
 * column holds a one-letter code. getTipoPacote turns it into TipoPacote by handing EnumController
 * the enum class and the stored code.
 */
package br.com.melrator.odonto.entity;

import br.com.melrator.common.bo.EnumController;
import br.com.melrator.common.bo.IEnumController;

import java.io.Serializable;
import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * Pacote de mensagens de confirmação à venda (catálogo).
 */
@Entity
@Table(name = "PACOTE_CONFIRMACAO_AUTO")
public class PacoteConfirmacaoAuto implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	// Rotulo do TipoPacote (S = SMS, W = WhatsApp)
	@Column(name = "TIPO_PACOTE")
	private String tipoPacote;

	@Column(name = "QUANTIDADE_MENSAGENS")
	private Integer quantidadeMensagens;

	/**
	 * Two decimal places.
	 */
	@Column(name = "PRECO_PACOTE", precision = 15, scale = 2)
	private BigDecimal precoPacote;

	/**
	 * Each constant carries a one-letter rotulo, returned by the IEnumController getRotulo, and a
	 * descricao. getTipoPacote passes no descricao to the lookup.
	 */
	public enum TipoPacote implements IEnumController {
		SMS("S", "SMS"), WhatsAPP("W", "WhatsApp");

		private String rotulo;
		private String descricao;

		TipoPacote(String rotulo, String descricao) {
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

	public Long getId() {
		return id;
	}

	/**
	 * Resolves the code again on each call. What a null or unmatched code yields is decided by
	 * EnumController.
	 */
	public TipoPacote getTipoPacote() {
		return EnumController.getAsObject(TipoPacote.class, this.tipoPacote);
	}

	public Integer getQuantidadeMensagens() {
		return quantidadeMensagens;
	}

	public BigDecimal getPrecoPacote() {
		return precoPacote;
	}
}
