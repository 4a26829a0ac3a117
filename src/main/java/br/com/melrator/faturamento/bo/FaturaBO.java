package br.com.melrator.faturamento.bo;

import br.com.melrator.common.bo.BO;
import br.com.melrator.common.log.LogIntelidenteSingleton;
import br.com.melrator.odonto.entity.Fatura;
import br.com.melrator.odonto.entity.Paciente;
import br.com.melrator.odonto.entity.Profissional;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import javax.persistence.Query;

/**
 * Persistence for Fatura on the "Odonto" unit.
 */
public class FaturaBO extends BO<Fatura> {

	private static final long serialVersionUID = 1L;

	public FaturaBO() {
		super("Odonto");
		setClazz(Fatura.class);
	}

	/**
	 * Remoção feita por um profissional: a fatura fica inativa, com a data e o autor.
	 */
	public boolean remove(Fatura fatura, Long idProfissional) throws Exception {
		fatura.setAtivo(false);
		fatura.setDataAlteracaoStatus(new Date());
		// A null idProfissional clears alteradoPor instead of keeping the previous author.
		fatura.setAlteradoPor(idProfissional == null ? null : getDao().find(Profissional.class, idProfissional));
		return persist(fatura);
	}

	/**
	 * Soma dos itens ativos da fatura: o valor com desconto, ou o valor cheio; zero sem itens.
	 */
	public BigDecimal getTotalItens(Fatura fatura, boolean comDesconto) {
		try {
			// Only one of two fixed column names is concatenated into the query. The fatura is
			// always a bound parameter.
			Query query = getDao().createQuery("SELECT SUM(" + (comDesconto ? "o.valorComDesconto" : "o.valorItem")
					+ ") FROM FaturaItem o WHERE o.fatura = ?1 AND o.ativo = 'S'");
			query.setParameter("1", fatura);
			Object soma = query.getSingleResult();
			if (soma == null) {
				return BigDecimal.ZERO;
			}
			// A non-BigDecimal sum goes through double, so its precision is limited to what a
			// double holds.
			return soma instanceof BigDecimal ? (BigDecimal) soma : BigDecimal.valueOf(((Number) soma).doubleValue());
		} catch (Exception e) {
			LogIntelidenteSingleton.getInstance().makeLog(e);
			// On error the result is zero, the same as a fatura with no active items.
			return BigDecimal.ZERO;
		}
	}

	/** Faturas ativas do paciente com ao menos um dos sub-status informados; null em erro. */
	public List<Fatura> getFaturasFromPacienteByOrSubStatus(Paciente paciente, List<Fatura.SubStatusFatura> subStatus) {
		try {
			// DISTINCT is needed because the join repeats a fatura once for each matching
			// sub-status.
			Query query = getDao().createQuery("SELECT DISTINCT f FROM Fatura f JOIN f.subStatus s "
					+ "WHERE f.paciente = :paciente AND f.ativo = 'S' AND s IN :subStatus");
			query.setParameter("paciente", paciente);
			query.setParameter("subStatus", subStatus);
			return castCollection(query.getResultList(), Fatura.class);
		} catch (Exception e) {
			LogIntelidenteSingleton.getInstance().makeLog(e);
			return null;
		}
	}
}
