/*
 * A join row in MENSAGEM_USUARIO linking a Mensagem to a Profissional. It owns both keys,
 * Mensagem.getUsuarios returns these rows, and getUsuario gives the professional each row targets.
 */
package br.com.melrator.odonto.entity;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

@Entity
@Table(name = "MENSAGEM_USUARIO")
public class MensagemUsuario implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	@ManyToOne
	@JoinColumn(name = "ID_MENSAGEM")
	private Mensagem mensagem;

	@ManyToOne
	@JoinColumn(name = "ID_USUARIO")
	private Profissional usuario;

	public Profissional getUsuario() {
		return usuario;
	}
}
