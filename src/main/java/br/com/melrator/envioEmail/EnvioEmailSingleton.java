/*
 * Records each email send attempt as an EnvioEmail row holding one EnvioEmailDestinatario per
 * address, persisted through the shared controller bound to EnvioEmailBO.
 */
package br.com.melrator.envioEmail;

import br.com.melrator.common.bo.SingletonController;
import br.com.melrator.common.util.Utils;
import br.com.melrator.envioEmail.bo.EnvioEmailBO;
import br.com.melrator.odonto.entity.EnvioEmail;
import br.com.melrator.odonto.entity.EnvioEmailDestinatario;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

public class EnvioEmailSingleton extends SingletonController<EnvioEmailBO> implements Serializable {

	private static final long serialVersionUID = 7651100449565415591L;

	private static EnvioEmailSingleton INSTANCE;

	public EnvioEmailSingleton() {
		setClazz(EnvioEmailBO.class);
	}

	public static EnvioEmailSingleton getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new EnvioEmailSingleton();
		}
		return INSTANCE;
	}
	
	/**
	 * Stores motivo in its toString form, and both the success flag and the error text as given.
	 * It also keeps the text returned by Utils.getStackTrace. A null emails array throws before
	 * anything is persisted.
	 */
	public void logaEnvioEmail(EnvioEmail.MotivoEmail motivo, String remetente, String assunto, String conteudo, String host, int porta, boolean sucesso, String erro, String [] emails) throws Exception{
		EnvioEmail email = new EnvioEmail();
		email.setData(new Date());
		email.setMotivo(motivo.toString());
		email.setRemetente(remetente);
		email.setAssunto(assunto);
		email.setConteudo(conteudo);
		email.setHost(host);
		email.setPorta(porta);
		email.setSucesso(sucesso);
		email.setErro(erro);
		email.setStackTrace(Utils.getStackTrace());
		email.setEnvioEmailDestinatarios(new ArrayList<EnvioEmailDestinatario>());		
		
		// Each recipient points back to the parent email and is added to its list, so both sides
		// of the link are set before the single persist call.
		for(String emailDestinatario : emails){
			EnvioEmailDestinatario destinatario = new EnvioEmailDestinatario();
			destinatario.setEmail(emailDestinatario);
			destinatario.setEnvioEmail(email);
			email.getEnvioEmailDestinatarios().add(destinatario);			
		}
		
		getBo().persist(email);
	}

}
