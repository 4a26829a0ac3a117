/*
 * Tests ProfissionalDiariaBO, which finds a professional's daily record for a date and lists daily
 * records by company or professional and date range. It also tests whether a record is on an
 * active receipt. The diaria helper inserts a record with a timestamp and active flag, and recibo
 * puts a record on a new receipt that is either active or inactive. Cleanup deletes link rows,
 * receipts, records, professionals and companies in that order.
 */
package br.com.melrator.profissional.bo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.melrator.Fixture;
import br.com.melrator.odonto.entity.Profissional;
import br.com.melrator.odonto.entity.ProfissionalDiaria;
import br.com.melrator.profissional.ProfissionalSingleton;
import br.com.melrator.security.entity.Empresa;

import java.sql.Timestamp;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class ProfissionalDiariaBOTest {

	private final ProfissionalDiariaBO bo = new ProfissionalDiariaBO();

	@AfterEach
	void limpa() {
		Fixture.sql("delete from recibo_repasse_profissional_diaria", "delete from recibo_repasse_profissional", "delete from profissional_diaria",
				"delete from profissional", "delete from seg_empresa");
	}

	/**
	 * Timestamp.valueOf needs the "yyyy-mm-dd hh:mm:ss" form, and any other text throws.
	 */
	private long diaria(long profissional, String data, String ativo) {
		return Fixture.id("insert into profissional_diaria (id_profissional, data_ponto, ativo) values (?, ?, ?) returning id", profissional, Timestamp.valueOf(data), ativo);
	}

	private void recibo(long diaria, String ativo) {
		Fixture.id("insert into recibo_repasse_profissional_diaria (id_recibo, id_profissional_diaria) values (?, ?) returning id",
				Fixture.id("insert into recibo_repasse_profissional (ativo) values (?) returning id", ativo), diaria);
	}

	@Test
	void achaADiariaDoDiaEmQualquerHora() throws Exception {
		long id = Fixture.id("insert into profissional (tipo_remuneracao) values ('DIA') returning id");
		Profissional profissional = ProfissionalSingleton.getInstance().getBo().find(id);
		diaria(id, "2026-03-10 08:00:00", "S");
		long tarde = diaria(id, "2026-03-10 18:00:00", "S");

		// Midnight and 23:59 of the same day both find the 18:00 record. That record is both the
		// later time and the later insert of the two on that day.
		assertEquals(tarde, bo.checkDiariaByProfAndDate(profissional, Timestamp.valueOf("2026-03-10 00:00:00")).getId());
		assertEquals(tarde, bo.checkDiariaByProfAndDate(profissional, Timestamp.valueOf("2026-03-10 23:59:00")).getId());
		// The next day has no record, and a null professional gives null, not an exception.
		assertNull(bo.checkDiariaByProfAndDate(profissional, Timestamp.valueOf("2026-03-11 08:00:00")));
		assertNull(bo.checkDiariaByProfAndDate(null, Timestamp.valueOf("2026-03-10 08:00:00")));
	}

	@Test
	void listaAsDiariasAindaSemReciboAtivo() throws Exception {
		Empresa empresa = Fixture.save(new Empresa());
		// Both professionals belong to the same company. They differ only in tipo_remuneracao,
		// 'DIA' or 'POR'.
		long dia = Fixture.id("insert into profissional (id_empresa, tipo_remuneracao) values (?, 'DIA') returning id", empresa.getEmpIntCod());
		long por = Fixture.id("insert into profissional (id_empresa, tipo_remuneracao) values (?, 'POR') returning id", empresa.getEmpIntCod());
		long livre = diaria(dia, "2026-03-02 09:00:00", "S");
		long noRecibo = diaria(dia, "2026-03-03 09:00:00", "S");
		recibo(noRecibo, "S");
		long reciboInativo = diaria(dia, "2026-03-01 09:00:00", "S");
		recibo(reciboInativo, "N");
		diaria(dia, "2026-03-04 09:00:00", "N");
		diaria(dia, "2026-04-01 09:00:00", "S");
		long outro = diaria(por, "2026-03-05 09:00:00", "S");

		// reciboInativo at 03-01 09:00 comes back although the range starts at 12:00 that day, and
		// the results are in date order. The record on an active receipt, the inactive 03-04
		// record and the April one are left out. outro is also absent, though it is in range,
		// active and has no receipt.
		assertEquals(List.of(reciboInativo, livre), ids(bo.listByFields(empresa, null, Timestamp.valueOf("2026-03-01 12:00:00"), Timestamp.valueOf("2026-03-31 00:00:00"))));
		// Filtering by professional with null company and dates returns all of that professional's
		// records.
		assertEquals(List.of(outro), ids(bo.listByFields(null, ProfissionalSingleton.getInstance().getBo().find(por), null, null)));
		assertTrue(bo.checkDiariaInReciboByDiaria(bo.find(noRecibo)));
		// A record whose only receipt is inactive does not count as being on a receipt.
		assertFalse(bo.checkDiariaInReciboByDiaria(bo.find(reciboInativo)));
	}

	/**
	 * The ids keep the list's order, so assertions check ordering too.
	 */
	private static List<Long> ids(List<ProfissionalDiaria> diarias) {
		return diarias.stream().map(ProfissionalDiaria::getId).collect(Collectors.toList());
	}
}
