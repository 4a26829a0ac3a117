/*
 * A join row in MENSAGEM_EMPRESA linking a Mensagem to an Empresa. It owns both keys,
 * Mensagem.getClientes returns these rows, and getEmpresa yields the company each row targets.
 */
package br.com.melrator.odonto.entity;

import br.com.melrator.security.entity.Empresa;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

@Entity
@Table(name = "MENSAGEM_EMPRESA")
public class MensagemEmpresa implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	@ManyToOne
	@JoinColumn(name = "ID_MENSAGEM")
	private Mensagem mensagem;

	@ManyToOne
	@JoinColumn(name = "ID_EMPRESA")
	private Empresa empresa;

	public Empresa getEmpresa() {
		return empresa;
	}
}
