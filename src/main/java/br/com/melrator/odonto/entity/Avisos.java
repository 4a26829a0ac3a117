/*
 * Plain serializable bean, not a JPA entity, carrying a notice's title, text, kind and optional
 * link for display.
 */
package br.com.melrator.odonto.entity;

import java.io.Serializable;

/**
 * Aviso mostrado ao usuário logado (não é gravado).
 */
public class Avisos implements Serializable {

	private static final long serialVersionUID = 1L;

	private String titulo;
	private String aviso;
	private TIPO_AVISO tipoAviso;
	private String link;

	/**
	 * There are three kinds. tipoAviso has no default, so it stays null until setTipoAviso is
	 * called.
	 */
	public enum TIPO_AVISO {
		CONTRATACAO, INFORMACAO, BLOQUEIO
	}

	public String getTitulo() {
		return titulo;
	}

	public void setTitulo(String titulo) {
		this.titulo = titulo;
	}

	public String getAviso() {
		return aviso;
	}

	public void setAviso(String aviso) {
		this.aviso = aviso;
	}

	public TIPO_AVISO getTipoAviso() {
		return tipoAviso;
	}

	public void setTipoAviso(TIPO_AVISO tipoAviso) {
		this.tipoAviso = tipoAviso;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}
}
