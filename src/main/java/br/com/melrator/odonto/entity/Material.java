/*
 * Maps a MATERIAL row that links to an Item and carries deleted and status flags as strings. Only
 * the id has an accessor here.
 */
package br.com.melrator.odonto.entity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

@Entity
@Table(name = "MATERIAL")
public class Material implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	@ManyToOne
	@JoinColumn(name = "ID_ITEM")
	private Item item;

	@Column(name = "EXCLUIDO")
	private String excluido;

	@Column(name = "STATUS")
	private String status;

	public Long getId() {
		return id;
	}
}
