/*
 * Records one daily-rate entry for a professional: the punch date, the amount, and a full or half
 * period, plus links to the receipt rows that include it. The period is stored as a string and
 * converted to TipoPonto on read. The date is returned as dd/MM/yyyy text.
 */
package br.com.melrator.odonto.entity;

import br.com.melrator.common.bo.ControleInteracaoAbstract;
import br.com.melrator.common.bo.EnumController;
import br.com.melrator.common.bo.IEnumController;
import br.com.melrator.common.util.Utils;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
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
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

@Entity
@Table(name = "PROFISSIONAL_DIARIA")
public class ProfissionalDiaria extends ControleInteracaoAbstract implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	@ManyToOne
	@JoinColumn(name = "ID_PROFISSIONAL")
	private Profissional profissional;

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "DATA_PONTO")
	private Date dataPonto;

	/**
	 * Scale 2 amount; ReciboRepasseProfissional.getValorTotalRepasse adds it up and counts a null
	 * value as 0.
	 */
	@Column(name = "VALOR_DIARIA", precision = 15, scale = 2)
	private BigDecimal valorDiaria;

	@Column(name = "TIPO_PONTO")
	private String tipoPonto;

	/**
	 * Inverse side of the diaria field in ReciboRepasseProfissionalDiaria; a link is stored only
	 * when that field is set.
	 */
	@OneToMany(mappedBy = "diaria")
	private List<ReciboRepasseProfissionalDiaria> recibosDiaria;

	public Long getId() {
		return id;
	}

	public Profissional getProfissional() {
		return profissional;
	}

	public BigDecimal getValorDiaria() {
		return valorDiaria;
	}

	public TipoPonto getTipoPonto() {
		// Converts the stored string through EnumController, so what a null or unknown code
		// returns depends on that helper.
		return EnumController.getAsObject(TipoPonto.class, tipoPonto);
	}

	public String getDataDiariaStr() {
		// Formats only the date part, so the time of day held in the TIMESTAMP column is left out
		// of the text.
		return Utils.dateToString(dataPonto, "dd/MM/yyyy");
	}

	public enum TipoPonto implements IEnumController {
		/**
		 * The first argument is the stored code and must match the TIPO_PONTO column value; the
		 * second is the readable description.
		 */
		INTEGRAL("I", "Integral"), MEIO_PERIODO("M", "Meio Período");

		private String rotulo;
		private String descricao;

		TipoPonto(String rotulo, String descricao) {
			this.rotulo = rotulo;
			this.descricao = descricao;
		}

		@Override
		public String getRotulo() {
			return rotulo;
		}

		public String getDescricao() {
			return descricao;
		}
	}
}
