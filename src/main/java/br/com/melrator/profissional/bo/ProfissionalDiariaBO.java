/*
 * Queries the professionals' daily records (ProfissionalDiaria) through JPQL text built in a
 * StringBuilder and run on the "Odonto" DAO. The class can look up one record by professional and
 * date, check whether a record sits on an active receipt, or list the active records that are not
 * yet on one, with optional filters. Each method catches its own exceptions and logs them. In that
 * case it returns null, or false for the boolean check, so callers never see the exception.
 */
package br.com.melrator.profissional.bo;

import br.com.melrator.common.bo.BO;
import br.com.melrator.common.util.Utils;
import br.com.melrator.odonto.entity.Profissional;
import br.com.melrator.odonto.entity.ProfissionalDiaria;
import br.com.melrator.security.entity.Empresa;

import java.util.Date;
import java.util.List;

import javax.persistence.NoResultException;
import javax.persistence.Query;

import org.apache.log4j.Logger;

public class ProfissionalDiariaBO extends BO<ProfissionalDiaria> {

	private static final long serialVersionUID = 1L;

	private Logger log = Logger.getLogger(ProfissionalDiariaBO.class);

	public ProfissionalDiariaBO() {
		super("Odonto");
		setClazz(ProfissionalDiaria.class);
	}

	/**
	 * Método pra checar no banco se a diária está cadastrada por data e profissional
	 * 
	 * @param profissional
	 * @param data
	 * 
	 * @return ProfissionalDiaria
	 * 
	 */
	public ProfissionalDiaria checkDiariaByProfAndDate(Profissional profissional, Date data) {
		// Without both a professional and a date there is nothing to match, so the database is not
		// queried.
		if (profissional == null || data == null)
			return null;
		
		try {
			// @formatter:off
			StringBuilder sb = new StringBuilder();
			sb.append("	SELECT ");
			sb.append(" 	pd ");
			sb.append("	FROM ProfissionalDiaria pd ");
			sb.append("	WHERE pd.profissional = ?1 ");
			// Both bounds come from the same date through Utils.formataComecoDia and
			// Utils.formataFimDia, so the range covers that one day.
			sb.append("	  AND pd.dataPonto BETWEEN ?2 AND ?3 ");
			sb.append("ORDER BY pd.id DESC ");
			// @formatter:on

			Query q = getDao().createQuery(sb.toString()).setMaxResults(1);

			q.setParameter("1", profissional);
			q.setParameter("2", Utils.formataComecoDia(data));
			q.setParameter("3", Utils.formataFimDia(data));

			return ProfissionalDiaria.class.cast(q.getSingleResult());
		} catch (NoResultException e) {
			// No record for that professional and day ends here and yields null.
			return null;
		} catch (Exception e) {
			log.error("Erro no checkDiariaByProfAndDate", e);
			return null;
		}
	}

	public boolean checkDiariaInReciboByDiaria(ProfissionalDiaria diaria) {
		if (diaria == null)
			return false;

		try {
			// @formatter:off
			StringBuilder sb = new StringBuilder();
			sb.append("	SELECT ");
			sb.append(" 	rrpd.diaria ");
			sb.append("	FROM ReciboRepasseProfissionalDiaria rrpd ");
			sb.append("	WHERE rrpd.diaria = ?1 ");
			// Only receipts with ativo = 'S' count, so a record on an inactive receipt gives
			// false.
			sb.append("	  AND rrpd.recibo.ativo = 'S' ");
			sb.append("	ORDER BY rrpd.diaria.id DESC ");
			// @formatter:on

			Query q = getDao().createQuery(sb.toString()).setMaxResults(1);

			q.setParameter("1", diaria);

			// On success the cast row is non-null, so any matching row makes this true.
			return ProfissionalDiaria.class.cast(q.getSingleResult()) != null;
		} catch (NoResultException e) {
			return false;
		} catch (Exception e) {
			log.error("Erro no checkDiariaInReciboByDiaria", e);
			return false;
		}
	}

	public List<ProfissionalDiaria> listByFields(Empresa empresa, Profissional profissional, Date dataInicio, Date dataFim) throws Exception {
		try {
			// @formatter:off
			StringBuilder sb = new StringBuilder();
			sb.append("	SELECT ");
			sb.append(" 	distinct pd ");
			sb.append("	FROM ProfissionalDiaria pd ");
			sb.append("	LEFT JOIN pd.recibosDiaria rd ");
			sb.append("	WHERE pd.ativo = 'S' ");
			// The NOT EXISTS clause drops every record already linked to an active receipt.
			sb.append("	  AND NOT EXISTS ( ");
			sb.append("	  	SELECT 1 ");
			sb.append("	  	FROM ReciboRepasseProfissionalDiaria rrpd ");
			sb.append("	  	WHERE rrpd.diaria = pd ");
			sb.append("	  	  AND rrpd.recibo.ativo = 'S' ");
			sb.append("	  ) ");

			if (profissional != null) {
				sb.append("	  AND pd.profissional = ?1 ");
			} else {
				sb.append("	  AND pd.profissional.idEmpresa = ?2 ");
				sb.append("	  AND pd.profissional.tipoRemuneracao = 'DIA' ");
			}

			// A null start or end date leaves that side of the date range open.
			if (dataInicio != null)
				sb.append("	  AND pd.dataPonto >= ?3 ");
			
			if (dataFim != null)
				sb.append("	  AND pd.dataPonto <= ?4 ");
			
			sb.append("ORDER BY pd.dataPonto ASC ");
			// @formatter:on

			Query q = getDao().createQuery(sb.toString());

			// Parameters are set under the same conditions that appended their clauses above, so
			// each placeholder in the query gets exactly one value.
			if (profissional != null)
				q.setParameter("1", profissional);
			else
				q.setParameter("2", empresa.getEmpIntCod());
			
			if (dataInicio != null)
				q.setParameter("3", Utils.formataComecoDia(dataInicio));
			
			if (dataFim != null)
				q.setParameter("4", Utils.formataFimDia(dataFim));

			return super.castCollection(q.getResultList(), ProfissionalDiaria.class);
		} catch (Exception e) {
			log.error("Erro no listByFields", e);
			// On error the caller gets null; an empty match still returns an empty list.
			return null;
		}
	}
}
