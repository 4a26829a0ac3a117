/*
 * Tests AvisosSingleton.carregarAvisos for one company and user: trial and expired-trial notices,
 * blocking, an open Iugu invoice, and broadcast messages filtered by recipient and validity. Each
 * test gets its own affiliation and user, builds its company with native SQL, and relies on the
 * Iugu simulator started once for the class.
 */
package br.com.melrator.avisos;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.melrator.Fixture;
import br.com.melrator.common.iugu.Iugu;
import br.com.melrator.common.iugu.IuguSimulador;
import br.com.melrator.common.iugu.objects.NewItem;
import br.com.melrator.odonto.entity.Avisos;
import br.com.melrator.odonto.entity.Avisos.TIPO_AVISO;
import br.com.melrator.odonto.entity.Profissional;
import br.com.melrator.security.entity.Empresa;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class AvisosTest {

	/**
	 * Milliseconds in a day, 24 × 60 × 60 × 1000, used to shift dates from the current time.
	 */
	private static final long DIA = 86400000L;
	private Long afiliacao;
	private Profissional usuario;

	@BeforeAll
	static void iugu() throws Exception {
		IuguSimulador.inicia();
	}

	@BeforeEach
	void dados() {
		// Fora das afiliações 1 e 2, que têm avisos próprios
		afiliacao = Fixture.id("insert into afiliacao (id, nome) select coalesce(max(id), 0) + 1000, 'Rede de teste' from afiliacao returning id");
		usuario = Fixture.save(new Profissional());
	}

	@AfterEach
	void limpa() {
		// Link tables are emptied before mensagem, and only this test's affiliation is deleted.
		Fixture.sql("delete from mensagem_usuario", "delete from mensagem_empresa", "delete from mensagem_patrocinador", "delete from mensagem",
				"delete from profissional", "delete from seg_empresa", "delete from afiliacao where id = " + afiliacao);
	}

	/** Empresa com id acima de 127, o limite do cache de Long. */
	private Empresa empresa(long diasExpiracao, String bloqueado, String assinatura, String idIugu, String faturaIugu) {
		// Expiration is now plus diasExpiracao days, so -10 gives a date ten days past. The
		// parameters fill the columns in order, and the row is read back as an Empresa entity.
		return Fixture.em().find(Empresa.class, Fixture.id("insert into seg_empresa (emp_int_cod, emp_dtm_expiracao, bloqueado,"
				+ " assinatura_iugu_banco, id_iugu, fatura_iugu, id_afiliacao) select coalesce(max(emp_int_cod), 0) + 1000, ?, ?, ?, ?, ?, ?"
				+ " from seg_empresa returning emp_int_cod", new Date(System.currentTimeMillis() + diasExpiracao * DIA), bloqueado,
				assinatura, idIugu, faturaIugu, afiliacao));
	}

	private List<String> avisos(Empresa empresa) throws Exception {
		// Each notice is flattened to titulo|aviso|tipo|link so a whole list compares in one
		// assertion, with absent fields shown as null.
		return AvisosSingleton.getInstance().carregarAvisos(empresa, usuario).stream()
				.map(a -> a.getTitulo() + "|" + a.getAviso() + "|" + a.getTipoAviso() + "|" + a.getLink()).collect(Collectors.toList());
	}

	@Test
	void experienciaEmCursoAvisaOVencimento() throws Exception {
		Empresa empresa = empresa(3, "N", null, null, null);
		// A trial that ends in three days and is not blocked expects only the expiry notice, with
		// the date in dd/MM/yyyy and no type or link.
		assertEquals(List.of("Período de experiência|Seu período de experiência vence na data "
				+ new SimpleDateFormat("dd/MM/yyyy").format(empresa.getEmpDtmExpiracao()) + "|null|null"), avisos(empresa));
	}

	@Test
	void experienciaVencidaEBloqueioTrazemOsTextosDoArquivo() throws Exception {
		// An expired, blocked company without a subscription expects the hiring notice. With a
		// subscription and an invoice it expects the blocking notice linking to mensal.jsf.
		assertEquals(List.of("Contrate sua assinatura|Seu período de experiência terminou. Contrate uma assinatura para continuar usando o sistema."
				+ "|CONTRATACAO|null"), avisos(empresa(-10, "S", null, null, null)));
		assertEquals(List.of("Acesso bloqueado|Seu acesso está bloqueado por falta de pagamento. Clique aqui para ver suas faturas.|BLOQUEIO|mensal.jsf"),
				avisos(empresa(-10, "S", "ASSINATURA-1", null, "FATURA-1")));
	}

	@Test
	void faturaPendenteNaIuguGeraAviso() throws Exception {
		Empresa empresa = empresa(-10, "N", "ASSINATURA-2", "CLIENTE-AVISOS", null);
		NewItem item = new NewItem();
		item.setDescription("Mensalidade");
		item.setPrice(new BigDecimal("99.90"));
		item.setQuantity(1);
		String fatura = Iugu.getInstance().createNewInvoice("ASSINATURA-2", "CLIENTE-AVISOS", new Date(), "c@exemplo.com", List.of(item)).getId();

		assertEquals(List.of("Fatura em aberto|Você possui uma fatura em aberto, clique aqui para verificar!|INFORMACAO|mensal.jsf"), avisos(empresa));
		IuguSimulador.marcaStatus(fatura, "paid");
		// Once the simulator marks the invoice paid, no notice remains, not even one about the
		// expired trial.
		assertTrue(avisos(empresa).isEmpty());
	}

	@Test
	void mensagensDivulgadasConformeDestinatarios() throws Exception {
		Empresa empresa = empresa(3, "N", null, null, null);
		Long outro = Fixture.save(new Profissional()).getId();
		// Five messages are set up: one for another user, one general, one for the company, one
		// for the affiliation, and one already ended.
		Fixture.id("insert into mensagem_usuario (id_mensagem, id_usuario) values (?, ?) returning id", mensagem("Para outro usuário", 1), outro);
		mensagem("Geral", 1);
		Fixture.id("insert into mensagem_empresa (id_mensagem, id_empresa) values (?, ?) returning id", mensagem("Para a clínica", 1),
				empresa.getEmpIntCod());
		Fixture.id("insert into mensagem_patrocinador (id_mensagem, id_patrocinador) values (?, ?) returning id", mensagem("Para a rede", 1),
				afiliacao);
		mensagem("Vencida", -1);

		List<Avisos> avisos = AvisosSingleton.getInstance().carregarAvisos(empresa, usuario);

		// Only the trial notice and the three messages that reach this company and user are
		// expected, in this order. The other user's message and the ended one are left out.
		assertEquals(List.of("Período de experiência", "Geral", "Para a clínica", "Para a rede"),
				avisos.stream().map(Avisos::getTitulo).collect(Collectors.toList()));
		assertEquals(TIPO_AVISO.INFORMACAO, avisos.get(1).getTipoAviso());
		assertEquals("Texto de Geral", avisos.get(1).getAviso());
	}

	/** Mensagem em vigor desde anteontem até daqui a fimEmDias (negativo: já vencida). */
	private Long mensagem(String titulo, long fimEmDias) {
		// Starting two days ago keeps the message in force when the test runs; fimEmDias -1 ends
		// it one day ago.
		return Fixture.id("insert into mensagem (titulo, mensagem, data_inicio, data_fim) values (?, ?, ?, ?) returning id", titulo,
				"Texto de " + titulo, new Date(System.currentTimeMillis() - 2 * DIA), new Date(System.currentTimeMillis() + fimEmDias * DIA));
	}
}
