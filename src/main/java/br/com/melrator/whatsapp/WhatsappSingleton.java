/*
 * Builds WhatsApp chat links for appointments, returns, patients and suppliers. getUrlWhatsapp
 * picks a template from the company settings or falls back to a default from OdontoMensagens.
 * replaceDataMessage fills the # placeholders from the patient, the company and the appointment.
 * getUrlMessage then checks the stored mobile number and appends it, with the country code and the
 * encoded text, to the configured base URL.
 */
package br.com.melrator.whatsapp;

import br.com.melrator.common.log.LogIntelidenteSingleton;
import br.com.melrator.common.util.OdontoMensagens;
import br.com.melrator.odonto.entity.Agendamento;
import br.com.melrator.odonto.entity.AgendamentoPlanoTratamentoProcedimento;
import br.com.melrator.odonto.entity.Fornecedor;
import br.com.melrator.odonto.entity.Paciente;
import br.com.melrator.odonto.entity.Retorno;
import br.com.melrator.security.EmpresaSingleton;
import br.com.melrator.security.entity.Empresa;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

public class WhatsappSingleton {

	private static WhatsappSingleton instance;

	/**
	 * SimpleDateFormat keeps mutable state while formatting, so each thread gets its own instance
	 * instead of sharing one.
	 */
	private static final ThreadLocal<SimpleDateFormat> formatDate = ThreadLocal.withInitial(() -> new SimpleDateFormat("dd/MM/yyyy"));
	private static final ThreadLocal<SimpleDateFormat> formatHour = ThreadLocal.withInitial(() -> new SimpleDateFormat("HH:mm"));

	/**
	 * Accepts a two-digit area code that may carry a leading 0, an optional leading 9, then
	 * exactly eight digits. For example, "11987654321" and "011987654321" match, but "87654321"
	 * with no area code does not.
	 */
	private static final String regexCelNumber = "^(0?\\d{2})9?\\d{8}$";

	private WhatsappSingleton() {
		super();
	}

	/**
	 * Returns the shared instance, creating it on the first call.
	 */
	public static WhatsappSingleton getInstance() {
		if (instance == null) {
			instance = new WhatsappSingleton();
		}
		return instance;
	}

	/**
	 * #hoje and #hora take the current moment, formatted in the JVM's default time zone. #paciente
	 * is replaced literally, while the other tokens go through replaceAll.
	 */
	private String replaceDataBasic(String message, Paciente paciente) throws Exception {
		// formata data e hoje e adiciona dados da empresa
		Empresa e = EmpresaSingleton.getInstance().getBo().find(paciente.getIdEmpresa());
		message = message.replace("#paciente", paciente.getDadosBasico().getNome());
		// When the company is not found or has no CNPJ, #clinicadocumento stays in the text
		// unchanged.
		if (e != null && e.getEmpChaCnpj() != null) {
			message = message.replaceAll("#clinicadocumento", e.getEmpChaCnpj());
		}
		// Adiciona data e hora atuais
		message = message.replaceAll("#hoje", formatDate.get().format(new Date()));
		message = message.replaceAll("#hora", formatHour.get().format(new Date()));

		return message;
	}

	/**
	 * Start and end render as the time followed by the date, in the form HH:mm dd/MM/yyyy.
	 */
	private String replaceDataAg(String message, Agendamento ag) throws Exception {
		// formata data e hoje, profissional, procedimentos (se houver)

		message = message.replaceAll("#datainicio", formatHour.get().format(ag.getInicio()) + " "
				+ formatDate.get().format(ag.getInicio()));
		message = message.replaceAll("#datafim", formatHour.get().format(ag.getFim()) + " "
				+ formatDate.get().format(ag.getFim()));
		message = message.replace("#profissional", ag.getProfissional().getDadosBasico().getNome());

		if (ag.getPlanoTratamentoProcedimentosAgendamento() != null
				&& !ag.getPlanoTratamentoProcedimentosAgendamento().isEmpty()) {
			String procedimentos = "";
			// Each procedure description is appended followed by ", ".
			for (AgendamentoPlanoTratamentoProcedimento aptp : ag.getPlanoTratamentoProcedimentosAgendamento()) {
				procedimentos += aptp.getPlanoTratamentoProcedimento().getProcedimento().getDescricao() + ", ";
			}
			// Drops the trailing separator, so descriptions A and B build "A, B, " and end as "A,
			// B". The list is non-empty here, so the string has at least two characters.
			procedimentos = procedimentos.substring(0, procedimentos.length() - 2);
			message = message.replace("#procedimentos", procedimentos);
		} else {
			message = message.replaceAll("#procedimentos","Sem procedimentos registrados para o agendamento!");
		}

		return message;
	}

	/**
	 * If any step throws, the error is logged and the message comes back with only the
	 * replacements done so far. This includes a null appointment.
	 */
	public String replaceDataMessage(String message, Agendamento ag) {
		try {
			message = replaceDataBasic(message, ag.getPaciente());
			message = replaceDataAg(message, ag);
		} catch (Exception e) {
			LogIntelidenteSingleton.getInstance().makeLog(e);
		}
		return message;
	}

	public String replaceDataMessage(String message, Retorno ret) {
		try {
			message = replaceDataBasic(message, ret.getPaciente());

			// A return with no linked appointment fills the appointment placeholders with fixed
			// text instead.
			if (ret.getAgendamento() != null) {
				message = replaceDataAg(message, ret.getAgendamento());
			} else {
				message = message.replaceAll("#datainicio", "Não definido");
				message = message.replaceAll("#datafim", "Não definido");
				message = message.replaceAll("#profissional", "Não definido");
				message = message.replaceAll("#procedimentos", "Sem procedimentos registrados para o agendamento!");
				message = message.replaceAll("#procedimentos", "Referente ao P.T." + ret.getPlanoTratamento().getDescricao());
			}
		} catch (Exception e) {
			LogIntelidenteSingleton.getInstance().makeLog(e);
		}
		return message;
	}

	/**
	 * Only the patient and company placeholders apply here.
	 */
	public String replaceDataMessage(String message, Paciente paciente) {
		try {
			message = replaceDataBasic(message, paciente);
		} catch (Exception e) {
			LogIntelidenteSingleton.getInstance().makeLog(e);
		}
		return message;
	}


	/**
	 * Chooses the template and the recipient by runtime type. A company template that is null or
	 * empty falls back to the default resource message for that type.
	 */
	public String getUrlWhatsapp(Object o, Empresa e) throws Exception {
		if (o != null && e != null) {

			if (o instanceof Agendamento) {

				String message = e.getWppMessageAgendamento();
				if (message == null || message.isEmpty()) {
					message = OdontoMensagens.getMensagem("whatsapp.defaultmessage.agendamento");
				}
				// Appointment and return links are sent to the linked patient's number.
				return WhatsappSingleton.getInstance().getUrlMessage(replaceDataMessage(message, (Agendamento) o), ((Agendamento) o).getPaciente());

			} else if (o instanceof Retorno) {

				String message = e.getWppMessageRetorno();
				if (message == null || message.isEmpty()) {
					message = OdontoMensagens.getMensagem("whatsapp.defaultmessage.retorno");
				}
				return WhatsappSingleton.getInstance().getUrlMessage(replaceDataMessage(message, (Retorno) o), ((Retorno) o).getPaciente());

			} else if (o instanceof Paciente) {

				String message = e.getWppMessagePaciente();
				if (message == null || message.isEmpty()) {
					message = OdontoMensagens.getMensagem("whatsapp.defaultmessage.paciente");
				}
				return WhatsappSingleton.getInstance().getUrlMessage(replaceDataMessage(message, (Paciente) o), (Paciente) o);

			} else if (o instanceof Fornecedor) {

				// Suppliers get a fixed greeting with no template and no placeholder replacement.
				String message = "Olá!";
				return WhatsappSingleton.getInstance().getUrlMessage(message, (Fornecedor) o);

			} else {
				// Any other type is rejected, so callers must handle this exception as well as the
				// phone validation errors.
				throw new Exception("Objeto informado não reconhecido!");
			}
		} else {
			// A null object or a null company yields null instead of an exception.
			return null;
		}
	}

	/**
	 * Monta a URL de acesso ao contato na API do whatsapp. O texto informado é
	 * codificado em UTF-8 para a URL, com os espaços como %20.
	 * 
	 * A mensagem pode ser nula ou vazia para abrir o chat com o contato sem
	 * texto pré-digitado.
	 */
	public String getUrlMessage(String message, Paciente paciente)
			throws Exception {
		// Validation failures throw with a message meant for the user. A null or empty message
		// opens the chat without the text parameter.
		try {
			if (paciente == null ||
					paciente.getDadosBasico() == null ||
					paciente.getDadosBasico().getCelularSemMascara() == null ||
					paciente.getDadosBasico().getCelularSemMascara().isEmpty())
				throw new Exception("Paciente sem número de telefone!");

			if (!paciente.getDadosBasico().getCelularSemMascara().matches(regexCelNumber))
				throw new Exception("Paciente possui telefone inválido. Cadastrar número com DDD!");

			// The base URL comes from the message resources. For example, the stored number
			// "011987654321" yields "?phone=5511987654321".
			String url = OdontoMensagens.getMensagem("whatsapp.url");
			// The country code 55 is always prepended, so the stored number must not already
			// include it; a leading 0 before the area code is dropped.
			String urlMessage = url+"?phone=55"+paciente.getDadosBasico().getCelularSemMascara().replaceFirst("^0", "");
			if (message != null && !message.isEmpty()){
				// URLEncoder uses form encoding, which turns spaces into '+', and the replaceAll
				// converts those to %20. A literal '+' in the text was already encoded as %2B, so
				// it is left untouched.
				urlMessage += "&text="+URLEncoder.encode(message.trim(), StandardCharsets.UTF_8.toString()).replaceAll("\\+", "%20");
			}
			return urlMessage;
		} catch (Exception e) {
			throw e;
		}
	}
	
	/**
	 * Applies the same validation and URL building as the patient variant, with supplier-specific
	 * error messages.
	 */
	public String getUrlMessage(String message, Fornecedor fornecedor) throws Exception {
		try {
			if (fornecedor == null ||
					fornecedor.getDadosBasico() == null ||
					fornecedor.getDadosBasico().getCelularSemMascara() == null ||
					fornecedor.getDadosBasico().getCelularSemMascara().isEmpty())
				throw new Exception("Fornecedor sem número de telefone!");

			if (!fornecedor.getDadosBasico().getCelularSemMascara().matches(regexCelNumber))
				throw new Exception("Fornecedor possui telefone inválido. Cadastrar número com DDD!");

			String url = OdontoMensagens.getMensagem("whatsapp.url");
			// As for patients, 55 is prepended and a single leading 0 before the area code is
			// removed.
			String urlMessage = url+"?phone=55"+fornecedor.getDadosBasico().getCelularSemMascara().replaceFirst("^0", "");
			if (message != null && !message.isEmpty()){
				urlMessage += "&text="+URLEncoder.encode(message.trim(), StandardCharsets.UTF_8.toString()).replaceAll("\\+", "%20");
			}
			return urlMessage;
		} catch (Exception e) {
			throw e;
		}
	}
}
