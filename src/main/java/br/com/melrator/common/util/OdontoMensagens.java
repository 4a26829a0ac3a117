/*
 * Reads texts from the odontoMensagens bundle, loaded once when the class loads; a missing key
 * returns the key itself instead of throwing.
 */
package br.com.melrator.common.util;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Textos do arquivo odontoMensagens.properties.
 */
public class OdontoMensagens {

	private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("odontoMensagens");

	public static String getMensagem(String chave) {
		try {
			return BUNDLE.getString(chave);
		} catch (MissingResourceException e) {
			return chave;
		}
	}
}
