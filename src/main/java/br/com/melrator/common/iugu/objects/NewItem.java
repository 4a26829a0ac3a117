package br.com.melrator.common.iugu.objects;

import java.math.BigDecimal;
import java.math.RoundingMode;

import com.google.gson.annotations.SerializedName;

/**
 * Item de uma fatura nova; o preço em reais vai à Iugu em centavos.
 */
public class NewItem {

	private String description;
	private int quantity;
	@SerializedName("price_cents")
	private int priceCents;
	private boolean recurrent;

	public void setDescription(String description) {
		this.description = description;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	/**
	 * Reais are rounded half up to whole centavos, so 10.005 gives 1001 and 19.9 gives 1990. A
	 * null price throws.
	 */
	public void setPrice(BigDecimal price) {
		this.priceCents = price.movePointRight(2).setScale(0, RoundingMode.HALF_UP).intValue();
	}

	public void setRec(boolean rec) {
		this.recurrent = rec;
	}
}
