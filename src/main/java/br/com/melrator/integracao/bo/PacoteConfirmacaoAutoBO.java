/*
 * Lists confirmation package offers and their types. getPacotes() delegates to getPacotes(null) to
 * return every package, and a non-null type adds a WHERE clause. Results are ordered by ascending
 * quantidadeMensagens, and any exception is logged and yields null.
 */
package br.com.melrator.integracao.bo;

import br.com.melrator.common.bo.BO;
import br.com.melrator.common.log.LogIntelidenteSingleton;
import br.com.melrator.odonto.entity.PacoteConfirmacaoAuto;
import br.com.melrator.odonto.entity.PacoteConfirmacaoAuto.TipoPacote;

import java.util.Arrays;
import java.util.List;

import javax.persistence.Query;

public class PacoteConfirmacaoAutoBO extends BO<PacoteConfirmacaoAuto> {
	
	private static final long serialVersionUID = 1L;

	public PacoteConfirmacaoAutoBO() {
		super("Odonto");
		this.setClazz(PacoteConfirmacaoAuto.class);
	}
	
	public List<TipoPacote> getTipoPacotes() {
		// Returns every TipoPacote constant in declaration order, as a fixed-size list backed by
		// the values array.
		return Arrays.asList(TipoPacote.values());
	}
	
	public List<PacoteConfirmacaoAuto> getPacotes() {
		return this.getPacotes(null);
	}
	
	public List<PacoteConfirmacaoAuto> getPacotes(TipoPacote tipoPacote) {
		try {
			StringBuilder sb = new StringBuilder();
			sb.append(" SELECT DISTINCT ");
			sb.append("  p ");
			sb.append(" FROM PacoteConfirmacaoAuto p ");
			if (tipoPacote != null)
				sb.append(" WHERE p.tipoPacote = ?1 ");
			sb.append("	ORDER BY p.quantidadeMensagens ASC ");

			Query query = this.getDao().createQuery(sb.toString());
			if (tipoPacote != null)
				query.setParameter(1, tipoPacote.getRotulo());

			return super.castCollection(query.getResultList(),
					PacoteConfirmacaoAuto.class);
		} catch (Exception e) {
			LogIntelidenteSingleton.getInstance().makeLog("Erro no getPacotes", e);
		}
		return null;
	}
}
