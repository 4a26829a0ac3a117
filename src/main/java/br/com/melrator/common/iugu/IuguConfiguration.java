package br.com.melrator.common.iugu;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;
import javax.ws.rs.client.ClientRequestFilter;

/**
 * Endereço e token da API da Iugu, pelas propriedades de sistema iugu.url e iugu.token.
 */
public class IuguConfiguration {

	public static String getUrl() {
		return System.getProperty("iugu.url", "https://api.iugu.com/v1");
	}

	/**
	 * Cliente JAX-RS que se autentica com o token como usuário do HTTP Basic.
	 */
	public Client getNewClient() {
		// The token is sent as the Basic user name with an empty password, so the encoded text is
		// the token followed by a colon.
		String credencial = Base64.getEncoder()
				.encodeToString((System.getProperty("iugu.token", "") + ":").getBytes(StandardCharsets.UTF_8));
		return ClientBuilder.newClient().register(
				(ClientRequestFilter) req -> req.getHeaders().putSingle("Authorization", "Basic " + credencial));
	}
}
