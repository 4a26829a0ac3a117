package br.com.melrator.common.iugu.responses;

import java.util.List;

import com.google.gson.annotations.SerializedName;

/**
 * Uma fatura da Iugu, ou a listagem de faturas (os itens são então as faturas).
 */
public class InvoiceResponse {

	private String id;
	@SerializedName("secure_url")
	private String secureUrl;
	private String status;
	/**
	 * Gson fills this from the JSON items array; it stays null when the response has no items
	 * field.
	 */
	private List<ItemResponse> items;

	public String getId() {
		return id;
	}

	public String getSecureUrl() {
		return secureUrl;
	}

	public String getStatus() {
		return status;
	}

	public List<ItemResponse> getItems() {
		return items;
	}
}
