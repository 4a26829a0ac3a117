package br.com.melrator.common.iugu.responses;

import com.google.gson.annotations.SerializedName;

/**
 * Fatura de uma listagem (ou item de uma fatura) devolvida pela Iugu.
 */
public class ItemResponse {

	/**
	 * Kept as the raw JSON text; no date parsing is done here.
	 */
	@SerializedName("due_date")
	private String dueDate;
	private String status;

	public String getDueDate() {
		return dueDate;
	}

	/** O status em português: "pending" é "pendente". */
	public String getStatusStr() {
		return "pending".equals(status) ? "pendente" : status;
	}
}
