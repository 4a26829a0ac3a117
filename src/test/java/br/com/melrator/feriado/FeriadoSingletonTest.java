/*
 * Round-trips one holiday through the BO held by FeriadoSingleton: saving a dated Feriado must
 * succeed, finding it by its generated id must return it, and after removal the same lookup must
 * return null.
 */
package br.com.melrator.feriado;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.melrator.feriado.bo.FeriadoBO;
import br.com.melrator.security.entity.Feriado;

import java.util.Date;

import org.junit.jupiter.api.Test;

class FeriadoSingletonTest {

	@Test
	void gravaBuscaERemoveFeriado() throws Exception {
		FeriadoBO bo = FeriadoSingleton.getInstance().getBo();
		Feriado feriado = new Feriado();
		feriado.setData(new Date());
		assertTrue(bo.persist(feriado));
		assertNotNull(bo.find(feriado.getId()));
		assertTrue(bo.remove(feriado));
		assertNull(bo.find(feriado.getId()));
	}
}
