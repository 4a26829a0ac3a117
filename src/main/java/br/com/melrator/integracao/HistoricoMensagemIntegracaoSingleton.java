/*
 * Sends appointment confirmation messages and records each one as a history row. The automatic and
 * manual entry points both load the company's package detail through
 * DetailPacoteConfirmacaoAutoSingleton and choose a channel. Both then call enviaMensagemParceiro,
 * which decrements that channel's balance, flags the appointment as sent, fills the message
 * template and persists a history entry through criaHistorico. The automatic path reports a
 * refused send by returning false, and the manual path by throwing. Patient replies are stored
 * through criaHistoricoResposta as RESPOSTA rows with no patient or appointment.
 */
package br.com.melrator.integracao;

import br.com.melrator.agendamento.AgendamentoSingleton;
import br.com.melrator.common.bo.SingletonController;
import br.com.melrator.common.exception.business.PacoteMensagensNaoContratadoException;
import br.com.melrator.integracao.bo.HistoricoMensagemIntegracaoBO;
import br.com.melrator.odonto.entity.Agendamento;
import br.com.melrator.odonto.entity.DetailPacoteConfirmacaoAuto;
import br.com.melrator.odonto.entity.DetailPacoteConfirmacaoAuto.PrioridadeEnvio;
import br.com.melrator.odonto.entity.HistoricoMensagemIntegracao;
import br.com.melrator.odonto.entity.Paciente;
import br.com.melrator.odonto.entity.Profissional;
import br.com.melrator.security.entity.Empresa;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.Objects;

public class HistoricoMensagemIntegracaoSingleton extends SingletonController<HistoricoMensagemIntegracaoBO> implements Serializable  {

	private static final long serialVersionUID = 1L;
	/**
	 * Created on the first getInstance call and then shared by every caller in the JVM.
	 */
	private static HistoricoMensagemIntegracaoSingleton INSTANCE;
	
	public HistoricoMensagemIntegracaoSingleton() {
		// Passes the BO class to the inherited setClazz; getBo, which criaHistorico uses to
		// persist, is typed to HistoricoMensagemIntegracaoBO by the generic parameter.
		this.setClazz(HistoricoMensagemIntegracaoBO.class);
	}
	
	public static HistoricoMensagemIntegracaoSingleton getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new HistoricoMensagemIntegracaoSingleton();
		}
		return INSTANCE;
	}

	/**
	 * Returns true once enviaMensagemParceiro has run, and false when the company setting is
	 * inactive or no channel qualifies; exceptions from loading, persisting or templating
	 * propagate to the caller.
	 */
	public boolean enviaMensagemAutomaticaParaCliente(Paciente paciente, Agendamento agendamento, Profissional profissionalLogado, Empresa empresa) throws Exception {
		DetailPacoteConfirmacaoAuto detalhe = DetailPacoteConfirmacaoAutoSingleton.getInstance().getDadosFromEmpresa(empresa);
		
		// Only the exact string "Sim" counts as active; any other value, including a different
		// letter case, stops the send.
		if (!detalhe.getAtivoStr().equals("Sim")) {
			System.out.println("MENSAGEM CONFIRMACAO: Configuração da empresa não está ativa, mensagem não enviada. ID da empresa:" +
					empresa.getEmpIntCod());
			return false;
		}
		
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.HOUR_OF_DAY, -26);
		Date dateInicio = calendar.getTime();
		
		calendar = Calendar.getInstance();
		calendar.add(Calendar.HOUR_OF_DAY, -22);
		Date dateFim = calendar.getTime();
		
		if (detalhe.getTempoEnvioAntesConsulta() == 48) {
			calendar = Calendar.getInstance();
			calendar.add(Calendar.HOUR_OF_DAY, -50);
			dateInicio = calendar.getTime();
			
			calendar = Calendar.getInstance();
			calendar.add(Calendar.HOUR_OF_DAY, -46);
			dateFim = calendar.getTime();
		}
		
		String metodoEnvio;
		// The preferred channel is used when its balance is positive and the patient accepts it;
		// otherwise the other channel is used under the same two conditions. Example: priority
		// WhatsApp, WhatsApp balance 0, SMS balance 3 and a patient who accepts SMS yields the SMS
		// description from the second branch. A priority other than WhatsApp or SMS falls through
		// to the else branch.
		if (detalhe.getPrioridadeEnvio().equals(PrioridadeEnvio.WhatsAPP) && detalhe.getSaldoMensagensWhatsApp() > 0 && paciente.getEnviaConfirmacaoWhats() ) {	
			metodoEnvio = PrioridadeEnvio.WhatsAPP.getDescricao();
		} else if (detalhe.getPrioridadeEnvio().equals(PrioridadeEnvio.WhatsAPP) && detalhe.getSaldoMensagensSMS() > 0 && paciente.getEnviaConfirmacaoSms()) {
			metodoEnvio = PrioridadeEnvio.SMS.getDescricao();
		}else if (detalhe.getPrioridadeEnvio().equals(PrioridadeEnvio.SMS) && detalhe.getSaldoMensagensSMS() > 0 && paciente.getEnviaConfirmacaoSms()) {
			metodoEnvio = PrioridadeEnvio.SMS.getDescricao();
		}else if (detalhe.getPrioridadeEnvio().equals(PrioridadeEnvio.SMS) && detalhe.getSaldoMensagensWhatsApp() > 0 && paciente.getEnviaConfirmacaoWhats()) {
			metodoEnvio = PrioridadeEnvio.WhatsAPP.getDescricao();
		} else { 
			System.out.println("MENSAGEM CONFIRMACAO: Empresa sem saldo de mensagem (id empresa: " + empresa.getEmpIntCod() + " ) ou " +
			"paciente configurado para não receber mensagem (id paciente " + paciente.getId() + " )");
			return false;
		}
		
		this.enviaMensagemParceiro(metodoEnvio, paciente, agendamento, empresa, detalhe, profissionalLogado);
				
		return true;
	}
	
	private void enviaMensagemParceiro(String metodoEnvio, Paciente paciente, Agendamento agendamento, Empresa empresa, DetailPacoteConfirmacaoAuto detalhe,
			Profissional profissionalLogado) throws Exception {
					
			// These persist calls run before the template is filled and the history is written,
			// and a later exception in this method does not undo them.
			this.descontaSaldo(metodoEnvio, detalhe);
			agendamento.setMensagemConfirmacaoAutomaticaEnviada(true);
			AgendamentoSingleton.getInstance().getBo().persist(agendamento);
			String msgTemplate = this.substituirDadosMsgTemplate(detalhe.getMensagemPadraoConfirmacao(), agendamento, empresa);
			String sidMsg = "";
			
			// nenhum canal possui envio implementado; sidMsg permanece vazio
			switch (metodoEnvio) {
				case "WhatsApp":
					break;
				case "SMS":
					break;
			}
			
			this.criaHistorico(paciente, agendamento, msgTemplate, metodoEnvio, HistoricoMensagemIntegracao.TipoEnvio.ENVIO, profissionalLogado,null, null, sidMsg);
			
			System.out.println("MENSAGEM CONFIRMACAO: Mensagem enviada com sucesso para o agendamento id:" + agendamento.getId());
			
	}
	
	private void descontaSaldo(String metodoEnvio, DetailPacoteConfirmacaoAuto detalhe) throws Exception {
		// Matches metodoEnvio against the enum descriptions, so a WhatsApp balance of 5 becomes 4.
		// A string that matches neither description changes no balance, but the detail is still
		// persisted.
		if (metodoEnvio.equals(PrioridadeEnvio.WhatsAPP.getDescricao())) {
			detalhe.setSaldoMensagensWhatsApp(detalhe.getSaldoMensagensWhatsApp() - 1);
		}else if (metodoEnvio.equals(PrioridadeEnvio.SMS.getDescricao())) {
			detalhe.setSaldoMensagensSMS(detalhe.getSaldoMensagensSMS() - 1);
		}	
		DetailPacoteConfirmacaoAutoSingleton.getInstance().getBo().persist(detalhe);
	}
	
	/**
	 * Unlike the automatic path, which returns false, this throws when it cannot send:
	 * pacoteContratado checks the active flag ("Sim") and PacoteMensagensNaoContratadoException is
	 * thrown when it is off; metodoEnvio then picks the channel from the enabled channels, their
	 * balances and the patient's consent, and throws when none qualifies.
	 */
	public void enviaMensagemManualParaCliente(Paciente paciente, Agendamento agendamento, Profissional profissionalLogado, Empresa empresa) throws Exception {
		DetailPacoteConfirmacaoAuto detalhe = DetailPacoteConfirmacaoAutoSingleton.getInstance().getDadosFromEmpresa(empresa);
		boolean pacoteHabilitado = DetailPacoteConfirmacaoAutoSingleton.getInstance().pacoteContratado(empresa);
		
		if (pacoteHabilitado) {	
			String metodoEnvio = DetailPacoteConfirmacaoAutoSingleton.getInstance().metodoEnvio(paciente, empresa);
			// Uses the same send path as the automatic flow, so a manual send also decrements the
			// balance and flags the appointment.
			this.enviaMensagemParceiro(metodoEnvio, paciente, agendamento, empresa, detalhe, profissionalLogado);		
		} else {
			throw new PacoteMensagensNaoContratadoException();
		}
	}
	
	/**
	 * Copies each argument onto a new entity, stamps dataCriacao with the current time, persists
	 * it through this singleton's BO and returns that instance. The shown callers pass null for
	 * the fields that do not apply.
	 */
	public HistoricoMensagemIntegracao criaHistorico(Paciente paciente, Agendamento agendamento, String mensagemEnviada, String metodoEnvio, 
			HistoricoMensagemIntegracao.TipoEnvio tipoEnvio, Profissional profissionalLogado, HistoricoMensagemIntegracao mensagemPai, String respostaPaciente, String mensagemSid) throws Exception {
		
		HistoricoMensagemIntegracao novoHistorico = new HistoricoMensagemIntegracao();
		novoHistorico.setAgendamento(agendamento);
		novoHistorico.setDataCriacao(new Date());
		novoHistorico.setMensagemEnviada(mensagemEnviada);
		novoHistorico.setMetodoEnvio(metodoEnvio);
		novoHistorico.setPaciente(paciente);
		novoHistorico.setTipoEnvio(tipoEnvio);
		novoHistorico.setCriadoPor(profissionalLogado);
		novoHistorico.setHistoricoMensagemIntegracaoPai(mensagemPai);
		novoHistorico.setRespostaPaciente(respostaPaciente);
		novoHistorico.setMensagemSid(mensagemSid);
		this.getBo().persist(novoHistorico);
		
		return novoHistorico;
	}
	
	public HistoricoMensagemIntegracao criaHistoricoResposta(String metodoEnvio, String respostaPaciente, String mensagemSid) throws Exception {
		// A reply carries only its channel, reply text and message sid; the patient, appointment,
		// sent text, creator and parent are all null.
		return this.criaHistorico(null, null, null, metodoEnvio, HistoricoMensagemIntegracao.TipoEnvio.RESPOSTA, null, null, respostaPaciente, mensagemSid);
	}
	
	public void atualizaStatusMsg(String status) {
	}
	
	private String substituirDadosMsgTemplate(String template, Agendamento agendamento, Empresa empresa) {
		// A null template is treated as empty, and the result is then empty as well.
		String msgTemplate = template != null ? template : "";
	
		// String.replace substitutes every occurrence, and Objects.toString turns a null value
		// into "". The name comes from the appointment's own patient. Example: "Olá
		// <nome_paciente>" with a null name becomes "Olá ".
		msgTemplate = msgTemplate.replace("<nome_paciente>", Objects.toString(agendamento.getPaciente().getDadosBasico().getNome(), ""));
		msgTemplate = msgTemplate.replace("<nome_clinica>", Objects.toString(empresa.getEmpStrNmefantasia(), ""));
		msgTemplate = msgTemplate.replace("<nome_dentista>", Objects.toString(agendamento.getProfissional().getDadosBasico().getNome(), ""));
		msgTemplate = msgTemplate.replace("<inicio_agendamento>", Objects.toString(agendamento.getInicioHoraStr(), ""));
		msgTemplate = msgTemplate.replace("<fim_agendamento>", Objects.toString(agendamento.getFimStr(), ""));
		
		return msgTemplate;
	}
	
}
