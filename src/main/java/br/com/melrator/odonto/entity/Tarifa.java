/*
 * Maps the fees of a payment method as a JPA entity that can be read only through getters. The
 * automatic-receipt flag is stored as a string and converted to a Boolean on read.
 */
package br.com.melrator.odonto.entity;

import java.io.Serializable;
import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * Forma de pagamento com suas taxas: tipo (CC, CD, BO, CH, DI), prazo de crédito em dias, taxa em
 * percentual e tarifa fixa do produto.
 */
@Entity
@Table(name = "TARIFA")
public class Tarifa implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	@Column(name = "TIPO")
	private String tipo;

	/**
	 * Starts at 0 on new instances, so an unset prazo reads as 0 days rather than null.
	 */
	@Column(name = "PRAZO")
	private Integer prazo = 0;

	/**
	 * taxa and tarifa use scale 4, finer than the scale 2 used by money amounts, so a value such
	 * as 2.9900 keeps all four decimals.
	 */
	@Column(name = "TAXA", precision = 15, scale = 4)
	private BigDecimal taxa;

	@Column(name = "TARIFA", precision = 15, scale = 4)
	private BigDecimal tarifa;

	@Column(name = "PRODUTO")
	private String produto;

	@Column(name = "RECEBER_AUTOMATICAMENTE")
	private String receberAutomaticamente = "N";

	public Long getId() {
		return id;
	}

	public String getTipo() {
		return tipo;
	}

	public Integer getPrazo() {
		return prazo;
	}

	public BigDecimal getTaxa() {
		return taxa;
	}

	public BigDecimal getTarifa() {
		return tarifa;
	}

	public String getProduto() {
		return produto;
	}

	public Boolean getReceberAutomaticamenteBoolean() {
		// Only an exact uppercase "S" gives true; "s", null and the default "N" all give false,
		// and the result is never null despite the Boolean return type.
		return "S".equals(receberAutomaticamente);
	}
}
