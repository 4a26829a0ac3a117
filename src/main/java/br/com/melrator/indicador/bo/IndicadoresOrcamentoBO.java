/*
 * Builds one native SQL query that returns a company's budget indicators as Indicador rows, one
 * row per month of a base series for each indicator. listIndicadores joins seven per-indicator
 * subqueries with union all. Each subquery left joins monthly aggregates from orcamento, limited
 * to patients of the company, onto a month series from the inherited geradorSerie builders. All
 * subqueries share the positional parameters ?1 (company id) and ?2 and ?3 (date range), so
 * listIndicadores binds them once after the text is assembled.
 */
package br.com.melrator.indicador.bo;

import br.com.melrator.common.util.Utils;
import br.com.melrator.odonto.entity.Indicador;

import java.util.Date;
import java.util.List;

import javax.persistence.Query;

public class IndicadoresOrcamentoBO extends IndicadorBO {

	private static final long serialVersionUID = 1L;

	/**
	 * Returns the union of all seven indicator sets. If building or running the query throws, the
	 * exception is printed and null is returned, so callers must handle null as well as an empty
	 * list.
	 */
	@Override
	public List<Indicador> listIndicadores(Date inicio, Date fim,
			boolean intervalo, Long idEmpresa) {
		
		try {
			StringBuilder sb = new StringBuilder();
			// The outer select only adds a synthetic id through row_number() over(), with no
			// ordering. Each subquery must yield data_inicio, data_fim, descricao and valor in
			// this order, or union all will not line up.
			sb.append("select row_number() over() as id, data_inicio, data_fim, descricao, valor from ( ");
			sb.append(findOrcamentosAprovados(intervalo));
			sb.append("union all " );
			sb.append(findOrcamentosNaoAprovados(intervalo));
			sb.append("union all ");
			sb.append(findQuantidadeOrcamentosAprovados(intervalo));
			sb.append("union all ");
			sb.append(findOrcamentosPendentes(intervalo));
			sb.append("union all ");
			sb.append(findQuantidadePendenteAprovacao(intervalo));
			sb.append("union all ");
			sb.append(findTicketMedio(intervalo));
			sb.append("union all ");
			sb.append(findIndiceAprovacao(intervalo));
			sb.append(" ) as indicadores ");
		
			
			// Binding happens after the whole text is built because the seven subqueries reuse the
			// same ?1 to ?3 placeholders, and one value per index serves them all.
			Query q = getDao().createNativeQuery(sb.toString(), Indicador.class);
			q.setParameter(1, idEmpresa);
			q.setParameter(2, inicio);
			q.setParameter(3, fim);
			
		    // ?4 gets the month count from Utils.monthsBetween only when intervalo is true, the
		    // same flag that picks geradorSerieComIntervalo in every subquery.
		    if (intervalo) {
		    	int meses = Utils.monthsBetween(inicio, fim);
				q.setParameter(4, meses);
			}
			
			return q.getResultList();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Sums valor_total of budgets with status Aprovado by month of data_aprovacao, counting only
	 * rows whose data_aprovacao falls in the range. The month key is truncated, formatted as
	 * YYYY-MM-DD and cast back to timestamp, so an approval on the 17th becomes midnight on the
	 * 1st and can equal base.mes_inicio. Months with no approvals get 0 from the case expression.
	 */
	private String findOrcamentosAprovados(boolean intervalo) {
		StringBuilder sb = new StringBuilder();
		sb.append("select mes_inicio as data_inicio, ");
		sb.append("	mes_fim as data_fim, ");
		sb.append("	'Orçamentos aprovados' as descricao, ");
		sb.append("	case when orcamentos.valor is null then 0 else orcamentos.valor end as valor ");
		sb.append("from ( ");
		
		// Every subquery picks its series builder from the same flag, which keeps all seven
		// indicators on the same months.
		if (intervalo) {
			 sb.append(geradorSerieComIntervalo());
		} else {
			 sb.append(geradorSerieSemIntervalo());
		}
		sb.append(" ) as base ");
		sb.append("	left join (select (to_char(date_trunc('month', o.data_aprovacao),'YYYY-MM-DD'))::timestamp as mes, ");
		sb.append("			sum(o.valor_total) as valor ");
		sb.append("		from orcamento o ");
		sb.append("			inner join paciente pa on pa.id = o.paciente_id ");
		sb.append("		where pa.id_empresa = ?1 and o.data_aprovacao between ?2 and ?3 and o.status = 'Aprovado' ");
		sb.append("		group by mes) orcamentos on orcamentos.mes = base.mes_inicio ");
		return sb.toString();
	}
	
	/**
	 * Same shape as the approved sum, but for status Reprovado, and still keyed and filtered on
	 * data_aprovacao. A row whose data_aprovacao is null fails the between test and is left out.
	 */
	private String findOrcamentosNaoAprovados(boolean intervalo) {
		StringBuilder sb = new StringBuilder();
		sb.append("select mes_inicio as data_inicio, ");
		sb.append("	mes_fim as data_fim, ");
		sb.append("	'Orçamentos não aprovados' as descricao, ");
		sb.append("	case when orcamentos.valor is null then 0 else orcamentos.valor end as valor ");
		sb.append("from ( ");
		
		if (intervalo) {
			 sb.append(geradorSerieComIntervalo());
		} else {
			 sb.append(geradorSerieSemIntervalo());
		}
		sb.append(" ) as base ");
		sb.append("	left join (select (to_char(date_trunc('month', o.data_aprovacao),'YYYY-MM-DD'))::timestamp as mes, ");
		sb.append("			sum(o.valor_total) as valor ");
		sb.append("		from orcamento o ");
		sb.append("			inner join paciente pa on pa.id = o.paciente_id ");
		sb.append("		where pa.id_empresa = ?1 and o.data_aprovacao between ?2 and ?3 and o.status = 'Reprovado' ");
		sb.append("		group by mes) orcamentos on orcamentos.mes = base.mes_inicio ");
		return sb.toString();
	}
	
	/**
	 * The value is a count of budgets in status Pendente Aprovação per data_aprovacao month, not a
	 * money sum. findQuantidadePendenteAprovacao gives the sum.
	 */
	private String findOrcamentosPendentes(boolean intervalo) {
		StringBuilder sb = new StringBuilder();
		sb.append("select mes_inicio as data_inicio, ");
		sb.append("    mes_fim as data_fim, ");
		sb.append("    'Pendentes de aprovação' as descricao, ");
		sb.append("    case when orcamentos.pendentes is null then 0 else orcamentos.pendentes end as valor ");
		sb.append("        from ( ");
		if (intervalo) {
			 sb.append(geradorSerieComIntervalo());
		} else {
			 sb.append(geradorSerieSemIntervalo());
		}
		sb.append(" ) as base ");
		sb.append("                left join (select (to_char(date_trunc('month', o.data_aprovacao),'YYYY-MM-DD'))::timestamp as mes, ");
		sb.append("            count(o.id) as pendentes ");
		sb.append("        from orcamento o ");
		sb.append("            inner join paciente pa on pa.id = o.paciente_id ");
		sb.append("        where pa.id_empresa = ?1 and o.data_aprovacao between ?2 and ?3 and o.status = 'Pendente Aprovação' "); 
		sb.append("    group by mes) orcamentos on orcamentos.mes = base.mes_inicio ");
		return sb.toString();
	}

	/**
	 * Counts approved budgets. The range test uses data_criacao, while each row is placed in the
	 * month of its data_aprovacao.
	 */
	private String findQuantidadeOrcamentosAprovados(boolean intervalo) {
		StringBuilder sb = new StringBuilder();
		sb.append("select mes_inicio as data_inicio, ");
		sb.append("	mes_fim as data_fim, ");
		sb.append("	'Quantidade de orçamentos aprovados' as descricao, ");
		sb.append("	case when orcamentos.valor is null then 0 else orcamentos.valor end as valor ");
		sb.append("from ( ");
		
		if (intervalo) {
			 sb.append(geradorSerieComIntervalo());
		} else {
			 sb.append(geradorSerieSemIntervalo());
		}
		sb.append(" ) as base ");
		sb.append("	left join (select (to_char(date_trunc('month', o.data_aprovacao),'YYYY-MM-DD'))::timestamp as mes, ");
		sb.append("			count(o.id) as valor ");
		sb.append("		from orcamento o ");
		sb.append("			inner join paciente pa on pa.id = o.paciente_id ");
		sb.append("		where pa.id_empresa = ?1 and o.data_criacao between ?2 and ?3 and o.status = 'Aprovado' ");
		sb.append("		group by mes) orcamentos on orcamentos.mes = base.mes_inicio ");
		return sb.toString();
	}
	
	/**
	 * Sums valor_total of pending budgets per data_aprovacao month, the money counterpart of the
	 * count in findOrcamentosPendentes.
	 */
	private String findQuantidadePendenteAprovacao(boolean intervalo) {
		StringBuilder sb = new StringBuilder();
		sb.append("select mes_inicio as data_inicio, ");
		sb.append("    mes_fim as data_fim, ");
		sb.append("    'Quantidade pendente aprovação' as descricao, ");
		sb.append("    case when orcamentos.pendentes is null then 0 else orcamentos.pendentes end as valor ");
		sb.append("    from ( ");
		if (intervalo) {
			 sb.append(geradorSerieComIntervalo());
		} else {
			 sb.append(geradorSerieSemIntervalo());
		}
		sb.append(" ) as base ");
		sb.append("        left join (select (to_char(date_trunc('month', o.data_aprovacao),'YYYY-MM-DD'))::timestamp as mes, ");
		sb.append("        sum(o.valor_total) as pendentes ");
		sb.append("    from orcamento o ");
		sb.append("        inner join paciente pa on pa.id = o.paciente_id ");
		sb.append("    where pa.id_empresa = ?1 and o.data_aprovacao between ?2 and ?3 and o.status = 'Pendente Aprovação' "); 
		sb.append("    group by mes) orcamentos on orcamentos.mes = base.mes_inicio ");
		return sb.toString();
	}
	
	/**
	 * Averages valor_total of approved budgets per approval month and cuts it to two decimals with
	 * trunc, without rounding, so 150.456 becomes 150.45. As in the approved count, the range test
	 * is on data_criacao.
	 */
	private String findTicketMedio(boolean intervalo) {
		StringBuilder sb = new StringBuilder();
		sb.append("select mes_inicio as data_inicio, ");
		sb.append("	mes_fim as data_fim, ");
		sb.append("	'Ticket medio' as descricao, ");
		sb.append("	case when orcamentos.valor is null then 0 else orcamentos.valor end as valor  ");
		sb.append("	from ( ");
		
		if (intervalo) {
			 sb.append(geradorSerieComIntervalo());
		} else {
			 sb.append(geradorSerieSemIntervalo());
		}
		sb.append(" ) as base ");
		sb.append("		left join (select (to_char(date_trunc('month', o.data_aprovacao),'YYYY-MM-DD'))::timestamp as mes, ");
		sb.append("				trunc(avg(o.valor_total),2) as valor ");
		sb.append("			 from orcamento o ");
		sb.append("				inner join paciente pa on pa.id = o.paciente_id   ");
		sb.append("			where pa.id_empresa = ?1 and o.data_criacao between ?2 and ?3 and o.status = 'Aprovado' ");
		sb.append("			group by mes) orcamentos on orcamentos.mes = base.mes_inicio ");
		return sb.toString();
	}
	
	private String findIndiceAprovacao(boolean intervalo) {
		StringBuilder sb = new StringBuilder();
		sb.append("select mes_inicio as data_inicio, ");
		sb.append("	mes_fim as data_fim, ");
		sb.append("	'Índice de aprovação' as descricao, ");
		sb.append("	case when orcamentos.valor is null then 0 else orcamentos.valor end as valor ");
		sb.append("	from ( ");
		
		if (intervalo) {
			 sb.append(geradorSerieComIntervalo());
		} else {
			 sb.append(geradorSerieSemIntervalo());
		}
		sb.append(" ) as base ");
		// Approved count per approval month divided by the single total of budgets created in the
		// whole range, times 100. With 3 approved in a month and 12 created overall the result is
		// 25.00; with none created in the range the index is 0. If both sums are integer counts,
		// the division truncates before the multiplication.
		sb.append("			left join (select mes, trunc((sum(aprovados.aprovados)/nullif(sum(total.total),0))*100,2) as valor ");
		// The comma join with the one-row total subquery repeats the range total on every approved
		// month. Grouping by mes then sums exactly one approved count and one total per month.
		sb.append("				from (select count(o.id) as aprovados, ");
		sb.append("					(to_char(date_trunc('month', o.data_aprovacao),'YYYY-MM-DD'))::timestamp as mes ");
		sb.append("					from orcamento o inner join paciente pa on pa.id = o.paciente_id ");
		sb.append("					where pa.id_empresa = ?1 and o.data_aprovacao between ?2 and ?3 and o.status = 'Aprovado' ");
		sb.append("					group by mes) aprovados, ");
		// count without group by always returns exactly one row, even when it is 0, so the comma
		// join never drops months. With a total of 0, nullif makes the division null.
		sb.append("					(select count(o1.id) as total ");
		sb.append("					from orcamento o1 inner join paciente pa1 on pa1.id = o1.paciente_id ");
		sb.append("					where pa1.id_empresa = ?1 and o1.data_criacao between ?2 and ?3 ) total ");
		sb.append("				group by mes) orcamentos on orcamentos.mes = base.mes_inicio ");
		return sb.toString();
	}
}
