/*
 * Covers the message-package catalogue, buying a package and settling its Iugu invoice.
 * IuguSimulador is started once for the class, and the tests read invoices back through the Iugu
 * client and, once, as raw JSON from the iugu.url address. Each test gets a fresh empresa with an
 * Iugu customer id and a Profissional of that empresa; contracting goes through the professional,
 * while balances and contract lists are looked up by empresa.
 */
package br.com.melrator.integracao;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.melrator.Fixture;
import br.com.melrator.common.iugu.Iugu;
import br.com.melrator.common.iugu.IuguSimulador;
import br.com.melrator.common.iugu.responses.InvoiceResponse;
import br.com.melrator.odonto.entity.ContratacaoPacoteConfirmacaoAuto;
import br.com.melrator.odonto.entity.PacoteConfirmacaoAuto;
import br.com.melrator.odonto.entity.PacoteConfirmacaoAuto.TipoPacote;
import br.com.melrator.odonto.entity.Profissional;
import br.com.melrator.security.EmpresaSingleton;
import br.com.melrator.security.entity.Empresa;

import java.io.InputStream;
import java.math.BigDecimal;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class PacoteMensagensTest {

	private final ContratacaoPacoteConfirmacaoAutoSingleton contratacoes = ContratacaoPacoteConfirmacaoAutoSingleton.getInstance();
	private Empresa empresa;
	private Profissional profissional;

	@BeforeAll
	static void iugu() throws Exception {
		IuguSimulador.inicia();
	}

	@BeforeEach
	void dados() throws Exception {
		Long id = Fixture.id("insert into seg_empresa (emp_str_email, id_iugu) values ('clinica@exemplo.com', 'CLIENTE-PACOTE') returning emp_int_cod");
		empresa = EmpresaSingleton.getInstance().getBo().find(id);
		profissional = Fixture.save(new Profissional(), p -> p.setIdEmpresa(id));
	}

	@AfterEach
	void limpa() {
		Fixture.sql("delete from contratacao_pacote_confirmacao_auto", "delete from detail_pacote_confirmacao_auto",
				"delete from pacote_confirmacao_auto", "delete from profissional", "delete from seg_empresa");
	}

	private PacoteConfirmacaoAuto pacote(String tipo, int quantidade, String preco) throws Exception {
		// Inserts a package row by SQL with bound values and loads it through its BO, so each test
		// states type, size and price directly.
		return PacoteConfirmacaoAutoSingleton.getInstance().getBo().find(Fixture.id("insert into pacote_confirmacao_auto"
				+ " (tipo_pacote, quantidade_mensagens, preco_pacote) values (?, ?, ?) returning id", tipo, quantidade, new BigDecimal(preco)));
	}

	@Test
	void catalogoPorTipoEmOrdemDeQuantidade() throws Exception {
		pacote("S", 500, "59.90");
		pacote("S", 100, "19.90");
		pacote("W", 100, "29.90");
		List<PacoteConfirmacaoAuto> sms = PacoteConfirmacaoAutoSingleton.getInstance().getBo().getPacotes(TipoPacote.SMS);
		// SMS packages come back ordered by message count, 100 before 500, though 500 was inserted
		// first; the WhatsApp package is left out.
		assertEquals(List.of(100, 500), sms.stream().map(PacoteConfirmacaoAuto::getQuantidadeMensagens).collect(Collectors.toList()));
		assertEquals(3, PacoteConfirmacaoAutoSingleton.getInstance().getBo().getPacotes().size());
	}

	@Test
	void contrataPacoteGeraFaturaNaIugu() throws Exception {
		contratacoes.contrataNovoPacote(pacote("S", 100, "19.90"), profissional);

		List<ContratacaoPacoteConfirmacaoAuto> contratos = contratacoes.getBo().getContratacoes(empresa);
		assertEquals(1, contratos.size());
		InvoiceResponse fatura = Iugu.getInstance().buscaFatura(contratos.get(0).getFaturaId());
		assertEquals("pending", fatura.getStatus());
		try (InputStream lida = new URL(System.getProperty("iugu.url") + "/invoices/" + fatura.getId()).openStream()) {
			// The raw invoice shows the 19.90 price as 1990 cents.
			assertTrue(new String(lida.readAllBytes(), StandardCharsets.UTF_8).contains("\"total_cents\":1990"));
		}
		assertEquals(fatura.getSecureUrl(), Fixture.value("select fatura_url from contratacao_pacote_confirmacao_auto where fatura_id = ?", fatura.getId()));
		// Listing by the empresa's Iugu customer id finds the new invoice, due seven days from
		// today.
		assertEquals(LocalDate.now().plusDays(7).toString(),
				Iugu.getInstance().listaFaturasPorCliente("CLIENTE-PACOTE").getItems().get(0).getDueDate());
		// The 100 messages count as pending payment for SMS only; WhatsApp stays at zero.
		assertEquals(new BigDecimal(100), contratacoes.getNumeroMensagensPendentesPagamento(empresa, TipoPacote.SMS));
		assertEquals(BigDecimal.ZERO, contratacoes.getNumeroMensagensPendentesPagamento(empresa, TipoPacote.WhatsAPP));
	}

	@Test
	void checaPagamentoCreditaPagasEMarcaVencidas() throws Exception {
		contratacoes.contrataNovoPacote(pacote("S", 100, "19.90"), profissional);
		contratacoes.contrataNovoPacote(pacote("W", 50, "14.90"), profissional);
		List<ContratacaoPacoteConfirmacaoAuto> contratos = contratacoes.getBo().getContratacoes(empresa);
		// The list is newest first: the WhatsApp contract, made second, is at index 0.
		String faturaWhats = contratos.get(0).getFaturaId(), faturaSms = contratos.get(1).getFaturaId();

		contratacoes.checaPagamento(empresa);
		// While both invoices are still pending the check leaves both contracts unpaid.
		assertEquals(2, contratacoes.getBo().getContratacoesNaoPagas(empresa).size());

		IuguSimulador.marcaStatus(faturaSms, "paid");
		IuguSimulador.marcaStatus(faturaWhats, "expired");
		// Called with null, the check still processes this empresa's contracts.
		contratacoes.checaPagamento(null);

		assertTrue(contratacoes.getBo().getContratacoesNaoPagas(empresa).isEmpty());
		assertEquals("S", Fixture.value("select pagamento_processado from contratacao_pacote_confirmacao_auto where fatura_id = ?", faturaSms));
		// The expired invoice is marked expirado S and left unprocessed, so it credits nothing.
		assertEquals("SN", Fixture.value("select expirado || pagamento_processado from contratacao_pacote_confirmacao_auto where fatura_id = ?", faturaWhats));
		// Only the paid SMS package is credited, 100 messages; WhatsApp stays at 0 and the empresa
		// now counts as having a package.
		assertEquals(100, DetailPacoteConfirmacaoAutoSingleton.getInstance().getBo().getTotalSMSMessages(empresa));
		assertEquals(0, DetailPacoteConfirmacaoAutoSingleton.getInstance().getBo().getTotalWPPMessages(empresa));
		assertTrue(DetailPacoteConfirmacaoAutoSingleton.getInstance().pacoteContratado(empresa));
	}
}
