package br.com.melrator.odonto.entity;

import java.io.Serializable;

/**
 * Requisito de um lançamento de repasse: se é obrigatório e se já foi cumprido.
 */
public class Requisito implements Serializable {

	private static final long serialVersionUID = 1L;

	private String code;
	private String descricao;
	private boolean requisitoObrigatorio;
	private boolean requisitoFeito;

	public void setCode(String code) {
		this.code = code;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	public void setRequisitoObrigatorio(boolean requisitoObrigatorio) {
		this.requisitoObrigatorio = requisitoObrigatorio;
	}

	public void setRequisitoFeito(boolean requisitoFeito) {
		this.requisitoFeito = requisitoFeito;
	}
}
