/*
 * Calls the Iugu REST API for invoices and subscriptions: each method builds a URL from the
 * configured base, sends it through one shared GenericService and maps the JSON reply.
 * createNewInvoice and listaFaturasPorCliente pass IuguException on to the caller, while
 * buscaFatura and isSuspenso log it and return null or false.
 */
package br.com.melrator.common.iugu;

import br.com.melrator.common.iugu.exceptions.IuguException;
import br.com.melrator.common.iugu.objects.NewItem;
import br.com.melrator.common.iugu.responses.InvoiceResponse;
import br.com.melrator.common.iugu.service.GenericService;
import br.com.melrator.common.log.LogIntelidenteSingleton;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

/**
 * Chamadas à API de faturas e assinaturas da Iugu.
 */
public class Iugu {

	/**
	 * Created lazily by getInstance; the GenericService in the field below is shared by every
	 * call.
	 */
	private static Iugu INSTANCE;

	private final GenericService service = new GenericService();

	public static Iugu getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new Iugu();
		}
		return INSTANCE;
	}

	public InvoiceResponse createNewInvoice(String idAssinatura, String idCliente, Date vencimento, String email,
			List<NewItem> items) throws IuguException {
		// LinkedHashMap keeps the JSON fields in insertion order; Gson serializes each NewItem by
		// its fields, so prices go out under price_cents, already in cents.
		Map<String, Object> fatura = new LinkedHashMap<>();
		fatura.put("email", email);
		// The due date is sent as year-month-day with a new formatter on each call, in the default
		// time zone.
		fatura.put("due_date", new SimpleDateFormat("yyyy-MM-dd").format(vencimento));
		fatura.put("items", items);
		fatura.put("customer_id", idCliente);
		fatura.put("subscription_id", idAssinatura);
		// The reply is read as a single invoice through Gson into InvoiceResponse.
		return service.doPost(IuguConfiguration.getUrl() + "/invoices", new Gson().toJson(fatura), InvoiceResponse.class);
	}

	/** A fatura pelo id, ou null (com log) se a Iugu não a devolve. */
	public InvoiceResponse buscaFatura(String faturaId) {
		try {
			return service.doGet(IuguConfiguration.getUrl() + "/invoices/" + faturaId, InvoiceResponse.class);
		} catch (IuguException e) {
			LogIntelidenteSingleton.getInstance().makeLog("Erro ao buscar fatura na Iugu", e);
			return null;
		}
	}

	public InvoiceResponse listaFaturasPorCliente(String idCliente) throws IuguException {
		// The customer id is URL-encoded because it goes in the query string; the listing comes
		// back as an InvoiceResponse whose items are the invoices.
		return service.doGet(IuguConfiguration.getUrl() + "/invoices?customer_id="
				+ URLEncoder.encode(idCliente, StandardCharsets.UTF_8), InvoiceResponse.class);
	}

	/** Se a assinatura está suspensa; false quando a Iugu não a devolve. */
	public boolean isSuspenso(String assinaturaId) {
		try {
			JsonObject assinatura = service.doGet(IuguConfiguration.getUrl() + "/subscriptions/" + assinaturaId,
					JsonObject.class);
			// A reply without a suspended field counts as not suspended.
			return assinatura.has("suspended") && assinatura.get("suspended").getAsBoolean();
		} catch (IuguException e) {
			LogIntelidenteSingleton.getInstance().makeLog("Erro ao buscar assinatura na Iugu", e);
			return false;
		}
	}
}
