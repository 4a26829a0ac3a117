/*
 * Maps an invoice row: whom it concerns, its type and status, its pending sub-statuses, and its
 * items and payment entries. Items and entries own the foreign key through their own fatura field,
 * so changing the lists here alone is not saved. New instances start open, dated now and flagged
 * as not automatic. Identity follows the database id, so two loaded copies of one row compare
 * equal.
 */
package br.com.melrator.odonto.entity;

import br.com.melrator.common.bo.ControleInteracaoAbstract;
import br.com.melrator.common.bo.EnumController;
import br.com.melrator.common.bo.IEnumController;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import javax.persistence.AttributeConverter;
import javax.persistence.CollectionTable;
import javax.persistence.Column;
import javax.persistence.Convert;
import javax.persistence.Converter;
import javax.persistence.ElementCollection;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * Fatura de recebimento do paciente, de pagamento ao profissional, genérica (fornecedor, origem)
 * ou de ajuste. As de paciente não têm profissional nem fornecedor.
 */
@Entity
@Table(name = "FATURA")
public class Fatura extends ControleInteracaoAbstract implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Saved by constant name (see TIPO_FATURA), so renaming a constant leaves old rows unmappable,
	 * while reordering is harmless.
	 */
	public enum TipoFatura {
		RECEBIMENTO_PACIENTE,
		PAGAMENTO_PROFISSIONAL,
		FATURA_GENERICA_PAGAMENTO,
		FATURA_GENERICA_RECEBIMENTO,
		AJUSTE_DEVOLUCAO_PACIENTE,
		AJUSTE_RECEBIMENTO_PACIENTE,
		AJUSTE_DEVOLUCAO_PROFISSIONAL,
		AJUSTE_PAGAMENTO_PROFISSIONAL
	}

	public enum StatusFatura {
		ABERTO, PAGO, INTERROMPIDO
	}

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	@Column(name = "ID_EMPRESA")
	private Long idEmpresa;

	@ManyToOne
	@JoinColumn(name = "PACIENTE_ID")
	private Paciente paciente;

	// Pendências da fatura, gravadas pelo rótulo
	@ElementCollection
	@CollectionTable(name = "FATURA_SUB_STATUS", joinColumns = @JoinColumn(name = "FATURA_ID"))
	@Column(name = "SUB_STATUS_FATURA_ROTULO")
	@Convert(converter = SubStatusFaturaConverter.class)
	private Set<SubStatusFatura> subStatus = new HashSet<>();

	/**
	 * Each constant carries a short label returned through IEnumController; renaming a constant
	 * does not touch stored data, but changing a label does.
	 */
	public enum SubStatusFatura implements IEnumController {
		A_PLANEJAR("AP"), A_CONFERIR("AC"), LANCAMENTO_ATRASADO("LA");

		private String rotulo;

		SubStatusFatura(String rotulo) {
			this.rotulo = rotulo;
		}

		@Override
		public String getRotulo() {
			return rotulo;
		}
	}

	/**
	 * Both directions delegate to EnumController with the SubStatusFatura class, so the stored
	 * form and its lookup are defined in one place.
	 */
	@Converter
	public static class SubStatusFaturaConverter implements AttributeConverter<SubStatusFatura, String> {

		@Override
		public String convertToDatabaseColumn(SubStatusFatura subStatus) {
			return EnumController.getAsString(subStatus);
		}

		@Override
		public SubStatusFatura convertToEntityAttribute(String rotulo) {
			return EnumController.getAsObject(SubStatusFatura.class, rotulo);
		}
	}

	@ManyToOne
	@JoinColumn(name = "PROFISSIONAL_ID")
	private Profissional profissional;

	@ManyToOne
	@JoinColumn(name = "FORNECEDOR_ID")
	private Fornecedor fornecedor;

	@ManyToOne
	@JoinColumn(name = "ORIGEM_ID")
	private Origem origem;

	@Enumerated(EnumType.STRING)
	@Column(name = "TIPO_FATURA")
	private TipoFatura tipoFatura;

	/**
	 * Saved by name like tipoFatura; a new Fatura starts ABERTO.
	 */
	@Enumerated(EnumType.STRING)
	@Column(name = "STATUS_FATURA")
	private StatusFatura statusFatura = StatusFatura.ABERTO;

	/**
	 * Initialised at construction; when JPA loads a row it builds the object with this default and
	 * then overwrites it with the stored value.
	 */
	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "DATA_CRIACAO")
	private Date dataCriacao = new Date();

	/**
	 * Stored as "S" or "N"; the boolean setter below is the only method in this class that writes
	 * it.
	 */
	@Column(name = "GERADA_AUTOMATICAMENTE")
	private String geradaAutomaticamente = "N";

	/**
	 * Adding to this list does not write FATURA_ID; call FaturaItem.setFatura, which owns the
	 * link. It starts empty, so a new Fatura returns an empty list rather than null.
	 */
	@OneToMany(mappedBy = "fatura")
	private List<FaturaItem> itens = new ArrayList<>();

	/**
	 * Same rule for entries: Lancamento.setFatura writes the key.
	 */
	@OneToMany(mappedBy = "fatura")
	private List<Lancamento> lancamentos = new ArrayList<>();

	public Long getId() {
		return id;
	}

	public Long getIdEmpresa() {
		return idEmpresa;
	}

	public void setIdEmpresa(Long idEmpresa) {
		this.idEmpresa = idEmpresa;
	}

	public Paciente getPaciente() {
		return paciente;
	}

	public void setPaciente(Paciente paciente) {
		this.paciente = paciente;
	}

	public Profissional getProfissional() {
		return profissional;
	}

	public void setProfissional(Profissional profissional) {
		this.profissional = profissional;
	}

	public Fornecedor getFornecedor() {
		return fornecedor;
	}

	public Origem getOrigem() {
		return origem;
	}

	public TipoFatura getTipoFatura() {
		return tipoFatura;
	}

	public void setTipoFatura(TipoFatura tipoFatura) {
		this.tipoFatura = tipoFatura;
	}

	public StatusFatura getStatusFatura() {
		return statusFatura;
	}

	public void setStatusFatura(StatusFatura statusFatura) {
		this.statusFatura = statusFatura;
	}

	public void setGeradaAutomaticamente(boolean geradaAutomaticamente) {
		this.geradaAutomaticamente = geradaAutomaticamente ? "S" : "N";
	}

	public List<FaturaItem> getItens() {
		return itens;
	}

	/** Os itens ativos. */
	public List<FaturaItem> getItensFiltered() {
		// Builds a new list on each call from the items whose inherited isAtivo is true; editing
		// the result leaves itens untouched.
		return itens.stream().filter(FaturaItem::isAtivo).collect(Collectors.toList());
	}

	/**
	 * Returns the live set, so adding or removing a sub-status here changes what is saved.
	 */
	public Set<SubStatusFatura> getSubStatus() {
		return subStatus;
	}

	public List<Lancamento> getLancamentos() {
		return lancamentos;
	}

	/** Mesma linha, mesmo objeto: as listas e mapas dos chamadores comparam pelo id. */
	@Override
	public boolean equals(Object obj) {
		// An unsaved instance (id null) equals only itself; a saved one equals any Fatura with the
		// same id.
		return this == obj || obj instanceof Fatura && id != null && id.equals(((Fatura) obj).id);
	}

	/**
	 * The hash follows id, and a null id hashes to 0. Because the id appears on insert, add a new
	 * Fatura to a hash set or use it as a map key only after it is saved.
	 */
	@Override
	public int hashCode() {
		return Objects.hashCode(id);
	}
}
