/*
 * Maps a patient's budget: its items, its planning rows, a version label and number, a link to the
 * budget it derives from, a status string and a total. The item and planning lists are inverse
 * sides with persist cascade. Persisting a new budget therefore inserts the children in those
 * lists, provided each child's orcamento points back here. OrcamentoListener is registered for JPA
 * lifecycle callbacks on this entity, and isAprovado reads approval from status.
 */
package br.com.melrator.odonto.entity;

import br.com.melrator.common.bo.ControleInteracaoAbstract;
import br.com.melrator.orcamento.OrcamentoListener;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EntityListeners;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

@Entity
@EntityListeners(OrcamentoListener.class)
@Table(name = "ORCAMENTO")
public class Orcamento extends ControleInteracaoAbstract implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	@ManyToOne
	@JoinColumn(name = "PACIENTE_ID")
	private Paciente paciente;

	/**
	 * The cascade is PERSIST only, so merging or removing the budget does not reach items or
	 * planning rows.
	 */
	@OneToMany(mappedBy = "orcamento", cascade = CascadeType.PERSIST)
	private List<OrcamentoItem> itens;

	@OneToMany(mappedBy = "orcamento", cascade = CascadeType.PERSIST)
	private List<OrcamentoPlanejamento> planejamento;

	@Column(name = "VERSAO")
	private String versao;

	@Column(name = "N_VERSAO")
	private Integer nVersao;

	/**
	 * Self reference to another budget row through ID_ORCAMENTO_ORIGINAL. It is set with
	 * setOrcamentoOriginal and has no getter here.
	 */
	@ManyToOne
	@JoinColumn(name = "ID_ORCAMENTO_ORIGINAL")
	private Orcamento orcamentoOriginal;

	@Column(name = "STATUS")
	private String status;

	@Column(name = "VALOR_TOTAL", precision = 15, scale = 2)
	private BigDecimal valorTotal;

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "DATA_CRIACAO")
	private Date dataCriacao;

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "DATA_APROVACAO")
	private Date dataAprovacao;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Paciente getPaciente() {
		return paciente;
	}

	public List<OrcamentoItem> getItens() {
		return itens;
	}

	public List<OrcamentoPlanejamento> getPlanejamento() {
		return planejamento;
	}

	public String getVersao() {
		return versao;
	}

	public void setVersao(String versao) {
		this.versao = versao;
	}

	public void setOrcamentoOriginal(Orcamento orcamentoOriginal) {
		this.orcamentoOriginal = orcamentoOriginal;
	}

	public Integer getnVersao() {
		return nVersao;
	}

	/**
	 * Takes an int, so null cannot be written back through it. The getter can still return null
	 * for a row whose N_VERSAO is empty.
	 */
	public void setnVersao(int nVersao) {
		this.nVersao = nVersao;
	}

	/**
	 * Exact, case-sensitive match: "aprovado", "APROVADO" or null all give false.
	 */
	public boolean isAprovado() {
		return "Aprovado".equals(status);
	}
}
