/*
 * Sells confirmation-message packages to a company through Iugu invoices and later settles them.
 * contrataNovoPacote records a contract and attaches an invoice due seven days out; checaPagamento
 * later polls Iugu for each unpaid contract and, once it is paid, hands it to
 * DetailPacoteConfirmacaoAutoSingleton to credit the company's SMS or WhatsApp balance.
 * getNumeroMensagensPendentesPagamento totals the messages still awaiting payment for one package
 * type. Persistence goes through the BO, and the class is reached through a lazily created shared
 * instance.
 */
package br.com.melrator.integracao;

import br.com.melrator.common.bo.SingletonController;
import br.com.melrator.common.iugu.Iugu;
import br.com.melrator.common.iugu.objects.NewItem;
import br.com.melrator.common.iugu.responses.InvoiceResponse;
import br.com.melrator.common.log.LogIntelidenteSingleton;
import br.com.melrator.integracao.bo.ContratacaoPacoteConfirmacaoAutoBO;
import br.com.melrator.odonto.entity.ContratacaoPacoteConfirmacaoAuto;
import br.com.melrator.odonto.entity.PacoteConfirmacaoAuto;
import br.com.melrator.odonto.entity.Profissional;
import br.com.melrator.security.EmpresaSingleton;
import br.com.melrator.security.entity.Empresa;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.log4j.Logger;

public class ContratacaoPacoteConfirmacaoAutoSingleton extends SingletonController<ContratacaoPacoteConfirmacaoAutoBO> implements Serializable{
	private static final long serialVersionUID = 1L;
	private static final Integer NUM_DIAS_VENCIMENTO = 7;
	
	private static final Logger logger = Logger.getLogger(ContratacaoPacoteConfirmacaoAutoSingleton.class);
	
	private static ContratacaoPacoteConfirmacaoAutoSingleton INSTANCE;
	
	
	public ContratacaoPacoteConfirmacaoAutoSingleton() {
		setClazz(br.com.melrator.integracao.bo.ContratacaoPacoteConfirmacaoAutoBO.class);
	}
	
	public static ContratacaoPacoteConfirmacaoAutoSingleton getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new ContratacaoPacoteConfirmacaoAutoSingleton();
		}
		return INSTANCE;
	}
	
	
	/**
	 * Records a new contract dated now for the professional's company and tries to bill it; any
	 * failure is logged through LogIntelidenteSingleton and rethrown to the caller.
	 */
	public void contrataNovoPacote(PacoteConfirmacaoAuto pacote, Profissional profissional) throws Exception{
		try {
			Empresa empresa = EmpresaSingleton.getInstance().getBo().find(profissional.getIdEmpresa());
			
			ContratacaoPacoteConfirmacaoAuto contratacao = new ContratacaoPacoteConfirmacaoAuto();
			contratacao.setDataContratacao(new Date());
			contratacao.setEmpresa(empresa);
			contratacao.setPacoteConfirmacaoAuto(pacote);
			contratacao.setProfissional(profissional);
			
			InvoiceResponse faturaCriada = criarFaturaCobranca(pacote,NUM_DIAS_VENCIMENTO, empresa);
			// criarFaturaCobranca returns null when Iugu fails, and these getters then throw; the
			// empty catch lets the contract still be persisted, just without an invoice id or URL.
			try{
				contratacao.setFaturaId(faturaCriada.getId());
				contratacao.setFaturaUrl(faturaCriada.getSecureUrl());
			}catch (Exception e){
				//Nao faz nada, apenas vai seguir em frente
			}
			getBo().persist(contratacao);
			contratacao = getBo().find(contratacao);
			
		} catch (Exception e) {
		    LogIntelidenteSingleton.getInstance().makeLog("Erro ao contratar pacote.",e);
		    throw e;
		}
	}
	
	/**
	 * Polls Iugu for each unpaid contract of the company: a paid status marks it processed and
	 * credits the balance, expired marks it expired, and any other status leaves it untouched.
	 * Errors are logged and not rethrown.
	 */
	public void checaPagamento(Empresa empresa){
		try{
			List<ContratacaoPacoteConfirmacaoAuto> naoPagas = getBo().getContratacoesNaoPagas(empresa);
			
			if(naoPagas!=null){
				naoPagas.stream().forEach(contratacao -> {
					InvoiceResponse fatura = Iugu.getInstance().buscaFatura(contratacao.getFaturaId());
					
					if("paid".equals(fatura.getStatus())){
						
						contratacao.setPagamentoProcessado(true);
						
						// A failed credit is only logged; the contract stays marked processed and
						// is still saved below.
						try {
							//Adiciona saldo para a empresa
							DetailPacoteConfirmacaoAutoSingleton.getInstance().atualizaDadosComContratacao(contratacao);
						} catch (Exception e) {
							logger.error("Falha ao atualizar dados no Detail da Empresa.", e);
						}
						
					}else if("expired".equals(fatura.getStatus())){
						contratacao.setExpirado(true);
					}
					
				});
				
				//Atualiza as contratacoes no banco
				getBo().persistBatch(naoPagas.stream()
				.filter(contratacao -> {
					// Only contracts whose status changed are written back; invoices still open
					// are checked again on the next call.
					return contratacao.isPagamentoProcessado() || contratacao.isExpirado();
				})
				.collect(Collectors.toList()));

			}
			
		}catch (Exception e){
			logger.error("Falha ao buscar e validar faturas nao pagas de Pacotes de Mensagens", e);
		}
	}
	
	
	/**
	 * Sums the message counts of unpaid contracts of one package type; for example, unpaid SMS
	 * packages of 100 and 500 plus a WhatsApp one of 200 give 600 for SMS. With no unpaid
	 * contracts the result is zero.
	 */
	public BigDecimal getNumeroMensagensPendentesPagamento(Empresa empresa, PacoteConfirmacaoAuto.TipoPacote tipoPacote){
		BigDecimal numeroMensagens = BigDecimal.ZERO;
	
		List<ContratacaoPacoteConfirmacaoAuto> naoPagas = getBo().getContratacoesNaoPagas(empresa);
		
		if(naoPagas!=null){
			numeroMensagens = naoPagas.stream()
			.filter(contratacao -> contratacao.getPacoteConfirmacaoAuto().getTipoPacote() == tipoPacote)
			.map(contratacao -> BigDecimal.valueOf(contratacao.getPacoteConfirmacaoAuto().getQuantidadeMensagens().intValue()))
			.reduce(numeroMensagens, BigDecimal::add);
		}
		
		return numeroMensagens;
	}
	
	
	/**
	 * Builds a one-item, non-recurring invoice for the package price, due NUM_DIAS_VENCIMENTO days
	 * from now, for the company's Iugu customer and subscription; any exception from Iugu is
	 * swallowed and null is returned.
	 */
	private InvoiceResponse criarFaturaCobranca(PacoteConfirmacaoAuto pacote, Integer diasVencimento, Empresa empresa) {
		String idCliente = empresa.getIdIugu();
		String idAssinatura = empresa.getAssinaturaIuguBanco();
		
		String email = empresa.getEmpStrEmail();
		
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DATE, NUM_DIAS_VENCIMENTO);
		
		List<NewItem> items = new ArrayList<>();
		
		NewItem item = new NewItem();

		item.setDescription("Compra de " + pacote.getQuantidadeMensagens() + " mensagens de " + pacote.getTipoPacote().getDescricao());
		// The price goes through double, but BigDecimal.valueOf uses the shortest decimal form, so
		// 19.90 comes back as 19.9 (same value, only the scale changes) before it is turned into cents.
		item.setPrice(BigDecimal.valueOf(pacote.getPrecoPacote().doubleValue()));
		item.setQuantity(1);
		item.setRec(false); // Nao esquecer de selecionar entre recorrente ou nao!
		
		items.add(item);

		try {
			return Iugu.getInstance().createNewInvoice(idAssinatura, idCliente, cal.getTime(), email, items);

		} catch (Exception e) {
		}
		return null;
	}
	

}
