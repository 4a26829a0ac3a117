/*
 * Drives the confirmation-message flow through HistoricoMensagemIntegracaoSingleton and
 * DetailPacoteConfirmacaoAutoSingleton for one empresa, dentist, patient and appointment created
 * before each test. configura inserts the empresa's message package with a given active flag and
 * SMS and WhatsApp balances, and altera changes it by SQL later. The tests check which channel a
 * send uses, that its balance drops by one per send, which history row is written, and which
 * business exception stops a send.
 */
package br.com.melrator.integracao;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.melrator.Fixture;
import br.com.melrator.agendamento.AgendamentoSingleton;
import br.com.melrator.common.exception.business.EmpresaSemSaldoMensagensException;
import br.com.melrator.common.exception.business.PacienteNaoHabilitadoMensagens;
import br.com.melrator.common.exception.business.PacoteMensagensNaoContratadoException;
import br.com.melrator.integracao.bo.HistoricoMensagemIntegracaoBO;
import br.com.melrator.odonto.entity.Agendamento;
import br.com.melrator.odonto.entity.DadosBasico;
import br.com.melrator.odonto.entity.Paciente;
import br.com.melrator.odonto.entity.Profissional;
import br.com.melrator.security.EmpresaSingleton;
import br.com.melrator.security.entity.Empresa;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ConfirmacaoTest {

	private final HistoricoMensagemIntegracaoSingleton historico = HistoricoMensagemIntegracaoSingleton.getInstance();
	private final DetailPacoteConfirmacaoAutoSingleton detail = DetailPacoteConfirmacaoAutoSingleton.getInstance();
	private Empresa empresa;
	private Profissional dentista;
	private Paciente paciente;
	private Agendamento agendamento;

	@BeforeEach
	void dados() throws Exception {
		Long id = Fixture.id("insert into seg_empresa (emp_str_nmefantasia) values ('Clínica Sorriso') returning emp_int_cod");
		empresa = EmpresaSingleton.getInstance().getBo().find(id);
		// Each person gets its own saved DadosBasico holding the name the message template later
		// fills in.
		dentista = Fixture.save(new Profissional(), p -> p.setIdEmpresa(id), p -> p.setDadosBasico(nome("Dr. Paulo")));
		paciente = Fixture.save(new Paciente(), p -> p.setIdEmpresa(id), p -> p.setDadosBasico(nome("Ana")));
		// The appointment is inserted by SQL with bound ids and reloaded through its BO; its 14:30
		// to 15:00 slot is what the message dates show.
		agendamento = AgendamentoSingleton.getInstance().getBo().find(Fixture.id("insert into agendamento (inicio, fim, id_paciente, id_dentista)"
				+ " values ('2030-03-05 14:30', '2030-03-05 15:00', ?, ?) returning id", paciente.getId(), dentista.getId()));
	}

	private static DadosBasico nome(String nome) {
		return Fixture.save(new DadosBasico(), d -> d.setNome(nome));
	}

	@AfterEach
	void limpa() {
		Fixture.sql("delete from historico_mensagem_integracao", "delete from agendamento", "delete from detail_pacote_confirmacao_auto",
				"delete from paciente", "delete from profissional", "delete from dados_basicos", "delete from seg_empresa");
	}

	private void configura(String ativo, int sms, int whats) {
		// Both channel switches start as 'S', so in these tests the balances passed in, and later
		// altera updates, decide what can be sent.
		Fixture.sql("insert into detail_pacote_confirmacao_auto (ativo, prioridade_envio, saldo_mensagens_sms, saldo_mensagens_whatsapp, sms_ativo,"
				+ " whats_ativo, tempo_envio_antes_consulta, mensagem_padrao_confirmacao, id_empresa) values ('" + ativo + "', 'W', " + sms + ", "
				+ whats + ", 'S', 'S', 24, '<nome_paciente>, consulta na <nome_clinica> com <nome_dentista> de <inicio_agendamento> a <fim_agendamento>', "
				+ empresa.getEmpIntCod() + ")");
	}

	/** Muda a configuração por fora do BO, que então relê a linha. */
	private void altera(String sql) {
		Fixture.sql(sql);
		// Without this clear the BO could keep answering from the row it loaded before the update.
		detail.getBo().getDao().clear();
	}

	private Object historicoGravado() {
		// One string joins channel, send type, message text and the appointment's sent flag for
		// this patient's history row.
		return Fixture.value("select metodo_envio || '|' || tipo_envio || '|' || mensagem_enviada || '|' || a.mensagem_confirmacao_auto_enviada"
				+ " from historico_mensagem_integracao h join agendamento a on a.id = h.id_agendamento where h.id_paciente = ?", paciente.getId());
	}

	@Test
	void automaticaUsaOCanalComSaldoEGravaOHistorico() throws Exception {
		// With 5 SMS and no WhatsApp balance the send must go by SMS and leave 4.
		configura("S", 5, 0);

		assertTrue(historico.enviaMensagemAutomaticaParaCliente(paciente, agendamento, dentista, empresa));

		assertEquals(4, detail.getBo().getTotalSMSMessages(empresa));
		// Every placeholder is filled: patient, clinic trade name, dentist, start as dd/MM/yyyy
		// HH:mm and end as HH:mm, and the appointment is flagged S.
		assertEquals("SMS|ENVIO|Ana, consulta na Clínica Sorriso com Dr. Paulo de 05/03/2030 14:30 a 15:00|S", historicoGravado());
		HistoricoMensagemIntegracaoBO bo = historico.getBo();
		assertNotNull(bo.findByAgendamento(agendamento));
		assertEquals(1, bo.getMensagensFromPaciente(paciente).size());
		assertEquals(1, bo.getMensagensFromEmpresa(empresa).size());
		// A null start date still finds the message when the end is the appointment's end.
		assertEquals(1, bo.mensagensFromData(null, agendamento.getFim(), empresa.getEmpIntCod()).size());
	}

	@Test
	void automaticaNaoEnviaSemConfiguracaoAtivaOuSemCanal() throws Exception {
		configura("N", 5, 5);
		// An inactive package returns false even with balance on both channels.
		assertFalse(historico.enviaMensagemAutomaticaParaCliente(paciente, agendamento, dentista, empresa));

		altera("update detail_pacote_confirmacao_auto set ativo = 'S', saldo_mensagens_sms = 0, saldo_mensagens_whatsapp = 0");
		assertFalse(historico.enviaMensagemAutomaticaParaCliente(paciente, agendamento, dentista, empresa));

		assertEquals(0L, Fixture.value("select count(*) from historico_mensagem_integracao"));
		// The sent flag stays null or N, which coalesce folds into N.
		assertEquals("N", Fixture.value("select coalesce(mensagem_confirmacao_auto_enviada, 'N') from agendamento"));
	}

	@Test
	void manualEnviaPeloMetodoDaEmpresa() throws Exception {
		configura("S", 0, 3);

		historico.enviaMensagemManualParaCliente(paciente, agendamento, dentista, empresa);

		// The manual send spends from WhatsApp, the only channel with balance, leaving 2 of 3.
		assertEquals(2, detail.getBo().getTotalWPPMessages(empresa));
		assertTrue(((String) historicoGravado()).startsWith("WhatsApp|ENVIO|Ana,"));
	}

	@Test
	void respostaDoPacienteGravaHistoricoDeResposta() throws Exception {
		// Arguments are channel, patient reply and message sid; the row is typed RESPOSTA and gets
		// a creation date.
		historico.criaHistoricoResposta("WhatsApp", "Confirmo", "SM123");
		assertEquals("WhatsApp|RESPOSTA|Confirmo|SM123|true", Fixture.value("select metodo_envio || '|' || tipo_envio || '|' || resposta_paciente"
				+ " || '|' || mensagem_sid || '|' || (data_criacao is not null) from historico_mensagem_integracao"));
	}

	@Test
	void metodoEnvioEEnvioManualLancamExcecoesDeNegocio() throws Exception {
		configura("S", 0, 3);
		Fixture.sql("update paciente set envia_confirmacao_whats = 'N'");
		// The patient is reloaded through the entity manager so it carries the flag just set by
		// SQL.
		Paciente semWhats = Fixture.em().find(Paciente.class, paciente.getId());
		assertThrows(PacienteNaoHabilitadoMensagens.class, () -> detail.metodoEnvio(semWhats, empresa));

		altera("update detail_pacote_confirmacao_auto set saldo_mensagens_whatsapp = 0");
		// Each altera builds on the prior state: here both balances are zero, then both channels
		// are off, then the package is inactive, and each step expects its own exception.
		assertThrows(EmpresaSemSaldoMensagensException.class, () -> detail.metodoEnvio(paciente, empresa));

		altera("update detail_pacote_confirmacao_auto set sms_ativo = 'N', whats_ativo = 'N'");
		assertThrows(EmpresaSemSaldoMensagensException.class,
				() -> historico.enviaMensagemManualParaCliente(paciente, agendamento, dentista, empresa));

		altera("update detail_pacote_confirmacao_auto set ativo = 'N'");
		assertThrows(PacoteMensagensNaoContratadoException.class,
				() -> historico.enviaMensagemManualParaCliente(paciente, agendamento, dentista, empresa));
	}
}
