/*
 * Loads message history rows for a company, a patient, an appointment or a creation-date range.
 * Company filters go through the row's patient (h.paciente.idEmpresa), which JPQL resolves as an
 * inner join. Rows with no patient, such as the replies written by criaHistoricoResposta,
 * therefore never match them. The list queries return rows newest first by descending id, and
 * return null after logging any exception.
 */
package br.com.melrator.integracao.bo;

import br.com.melrator.common.bo.BO;
import br.com.melrator.common.log.LogIntelidenteSingleton;
import br.com.melrator.odonto.entity.Agendamento;
import br.com.melrator.odonto.entity.HistoricoMensagemIntegracao;
import br.com.melrator.odonto.entity.Paciente;
import br.com.melrator.security.entity.Empresa;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.Query;

public class HistoricoMensagemIntegracaoBO extends BO<HistoricoMensagemIntegracao> {
	
	private static final long serialVersionUID = 1L;

	public HistoricoMensagemIntegracaoBO() {
		super("Odonto");
		this.setClazz(HistoricoMensagemIntegracao.class);
	}
	
	public List<HistoricoMensagemIntegracao> getMensagensFromEmpresa(Empresa empresa) {
		try {
			StringBuilder sb = new StringBuilder();
			sb.append(" SELECT DISTINCT ");
			sb.append("  h ");
			sb.append(" FROM HistoricoMensagemIntegracao h ");
			sb.append(" WHERE h.paciente.idEmpresa = ?1 ");
			sb.append("	ORDER BY h.id DESC");

			Query query = this.getDao().createQuery(sb.toString());
			// The company is matched by its code converted to Long, compared against the patient's
			// idEmpresa.
			query.setParameter(1, Long.valueOf(empresa.getEmpIntCod()));

			return super.castCollection(query.getResultList(),
					HistoricoMensagemIntegracao.class);
		} catch (Exception e) {
			LogIntelidenteSingleton.getInstance().makeLog("Erro no getMensagensFromEmpresa", e);
		}
		return null;
	}
	
	public List<HistoricoMensagemIntegracao> getMensagensFromPaciente(Paciente paciente) {
		try {
			StringBuilder sb = new StringBuilder();
			sb.append(" SELECT DISTINCT "); 
			sb.append(" h ");
			sb.append(" FROM HistoricoMensagemIntegracao h ");
			sb.append(" WHERE h.paciente.id = ?1 ");
			sb.append("	ORDER BY h.id DESC");

			Query query = this.getDao().createQuery(sb.toString());
			query.setParameter(1, paciente.getId());

			return super.castCollection(query.getResultList(),
					HistoricoMensagemIntegracao.class);
		} catch (Exception e) {
			LogIntelidenteSingleton.getInstance().makeLog("Erro no getMensagensFromEmpresa", e);
		}
		return null;
	}
	
	/**
	 * Returns the first row findByFields finds for the appointment, or null if none. No order is
	 * applied, so with several history rows which one is returned is up to the database.
	 */
	public HistoricoMensagemIntegracao findByAgendamento(Agendamento agendamento) throws Exception{		
		Map<String, Object> parametros = new HashMap<String, Object>();
		parametros.put("agendamento", agendamento);
		return this.findByFields(parametros);
	}
	
	/**
	 * Both dates may be null. With both set, the filter is an inclusive BETWEEN; with only one
	 * set, it is >= start or <= end; with neither, only the company filter applies. Example:
	 * dataInicio set and dataFim null appends "AND (h.dataCriacao >= :dataInicio)".
	 */
	public List<HistoricoMensagemIntegracao> mensagensFromData(Date dataInicio, Date dataFim, long idEmpresa)  {
		try {
			StringBuilder sb = new StringBuilder();
			sb.append(" SELECT DISTINCT ");
			sb.append(" h ");
			sb.append(" FROM HistoricoMensagemIntegracao h ");
			sb.append(" WHERE h.paciente.idEmpresa = :idEmpresa ");
			if (dataInicio != null || dataFim != null) {
				if (dataInicio != null && dataFim != null)
					sb.append("AND (h.dataCriacao between :dataInicio and :dataFim) ");
				else if (dataInicio != null)
					sb.append("AND (h.dataCriacao >= :dataInicio) ");
				else 
					sb.append("AND (h.dataCriacao <= :dataFim) ");
			}
			sb.append("	ORDER BY h.id DESC");
			
			Query query = this.getDao().createQuery(sb.toString());
			
			// Each named date parameter is bound only when its clause was appended, matching the
			// branches above.
			if (dataInicio != null) {
				query.setParameter("dataInicio", dataInicio);
			}
			if (dataFim != null) {
				query.setParameter("dataFim", dataFim);
			}
			
			query.setParameter("idEmpresa", idEmpresa);

			return super.castCollection(query.getResultList(),
					HistoricoMensagemIntegracao.class);
		} catch (Exception e) {
			// Besides being logged, the stack trace goes to standard error, and the caller still
			// receives null.
			e.printStackTrace();
			LogIntelidenteSingleton.getInstance().makeLog("Erro no mensagensFromData", e);
		}
		return null;
	}
}
