/*
 * Calls the RELATORIO_FATURA database function as a native query through the inherited DAO,
 * mapping each row to RelatorioFatura. Null type, patient and professional filters are replaced
 * before the six positional parameters are bound, while the company and dates pass through
 * unchanged.
 */
package br.com.melrator.relatorioFatura.bo;

import br.com.melrator.common.bo.BO;
import br.com.melrator.odonto.entity.RelatorioFatura;

import java.util.Date;
import java.util.List;

import javax.persistence.Query;

import org.apache.log4j.Logger;

@SuppressWarnings("unchecked")
public class RelatorioFaturaBO extends BO<RelatorioFatura> {

	private Logger log = Logger.getLogger(RelatorioFatura.class);

	private static final long serialVersionUID = 1L;

	public RelatorioFaturaBO() {
		super("Odonto");
		setClazz(RelatorioFatura.class);
	}

	public List<RelatorioFatura> listAllByFilter(Long idEmpresa, String tipo, Date dataInicio, Date dataFim, Long idPaciente,Long idProfissional) {
		try {
			StringBuilder sb = new StringBuilder();

			sb.append("SELECT * FROM RELATORIO_FATURA(?1, ?2, ?3, ?4, ?5,?6);");
			// Null filters become neutral values so every placeholder gets a value; for example, a
			// null idPaciente is sent as 0.
			if (tipo == null) {
				tipo = "";
			}
			if (idPaciente == null) {
				idPaciente = 0L;
			}
			if (idProfissional == null) {
				idProfissional = 0L;
			}
			Query query = getDao().createNativeQuery(sb.toString(), RelatorioFatura.class);
			query.setParameter(1, idEmpresa);
			query.setParameter(2, tipo);
			query.setParameter(3, dataInicio);
			query.setParameter(4, dataFim);
			query.setParameter(5, idPaciente);
			query.setParameter(6, idProfissional);
			
			list(query);

			return list(query);

		} catch (Exception e) {
			// On any exception the error is logged and null is returned, so callers must handle
			// null as well as a list.
			log.error("Erro no listAllByFilter", e);
		}
		return null;
	}

}
