/*
 * Maps a message with a title, a TEXT body and a start/end timestamp window, plus three recipient
 * lists for users, companies and sponsors. Each list is the inverse side of a join entity's
 * mensagem field and has no cascade. Recipients are therefore added by persisting MensagemUsuario,
 * MensagemEmpresa or MensagemPatrocinador rows, not by editing these lists.
 */
package br.com.melrator.odonto.entity;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * Mensagem divulgada aos usuários entre duas datas; sem destinatários vale para todos, senão só
 * para os usuários, clientes ou patrocinadores listados.
 */
@Entity
@Table(name = "MENSAGEM")
public class Mensagem implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	@Column(name = "TITULO")
	private String titulo;

	@Column(name = "MENSAGEM", columnDefinition = "TEXT")
	private String mensagem;

	/**
	 * Start and end keep time of day. This class has no getter for either of them.
	 */
	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "DATA_INICIO")
	private Date dataInicio;

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "DATA_FIM")
	private Date dataFim;

	/**
	 * The three lists hold join rows, not the recipients themselves. The callers read each
	 * recipient through that row's getter.
	 */
	@OneToMany(mappedBy = "mensagem")
	private List<MensagemUsuario> usuarios;

	@OneToMany(mappedBy = "mensagem")
	private List<MensagemEmpresa> clientes;

	@OneToMany(mappedBy = "mensagem")
	private List<MensagemPatrocinador> patrocinadores;

	public String getTitulo() {
		return titulo;
	}

	public String getMensagem() {
		return mensagem;
	}

	public List<MensagemUsuario> getUsuarios() {
		return usuarios;
	}

	public List<MensagemEmpresa> getClientes() {
		return clientes;
	}

	public List<MensagemPatrocinador> getPatrocinadores() {
		return patrocinadores;
	}
}
