/*
 * Checked exception with no message or cause of its own.
 */
package br.com.melrator.common.exception.business;

public class BusinessException extends Exception {
	private static final long serialVersionUID = 1L;

	public BusinessException() {
	}
}
