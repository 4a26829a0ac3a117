package br.com.melrator.importacao;

/**
 * Tipos de importação de arquivo; a descrição fica no LogImportacao.
 */
public enum TipoImportacao {
	/**
	 * The description is the text LogImportacao records as the import type, so changing it changes
	 * what new logs store.
	 */
	PROCEDIMENTO("Procedimento");

	private String descricao;

	TipoImportacao(String descricao) {
		this.descricao = descricao;
	}

	public String getDescricao() {
		return descricao;
	}
}
