/*
 * Tests the WhatsApp link builder. It covers turning a phone number into international form,
 * encoding the message text in the URL, filling the company's template for an appointment, fixed
 * texts for a return without one, and errors for missing or invalid phones. dados creates a
 * company with a template and a patient with a mobile number before each test. limpa empties every
 * touched table, children before parents.
 */
package br.com.melrator.whatsapp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import br.com.melrator.Fixture;
import br.com.melrator.odonto.entity.Agendamento;
import br.com.melrator.odonto.entity.DadosBasico;
import br.com.melrator.odonto.entity.Paciente;
import br.com.melrator.odonto.entity.Profissional;
import br.com.melrator.odonto.entity.Retorno;
import br.com.melrator.security.entity.Empresa;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class WhatsappTest {

	private final WhatsappSingleton whatsapp = WhatsappSingleton.getInstance();
	private Empresa empresa;
	private Paciente paciente;

	@BeforeEach
	void dados() {
		// The template uses the placeholders #paciente, #datainicio, #profissional, #procedimentos
		// and #clinicadocumento. agendamentoPreencheOModeloDaEmpresa shows what each becomes.
		Long id = Fixture.id("insert into seg_empresa (emp_cha_cnpj, wpp_message_agendamento) values ('12345678000199',"
				+ " '#paciente: #datainicio com #profissional (#procedimentos) #clinicadocumento') returning emp_int_cod");
		empresa = Fixture.em().find(Empresa.class, id);
		paciente = Fixture.save(new Paciente(), p -> p.setIdEmpresa(id), p -> p.setDadosBasico(dados("Ana", "(11) 98765-4321")));
	}

	private static DadosBasico dados(String nome, String celular) {
		return Fixture.save(new DadosBasico(), d -> d.setNome(nome), d -> d.setCelular(celular));
	}

	@AfterEach
	void limpa() {
		Fixture.sql("delete from retorno", "delete from plano_tratamento", "delete from agendamento_plano_tratamento_procedimento",
				"delete from plano_tratamento_procedimento", "delete from procedimento", "delete from agendamento", "delete from paciente",
				"delete from profissional", "delete from dados_basicos", "delete from seg_empresa");
	}

	/**
	 * Adding 6 skips the length of "&text=", and the rest is decoded as UTF-8.
	 */
	private static String texto(String url) {
		return URLDecoder.decode(url.substring(url.indexOf("&text=") + 6), StandardCharsets.UTF_8);
	}

	@Test
	void linkDoPacienteComAMensagemPadraoCodificadaESemOZeroDoDdd() throws Exception {
		// Punctuation is stripped and country code 55 is prefixed. The default greeting is
		// percent-encoded, with %20 for spaces rather than '+'.
		assertEquals("https://api.whatsapp.com/send?phone=5511987654321&text=Ol%C3%A1%20Ana%21", whatsapp.getUrlWhatsapp(paciente, empresa));
		paciente.getDadosBasico().setCelular("(011) 98765-4321");
		// A DDD written with a leading zero gives the same number, and a null message leaves out
		// the text parameter entirely.
		assertEquals("https://api.whatsapp.com/send?phone=5511987654321", whatsapp.getUrlMessage(null, paciente));
	}

	@Test
	void agendamentoPreencheOModeloDaEmpresa() throws Exception {
		Profissional dentista = Fixture.save(new Profissional(), p -> p.setDadosBasico(dados("Dr. Paulo", null)));
		Long ag = Fixture.id("insert into agendamento (inicio, fim, id_paciente, id_dentista) values ('2030-03-05 14:30', '2030-03-05 15:00', ?, ?)"
				+ " returning id", paciente.getId(), dentista.getId());
		// Each procedure is tied to the appointment through a plano_tratamento_procedimento row
		// and a link row.
		for (String proc : new String[] { "Limpeza", "Canal" }) {
			Long ptp = Fixture.id("insert into plano_tratamento_procedimento (id_procedimento) values (?) returning id",
					Fixture.id("insert into procedimento (descricao) values (?) returning id", proc));
			Fixture.id("insert into agendamento_plano_tratamento_procedimento (id_agendamento, id_plano_tratamento_procedimento)"
					+ " values (?, ?) returning id", ag, ptp);
		}

		String url = whatsapp.getUrlWhatsapp(Fixture.em().find(Agendamento.class, ag), empresa);

		// The start becomes hour:minute followed by day/month/year. Procedures are joined with ",
		// " in insertion order, and #clinicadocumento becomes the company's CNPJ.
		assertEquals("Ana: 14:30 05/03/2030 com Dr. Paulo (Limpeza, Canal) 12345678000199", texto(url));
	}

	@Test
	void retornoSemAgendamentoUsaTextosFixos() throws Exception {
		// The return has a treatment plan but no appointment.
		Long ret = Fixture.id("insert into retorno (id_paciente, id_plano_tratamento) values (?, ?) returning id", paciente.getId(),
				Fixture.id("insert into plano_tratamento (descricao) values ('Ortodontia') returning id"));

		String url = whatsapp.getUrlWhatsapp(Fixture.em().find(Retorno.class, ret), empresa);

		// Without an appointment, the company template is not used: the professional and the plan
		// both show as "Não definido", and a fixed sentence replaces the procedure list.
		assertEquals("Olá Ana! Está na hora do seu retorno com Não definido (Não definido). Sem procedimentos registrados para o agendamento!",
				texto(url));
	}

	@Test
	void telefoneAusenteOuInvalidoLancaErro() {
		// A number that is too short and one without a DDD both give the invalid-phone message.
		for (String celular : new String[] { "12345", "98765-4321" }) {
			paciente.getDadosBasico().setCelular(celular);
			assertEquals("Paciente possui telefone inválido. Cadastrar número com DDD!",
					assertThrows(Exception.class, () -> whatsapp.getUrlMessage("Oi", paciente)).getMessage());
		}
		// A null number has its own message, separate from the invalid-number one.
		paciente.getDadosBasico().setCelular(null);
		assertEquals("Paciente sem número de telefone!", assertThrows(Exception.class, () -> whatsapp.getUrlMessage("Oi", paciente)).getMessage());
	}
}
