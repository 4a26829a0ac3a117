/*
 * Checked exception with no message or cause of its own.
 */
package br.com.melrator.common.exception.techinical;

public class TechnicalException extends Exception {
	private static final long serialVersionUID = 1L;

	public TechnicalException() {
	}
}
