/*
 * Queries a company's confirmation package contracts through JPQL on the inherited DAO. Both
 * methods return rows newest first by descending id. If building or running a query throws, they
 * log the error and return null rather than an empty list, so callers must check for null.
 */
package br.com.melrator.integracao.bo;

import br.com.melrator.common.bo.BO;
import br.com.melrator.common.log.LogIntelidenteSingleton;
import br.com.melrator.odonto.entity.ContratacaoPacoteConfirmacaoAuto;
import br.com.melrator.security.entity.Empresa;

import java.util.List;

import javax.persistence.Query;

public class ContratacaoPacoteConfirmacaoAutoBO extends BO<ContratacaoPacoteConfirmacaoAuto> {
	
	private static final long serialVersionUID = 1L;

	public ContratacaoPacoteConfirmacaoAutoBO() {
		super("Odonto");
		this.setClazz(ContratacaoPacoteConfirmacaoAuto.class);
	}
	
	public List<ContratacaoPacoteConfirmacaoAuto> getContratacoes(Empresa empresa) {
		try {
			StringBuilder sb = new StringBuilder();
			sb.append(" SELECT DISTINCT ");
			sb.append("  c ");
			sb.append(" FROM ContratacaoPacoteConfirmacaoAuto c ");
			sb.append("	WHERE c.empresa = ?1");
			sb.append("	ORDER BY c.id DESC ");

			Query query = this.getDao().createQuery(sb.toString());
			query.setParameter(1, empresa);

			return super.castCollection(query.getResultList(),
					ContratacaoPacoteConfirmacaoAuto.class);
		} catch (Exception e) {
			LogIntelidenteSingleton.getInstance().makeLog("Erro no getContratacoes", e);
		}
		return null;
	}

	/**
	 * Returns contracts whose pagamentoProcessado and expirado flags are both 'N'. With a null
	 * company the company filter is left out, and unpaid contracts of every company are returned.
	 */
	public List<ContratacaoPacoteConfirmacaoAuto> getContratacoesNaoPagas(Empresa empresa) {
		try {
			StringBuilder sb = new StringBuilder();
			sb.append(" SELECT DISTINCT ");
			sb.append("  c ");
			sb.append(" FROM ContratacaoPacoteConfirmacaoAuto c ");
			sb.append("	WHERE c.pagamentoProcessado = 'N' ");
			sb.append("   AND c.expirado = 'N' ");
			if (empresa!=null)
				sb.append("   AND c.empresa = ?1 ");
			sb.append("	ORDER BY c.id DESC ");

			Query query = this.getDao().createQuery(sb.toString());
			// ?1 is bound only when the company clause was appended, because otherwise the query
			// text has no such parameter.
			if (empresa!=null)
				query.setParameter(1, empresa);

			return super.castCollection(query.getResultList(),
					ContratacaoPacoteConfirmacaoAuto.class);
		} catch (Exception e) {
			LogIntelidenteSingleton.getInstance().makeLog("Erro no getContratacoes", e);
		}
		return null;
	}
}
