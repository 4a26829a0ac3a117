/*
 * Decides a professional's permissions by comparing the profile text from getPerfil with fixed
 * Portuguese profile names. Most checks are a single exact, case-sensitive comparison that returns
 * false for a null professional. isAdmin and isDentistaAdmin also load the professional's company
 * through EmpresaSingleton to read its dentist-admin flag.
 */
package br.com.melrator.common.util;

import br.com.melrator.common.log.LogIntelidenteSingleton;
import br.com.melrator.odonto.entity.Profissional;
import br.com.melrator.security.EmpresaSingleton;
import br.com.melrator.security.entity.Empresa;

public class PermissionUtils {

	private static PermissionUtils instance;

	private PermissionUtils() {
	}

	public static PermissionUtils getInstance() {
		if (instance == null) {
			instance = new PermissionUtils();
		}
		return instance;
	}

	/**
	 * Checks if the user is allowed for administration grant
	 * 
	 * @return return the boolean about accessibilty, if is some error while
	 *         retrieving the company information return false by security.
	 */
	public boolean isAdmin(Profissional profissional) {
		Empresa empresa = null;

		try {
			// The company is looked up before any profile is checked; any exception here,
			// including one from a null professional, is logged and treated as not allowed.
			empresa = EmpresaSingleton.getInstance().getBo().find(profissional.getIdEmpresa());
		} catch (Exception e) {
			LogIntelidenteSingleton.getInstance().makeLog(e);
			return false;
		}

		// Four profiles grant admin rights outright. A "Cirurgião Dentista" qualifies only when
		// the company's flag is set, so the same dentist gets true with the flag and false without
		// it.
		return isAuxiliarAdministrativo(profissional) 
				|| isAdministrador(profissional)
				|| isResponsavelTecnico(profissional) 
				|| isAdministradorClinica(profissional)
				|| (isDentista(profissional) && empresa.isEmpBolDentistaAdmin());
	}

	public boolean isGestor(Profissional p) {
		// Gestor is not among the profiles that isAdmin accepts.
		return (p != null) ? p.getPerfil().equals("Gestor") : false;
	}

	public boolean isAdministrador(Profissional p) {
		return (p != null) ? p.getPerfil().equals("Administrador") : false;
	}

	public boolean isDentista(Profissional p) {
		return (p != null) ? p.getPerfil().equals("Cirurgião Dentista") : false;
	}

	public boolean isDentistaAdmin(Profissional profissional) {
		Empresa empresa = null;

		try {
			empresa = EmpresaSingleton.getInstance().getBo().find(profissional.getIdEmpresa());
		} catch (Exception e) {
			LogIntelidenteSingleton.getInstance().makeLog(e);
			return false;
		}

		// Uses the same company flag as the last clause of isAdmin but accepts none of the other
		// administrative profiles, so an "Administrador" gets false here.
		return (profissional != null) ? profissional.getPerfil().equals("Cirurgião Dentista") && empresa.isEmpBolDentistaAdmin(): false;
	}

	public boolean isOrcamentista(Profissional p) {
		return (p != null) ? p.getPerfil().equals("Orçamentista") : false;
	}

	public boolean isAuxiliarAdministrativo(Profissional p) {
		return (p != null) ? p.getPerfil().equals("Auxiliar Administrativo") : false;
	}

	public boolean isResponsavelTecnico(Profissional p) {
		return (p != null) ? p.getPerfil().equals("Responsável Técnico") : false;
	}

	public boolean isAdministradorClinica(Profissional p) {
		return (p != null) ? p.getPerfil().equals("Administrador Clínica") : false;
	}

	public boolean isAuxiliarDentista(Profissional p) {
		return (p != null) ? p.getPerfil().equals("Auxiliar de Cirurgião Dentista") : false;
	}

	public boolean isSecretaria(Profissional p) {
		return (p != null) ? p.getPerfil().equals("Recepcionista") : false;
	}
	
	public boolean isAlmoxarifa(Profissional p) {
		return (p != null) ? p.getPerfil().equals("Almoxarife") : false;
	}
}
