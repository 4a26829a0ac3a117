// Stand-in for the Iugu billing API: a localhost HTTP server for the tests (see the class comment below).
package br.com.melrator.common.iugu;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the Iugu billing API (https://api.iugu.com/v1), used by the tests: an HTTP server on
 * localhost answering the invoice calls the project's Iugu client makes (POST /v1/invoices,
 * GET /v1/invoices/{id}, GET /v1/invoices?customer_id=). It keeps the invoices it creates; they stay
 * "pending" until a test calls marcaStatus. Unknown paths and ids answer 404.
 */
public final class IuguSimulador {

	private static HttpServer servidor;
	private static final Map<String, JsonObject> faturas = new ConcurrentHashMap<>();

	private IuguSimulador() {
	}

	/** Starts once, on the port iugu.simulador.porta (default 0: any free one), and points iugu.url at it. */
	public static synchronized void inicia() throws IOException {
		if (servidor == null) {
			servidor = HttpServer.create(new InetSocketAddress("localhost", Integer.getInteger("iugu.simulador.porta", 0)), 0);
			servidor.createContext("/v1/invoices", IuguSimulador::atendeFaturas);
			servidor.start();
		}
		System.setProperty("iugu.url", "http://localhost:" + servidor.getAddress().getPort() + "/v1");
	}

	/** What a payment (or the due date passing) does on the real service: "paid", "expired"... */
	public static void marcaStatus(String id, String status) {
		faturas.get(id).addProperty("status", status);
	}

	private static void atendeFaturas(HttpExchange troca) throws IOException {
		String caminho = troca.getRequestURI().getPath().replaceFirst("^/v1/invoices/?", "");
		String metodo = troca.getRequestMethod();
		if (metodo.equals("POST") && caminho.isEmpty()) {
			JsonObject fatura = JsonParser.parseReader(new InputStreamReader(troca.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
			if (!fatura.has("items") || fatura.getAsJsonArray("items").isEmpty() || !fatura.has("due_date")) {
				responde(troca, 422, JsonParser.parseString("{\"errors\":\"items e due_date são obrigatórios\"}"));
				return;
			}
			String id = UUID.randomUUID().toString().replace("-", "").toUpperCase();
			long total = 0;
			for (JsonElement item : fatura.getAsJsonArray("items")) {
				total += item.getAsJsonObject().get("quantity").getAsLong() * item.getAsJsonObject().get("price_cents").getAsLong();
			}
			fatura.addProperty("id", id);
			fatura.addProperty("status", "pending");
			fatura.addProperty("total_cents", total);
			// This URL points at a path this server does not serve, so opening it gives 404; on
			// Iugu, secure_url opens the invoice's payment page.
			fatura.addProperty("secure_url", "http://localhost:" + servidor.getAddress().getPort() + "/faturas/" + id);
			faturas.put(id, fatura);
			responde(troca, 200, fatura);
		} else if (metodo.equals("GET") && !caminho.isEmpty()) {
			JsonObject fatura = faturas.get(caminho);
			responde(troca, fatura == null ? 404 : 200, fatura == null ? JsonParser.parseString("{\"errors\":\"Not Found\"}") : fatura);
		} else if (metodo.equals("GET")) {
			String consulta = troca.getRequestURI().getRawQuery();
			String cliente = consulta == null ? null : URLDecoder.decode(consulta.replaceFirst("^.*customer_id=([^&]*).*$", "$1"), StandardCharsets.UTF_8);
			JsonArray itens = new JsonArray();
			faturas.values().stream().filter(f -> cliente == null || (f.has("customer_id") && cliente.equals(f.get("customer_id").getAsString())))
					.forEach(itens::add);
			JsonObject lista = new JsonObject();
			lista.addProperty("totalItems", itens.size());
			lista.add("items", itens);
			responde(troca, 200, lista);
		} else {
			responde(troca, 405, JsonParser.parseString("{\"errors\":\"Method Not Allowed\"}"));
		}
	}

	private static void responde(HttpExchange troca, int status, JsonElement corpo) throws IOException {
		byte[] bytes = corpo.toString().getBytes(StandardCharsets.UTF_8);
		troca.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		troca.sendResponseHeaders(status, bytes.length);
		try (OutputStream saida = troca.getResponseBody()) {
			saida.write(bytes);
		}
	}
}
