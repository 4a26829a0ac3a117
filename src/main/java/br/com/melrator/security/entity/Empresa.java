/*
 * Maps a company row with its names, contact, tax and expiry data, a set of repasse rule flags and
 * various other settings. Fields are read through plain getters; four of the validarRepasse flags
 * also have boolean getters where only null and "N" mean off, while
 * validarRepassePorProcedimentoOrtodontico has only its raw getter. A few columns, among them
 * EMP_CHA_STS, EMP_INT_HORAS_UTEIS_SEMANAL and EMP_INT_CADEIRA, have no getter in this class.
 */
package br.com.melrator.security.entity;

import br.com.melrator.odonto.entity.Afiliacao;
import br.com.melrator.odonto.entity.Conta;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * Empresa cliente (clínica). Os campos validarRepasse* em null ou "N" ficam desligados; os getters
 * ...Bool() tratam qualquer outro valor como ligado. Só "S" torna o requisito obrigatório na validação
 * do lançamento; validarRepassePorProcedimentoOrtodontico só vale quando "S".
 */
@Entity
@Table(name = "SEG_EMPRESA")
public class Empresa implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * IDENTITY generation fills EMP_INT_COD on insert, so getEmpIntCod is null for an unsaved
	 * company.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "EMP_INT_COD")
	private Long empIntCod;

	/**
	 * mappedBy makes this the inverse side: the Conta's empresa field holds the foreign key, so
	 * assigning conta here alone writes nothing.
	 */
	@OneToOne(mappedBy = "empresa")
	private Conta conta;

	@ManyToOne
	@JoinColumn(name = "ID_AFILIACAO")
	private Afiliacao afiliacao;
	@Column(name = "EMP_CHA_STS")
	private String empChaSts;

	@Column(name = "EMP_STR_NME")
	private String empStrNme;

	@Column(name = "EMP_STR_NMEFANTASIA")
	private String empStrNmefantasia;

	@Column(name = "EMP_STR_EMAIL")
	private String empStrEmail;

	@Column(name = "EMP_CHA_CNPJ")
	private String empChaCnpj;

	/**
	 * TIMESTAMP keeps both the date and the time of the expiry.
	 */
	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "EMP_DTM_EXPIRACAO")
	private Date empDtmExpiracao;

	/**
	 * Kept as a nullable Double; callers must handle null, and binary floating point cannot hold
	 * most decimal fractions exactly.
	 */
	@Column(name = "EMP_FLT_IMPOSTO")
	private Double empFltImposto;

	/**
	 * Nullable Boolean; isEmpBolDentistaAdmin reads null as false.
	 */
	@Column(name = "EMP_BOL_DENTISTA_ADMIN")
	private Boolean empBolDentistaAdmin;

	@Column(name = "BLOQUEADO")
	private String bloqueado;

	/**
	 * The external identifiers below are plain strings passed back unchanged by their getters.
	 */
	@Column(name = "ID_IUGU")
	private String idIugu;

	@Column(name = "ASSINATURA_IUGU_BANCO")
	private String assinaturaIuguBanco;

	@Column(name = "EMP_STR_ASSINATURA_IUGU_ID")
	private String empStrAssinaturaIuguID;

	@Column(name = "FATURA_IUGU")
	private String faturaIugu;

	/**
	 * Raw text with no boolean getter here; callers interpret its values themselves.
	 */
	@Column(name = "REPASSE_ADICIONA_TRIBUTOS")
	private String repasseAdicionaTributos;

	/**
	 * With its Bool getter, "N" or null gives false and any other text, such as "X", gives true.
	 */
	@Column(name = "VALIDAR_REPASSE_LANCAMENTO_ORIGEM_VALIDADO")
	private String validarRepasseLancamentoOrigemValidado;

	/**
	 * Exposed only through its Bool getter; no raw getter returns the stored text.
	 */
	@Column(name = "VALIDAR_REPASSE_LANCAMENTO_ORIGEM_VALIDADO_ORTODONTICO")
	private String validarRepasseLancamentoOrigemValidadoOrtodontico;

	@Column(name = "VALIDAR_REPASSE_PROCEDIMENTO_FINALIZADO")
	private String validarRepasseProcedimentoFinalizado;

	/**
	 * Its Bool getter follows the same null-or-"N" rule as the other validarRepasse flags.
	 */
	@Column(name = "VALIDAR_REPASSE_CONFERE_CUSTO_DIRETO")
	private String validarRepasseConfereCustoDireto;

	/**
	 * Has no Bool getter; EmpresaSingleton tests it for exactly "S", so a value like "X" that the
	 * other flags treat as on counts as off here.
	 */
	@Column(name = "VALIDAR_REPASSE_POR_PROCEDIMENTO_ORTODONTICO")
	private String validarRepassePorProcedimentoOrtodontico;

	@Column(name = "WPP_MESSAGE_AGENDAMENTO")
	private String wppMessageAgendamento;

	@Column(name = "WPP_MESSAGE_RETORNO")
	private String wppMessageRetorno;

	@Column(name = "WPP_MESSAGE_PACIENTE")
	private String wppMessagePaciente;

	/**
	 * DEFAULT 40 lives in the column DDL only; the Java field has no initializer and no getter
	 * here.
	 */
	@Column(name = "EMP_INT_HORAS_UTEIS_SEMANAL", columnDefinition = "INTEGER DEFAULT 40")
	private Integer empIntHorasUteisSemanal;

	@Column(name = "EMP_INT_CADEIRA")
	private Integer empIntCadeira;

	public Long getEmpIntCod() {
		return empIntCod;
	}

	public Afiliacao getAfiliacao() {
		return afiliacao;
	}

	public String getEmpStrNme() {
		return empStrNme;
	}

	public String getEmpStrNmefantasia() {
		return empStrNmefantasia;
	}

	public String getEmpStrEmail() {
		return empStrEmail;
	}

	public String getEmpChaCnpj() {
		return empChaCnpj;
	}

	public Date getEmpDtmExpiracao() {
		return empDtmExpiracao;
	}

	public Double getEmpFltImposto() {
		return empFltImposto;
	}

	/**
	 * Boolean.TRUE.equals avoids unboxing a null value.
	 */
	public boolean isEmpBolDentistaAdmin() {
		return Boolean.TRUE.equals(empBolDentistaAdmin);
	}

	public String getBloqueado() {
		return bloqueado;
	}

	public String getIdIugu() {
		return idIugu;
	}

	public String getAssinaturaIuguBanco() {
		return assinaturaIuguBanco;
	}

	public String getEmpStrAssinaturaIuguID() {
		return empStrAssinaturaIuguID;
	}

	public String getFaturaIugu() {
		return faturaIugu;
	}

	public String getRepasseAdicionaTributos() {
		return repasseAdicionaTributos;
	}

	public String getValidarRepasseLancamentoOrigemValidado() {
		return validarRepasseLancamentoOrigemValidado;
	}

	public boolean getValidarRepasseLancamentoOrigemValidadoBool() {
		return validarRepasseLancamentoOrigemValidado != null && !"N".equals(validarRepasseLancamentoOrigemValidado);
	}

	public boolean getValidarRepasseLancamentoOrigemValidadoOrtodonticoBool() {
		return validarRepasseLancamentoOrigemValidadoOrtodontico != null && !"N".equals(validarRepasseLancamentoOrigemValidadoOrtodontico);
	}

	public String getValidarRepasseProcedimentoFinalizado() {
		return validarRepasseProcedimentoFinalizado;
	}

	public boolean getValidarRepasseProcedimentoFinalizadoBool() {
		return validarRepasseProcedimentoFinalizado != null && !"N".equals(validarRepasseProcedimentoFinalizado);
	}

	public String getValidarRepasseConfereCustoDireto() {
		return validarRepasseConfereCustoDireto;
	}

	public boolean getValidarRepasseConfereCustoDiretoBool() {
		return validarRepasseConfereCustoDireto != null && !"N".equals(validarRepasseConfereCustoDireto);
	}

	public String getValidarRepassePorProcedimentoOrtodontico() {
		return validarRepassePorProcedimentoOrtodontico;
	}

	public String getWppMessageAgendamento() {
		return wppMessageAgendamento;
	}

	public String getWppMessageRetorno() {
		return wppMessageRetorno;
	}

	public String getWppMessagePaciente() {
		return wppMessagePaciente;
	}

	public Conta getConta() {
		return conta;
	}
}
