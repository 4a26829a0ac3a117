/*
 * Maps a professional of a company, linking it to one account, one block of basic data and its pay
 * settings. Id, company, status, profile and basic data can be set here, while the pay fields are
 * read-only. Equality and hashing follow the database id only, so two separately loaded copies of
 * the same row match each other in lists and maps.
 */
package br.com.melrator.odonto.entity;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToOne;
import javax.persistence.Table;

@Entity
@Table(name = "PROFISSIONAL")
public class Profissional implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	/**
	 * Inverse side of the one-to-one: the foreign key sits on the profissional field of Conta.
	 * Setting the link from this side alone would not be saved, and there is no setter.
	 */
	@OneToOne(mappedBy = "profissional")
	private Conta conta;

	/**
	 * A plain id rather than a relation, so loading a professional does not load a company entity.
	 */
	@Column(name = "ID_EMPRESA")
	private Long idEmpresa;

	@Column(name = "STATUS")
	private String status;

	// Nome do perfil de acesso (ex.: "Gestor", "Cirurgião Dentista")
	@Column(name = "PERFIL")
	private String perfil;

	// FIX (fixo), POR (percentual), PRO (por procedimento) ou DIA (diária)
	@Column(name = "TIPO_REMUNERACAO")
	private String tipoRemuneracao;

	/**
	 * Boxed Double, so a missing percentage stays null; callers must check for null before doing
	 * arithmetic, and the same applies to remuneracaoManutencao.
	 */
	@Column(name = "PERCENTUAL_REMUNERACAO")
	private Double percentualRemuneracao;

	@Column(name = "REMUNERACAO_MANUTENCAO")
	private Double remuneracaoManutencao;

	/**
	 * Many-to-one, so several professionals can point to the same DadosBasico row.
	 */
	@ManyToOne
	@JoinColumn(name = "ID_DADOS_BASICOS")
	private DadosBasico dadosBasico;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getIdEmpresa() {
		return idEmpresa;
	}

	public void setIdEmpresa(Long idEmpresa) {
		this.idEmpresa = idEmpresa;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getPerfil() {
		return perfil;
	}

	public void setPerfil(String perfil) {
		this.perfil = perfil;
	}

	public String getTipoRemuneracao() {
		return tipoRemuneracao;
	}

	public Double getPercentualRemuneracao() {
		return percentualRemuneracao;
	}

	public Double getRemuneracaoManutencao() {
		return remuneracaoManutencao;
	}

	public DadosBasico getDadosBasico() {
		return dadosBasico;
	}

	public void setDadosBasico(DadosBasico dadosBasico) {
		this.dadosBasico = dadosBasico;
	}

	public Conta getConta() {
		return conta;
	}

	/** Mesma linha, mesmo objeto: as listas e mapas dos chamadores comparam pelo id. */
	@Override
	public boolean equals(Object obj) {
		// An instance with a null id equals only itself. Two instances with ids are equal when the
		// ids match, even if every other field differs.
		return this == obj || obj instanceof Profissional && id != null && id.equals(((Profissional) obj).id);
	}

	@Override
	public int hashCode() {
		// Returns 0 for a null id. This stays consistent with equals, because all unsaved
		// instances share that hash but none of them compares equal to another.
		return Objects.hashCode(id);
	}
}
