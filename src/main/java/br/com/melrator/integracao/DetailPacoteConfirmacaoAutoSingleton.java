/*
 * Keeps each company's confirmation-message settings and balances, and decides how a patient is
 * contacted. atualizaDadosComContratacao credits a paid package to the SMS or WhatsApp balance of
 * the company's detail record, which getDadosFromEmpresa creates on first use. metodoEnvio reads
 * the same record to pick a channel from the active flags, the priority, the balances and the
 * patient's opt-ins, and it throws a business exception when none fits. The record is reached
 * through the BO and a lazily created shared instance.
 */
package br.com.melrator.integracao;

import br.com.melrator.common.bo.SingletonController;
import br.com.melrator.common.exception.business.EmpresaSemSaldoMensagensException;
import br.com.melrator.common.exception.business.PacienteNaoHabilitadoMensagens;
import br.com.melrator.common.log.LogIntelidenteSingleton;
import br.com.melrator.integracao.bo.DetailPacoteConfirmacaoAutoBO;
import br.com.melrator.odonto.entity.ContratacaoPacoteConfirmacaoAuto;
import br.com.melrator.odonto.entity.DetailPacoteConfirmacaoAuto;
import br.com.melrator.odonto.entity.Paciente;
import br.com.melrator.odonto.entity.PacoteConfirmacaoAuto;
import br.com.melrator.security.entity.Empresa;

import java.io.Serializable;
import java.util.Date;

public class DetailPacoteConfirmacaoAutoSingleton extends SingletonController<DetailPacoteConfirmacaoAutoBO> implements Serializable{
	private static final long serialVersionUID = 1L;
	
	private static DetailPacoteConfirmacaoAutoSingleton INSTANCE;
	
	
	public DetailPacoteConfirmacaoAutoSingleton() {
		setClazz(br.com.melrator.integracao.bo.DetailPacoteConfirmacaoAutoBO.class);
	}
	
	public static DetailPacoteConfirmacaoAutoSingleton getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new DetailPacoteConfirmacaoAutoSingleton();
		}
		return INSTANCE;
	}
	
	
	/**
	 * Called by ContratacaoPacoteConfirmacaoAutoSingleton.checaPagamento once an invoice is paid.
	 * Stamps the change date and the contracting professional, then adds the package's messages to
	 * the matching balance; for example, an SMS balance of 50 plus a 100-message SMS package
	 * becomes 150.
	 */
	public void atualizaDadosComContratacao(ContratacaoPacoteConfirmacaoAuto contratacao) throws Exception{
		try {
			DetailPacoteConfirmacaoAuto detail = getDadosFromEmpresa(contratacao.getEmpresa());
			
			detail.setDataAlteracaoStatus(new Date());
			detail.setAlteradoPor(contratacao.getProfissional());
			
			if(contratacao.getPacoteConfirmacaoAuto().getTipoPacote() == PacoteConfirmacaoAuto.TipoPacote.SMS){
				
				Integer saldo = detail.getSaldoMensagensSMS();
				detail.setSaldoMensagensSMS(saldo + contratacao.getPacoteConfirmacaoAuto().getQuantidadeMensagens());
				
			}else if(contratacao.getPacoteConfirmacaoAuto().getTipoPacote() == PacoteConfirmacaoAuto.TipoPacote.WhatsAPP){
				
				Integer saldo = detail.getSaldoMensagensWhatsApp();
				detail.setSaldoMensagensWhatsApp(saldo + contratacao.getPacoteConfirmacaoAuto().getQuantidadeMensagens());
			}
			
			// A package type other than SMS or WhatsApp leaves both balances unchanged, yet the
			// new date and professional are still saved.
			getBo().persist(detail);
		} catch (Exception e) {
			LogIntelidenteSingleton.getInstance().makeLog("Erro ao alterar dados da empresa com pacote contratado.",e);
			throw e;
		}			
	}
	
	
	/**
	 * Returns the company's detail record, creating and saving an active one on first use. The
	 * result is null when that new detail could not be stored.
	 */
	public DetailPacoteConfirmacaoAuto getDadosFromEmpresa(Empresa empresa) throws Exception{
		try {
			DetailPacoteConfirmacaoAuto detail = getBo().getDetailFromEmpresa(empresa);
			
			if(detail == null){
				detail = new DetailPacoteConfirmacaoAuto();
				detail.setAtivo(true);
				detail.setEmpresa(empresa);
				
				// The new record is saved and then read back through find, and that result is what
				// gets returned.
				getBo().persist(detail);
				detail = getBo().find(detail);
			}
			return detail;
		} catch (Exception e) {
			LogIntelidenteSingleton.getInstance().makeLog("Erro ao criar dados da empresa de pacote.",e);
			throw e;
		}
	}
	
	/**
	 * Chooses the channel for a patient and returns its PrioridadeEnvio description. With both
	 * channels active, the preferred channel is used if it has balance, otherwise the other one;
	 * the patient must have opted into the chosen channel, and there is no retry on the other.
	 * Example: with WhatsApp priority, a WhatsApp balance of 0, an SMS balance of 10 and a patient
	 * opted into SMS, the SMS description is returned.
	 */
	public String metodoEnvio(Paciente paciente, Empresa empresa)  throws EmpresaSemSaldoMensagensException, PacienteNaoHabilitadoMensagens{
		DetailPacoteConfirmacaoAuto detail = getBo().getDetailFromEmpresa(empresa);
		if(detail.isWhatsAtivo() && detail.isSmsAtivo()){
			if(detail.getPrioridadeEnvio().equals(DetailPacoteConfirmacaoAuto.PrioridadeEnvio.WhatsAPP)){
				if(detail.getSaldoMensagensWhatsApp() > 0){
					if(paciente.getEnviaConfirmacaoWhats()){
						return DetailPacoteConfirmacaoAuto.PrioridadeEnvio.WhatsAPP.getDescricao();
					}else{
						throw new PacienteNaoHabilitadoMensagens();
					}
				}else if(detail.getSaldoMensagensSMS() > 0) {
					if(paciente.getEnviaConfirmacaoSms()){
						return DetailPacoteConfirmacaoAuto.PrioridadeEnvio.SMS.getDescricao();
					}else{
						throw new PacienteNaoHabilitadoMensagens();
					}
				}else{
					throw new EmpresaSemSaldoMensagensException();
				}
			}else if(detail.getPrioridadeEnvio().equals(DetailPacoteConfirmacaoAuto.PrioridadeEnvio.SMS)){
				if(detail.getSaldoMensagensSMS() > 0){
					if(paciente.getEnviaConfirmacaoSms()){
						return DetailPacoteConfirmacaoAuto.PrioridadeEnvio.SMS.getDescricao();
					}else{
						throw new PacienteNaoHabilitadoMensagens();
					}
				}else if(detail.getSaldoMensagensWhatsApp() > 0) {
					if(paciente.getEnviaConfirmacaoWhats()){
						return DetailPacoteConfirmacaoAuto.PrioridadeEnvio.WhatsAPP.getDescricao();
					}else{
						throw new PacienteNaoHabilitadoMensagens();
					}
				}else{
					throw new EmpresaSemSaldoMensagensException();
				}
			}
			
		}else{
			// With only one channel active, only that channel is tried; a zero balance throws
			// EmpresaSemSaldoMensagensException even if the other channel has messages.
			if(detail.isWhatsAtivo()){
				if(detail.getSaldoMensagensWhatsApp() > 0){
					if(paciente.getEnviaConfirmacaoWhats()){
						return DetailPacoteConfirmacaoAuto.PrioridadeEnvio.WhatsAPP.getDescricao();
					}else{
						throw new PacienteNaoHabilitadoMensagens();
					}
				}else{
					throw new EmpresaSemSaldoMensagensException();
				}
			}else if(detail.isSmsAtivo()) {
				if(detail.getSaldoMensagensSMS() > 0){
					if(paciente.getEnviaConfirmacaoSms()){
						return DetailPacoteConfirmacaoAuto.PrioridadeEnvio.SMS.getDescricao();
					}else{
						throw new PacienteNaoHabilitadoMensagens();
					}
				}else{
					throw new EmpresaSemSaldoMensagensException();
				}
			}
		}
		
		// With no channel active there is nothing to send on.
		throw new EmpresaSemSaldoMensagensException();
		
	}
	
	/**
	 * True only when the record's getAtivoStr text is exactly Sim; any other text gives false.
	 */
	public boolean pacoteContratado(Empresa empresa){
		DetailPacoteConfirmacaoAuto detail = getBo().getDetailFromEmpresa(empresa);
		if(detail.getAtivoStr().equals("Sim")){
			return true;
		}
		return false;
	}

}
