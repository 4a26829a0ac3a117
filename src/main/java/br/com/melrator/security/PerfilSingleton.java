/*
 * Shared access point for profile checks, created on the first getInstance call; it has no BO and
 * only delegates to PermissionUtils.
 */
package br.com.melrator.security;

import br.com.melrator.common.util.PermissionUtils;
import br.com.melrator.odonto.entity.Profissional;

import java.io.Serializable;

public class PerfilSingleton implements Serializable {

	private static final long serialVersionUID = 1L;

	private static PerfilSingleton INSTANCE;

	public static PerfilSingleton getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new PerfilSingleton();
		}
		return INSTANCE;
	}

	/** O perfil do profissional tem direitos de administração. */
	public boolean isProfissionalAdministrador(Profissional profissional) {
		// The answer comes entirely from PermissionUtils.isAdmin for this profissional.
		return PermissionUtils.getInstance().isAdmin(profissional);
	}
}
