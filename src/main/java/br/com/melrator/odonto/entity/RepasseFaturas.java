/*
 * Records one pass-on calculation between a source invoice and a pass-on invoice. It keeps the
 * calculation type, a subtract-tax flag, a tax value and two calculated amounts, and can also link
 * to a treatment-plan procedure. The item and entry lists are the inverse side of
 * RepasseFaturasItem and RepasseFaturasLancamento, which own the foreign keys. Nothing in this
 * class computes any value; callers set each field.
 */
package br.com.melrator.odonto.entity;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;

@Entity
@Table(name = "REPASSE_FATURAS")
public class RepasseFaturas implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	@ManyToOne
	@JoinColumn(name = "ID_FATURA_ORIGEM")
	private Fatura faturaOrigem;

	/**
	 * Both invoice links are plain many-to-one with no cascade, so each Fatura must already be
	 * managed or saved before this row is flushed.
	 */
	@ManyToOne
	@JoinColumn(name = "ID_FATURA_REPASSE")
	private Fatura faturaRepasse;

	@Column(name = "TIPO_CALCULO")
	private String tipoCalculo;

	/**
	 * A string flag, not a boolean; nothing here limits its values, so the code that reads it
	 * decides what they mean.
	 */
	@Column(name = "SUBTRAI_IMPOSTO_REPASSE")
	private String subtraiImpostoRepasse;

	/**
	 * valorImposto is a Double while the calculated amounts are BigDecimal with scale 2, so
	 * combining them needs an explicit conversion.
	 */
	@Column(name = "VALOR_IMPOSTO")
	private Double valorImposto;

	@Column(name = "VALOR_CALCULO", precision = 15, scale = 2)
	private BigDecimal valorCalculo;

	@Column(name = "VALOR_CALCULO_MANUTENCAO", precision = 15, scale = 2)
	private BigDecimal valorCalculoManutencao;

	@ManyToOne
	@JoinColumn(name = "ID_PLANO_TRATAMENTO_PROCEDIMENTO")
	private PlanoTratamentoProcedimento planoTratamentoProcedimento;

	/**
	 * Starts as an empty list, so a new instance can be iterated without a null check. There is no
	 * cascade, and a link is stored only when each item's repasseFaturas field points here.
	 */
	@OneToMany(mappedBy = "repasseFaturas")
	private List<RepasseFaturasItem> itens = new ArrayList<>();

	/**
	 * Same rule as itens: adding to this list alone stores nothing unless each
	 * RepasseFaturasLancamento has its repasseFaturas set.
	 */
	@OneToMany(mappedBy = "repasseFaturas")
	private List<RepasseFaturasLancamento> lancamentos = new ArrayList<>();

	public Long getId() {
		return id;
	}

	public Fatura getFaturaOrigem() {
		return faturaOrigem;
	}

	public void setFaturaOrigem(Fatura faturaOrigem) {
		this.faturaOrigem = faturaOrigem;
	}

	public Fatura getFaturaRepasse() {
		return faturaRepasse;
	}

	public void setFaturaRepasse(Fatura faturaRepasse) {
		this.faturaRepasse = faturaRepasse;
	}

	public String getTipoCalculo() {
		return tipoCalculo;
	}

	public void setTipoCalculo(String tipoCalculo) {
		this.tipoCalculo = tipoCalculo;
	}

	public String getSubtraiImpostoRepasse() {
		return subtraiImpostoRepasse;
	}

	public void setSubtraiImpostoRepasse(String subtraiImpostoRepasse) {
		this.subtraiImpostoRepasse = subtraiImpostoRepasse;
	}

	public Double getValorImposto() {
		return valorImposto;
	}

	public void setValorImposto(Double valorImposto) {
		this.valorImposto = valorImposto;
	}

	public BigDecimal getValorCalculo() {
		return valorCalculo;
	}

	public void setValorCalculo(BigDecimal valorCalculo) {
		this.valorCalculo = valorCalculo;
	}

	public void setValorCalculoManutencao(BigDecimal valorCalculoManutencao) {
		this.valorCalculoManutencao = valorCalculoManutencao;
	}

	public PlanoTratamentoProcedimento getPlanoTratamentoProcedimento() {
		return planoTratamentoProcedimento;
	}

	public void setPlanoTratamentoProcedimento(PlanoTratamentoProcedimento planoTratamentoProcedimento) {
		this.planoTratamentoProcedimento = planoTratamentoProcedimento;
	}

	public List<RepasseFaturasItem> getItens() {
		return itens;
	}

	public List<RepasseFaturasLancamento> getLancamentos() {
		return lancamentos;
	}
}
