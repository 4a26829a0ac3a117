/*
 * Read-only JPA mapping of a report row keyed by empIntCod. Each row carries empStrNme, admin,
 * contact columns, and several date-like columns that arrive already formatted as text.
 */
package br.com.melrator.odonto.entity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * Linha do relatório de usuários (uma empresa e seu administrador), com as datas já formatadas.
 */
@Entity
@Table(name = "RELATORIO_USUARIO")
public class RelatorioUsuario implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The key has no generator and no getter, so its value always comes from the source row.
	 */
	@Id
	@Column(name = "EMP_INT_COD")
	private Long empIntCod;

	@Column(name = "EMP_STR_NME")
	private String empStrNme;

	@Column(name = "ADMIN")
	private String admin;

	/**
	 * Every date-like column here is a String. Sorting these values sorts the text, not the dates,
	 * and any date arithmetic needs parsing first.
	 */
	@Column(name = "EMP_DTM_CRIACAO")
	private String empDtmCriacaoStr;

	@Column(name = "EMP_DTM_EXPIRACAO")
	private String empDtmExpiracaoStr;

	@Column(name = "ULTACESSO")
	private String ultacessoStr;

	@Column(name = "EMP_CHA_FONE")
	private String empChaFone;

	@Column(name = "CELULAR")
	private String celular;

	@Column(name = "EMAIL")
	private String email;

	@Column(name = "ULTAGENDAMENTO")
	private String ultagendamentoStr;

	public String getEmpStrNme() {
		return empStrNme;
	}

	public String getAdmin() {
		return admin;
	}

	public String getEmpDtmCriacaoStr() {
		return empDtmCriacaoStr;
	}

	public String getEmpDtmExpiracaoStr() {
		return empDtmExpiracaoStr;
	}

	public String getUltacessoStr() {
		return ultacessoStr;
	}

	public String getEmpChaFone() {
		return empChaFone;
	}

	public String getCelular() {
		return celular;
	}

	public String getEmail() {
		return email;
	}

	public String getUltagendamentoStr() {
		return ultagendamentoStr;
	}
}
