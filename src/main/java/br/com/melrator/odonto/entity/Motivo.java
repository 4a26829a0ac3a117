package br.com.melrator.odonto.entity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * Motivo contábil, achado pela sigla (PX, PP, PT...); o tipo ('Crédito', 'Débito', 'Inicial')
 * passa aos lançamentos contábeis.
 */
@Entity
@Table(name = "MOTIVO")
public class Motivo implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	/**
	 * Lookup key for this row. Nothing in this mapping declares it unique.
	 */
	@Column(name = "SIGLA")
	private String sigla;

	@Column(name = "DESCRICAO")
	private String descricao;

	/**
	 * Plain text, not an enum. Values such as 'Crédito' must match exactly, accents and case
	 * included.
	 */
	@Column(name = "TIPO")
	private String tipo;

	// categoria_motivo.id, lida só pelo SQL dos indicadores
	@Column(name = "ID_CATEGORIA")
	private Long idCategoria;

	public Long getId() {
		return id;
	}

	public String getTipo() {
		return tipo;
	}
}
