package br.com.melrator.orcamento.bo;

import br.com.melrator.common.bo.BO;
import br.com.melrator.odonto.entity.Orcamento;

import java.math.BigDecimal;

import javax.persistence.EntityManager;

public class OrcamentoBO extends BO<Orcamento> {

	private static final long serialVersionUID = 1L;

	/**
	 * A second EntityManager that is kept across calls and recreated once it is closed. It is
	 * transient, so it is not serialized with the BO.
	 */
	private transient EntityManager daoListener;

	public OrcamentoBO() {
		super("Odonto");
		setClazz(Orcamento.class);
	}

	/**
	 * O OrcamentoListener consulta e grava por este BO durante o commit de um orçamento; enquanto
	 * a transação do EntityManager principal está aberta, usa um segundo EntityManager.
	 */
	@Override
	public EntityManager getDao() {
		EntityManager dao = super.getDao();
		if (!dao.getTransaction().isActive()) {
			return dao;
		}
		if (daoListener == null || !daoListener.isOpen()) {
			daoListener = dao.getEntityManagerFactory().createEntityManager();
		}
		return daoListener;
	}

	/**
	 * Orçamento lido do banco e desligado do EntityManager: o OrcamentoListener grava a cópia
	 * versionada a partir dele.
	 */
	@Override
	public Orcamento find(Object orcamentoOuId) throws Exception {
		Orcamento orcamento = super.find(orcamentoOuId);
		// clear detaches every entity held by that EntityManager, not only this one, so objects
		// loaded earlier stop being managed too.
		getDao().clear();
		return orcamento;
	}

	/**
	 * Versão em que o orçamento está: uma a mais que as cópias versionadas que ele já tem.
	 */
	public BigDecimal findVersaoOrcamento(Orcamento orcamento) {
		// Example: two copies whose id_orcamento_original points here give 3, and no copies give
		// 1.
		return versao("SELECT COUNT(*) + 1 FROM orcamento WHERE id_orcamento_original = ?1", orcamento);
	}

	/**
	 * Número da próxima cópia versionada do orçamento.
	 */
	public BigDecimal findNextVersaoOrcamento(Orcamento orcamento) {
		// Example: copies numbered 1 and 4 give 5. When the numbers have gaps, this can differ
		// from findVersaoOrcamento.
		return versao("SELECT COALESCE(MAX(n_versao), 0) + 1 FROM orcamento WHERE id_orcamento_original = ?1", orcamento);
	}

	private BigDecimal versao(String sql, Orcamento orcamento) {
		// The native result type depends on the driver, so it is read as a Number and converted
		// through its text form.
		Number n = (Number) getDao().createNativeQuery(sql).setParameter(1, orcamento.getId()).getSingleResult();
		return new BigDecimal(n.toString());
	}
}
