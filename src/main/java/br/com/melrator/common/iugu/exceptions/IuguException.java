/*
 * Exception whose message joins the text, HTTP status and response body: for "erro", 404 and "x"
 * it reads "erro (HTTP 404): x".
 */
package br.com.melrator.common.iugu.exceptions;

public class IuguException extends Exception {

	private static final long serialVersionUID = 1L;

	public IuguException(String msg, int status, String responseText) {
		super(msg + " (HTTP " + status + "): " + responseText);
	}
}
