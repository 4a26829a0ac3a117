package br.com.melrator.odonto.entity;

import br.com.melrator.common.bo.ControleInteracaoAbstract;
import br.com.melrator.common.bo.EnumController;
import br.com.melrator.common.bo.IEnumController;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

import javax.persistence.AttributeConverter;
import javax.persistence.CollectionTable;
import javax.persistence.Column;
import javax.persistence.Convert;
import javax.persistence.Converter;
import javax.persistence.ElementCollection;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

@Entity
@Table(name = "FATURA")
public class Fatura extends ControleInteracaoAbstract implements Serializable {

	private static final long serialVersionUID = 1L;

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
}
