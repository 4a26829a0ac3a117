package br.com.melrator.importacao;

import java.io.Serializable;

/**
 * Uma coluna do arquivo importado: o atributo (campo declarado na classe) que recebe o valor.
 */
public class CampoImportacao implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The class that declares atributo. The importers look the field up with getDeclaredField,
	 * which does not find inherited fields.
	 */
	private Class<?> clazz;
	private String atributo;

	public CampoImportacao(Class<?> clazz, String atributo) {
		this.clazz = clazz;
		this.atributo = atributo;
	}

	public Class<?> getClazz() {
		return clazz;
	}

	public String getAtributo() {
		return atributo;
	}
}
