/*
 * Records which budget item gave rise to each invoice item, through a shared instance that is
 * created on first use and whose BO is a FaturaItemOrcamentoItemBO. associaOrigem builds the link,
 * persists it and reads it back, and it turns any failure into a logged null, so callers need only
 * a null check.
 */
package br.com.melrator.faturamento;

import br.com.melrator.common.bo.SingletonController;
import br.com.melrator.common.log.LogIntelidenteSingleton;
import br.com.melrator.faturamento.bo.FaturaItemOrcamentoItemBO;
import br.com.melrator.odonto.entity.FaturaItem;
import br.com.melrator.odonto.entity.FaturaItemOrcamentoItem;
import br.com.melrator.odonto.entity.OrcamentoItem;

import java.io.Serializable;

/**
 * Liga os itens da fatura do paciente aos itens de orçamento que os geraram.
 */
public class FaturaItemOrcamentoProcedimentoSingleton extends SingletonController<FaturaItemOrcamentoItemBO>
		implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Shared instance, set by the first getInstance call and reused after that.
	 */
	private static FaturaItemOrcamentoProcedimentoSingleton INSTANCE;

	public FaturaItemOrcamentoProcedimentoSingleton() {
		// Tells the base controller which BO type getBo works with.
		setClazz(FaturaItemOrcamentoItemBO.class);
	}

	public static FaturaItemOrcamentoProcedimentoSingleton getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new FaturaItemOrcamentoProcedimentoSingleton();
		}
		return INSTANCE;
	}

	/** A ligação gravada, ou null quando não foi gravada. */
	public FaturaItemOrcamentoItem associaOrigem(FaturaItem faturaItem, OrcamentoItem orcamentoItem) {
		try {
			FaturaItemOrcamentoItem origem = new FaturaItemOrcamentoItem(faturaItem, orcamentoItem);
			// A false from persist gives null without a lookup; on success the stored link is read
			// again with find, so the caller gets what was persisted.
			return getBo().persist(origem) ? getBo().find(origem) : null;
		} catch (Exception e) {
			// Exceptions from the constructor, persist or find are logged and not rethrown.
			LogIntelidenteSingleton.getInstance().makeLog(e);
			return null;
		}
	}
}
