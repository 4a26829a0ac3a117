/*
 * Builds the list of notices shown to a logged-in professional for their company. It reloads the
 * company, then adds at most one contract notice chosen by affiliation when there is no stored
 * subscription. Next, one if/else-if chain adds at most one of these: an open-invoice notice from
 * the remote invoice list, a trial-period notice, a block or contract notice, or a local-invoice
 * notice. Last, it appends broadcast messages from MensagemSingleton, each filtered by its
 * targeted users, companies or sponsors.
 */
package br.com.melrator.avisos;

import br.com.melrator.avisos.bo.AvisosBO;
import br.com.melrator.common.bo.SingletonController;
import br.com.melrator.common.iugu.Iugu;
import br.com.melrator.common.iugu.responses.InvoiceResponse;
import br.com.melrator.common.iugu.responses.ItemResponse;
import br.com.melrator.common.util.Mensagens;
import br.com.melrator.mensagem.MensagemSingleton;
import br.com.melrator.odonto.entity.Avisos;
import br.com.melrator.odonto.entity.Avisos.TIPO_AVISO;
import br.com.melrator.odonto.entity.Mensagem;
import br.com.melrator.odonto.entity.MensagemEmpresa;
import br.com.melrator.odonto.entity.MensagemPatrocinador;
import br.com.melrator.odonto.entity.MensagemUsuario;
import br.com.melrator.odonto.entity.Profissional;
import br.com.melrator.security.EmpresaSingleton;
import br.com.melrator.security.entity.Empresa;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class AvisosSingleton extends SingletonController<AvisosBO> implements Serializable {

	private static final long serialVersionUID = 7651100449565415591L;
	
	private static AvisosSingleton INSTANCE = null;

	public AvisosSingleton() {
        this.setClazz(AvisosBO.class);
    }

	/**
	 * Lazily creates one shared instance on first call; the public constructor still allows other
	 * instances.
	 */
	public static AvisosSingleton getInstance() {
		if (INSTANCE == null)
			INSTANCE = new AvisosSingleton();
		return INSTANCE;
	}

	public List<Avisos> carregarAvisos(Empresa emp,Profissional profissionalLogado) throws Exception {
		// The company is reloaded through the BO so subscription, invoice and block fields reflect
		// stored data rather than the caller's copy.
		emp = EmpresaSingleton.getInstance().getBo().find(emp);
		
		List<Avisos> avisos = new ArrayList<>();
		
		Calendar c = Calendar.getInstance();
		c.setTime(emp.getEmpDtmExpiracao());
		// Shifting the expiry one day forward keeps the trial notice visible for the whole expiry
		// day: expiry 10/03 00:00 gives 11/03 00:00, so a check at 10/03 15:00 is still before it.
		c.add(Calendar.DATE, 1); // Adiciona 1 dia

		Date dataAtual = new Date();
		
		// The two branches differ only in message key; affiliations other than ids 1 and 2, or any
		// company with a subscription, get no notice here.
		if (emp.getAfiliacao().getId() == 2L && emp.getAssinaturaIuguBanco() == null) {
			Avisos aviso = new Avisos();
			aviso.setTitulo(Mensagens.getMensagem("aviso.contratacao.titulo"));
			aviso.setAviso(Mensagens.getMensagem("aviso.contratacao.consultorioLegal"));
			aviso.setTipoAviso(TIPO_AVISO.CONTRATACAO);
			avisos.add(aviso);
		} else if (emp.getAfiliacao().getId() == 1L && emp.getAssinaturaIuguBanco() == null) {
			Avisos aviso = new Avisos();
			aviso.setTitulo(Mensagens.getMensagem("aviso.contratacao.titulo"));
			aviso.setAviso(Mensagens.getMensagem("aviso.contratacao.consultorioQS"));
			aviso.setTipoAviso(TIPO_AVISO.CONTRATACAO);
			avisos.add(aviso);
		} 

		// Only companies with a subscription and a non-empty remote customer id query invoices,
		// and every later else-if branch is skipped for them.
		if (emp.getAssinaturaIuguBanco() != null && emp.getIdIugu() != null && !emp.getIdIugu().equals("")) {
			InvoiceResponse invoice = Iugu.getInstance().listaFaturasPorCliente(emp.getIdIugu());
			List<ItemResponse> listaFaturas = invoice.getItems();
			Avisos aviso = null;
			for (ItemResponse itemResponse : listaFaturas) {
				itemResponse.getDueDate();
				// The first invoice whose status text is "pendente" yields one notice and the
				// break stops the scan, so several open invoices still give a single notice.
				if (itemResponse.getStatusStr().equals("pendente")) {
					aviso = new Avisos();
					aviso.setTitulo("Fatura em aberto");
					aviso.setAviso("Você possui uma fatura em aberto, clique aqui para verificar!");
					aviso.setTipoAviso(TIPO_AVISO.INFORMACAO);
					aviso.setLink("mensal.jsf");
					avisos.add(aviso);
					break;
				}
			}
		} else if (dataAtual.before(c.getTime())) {
			SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");

			// The calendar is reset to the real expiry so the displayed date is the expiry day
			// itself, not the shifted check date.
			c.setTime(emp.getEmpDtmExpiracao());

			Avisos aviso = new Avisos();
			aviso.setTitulo("Período de experiência");
			aviso.setAviso("Seu período de experiência vence na data " + sdf.format(c.getTime()));
			avisos.add(aviso);
		} else if (emp.getBloqueado().equals("S")) {
			// The invoice-field test must be reached only with a subscription present; a blocked
			// company with neither case adds nothing.
			if (emp.getAssinaturaIuguBanco() != null && !emp.getFaturaIugu().isEmpty()) {
				Avisos aviso = new Avisos();
				aviso.setTitulo(Mensagens.getMensagem("aviso.bloqueio.titulo"));
				aviso.setAviso(Mensagens.getMensagem("aviso.bloqueio.mensagem"));
				aviso.setTipoAviso(TIPO_AVISO.BLOQUEIO);
				aviso.setLink("mensal.jsf");
				avisos.add(aviso);
			} else if(emp.getAssinaturaIuguBanco() == null && emp.getAfiliacao().getId() != 2L){
				Avisos aviso = new Avisos();
				aviso.setTitulo(Mensagens.getMensagem("aviso.contratacao.titulo"));
				aviso.setAviso(Mensagens.getMensagem("aviso.contratacao.mensagem"));
				aviso.setTipoAviso(TIPO_AVISO.CONTRATACAO);
				avisos.add(aviso);
			}
		} else if (emp.getFaturaIugu() != null && !emp.getFaturaIugu().isEmpty() ){
			Avisos aviso = new Avisos();
			aviso.setTitulo(Mensagens.getMensagem("aviso.fatura.titulo"));
			aviso.setAviso(Mensagens.getMensagem("aviso.fatura.mensagem"));
			aviso.setTipoAviso(TIPO_AVISO.INFORMACAO);
			aviso.setLink("mensal.jsf");
			avisos.add(aviso);
		}

		// Broadcast messages are appended even when no notice was added above; an empty or null
		// result returns just those notices.
		List<Mensagem> mensagens = MensagemSingleton.getInstance().getBo().listByDate();
		
		if (mensagens == null || mensagens.isEmpty()){
			return avisos;
		}
		for (Mensagem mensagem : mensagens) {
			// Messages with no targets are shown to everyone. Targets are checked in priority
			// order: a non-empty user list makes the company and sponsor lists irrelevant, and so
			// on.
			boolean mostrarMsg = true;
			if (mensagem.getUsuarios() != null && !mensagem.getUsuarios().isEmpty()){
				for (MensagemUsuario mu : mensagem.getUsuarios()) {
					// Each mismatch sets the flag false and a match sets it true and breaks, so
					// the result is true exactly when some listed entry matches.
					if (profissionalLogado.getId().equals(mu.getUsuario().getId())){
						mostrarMsg = true;
						break;
					} else{
						mostrarMsg = false;
					}
				}	
			} else if (mensagem.getClientes() != null && !mensagem.getClientes().isEmpty()){
				for (MensagemEmpresa me : mensagem.getClientes()) {
					if (emp.getEmpIntCod().equals(me.getEmpresa().getEmpIntCod())){
						mostrarMsg = true;
						break;
					} else{
						mostrarMsg = false;
					}
				}
			} else if (mensagem.getPatrocinadores() != null && !mensagem.getPatrocinadores().isEmpty()){
				for (MensagemPatrocinador mp : mensagem.getPatrocinadores()) {
					// The company's affiliation id is matched against the sponsor id.
					if (emp.getAfiliacao().getId().equals(mp.getPatrocinador().getId())){
						mostrarMsg = true;
						break;
					} else{
						mostrarMsg = false;
					}
				}
			}
			
			if(mostrarMsg) {
				Avisos aviso = new Avisos();
				aviso.setTitulo(mensagem.getTitulo());
				aviso.setAviso(mensagem.getMensagem());
				aviso.setTipoAviso(TIPO_AVISO.INFORMACAO);
				avisos.add(aviso);
			}
		}
	
		return avisos;
	}
	
	@SuppressWarnings("unused")
	private Avisos verificaUsuarioSuspenso(Empresa emp){
		boolean isSuspenso = Iugu.getInstance().isSuspenso(emp.getEmpStrAssinaturaIuguID());
		if(isSuspenso){
			Avisos aviso = new Avisos();
			aviso.setTitulo("Acesso suspenso");
			aviso.setAviso("Acesso suspenso devido");
			aviso.setLink("");
		}
		return null;
	}
}
