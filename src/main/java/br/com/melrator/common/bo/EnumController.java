/*
 * Converts between enum constants and the text labels they are stored as.
 */
package br.com.melrator.common.bo;

/**
 * Conversão entre enums e o rótulo que gravam.
 */
public class EnumController {

	/**
	 * Linear scan of the constants; returns null when no label matches, including for a null
	 * label.
	 */
	public static <E extends Enum<E> & IEnumController> E getAsObject(Class<E> classe, String rotulo) {
		for (E e : classe.getEnumConstants()) {
			if (e.getRotulo().equals(rotulo)) {
				return e;
			}
		}
		return null;
	}

	public static String getAsString(IEnumController e) {
		return e == null ? null : e.getRotulo();
	}
}
