package br.com.melrator.faturamento.bo;

import br.com.melrator.common.bo.BO;
import br.com.melrator.common.log.LogIntelidenteSingleton;
import br.com.melrator.odonto.entity.Fatura;
import br.com.melrator.odonto.entity.Paciente;

import java.util.List;

import javax.persistence.Query;

public class FaturaBO extends BO<Fatura> {

	private static final long serialVersionUID = 1L;

	public FaturaBO() {
		super("Odonto");
		setClazz(Fatura.class);
	}

	/** Faturas ativas do paciente com ao menos um dos sub-status informados; null em erro. */
	public List<Fatura> getFaturasFromPacienteByOrSubStatus(Paciente paciente, List<Fatura.SubStatusFatura> subStatus) {
		try {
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
