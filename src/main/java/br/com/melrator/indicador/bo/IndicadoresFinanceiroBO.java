/*
 * Builds one PostgreSQL-style native query that returns a month-by-month table of financial
 * indicators for a company and maps each row to an Indicador entity. listIndicadores joins nine
 * SQL fragments with union all. Each fragment selects from an inherited month-series generator,
 * aliased base and exposing mes_inicio and mes_fim, and left-joins a per-month aggregate of
 * accounting entries or invoices, so every month in the series gets a row even when there is no
 * data. All fragments share the positional parameters ?1 (company), ?2 (start) and ?3 (end), which
 * are bound once on the combined query, and the intervalo flag picks the series generator that
 * every fragment embeds.
 */
package br.com.melrator.indicador.bo;

import br.com.melrator.common.util.Utils;
import br.com.melrator.odonto.entity.Indicador;

import java.util.Date;
import java.util.List;

import javax.persistence.Query;

/**
 * Supplies the financial indicator set on top of IndicadorBO, from which getDao and both
 * series-generator methods are inherited.
 */
public class IndicadoresFinanceiroBO extends IndicadorBO {

	private static final long serialVersionUID = 1L;

	/**
	 * Returns one row per month per indicator, or null when either date is null or when building
	 * or running the query throws, so callers must tell null apart from an empty list. Because
	 * every fragment reuses the same ?1, ?2 and ?3 placeholders, one binding of each serves all
	 * nine subqueries.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public List<Indicador> listIndicadores(Date inicio, Date fim, boolean intervalo, Long idEmpresa) {
		try {
			if (inicio == null || fim == null) {
				return null;
			}

			StringBuilder sb = new StringBuilder();

			// Every branch below must yield the same four columns in the same order (data_inicio,
			// data_fim, descricao, valor), or the union all fails. row_number() gives each row a
			// synthetic id so Indicador rows can be mapped as entities.
			sb.append("select row_number() over() as id, data_inicio, data_fim, descricao, valor from ( ");
			// Every fragment and every "union all " separator ends with a space, which keeps the
			// concatenated text valid SQL; a new fragment must keep that trailing space.
			sb.append(totalGanhos(intervalo));
			sb.append("union all ");
			sb.append(totalGastos(intervalo));
			sb.append("union all ");
			sb.append(totalGastosOdontologicos(intervalo));
			sb.append("union all ");
			sb.append(totalGastosOperacionais(intervalo));
			sb.append("union all ");
			sb.append(totalGastosGerais(intervalo));
			sb.append("union all ");
			sb.append(totalSaldo(intervalo));
			sb.append("union all ");
			sb.append(totalPlanejamentoPendente(intervalo));
			sb.append("union all ");
			sb.append(totalValorPlanejamentoPendente(intervalo));
			sb.append("union all ");
			sb.append(totalInadimplentes(intervalo));
			sb.append(" ) as indicadores ");

			Query q = getDao().createNativeQuery(sb.toString(), Indicador.class);
			q.setParameter(1, idEmpresa);
			q.setParameter(2, inicio);
			q.setParameter(3, fim);
			// ?4 is bound only when intervalo is true, and the series generator is the only SQL
			// that changes with intervalo, so any ?4 placeholder has to come from
			// geradorSerieComIntervalo; a ?4 placed anywhere else would be left unbound when
			// intervalo is false.
			if (intervalo) {
				int meses = Utils.monthsBetween(inicio, fim);

				q.setParameter(4, meses);
			}

			return q.getResultList();
		} catch (Exception e) {
			// The exception is printed and swallowed, so the caller gets the same null as for
			// missing dates.
			e.printStackTrace();
			return null;
		}
	}

	
	/**
	 * Sums, per month, entries that are not deleted, are not of tipo 'Inicial', and either have no
	 * linked lancamento or are not 'Débito' and are linked to a validated, active lancamento.
	 * Unlinked entries are counted whatever their tipo.
	 */
	private String totalGanhos(boolean intervalo) {
		StringBuilder sb = new StringBuilder();

		sb.append("select mes_inicio as data_inicio, ");
		sb.append(" mes_fim as data_fim, ");
		sb.append("	'Ganhos' as descricao, ");
		// Months with no matching entries come out of the left join as null and become 0 here, so
		// every month of the series yields a row.
		sb.append("	case when lancamentos.valor is null then 0 else lancamentos.valor end as valor ");
		sb.append("from ( ");
		if (intervalo) {
			sb.append(geradorSerieComIntervalo());
		} else {
			sb.append(geradorSerieSemIntervalo());
		}
		sb.append(" ) as base ");
		sb.append(
				"     left join (select (to_char(date_trunc('month', lc.data),'YYYY-MM-DD'))::TIMESTAMP as mes, ");
		sb.append("			sum(lc.valor) as valor ");
		sb.append("		from lancamento_contabil lc ");
		sb.append("			left join lancamento l on l.id = lc.id_lancamento ");
		sb.append("		where lc.excluido = 'N' ");
		sb.append("			and lc.data between ?2 and ?3 ");
		sb.append("			and lc.id_empresa = ?1 ");
		sb.append("			and lc.tipo <> 'Inicial' ");
		sb.append("			and (lc.id_lancamento is null or ");
		sb.append(
				"				(lc.tipo <> 'Débito' and lc.id_lancamento is not null and l.validado = 'S' and l.ativo = 'S')) ");
		sb.append("		group by mes) lancamentos on lancamentos.mes = base.mes_inicio ");

		return sb.toString();
	}
	
	/**
	 * Mirrors totalGanhos except that linked entries must be of tipo 'Débito'. Unlinked entries
	 * pass both filters, so they are summed into both Ganhos and Gastos.
	 */
	private String totalGastos(boolean intervalo) {
		StringBuilder sb = new StringBuilder();

		sb.append("select mes_inicio as data_inicio, ");
		sb.append("	mes_fim as data_fim, ");
		sb.append("	'Gastos' as descricao, ");
		sb.append("	case when lancamentos.valor is null then 0 else lancamentos.valor end as valor ");
		sb.append("from ( ");
		if (intervalo) {
			sb.append(geradorSerieComIntervalo());
		} else {
			sb.append(geradorSerieSemIntervalo());
		}
		sb.append(" ) as base ");
		sb.append(
				"         left join (select (to_char(date_trunc('month', lc.data),'YYYY-MM-DD'))::TIMESTAMP as mes, ");
		sb.append("			    sum(lc.valor) as valor ");
		sb.append("		    from lancamento_contabil lc ");
		sb.append("			    left join lancamento l on l.id = lc.id_lancamento ");
		sb.append("			where lc.excluido = 'N' ");
		sb.append("				and lc.data between ?2 and ?3 ");
		sb.append("				and lc.id_empresa = ?1 ");
		sb.append("				and lc.tipo <> 'Inicial' ");
		sb.append("				and (lc.id_lancamento is null or ");
		sb.append(
				"					(lc.tipo =  'Débito' and lc.id_lancamento is not null and l.validado = 'S' and l.ativo = 'S')) ");
		sb.append("			group by mes) lancamentos on lancamentos.mes = base.mes_inicio ");

		return sb.toString();
	}

	/**
	 * Uses the Gastos filter, narrowed through the motivo, categoria_motivo and tipo_categoria
	 * joins to entries whose tipo_categoria id is 6. Because these are inner joins, entries
	 * without a motivo are dropped.
	 */
	private String totalGastosOdontologicos(boolean intervalo) {
		StringBuilder sb = new StringBuilder();

		sb.append("select mes_inicio as data_inicio, ");
		sb.append("	mes_fim as data_fim, ");
		sb.append("	'Gastos odontologicos' as descricao, ");
		sb.append("	case when lancamentos.valor is null then 0 else lancamentos.valor end as valor ");
		sb.append("	from ( ");
		if (intervalo) {
			sb.append(geradorSerieComIntervalo());
		} else {
			sb.append(geradorSerieSemIntervalo());
		}
		sb.append(" ) as base ");
		sb.append(
				"	         left join (select (to_char(date_trunc('month', lc.data),'YYYY-MM-DD'))::TIMESTAMP as mes, ");
		sb.append("			    sum(lc.valor) as valor ");
		sb.append("		    from lancamento_contabil lc ");
		sb.append("			    left join lancamento l on l.id = lc.id_lancamento ");
		sb.append("			    inner join motivo m on m.id = lc.id_motivo ");
		sb.append("			    inner join categoria_motivo cm on cm.id = m.id_categoria ");
		sb.append("			    inner join tipo_categoria tc on tc.id = cm.id_tipo ");
		sb.append("			where lc.excluido = 'N' ");
		sb.append("				and lc.data between ?2 and ?3 ");
		sb.append("				and lc.id_empresa = ?1 ");
		sb.append("				and lc.tipo <> 'Inicial' ");
		sb.append("				and tc.id = 6 ");
		sb.append("				and (lc.id_lancamento is null or ");
		sb.append(
				"					(lc.tipo =  'Débito' and lc.id_lancamento is not null and l.validado = 'S' and l.ativo = 'S')) ");
		sb.append("			group by mes) lancamentos on lancamentos.mes = base.mes_inicio ");

		return sb.toString();
	}
	
	/**
	 * Same as totalGastosOdontologicos but keeps tipo_categoria id 8. In listIndicadores it is
	 * appended after totalGastosOperacionais.
	 */
	private String totalGastosGerais(boolean intervalo) {
		StringBuilder sb = new StringBuilder();

		sb.append("select mes_inicio as data_inicio, ");
		sb.append("	mes_fim as data_fim, ");
		sb.append("	'Gastos gerais' as descricao, ");
		sb.append("	case when lancamentos.valor is null then 0 else lancamentos.valor end as valor ");
		sb.append("	from ( ");
		if (intervalo) {
			sb.append(geradorSerieComIntervalo());
		} else {
			sb.append(geradorSerieSemIntervalo());
		}
		sb.append(" ) as base ");
		sb.append(
				"	         left join (select (to_char(date_trunc('month', lc.data),'YYYY-MM-DD'))::TIMESTAMP as mes, ");
		sb.append("			    sum(lc.valor) as valor ");
		sb.append("		    from lancamento_contabil lc ");
		sb.append("			    left join lancamento l on l.id = lc.id_lancamento ");
		sb.append("			    inner join motivo m on m.id = lc.id_motivo ");
		sb.append("			    inner join categoria_motivo cm on cm.id = m.id_categoria ");
		sb.append("			    inner join tipo_categoria tc on tc.id = cm.id_tipo ");
		sb.append("			where lc.excluido = 'N' ");
		sb.append("				and lc.data between ?2 and ?3 ");
		sb.append("				and lc.id_empresa = ?1 ");
		sb.append("				and lc.tipo <> 'Inicial' ");
		sb.append("				and tc.id = 8 ");
		sb.append("				and (lc.id_lancamento is null or ");
		sb.append(
				"					(lc.tipo =  'Débito' and lc.id_lancamento is not null and l.validado = 'S' and l.ativo = 'S')) ");
		sb.append("			group by mes) lancamentos on lancamentos.mes = base.mes_inicio ");

		return sb.toString();
	}
	
	/**
	 * Same as totalGastosOdontologicos but keeps tipo_categoria id 7.
	 */
	private String totalGastosOperacionais(boolean intervalo) {
		StringBuilder sb = new StringBuilder();

		sb.append("select mes_inicio as data_inicio, ");
		sb.append("	mes_fim as data_fim, ");
		sb.append("	'Gastos operacionais' as descricao, ");
		sb.append("	case when lancamentos.valor is null then 0 else lancamentos.valor end as valor ");
		sb.append("	from ( ");
		if (intervalo) {
			sb.append(geradorSerieComIntervalo());
		} else {
			sb.append(geradorSerieSemIntervalo());
		}
		sb.append(" ) as base ");
		sb.append(
				"	         left join (select (to_char(date_trunc('month', lc.data),'YYYY-MM-DD'))::TIMESTAMP as mes, ");
		sb.append("			    sum(lc.valor) as valor ");
		sb.append("		    from lancamento_contabil lc ");
		sb.append("			    left join lancamento l on l.id = lc.id_lancamento ");
		sb.append("			    inner join motivo m on m.id = lc.id_motivo ");
		sb.append("			    inner join categoria_motivo cm on cm.id = m.id_categoria ");
		sb.append("			    inner join tipo_categoria tc on tc.id = cm.id_tipo ");
		sb.append("			where lc.excluido = 'N' ");
		sb.append("				and lc.data between ?2 and ?3 ");
		sb.append("				and lc.id_empresa = ?1 ");
		sb.append("				and lc.tipo <> 'Inicial' ");
		sb.append("				and tc.id = 7 ");
		sb.append("				and (lc.id_lancamento is null or ");
		sb.append(
				"					(lc.tipo =  'Débito' and lc.id_lancamento is not null and l.validado = 'S' and l.ativo = 'S')) ");
		sb.append("			group by mes) lancamentos on lancamentos.mes = base.mes_inicio ");
		
		return sb.toString();
	}
	
	/**
	 * Combines the linked conditions of Ganhos and Gastos, which together accept any entry linked
	 * to a validated, active lancamento regardless of tipo, plus all unlinked entries. For
	 * example, entries of 200 (unlinked), 500 (linked, not Débito) and -300 (linked, Débito) in
	 * one month sum to 400.
	 */
	private String totalSaldo(boolean intervalo) {
		StringBuilder sb = new StringBuilder();

		sb.append("select mes_inicio as data_inicio, ");
		sb.append("	mes_fim as data_fim, ");
		sb.append("	'Saldo' as descricao, ");
		sb.append("	case when faturas.valor is null then 0 else faturas.valor end as valor ");
		sb.append("from ( ");
		if (intervalo) {
			sb.append(geradorSerieComIntervalo());
		} else {
			sb.append(geradorSerieSemIntervalo());
		}
		sb.append(" ) as base ");
		sb.append(
				"        left join (select (to_char(date_trunc('month', lc.data),'YYYY-MM-DD'))::TIMESTAMP as mes, ");
		sb.append("			sum(lc.valor) as valor ");
		sb.append("		from lancamento_contabil lc ");
		sb.append("			left join lancamento l on l.id = lc.id_lancamento ");
		sb.append("		where lc.excluido = 'N' ");
		sb.append("			and lc.data between ?2 and ?3 ");
		sb.append("			and lc.id_empresa = ?1 ");
		sb.append("			and lc.tipo <> 'Inicial' ");
		sb.append("			and (lc.id_lancamento is null or ");
		sb.append(
				"				(lc.tipo <> 'Débito' and lc.id_lancamento is not null and l.validado = 'S' and l.ativo = 'S') ");
		sb.append(
				"				or (lc.tipo =  'Débito' and lc.id_lancamento is not null and l.validado = 'S' and l.ativo = 'S')) ");
		sb.append("		group by mes) faturas on faturas.mes = base.mes_inicio ");

		return sb.toString();
	}
	
	/**
	 * Counts, per creation month, active invoices of the company with neither profissional_id nor
	 * fornecedor_id that carry a sub-status row labelled 'AP'. Here valor is a count, not a money
	 * amount, although it shares the column with the sums.
	 */
	private String totalPlanejamentoPendente(boolean intervalo) {
		StringBuilder sb = new StringBuilder();

		sb.append("select mes_inicio as data_inicio, ");
		sb.append("	mes_fim as data_fim, ");
		sb.append("	'Planejamento pendente' as descricao, ");
		sb.append("	case when faturas.valor is null then 0 else faturas.valor end as valor ");
		sb.append("from ( ");
		if (intervalo) {
			sb.append(geradorSerieComIntervalo());
		} else {
			sb.append(geradorSerieSemIntervalo());
		}
		sb.append(" ) as base ");
		sb.append(
				"    left join (select (to_char(date_trunc('month', f.data_criacao),'YYYY-MM-DD'))::TIMESTAMP as mes, ");
		sb.append("    			count(f.id) as valor ");
		sb.append("	    	from fatura f ");
		sb.append("				inner join fatura_sub_status fss on fss.fatura_id = f.id ");
		sb.append("					and fss.sub_status_fatura_rotulo = 'AP' ");
		sb.append("			where f.id_empresa = ?1 and f.ativo = 'S' ");
		sb.append("				and f.profissional_id is null ");
		sb.append("				and f.fornecedor_id is null ");
		sb.append("				and f.data_criacao between ?2 and ?3 ");
		sb.append("			group by mes) faturas on faturas.mes = base.mes_inicio ");

		return sb.toString();
	}
	
	/**
	 * Sums valor_com_desconto over the active items of the same invoices as
	 * totalPlanejamentoPendente, keyed by the invoice's creation month. An invoice with active
	 * items of 100 and 50 adds 150 to its month, and inactive items are excluded by the join
	 * condition.
	 */
	private String totalValorPlanejamentoPendente(boolean intervalo) {
		StringBuilder sb = new StringBuilder();

		sb.append("select mes_inicio as data_inicio, ");
		sb.append("	mes_fim as data_fim, ");
		sb.append("	'Valor planejamento pendente' as descricao, ");
		sb.append("	case when faturas.valor is null then 0 else faturas.valor end as valor ");
		sb.append("	from ( ");
		if (intervalo) {
			sb.append(geradorSerieComIntervalo());
		} else {
			sb.append(geradorSerieSemIntervalo());
		}
		sb.append(" ) as base ");
		sb.append(
				"	    left join (select (to_char(date_trunc('month', f.data_criacao),'YYYY-MM-DD'))::TIMESTAMP as mes, ");
		sb.append("			sum(fi.valor_com_desconto) as valor ");
		sb.append("	    	from fatura f ");
		sb.append("				inner join fatura_sub_status fss on fss.fatura_id = f.id ");
		sb.append("					and fss.sub_status_fatura_rotulo = 'AP' ");
		sb.append("				inner join fatura_item fi on fi.fatura_id = f.id and fi.ativo = 'S' ");
		sb.append("			where f.id_empresa = ?1 and f.ativo = 'S' ");
		sb.append("				and f.profissional_id is null ");
		sb.append("				and f.fornecedor_id is null ");
		sb.append("				and f.data_criacao between ?2 and ?3 ");
		sb.append("			group by mes) faturas on faturas.mes = base.mes_inicio ");
		
		return sb.toString();
	}
	
	/**
	 * Counts invoices the same way as totalPlanejamentoPendente, but for the sub-status label
	 * 'LA'.
	 */
	private String totalInadimplentes(boolean intervalo) {
		StringBuilder sb = new StringBuilder();

		sb.append("select mes_inicio as data_inicio, ");
		sb.append("	mes_fim as data_fim, ");
		sb.append("	'Inadimplentes' as descricao, ");
		sb.append("	case when faturas.valor is null then 0 else faturas.valor end as valor ");
		sb.append("from ( ");
		if (intervalo) {
			sb.append(geradorSerieComIntervalo());
		} else {
			sb.append(geradorSerieSemIntervalo());
		}
		sb.append(" ) as base ");
		sb.append(
				"	left join (select (to_char(date_trunc('month', f.data_criacao),'YYYY-MM-DD'))::timestamp as mes, ");
		sb.append("    			count(f.id) as valor ");
		sb.append("			from fatura f ");
		sb.append("				inner join fatura_sub_status fss on fss.fatura_id = f.id ");
		sb.append("					and fss.sub_status_fatura_rotulo = 'LA' ");
		sb.append("			where f.id_empresa = ?1 and f.ativo = 'S' ");
		sb.append("				and f.profissional_id is null ");
		sb.append("				and f.fornecedor_id is null ");
		sb.append("				and f.data_criacao between ?2 and ?3 ");
		sb.append("			group by mes) faturas on faturas.mes = base.mes_inicio ");

		return sb.toString();
	}

	/**
	 * Builds a cost-per-minute query that divides a month's absolute spending, drawn from the same
	 * entries the Gastos filter selects, by the company's installed minutes and truncates the
	 * result to two decimals. It uses no month series, so months without entries produce no row,
	 * and its data_inicio is text formatted as DD/MM/YYYY.
	 */
	private String findCustoMinuto() {
		StringBuilder sb = new StringBuilder();

		sb.append("select gastos.data_inicio as data_inicio, ");
		sb.append("gastos.data_fim as data_fim,");
		sb.append(
				"	'Custo minuto' as indicador, trunc(gastos.valorGasto / instalada.valorInst,2)  as valor  ");
		// Installed minutes are weekly working hours (40 when null) × 4 × chairs × 60, summed over
		// the seg_empresa rows whose emp_int_cod equals ?1. For example, 40 hours and 2 chairs
		// give 19200 minutes, and a month of spending summing to -9600 gives 9600 / 19200 = 0.50.
		sb.append("	from (select sum((coalesce(se.emp_int_horas_uteis_semanal,40)* 4 )*se.emp_int_cadeira)*60 as valorInst ");
		sb.append(" from seg_empresa se where se.emp_int_cod = ?1 ) instalada, ");
		sb.append("	(select abs(sum(lc.valor)) as valorGasto,  ");
		sb.append(" to_char(date_trunc('month', lc.\"data\"),'DD/MM/YYYY') as data_inicio, ");
		// Adds one month to the first of the month and subtracts one day, which gives the last day
		// of that month as a date.
		sb.append(" (date_trunc('MONTH', lc.\"data\") + INTERVAL '1 MONTH - 1 day')::DATE as data_fim ");
		sb.append(" from lancamento_contabil lc ");
		sb.append(" left join lancamento l on l.id = lc.id_lancamento ");
		sb.append(" where lc.excluido = 'N' ");
		sb.append(" and lc.data between ?2 and ?3 ");
		sb.append(" and lc.id_empresa = ?1 ");
		sb.append(" and lc.tipo <> 'Inicial' ");
		sb.append(" and (lc.id_lancamento is null or ");
		sb.append(" (lc.tipo = 'Débito' and lc.id_lancamento is not null and l.validado = 'S' and l.ativo = 'S')) ");
		sb.append(" group by data_inicio, data_fim) gastos ");
		sb.append(" group by indicador, instalada.valorInst, gastos.valorGasto, gastos.data_inicio, gastos.data_fim ");

		return sb.toString();
	}

}
