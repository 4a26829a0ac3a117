/*
 * Reads a company's package detail row and exposes its WhatsApp and SMS message balances. Both
 * balance getters go through getDetailFromEmpresa and report 0 when there is no detail or the
 * balance is null.
 */
package br.com.melrator.integracao.bo;

import br.com.melrator.common.bo.BO;
import br.com.melrator.common.log.LogIntelidenteSingleton;
import br.com.melrator.odonto.entity.DetailPacoteConfirmacaoAuto;
import br.com.melrator.security.entity.Empresa;

import javax.persistence.Query;

public class DetailPacoteConfirmacaoAutoBO extends BO<DetailPacoteConfirmacaoAuto> {
	
	private static final long serialVersionUID = 1L;

	public DetailPacoteConfirmacaoAutoBO() {
		super("Odonto");
		this.setClazz(DetailPacoteConfirmacaoAuto.class);
	}
	
	public Integer getTotalWPPMessages(Empresa empresa) {
		DetailPacoteConfirmacaoAuto detail = this.getDetailFromEmpresa(empresa);
		if(detail != null && detail.getSaldoMensagensWhatsApp() != null)
			return detail.getSaldoMensagensWhatsApp();
		
		return 0;
	}
	
	public Integer getTotalSMSMessages(Empresa empresa) {
		DetailPacoteConfirmacaoAuto detail = this.getDetailFromEmpresa(empresa);
		if(detail != null && detail.getSaldoMensagensSMS() != null)
			return detail.getSaldoMensagensSMS();
		
		return 0;
	}
	
	public DetailPacoteConfirmacaoAuto getDetailFromEmpresa(Empresa empresa) {
		try {			
			StringBuilder sb = new StringBuilder();
			sb.append(" SELECT DISTINCT ");
			sb.append("  d ");
			sb.append(" FROM DetailPacoteConfirmacaoAuto d ");
			sb.append(" WHERE d.empresa = ?1 ");		
			sb.append("	ORDER BY d.id DESC");
			
			// Ordering by descending id with a one-row limit picks the newest detail when a
			// company has several. With no row, getSingleResult throws NoResultException, which is
			// logged and turned into null, and getTotalWPPMessages then returns 0.
			Query query = this.getDao().createQuery(sb.toString()).setMaxResults(1);
			query.setParameter(1, empresa);
			
			return (DetailPacoteConfirmacaoAuto) query.getSingleResult();
		}catch (Exception e) {
			LogIntelidenteSingleton.getInstance().makeLog("Erro no getDetailFromEmpresa", e);
		}
		return null;
	}
}
