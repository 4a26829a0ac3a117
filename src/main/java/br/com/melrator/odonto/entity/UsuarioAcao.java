/*
 * Records one audited user action: the text of the object acted on, the class and method that were
 * called, when it happened, and the patient and professional involved. Setters exist for the
 * object, class name, method name and time; the patient and professional links have none here.
 */
package br.com.melrator.odonto.entity;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * Uma ação de um usuário sobre um objeto (classe e método chamados), para a auditoria por filtros.
 */
@Entity
@Table(name = "USUARIO_ACAO")
public class UsuarioAcao implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	/**
	 * TEXT allows object descriptions longer than a default-sized string column would hold.
	 */
	@Column(name = "OBJETO", columnDefinition = "TEXT")
	private String objeto;

	@Column(name = "NOME_CLASSE_CHAMADA")
	private String nomeClasseChamada;

	@Column(name = "NOME_METODO")
	private String nomeMetodo;

	/**
	 * No default is set, so dataAcao stays null unless setDataAcao is called before saving.
	 */
	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "DATA_ACAO")
	private Date dataAcao;

	@ManyToOne
	@JoinColumn(name = "ID_PACIENTE")
	private Paciente paciente;

	@ManyToOne
	@JoinColumn(name = "ID_PROFISSIONAL")
	private Profissional profissional;

	public void setObjeto(String objeto) {
		this.objeto = objeto;
	}

	public void setNomeClasseChamada(String nomeClasseChamada) {
		this.nomeClasseChamada = nomeClasseChamada;
	}

	public void setNomeMetodo(String nomeMetodo) {
		this.nomeMetodo = nomeMetodo;
	}

	public void setDataAcao(Date dataAcao) {
		this.dataAcao = dataAcao;
	}
}
