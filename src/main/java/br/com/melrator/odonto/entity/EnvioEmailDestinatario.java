/*
 * JPA entity for one recipient address of a logged e-mail, holding the foreign key to EnvioEmail.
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
@Table(name = "ENVIO_EMAIL_DESTINATARIO")
public class EnvioEmailDestinatario implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	@Column(name = "EMAIL")
	private String email;

	@ManyToOne
	@JoinColumn(name = "ID_ENVIO_EMAIL")
	private EnvioEmail envioEmail;

	public void setEmail(String email) {
		this.email = email;
	}

	/**
	 * Set this on each recipient before the parent is persisted. The list in EnvioEmail is the
	 * inverse side, so without it ID_ENVIO_EMAIL is written as null.
	 */
	public void setEnvioEmail(EnvioEmail envioEmail) {
		this.envioEmail = envioEmail;
	}
}
