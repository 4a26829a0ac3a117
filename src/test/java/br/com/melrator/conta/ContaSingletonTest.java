/*
 * Tests ContaSingleton and TransferenciaContaSingleton on real rows. It covers one account per
 * patient and a transfer into the destination's unconfirmed balance. It also covers release to the
 * available balance and reversal on cancel. Balances are read back with native SQL, so stored
 * values are checked, not in-memory entities.
 */
package br.com.melrator.conta;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import br.com.melrator.Fixture;
import br.com.melrator.odonto.entity.Conta;
import br.com.melrator.odonto.entity.Lancamento;
import br.com.melrator.odonto.entity.Paciente;
import br.com.melrator.odonto.entity.Profissional;
import br.com.melrator.transferenciaConta.TransferenciaContaSingleton;

import java.math.BigDecimal;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class ContaSingletonTest {

	private final ContaSingleton contas = ContaSingleton.getInstance();
	private final TransferenciaContaSingleton transferencias = TransferenciaContaSingleton.getInstance();

	@AfterEach
	void limpa() {
		// Transfers go before entries and accounts, and accounts before the patients and
		// professionals they point to.
		Fixture.sql("delete from transferencia_conta", "delete from lancamento", "delete from conta", "delete from paciente",
				"delete from profissional");
	}

	private static BigDecimal saldo(Conta conta, String coluna) {
		return (BigDecimal) Fixture.value("select " + coluna + " from conta where id = ?", conta.getId());
	}

	private static void assertValor(String esperado, BigDecimal valor) {
		// compareTo ignores scale, so "150" matches a stored 150.00 where BigDecimal.equals would
		// not.
		assertEquals(0, new BigDecimal(esperado).compareTo(valor), esperado + " <> " + valor);
	}

	@Test
	void criaAContaDoPacienteUmaVezEAAchaDeNovo() throws Exception {
		Paciente paciente = Fixture.save(new Paciente());
		assertNull(contas.getContaFromOrigem(paciente));

		Conta conta = contas.criaConta(ContaSingleton.TIPO_CONTA.PACIENTE, null, BigDecimal.ZERO, paciente, null, null, null, null);
		// A second call for the same patient, even with a different starting amount, returns the
		// existing account and adds no row.
		Conta denovo = contas.criaConta(ContaSingleton.TIPO_CONTA.PACIENTE, null, BigDecimal.TEN, paciente, null, null, null, null);

		assertEquals(conta.getId(), contas.getContaFromOrigem(paciente).getId());
		assertEquals(conta.getId(), denovo.getId());
		assertEquals("PACIENTE", Fixture.value("select tipo_conta from conta where paciente_id = ?", paciente.getId()));
		assertEquals(1L, ((Number) Fixture.value("select count(*) from conta")).longValue());
		assertValor("0", saldo(conta, "saldo_nao_conferido"));
	}

	private Conta[] contasDeTransferencia() throws Exception {
		Profissional profissional = Fixture.save(new Profissional());
		Paciente paciente = Fixture.save(new Paciente());
		// Index 0 is a patient account used as origin and index 1 a professional account used as
		// destination, both starting at zero.
		return new Conta[] {
				contas.criaConta(ContaSingleton.TIPO_CONTA.PACIENTE, null, BigDecimal.ZERO, paciente, null, null, null, null),
				contas.criaConta(ContaSingleton.TIPO_CONTA.PROFISSIONAL, null, BigDecimal.ZERO, null, profissional, null, null, null) };
	}

	@Test
	void transfereEDisponibilizaUmaVezSo() throws Exception {
		Conta[] c = contasDeTransferencia();
		Lancamento lancamento = Fixture.save(new Lancamento());

		transferencias.transferencia(c[0], c[1], new BigDecimal("150.00"), null, "Novo lançamento de fatura", lancamento);
		// After a 150 transfer the origin is at -150, while the destination holds 150 only as
		// unconfirmed.
		assertValor("-150", saldo(c[0], "saldo"));
		assertValor("150", saldo(c[1], "saldo_nao_conferido"));
		assertValor("0", saldo(c[1], "saldo"));

		transferencias.confereTransferencia(lancamento, null);
		transferencias.validaTransferencia(lancamento, null);
		// Conferring and then validating moves the 150 once, leaving 150 available, not 300, and 0
		// unconfirmed.
		assertValor("150", saldo(c[1], "saldo"));
		assertValor("0", saldo(c[1], "saldo_nao_conferido"));

		transferencias.cancelaTransferencia(lancamento, null);
		transferencias.cancelaTransferencia(lancamento, null);
		// The second cancel finds no active transfer, so both balances return to zero only once.
		assertValor("0", saldo(c[0], "saldo"));
		assertValor("0", saldo(c[1], "saldo"));
	}

	@Test
	void cancelaAntesDeConferirDevolveONaoConferido() throws Exception {
		Conta[] c = contasDeTransferencia();
		Lancamento lancamento = Fixture.save(new Lancamento());
		transferencias.transferencia(c[0], c[1], new BigDecimal("40.00"), null, "x", lancamento);

		transferencias.cancelaTransferencia(lancamento, null);
		// Cancelling first takes the 40 back from the unconfirmed balance and deactivates the row,
		// so the later validation releases nothing.
		transferencias.validaTransferencia(lancamento, null);

		assertValor("0", saldo(c[0], "saldo"));
		assertValor("0", saldo(c[1], "saldo_nao_conferido"));
		assertValor("0", saldo(c[1], "saldo"));
		assertEquals("N", Fixture.value("select ativo from transferencia_conta where id_lancamento = ?", lancamento.getId()));
	}

	@Test
	void naoValidaMaisQueONaoConferido() throws Exception {
		Conta conta = contasDeTransferencia()[1];
		// Only the in-memory entity gets an unconfirmed balance of 10. Validating 10.01 must
		// throw, while a null amount must not.
		conta.setSaldoNaoConferido(new BigDecimal("10"));

		assertThrows(Exception.class, () -> contas.validaSaldo(conta, new BigDecimal("10.01")));
		contas.validaSaldo(conta, null);
		assertValor("0", saldo(conta, "saldo_nao_conferido"));
	}
}
