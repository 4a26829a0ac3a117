/*
 * Tests the three singletons that create patient balance rows, running them against a real
 * database through Fixture. The balances are a plain entry or exit, one tied to an invoice, and
 * one tied to an invoice item. Each test saves a patient, plus an invoice or item where needed,
 * calls the creator, and then reads the stored rows back with SQL. Cleanup deletes the link tables
 * first, then balances, items, invoices and patients, so foreign keys never block it.
 */
package br.com.melrator.paciente;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.melrator.Fixture;
import br.com.melrator.odonto.entity.Fatura;
import br.com.melrator.odonto.entity.FaturaItem;
import br.com.melrator.odonto.entity.Paciente;
import br.com.melrator.odonto.entity.PacienteSaldo;

import java.math.BigDecimal;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class PacienteSaldoTest {

	@AfterEach
	void limpa() {
		// None of these deletes has a where clause, so every row of these tables goes after each
		// test, not only the rows the test made.
		Fixture.sql("delete from paciente_saldo_origem_fatura_item", "delete from paciente_saldo_origem_fatura",
				"delete from paciente_saldo", "delete from fatura_item", "delete from fatura", "delete from paciente");
	}

	@Test
	void criaSaldoDeEntradaESaida() throws Exception {
		Paciente paciente = Fixture.save(new Paciente());
		PacienteSaldo entrada = PacienteSaldoSingleton.getInstance()
				.criaSaldo(PacienteSaldoSingleton.TIPO_SALDO.ENTRADA, 12.5, paciente);
		PacienteSaldo saida = PacienteSaldoSingleton.getInstance()
				.criaSaldo(PacienteSaldoSingleton.TIPO_SALDO.SAIDA, 3.0, paciente);

		// ENTRADA is checked through the stored column and SAIDA through the returned entity, so
		// both the persisted code and the in-memory object are covered.
		assertEquals("E", Fixture.value("select tipo_saldo from paciente_saldo where id = ?", entrada.getId()));
		assertEquals("S", saida.getTipoSaldo());
		assertEquals(paciente.getId(), saida.getPaciente().getId());
		assertNotNull(saida.getDataCriacao());
	}

	@Test
	void criaSaldoComOrigemNaFatura() throws Exception {
		Paciente paciente = Fixture.save(new Paciente());
		Fatura fatura = Fixture.save(new Fatura(), f -> f.setPaciente(paciente));

		// The 40.00 passed here is matched below by valor_item = 40, so the amount must reach the
		// balance row as given.
		assertTrue(PacienteSaldoOrigemFaturaSingleton.getInstance().criaSaldo(fatura, new BigDecimal("40.00")));

		// The join goes from each origin row to its balance, and the filter on patient and value
		// 40 leaves only the row created just above.
		assertEquals(fatura.getId(), ((Number) Fixture.value(
				"select o.fatura_item_id from paciente_saldo_origem_fatura o join paciente_saldo s on s.id = o.paciente_saldo_id"
						+ " where s.paciente_id = ? and s.valor_item = 40",
				paciente.getId())).longValue());
	}

	@Test
	void criaSaldoDoItemComOPacienteDaFatura() throws Exception {
		Paciente paciente = Fixture.save(new Paciente());
		Fatura fatura = Fixture.save(new Fatura(), f -> f.setPaciente(paciente));
		FaturaItem item = Fixture.save(new FaturaItem(), i -> i.setFatura(fatura), i -> i.setValorItem(25.0));

		// The item has no patient of its own, so the balance's patient must be reached through
		// item, then invoice, then patient, and its type must be entry 'E'.
		assertTrue(PacienteSaldoOrigemFaturaItemSingleton.getInstance().criaSaldo(item));

		assertEquals(paciente.getId(), ((Number) Fixture.value(
				"select s.paciente_id from paciente_saldo_origem_fatura_item o join paciente_saldo s on s.id = o.paciente_saldo_id"
						+ " where o.fatura_item_id = ? and s.tipo_saldo = 'E'",
				item.getId())).longValue());
	}
}
