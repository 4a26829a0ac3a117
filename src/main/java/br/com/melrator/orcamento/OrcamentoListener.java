/*
 * Reacts to JPA lifecycle events of Orcamento; only the load and pre-update callbacks do any work.
 * After loading, it fills nVersao from the business object when it is missing or when versao is
 * not "S". Before an unapproved budget is updated, the state read back through find is handed to
 * persist as a copy that carries the next version number and is linked to the budget being
 * updated.
 */
package br.com.melrator.orcamento;

import br.com.melrator.common.log.LogIntelidenteSingleton;
import br.com.melrator.odonto.entity.Orcamento;
import br.com.melrator.odonto.entity.OrcamentoItem;
import br.com.melrator.odonto.entity.OrcamentoPlanejamento;

import java.math.BigDecimal;

import javax.persistence.PostLoad;
import javax.persistence.PostPersist;
import javax.persistence.PostRemove;
import javax.persistence.PostUpdate;
import javax.persistence.PrePersist;
import javax.persistence.PreRemove;
import javax.persistence.PreUpdate;

public class OrcamentoListener {

	@PrePersist
	public void orcamentoPrePersist(Orcamento orcamento) {

	}

	@PostPersist
	public void orcamentoPostPersist(Orcamento orcamento) {

	}

	@PostLoad
	public void orcamentoPostLoad(Orcamento orcamento) {
		try {
			// The lookup runs unless the entity already has nVersao and is marked "S", so copies
			// written by orcamentoPreUpdate keep the number given there.
			if (orcamento.getnVersao() == null || !"S".equals(orcamento.getVersao())) {
				orcamento.setnVersao(OrcamentoSingleton.getInstance().getBo().findVersaoOrcamento(orcamento).intValue());
			}
		} catch (Exception e) {
			LogIntelidenteSingleton.getInstance().makeLog(e);
		}
	}

	@PreUpdate
	public void orcamentoPreUpdate(Orcamento orcamento) {
		System.out.println("Orçamento Update");
		System.out.println("Aprovado? " + orcamento.isAprovado());

		// Approved budgets skip the copy, so only updates of unapproved ones leave a versioned
		// record.
		if (orcamento.isAprovado())
			return;

		try {
			BigDecimal nextVersao = OrcamentoSingleton.getInstance().getBo().findNextVersaoOrcamento(orcamento);

			Orcamento orcamentoEmBanco = OrcamentoSingleton.getInstance().getBo().find(orcamento);

			// The ids of the copy, its items, their origemProcedimento and its planning entries
			// are zeroed, and each child is pointed back at the copy, so no part of it carries an
			// id or parent from the stored budget.
			orcamentoEmBanco.setId(0L);
			orcamentoEmBanco.setVersao("S");
			orcamentoEmBanco.setAtivo(false);
			orcamentoEmBanco.setnVersao(nextVersao.intValue());
			orcamentoEmBanco.setOrcamentoOriginal(orcamento);

			for (OrcamentoItem oi : orcamentoEmBanco.getItens()) {
				oi.setId(0L);
				oi.setOrcamento(orcamentoEmBanco);
				oi.getOrigemProcedimento().setId(0L);
				oi.getOrigemProcedimento().setOrcamentoItem(oi);
			}

			for (OrcamentoPlanejamento op : orcamentoEmBanco.getPlanejamento()) {
				op.setId(0L);
				op.setOrcamento(orcamentoEmBanco);
			}

			OrcamentoSingleton.getInstance().getBo().persist(orcamentoEmBanco);

		} catch (Exception e) {
			LogIntelidenteSingleton.getInstance().makeLog(e);
		}
	}

	@PostUpdate
	public void orcamentoPostUpdate(Orcamento orcamento) {
	}

	@PreRemove
	public void orcamentoPreRemove(Orcamento orcamento) {

	}

	@PostRemove
	public void orcamentoPostRemove(Orcamento orcamento) {

	}

}
