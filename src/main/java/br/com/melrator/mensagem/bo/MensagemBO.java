/*
 * Data access for messages, adding a query for those whose validity window holds the current
 * moment.
 */
package br.com.melrator.mensagem.bo;

import br.com.melrator.common.bo.BO;
import br.com.melrator.common.log.LogIntelidenteSingleton;
import br.com.melrator.odonto.entity.Mensagem;

import java.util.Date;
import java.util.List;

import javax.persistence.Query;

public class MensagemBO extends BO<Mensagem> {

	private static final long serialVersionUID = 1L;

	public MensagemBO() {
		super("Odonto");
		this.setClazz(Mensagem.class);
	}

	/**
	 * Mensagens em vigor agora (data de início até a data de fim). Returns null on error.
	 */
	public List<Mensagem> listByDate() {
		try {
			Query query = this.getDao().createQuery(
					"SELECT m FROM Mensagem m WHERE ?1 BETWEEN m.dataInicio AND m.dataFim ORDER BY m.id");
			// The current time is bound to ?1; BETWEEN includes both ends, and a message with a
			// null start or end date never matches.
			query.setParameter(1, new Date());
			return super.castCollection(query.getResultList(), Mensagem.class);
		} catch (Exception e) {
			// Failures are logged and fall through to return null.
			LogIntelidenteSingleton.getInstance().makeLog("Erro no listByDate", e);
		}
		return null;
	}
}
