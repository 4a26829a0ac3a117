/*
 * Maps one procedure inside a treatment plan: procedure, executing dentist, insurance, value and
 * discount, tooth or region, three status columns and a soft-delete flag. It owns the keys to
 * plan, procedure, dentist, insurance, tooth and fatura. It is the inverse side of faces, budget
 * links, scheduling links and transfer rows, and all but the transfer rows load sorted by id. Two
 * transient values hold numbers set by callers and are never written to the table. getDescricaoStr
 * builds a label from procedure plus tooth or region, and getDescricaoCompletaComFace appends the
 * faces.
 */
package br.com.melrator.odonto.entity;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;
import java.util.stream.Collectors;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OrderBy;
import javax.persistence.Table;
import javax.persistence.Transient;

@Entity
@Table(name = "PLANO_TRATAMENTO_PROCEDIMENTO")
public class PlanoTratamentoProcedimento implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	@ManyToOne
	@JoinColumn(name = "ID_PLANO_TRATAMENTO")
	private PlanoTratamento planoTratamento;

	@ManyToOne
	@JoinColumn(name = "ID_PROCEDIMENTO")
	private Procedimento procedimento;

	@ManyToOne
	@JoinColumn(name = "ID_DENTISTA_EXECUTOR")
	private Profissional dentistaExecutor;

	@ManyToOne
	@JoinColumn(name = "ID_CONVENIO")
	private Convenio convenio;

	/**
	 * Value and discount are separate two-decimal columns, and no net value is derived here.
	 */
	@Column(name = "VALOR", precision = 15, scale = 2)
	private BigDecimal valor;

	@Column(name = "VALOR_DESCONTO", precision = 15, scale = 2)
	private BigDecimal valorDesconto;

	/**
	 * Transient: filled through setValorLabel and setValorDescontoLabel, never saved, and empty
	 * again after a reload.
	 */
	@Transient
	private BigDecimal valorLabel;

	@Transient
	private BigDecimal valorDescontoLabel;

	/**
	 * Written as "S" or "N" by the boolean setter. There is no getter here.
	 */
	@Column(name = "VALOR_CONVENIO")
	private String valorConvenio;

	@Column(name = "CODIGO_CONVENIO")
	private String codigoConvenio;

	@Column(name = "QTD_CONSULTAS")
	private Integer qtdConsultas;

	/**
	 * When a tooth is set, getDescricaoStr shows it and ignores regiao.
	 */
	@ManyToOne
	@JoinColumn(name = "ID_DENTE")
	private Dente denteObj;

	/**
	 * Used in the label only when no tooth is set and the text is not blank after trimming.
	 */
	@Column(name = "REGIAO")
	private String regiao;

	/**
	 * Only status is read by isFinalizado and isCancelado. statusNovo and statusDente are separate
	 * columns, set on their own.
	 */
	@Column(name = "STATUS")
	private String status;

	@Column(name = "STATUS_NOVO")
	private String statusNovo;

	@Column(name = "STATUS_DENTE")
	private String statusDente;

	/**
	 * Sorted by id, which fixes the order of faces in getDescricaoCompletaComFace.
	 */
	@OneToMany(mappedBy = "planoTratamentoProcedimento")
	@OrderBy("id")
	private List<PlanoTratamentoProcedimentoFace> planoTratamentoProcedimentoFaces;

	@OneToMany(mappedBy = "planoTratamentoProcedimento")
	@OrderBy("id")
	private List<OrcamentoProcedimento> orcamentoProcedimentos;

	@OneToMany(mappedBy = "planoTratamentoProcedimento")
	@OrderBy("id")
	private List<AgendamentoPlanoTratamentoProcedimento> agendamentoPTP;

	/**
	 * No OrderBy, so transfer rows arrive in the order the database returns them.
	 */
	@OneToMany(mappedBy = "planoTratamentoProcedimento")
	private List<RepasseFaturas> repasseFaturas;

	@ManyToOne
	@JoinColumn(name = "ID_FATURA")
	private Fatura fatura;

	@Column(name = "CUSTO_DIRETO_VALIDO")
	private String custoDiretoValido;

	/**
	 * Soft delete: defaults to "N", and PlanoTratamento's filtered list keeps only rows still at
	 * "N".
	 */
	@Column(name = "EXCLUIDO")
	private String excluido = "N";

	@Column(name = "SEQUENCIAL")
	private Integer sequencial;

	public Long getId() {
		return id;
	}

	public PlanoTratamento getPlanoTratamento() {
		return planoTratamento;
	}

	public void setPlanoTratamento(PlanoTratamento planoTratamento) {
		this.planoTratamento = planoTratamento;
	}

	public Procedimento getProcedimento() {
		return procedimento;
	}

	public void setProcedimento(Procedimento procedimento) {
		this.procedimento = procedimento;
	}

	public Profissional getDentistaExecutor() {
		return dentistaExecutor;
	}

	public void setDentistaExecutor(Profissional dentistaExecutor) {
		this.dentistaExecutor = dentistaExecutor;
	}

	public void setConvenio(Convenio convenio) {
		this.convenio = convenio;
	}

	public BigDecimal getValor() {
		return valor;
	}

	public void setValor(BigDecimal valor) {
		this.valor = valor;
	}

	public BigDecimal getValorDesconto() {
		return valorDesconto;
	}

	public void setValorDesconto(BigDecimal valorDesconto) {
		this.valorDesconto = valorDesconto;
	}

	public void setValorLabel(BigDecimal valorLabel) {
		this.valorLabel = valorLabel;
	}

	public void setValorDescontoLabel(BigDecimal valorDescontoLabel) {
		this.valorDescontoLabel = valorDescontoLabel;
	}

	public void setCodigoConvenio(String codigoConvenio) {
		this.codigoConvenio = codigoConvenio;
	}

	public void setQtdConsultas(Integer qtdConsultas) {
		this.qtdConsultas = qtdConsultas;
	}

	public Dente getDenteObj() {
		return denteObj;
	}

	public void setDenteObj(Dente denteObj) {
		this.denteObj = denteObj;
	}

	public String getRegiao() {
		return regiao;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setStatusNovo(String statusNovo) {
		this.statusNovo = statusNovo;
	}

	public void setStatusDente(String statusDente) {
		this.statusDente = statusDente;
	}

	public List<PlanoTratamentoProcedimentoFace> getPlanoTratamentoProcedimentoFaces() {
		return planoTratamentoProcedimentoFaces;
	}

	public void setPlanoTratamentoProcedimentoFaces(List<PlanoTratamentoProcedimentoFace> planoTratamentoProcedimentoFaces) {
		this.planoTratamentoProcedimentoFaces = planoTratamentoProcedimentoFaces;
	}

	public List<OrcamentoProcedimento> getOrcamentoProcedimentos() {
		return orcamentoProcedimentos;
	}

	public List<AgendamentoPlanoTratamentoProcedimento> getAgendamentoPTP() {
		return agendamentoPTP;
	}

	public List<RepasseFaturas> getRepasseFaturas() {
		return repasseFaturas;
	}

	public Fatura getFatura() {
		return fatura;
	}

	public String getCustoDiretoValido() {
		return custoDiretoValido;
	}

	public String getExcluido() {
		return excluido;
	}

	public Integer getSequencial() {
		return sequencial;
	}

	/**
	 * true gives "S", false gives "N".
	 */
	public void setValorConvenio(boolean valorConvenio) {
		this.valorConvenio = valorConvenio ? "S" : "N";
	}

	// status "F" = finalizado, "C" = cancelado
	public boolean isFinalizado() {
		return "F".equals(status);
	}

	/**
	 * Both checks are exact matches, so a null or lowercase status gives false in each.
	 */
	public boolean isCancelado() {
		return "C".equals(status);
	}

	/** Procedimento com o dente ou a região. */
	public String getDescricaoStr() {
		// "Resina" with tooth "11" gives "Resina - Dente 11". With no tooth and region "Superior"
		// it gives "Resina - Região Superior". With neither, or a blank region, it gives just
		// "Resina". A null procedimento throws NullPointerException.
		return procedimento.getDescricao() + (denteObj != null ? " - Dente " + denteObj.getDescricao() : regiao != null && !regiao.trim().isEmpty() ? " - Região " + regiao : "");
	}

	/** Procedimento com o dente ou a região e as faces. */
	public String getDescricaoCompletaComFace() {
		// Joins the face values with " - ". A null list gives an empty string.
		String faces = planoTratamentoProcedimentoFaces == null ? "" : planoTratamentoProcedimentoFaces.stream().map(PlanoTratamentoProcedimentoFace::getFace).collect(Collectors.joining(" - "));
		// Faces M and D give "Resina - Dente 11, Faces: M - D", and a single face gives ", Face:
		// M". An empty or null list leaves the description unchanged.
		return getDescricaoStr() + (faces.isEmpty() ? "" : ", Face" + (planoTratamentoProcedimentoFaces.size() > 1 ? "s" : "") + ": " + faces);
	}
}
