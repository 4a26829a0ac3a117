package br.com.melrator.odonto.entity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * Modelo de documento: o texto a emitir e o tamanho da página (A3, A4 ou A5; vazio = A4).
 */
@Entity
@Table(name = "DOCUMENTO")
public class Documento implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	@Column(name = "DESCRICAO")
	private String descricao;

	/**
	 * Declared as TEXT so a long template is not cut to a short column length.
	 */
	@Column(name = "MODELO", columnDefinition = "TEXT")
	private String modelo;

	/**
	 * Returned as stored. This class applies no A4 default for a null or empty value.
	 */
	@Column(name = "LAYOUT")
	private String layout;

	public String getDescricao() {
		return descricao;
	}

	public String getModelo() {
		return modelo;
	}

	public String getLayout() {
		return layout;
	}
}
