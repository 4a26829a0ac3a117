/*
 * Tests PermissionUtils profile checks against stored professionals, including how a company's
 * dentist-admin flag turns a dentist into an admin.
 */
package br.com.melrator.common.util;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.melrator.Fixture;
import br.com.melrator.odonto.entity.Profissional;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class PermissionUtilsTest {

	private final PermissionUtils perm = PermissionUtils.getInstance();

	@AfterEach
	void limpa() {
		// Professionals are deleted first because that delete finds the company ids by name.
		Fixture.sql("delete from profissional where id_empresa in (select emp_int_cod from seg_empresa where emp_str_nme = 'Clínica Perm')", "delete from seg_empresa where emp_str_nme = 'Clínica Perm'");
	}

	static long empresa(boolean dentistaAdmin) {
		return ((Number) Fixture.value("insert into seg_empresa (emp_str_nme, emp_bol_dentista_admin) values ('Clínica Perm', ?) returning emp_int_cod",
				dentistaAdmin)).longValue();
	}

	static Profissional profissional(String perfil, long idEmpresa) {
		return Fixture.save(new Profissional(), p -> p.setPerfil(perfil), p -> p.setIdEmpresa(idEmpresa));
	}

	@Test
	void perfisEConfiguracaoDeDentistaAdminDaEmpresa() {
		long comAdmin = empresa(true), semAdmin = empresa(false);
		Profissional gestor = profissional("Gestor", semAdmin);
		assertTrue(perm.isGestor(gestor));
		assertFalse(perm.isDentista(gestor));
		assertFalse(perm.isAdmin(gestor));

		assertTrue(perm.isAdmin(profissional("Administrador Clínica", semAdmin)));
		// The same dentist profile counts as admin and dentist-admin only in a company with
		// emp_bol_dentista_admin true.
		assertTrue(perm.isAdmin(profissional("Cirurgião Dentista", comAdmin)));
		assertTrue(perm.isDentistaAdmin(profissional("Cirurgião Dentista", comAdmin)));
		assertFalse(perm.isAdmin(profissional("Cirurgião Dentista", semAdmin)));
		assertFalse(perm.isDentistaAdmin(profissional("Cirurgião Dentista", semAdmin)));
		// A null professional is treated as not admin and raises no error.
		assertFalse(perm.isAdmin(null));
	}
}
