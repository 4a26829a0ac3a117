/*
 * Builds one native SQL query for a company's monthly productivity in minutes: installed capacity,
 * used capacity and idle percentage, joined with union all over the inherited month series.
 * Installed capacity is weekly hours (40 when null) times 4 weeks times chairs times 60. Used
 * capacity sums the lengths of agendamento rows with status id 1 whose patient belongs to the
 * company. listIndicadores binds the shared positional parameters once, with ?4 only for the
 * interval series.
 */
package br.com.melrator.indicador.bo;

import br.com.melrator.common.util.Utils;
import br.com.melrator.odonto.entity.Indicador;

import java.util.Date;
import java.util.List;

import javax.persistence.Query;

public class IndicadoresProdutividadeBO extends IndicadorBO {

	private static final long serialVersionUID = 1L;

	/**
	 * If anything throws, the exception is printed and null is returned instead of a list.
	 */
	@Override
	public List<Indicador> listIndicadores(Date inicio, Date fim,
			boolean intervalo, Long idEmpresa) {
		
		try {
			
			StringBuilder sb = new StringBuilder();
			sb.append("select row_number() over() as id, data_inicio, data_fim, descricao, valor from ( ");
			sb.append(findCapacidadeInstalada(intervalo));
			sb.append("union all " );
			sb.append(findCapacidadeUtilizada(intervalo));
			sb.append("union all ");
			sb.append(findCapacidadeOciosa(intervalo));
			sb.append(" ) as indicadores ");
			
			Query q = getDao().createNativeQuery(sb.toString(),
					Indicador.class);
			q.setParameter(1, idEmpresa);
			q.setParameter(2, inicio);
			q.setParameter(3, fim);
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
	 * For example, 40 weekly hours and 3 chairs give 40*4*3*60 = 28800 minutes. Hours default to
	 * 40 when null, but a null chair count makes the value null. The value does not depend on the
	 * month, so every base row for company ?1 repeats it.
	 */
	private String findCapacidadeInstalada(boolean intervalo) {
		StringBuilder sb = new StringBuilder();
		sb.append("select mes_inicio as data_inicio, ");
		sb.append("	mes_fim as data_fim, ");
		sb.append("	'Capacidade Instalada' as descricao, ");
		sb.append("	((coalesce(se.emp_int_horas_uteis_semanal,40)* 4 )*se.emp_int_cadeira)*60 as valor");
		sb.append(" from ( ");
		if (intervalo) {
			sb.append(geradorSerieComIntervalo());
		} else {
			sb.append(geradorSerieSemIntervalo());
		}
		sb.append(" ) as base, seg_empresa se where se.emp_int_cod = ?1  ");
		sb.append("group by data_inicio, data_fim, se.emp_int_cod ");
		return sb.toString();
	}

	/**
	 * Used minutes per data_agendamento month, counting only appointments with
	 * id_status_agendamento 1. Months with none show 0.
	 */
	private String findCapacidadeUtilizada(boolean intervalo) {
		StringBuilder sb = new StringBuilder();
		sb.append("select mes_inicio as data_inicio, ");
		sb.append("	mes_fim as data_fim, ");
		sb.append("	'Capacidade utilizada' as descricao, ");
		sb.append("	case when utilizada.valor is null then 0 else utilizada.valor end as valor ");
		sb.append("from ( ");
		if (intervalo) {
			sb.append(geradorSerieComIntervalo());
		} else {
			sb.append(geradorSerieSemIntervalo());
		}
		sb.append(" ) as base ");
		sb.append("	left join (select (to_char(date_trunc('month', a.data_agendamento),'YYYY-MM-DD'))::timestamp as mes, ");
		// The interval fim - inicio is divided by 60 before its epoch seconds are taken, so a
		// 90-minute slot gives 5400/60 = 90 minutes.
		sb.append("	sum(extract(epoch from (a.fim - a.inicio)/60)) as valor");
		sb.append(" from agendamento a  ");
		sb.append("	inner join paciente pa on pa.id = a.id_paciente  ");
		// This join adds no columns and only requires the patient's company to exist in
		// seg_empresa.
		sb.append("	inner join seg_empresa emp on pa.id_empresa = emp.emp_int_cod   ");
		sb.append(" where pa.id_empresa = ?1 and a.data_agendamento between ?2 and ?3 and a.id_status_agendamento = 1  ");
		sb.append("group by mes) utilizada on utilizada.mes = base.mes_inicio ");
		return sb.toString();
	}
	
	/**
	 * Computes idle capacity as (installed - used) * 100 / installed, truncated to two decimals.
	 * With 28800 installed and 21600 used, it gives 7200*100/28800 = 25.00.
	 */
	private String findCapacidadeOciosa(boolean intervalo) {
		StringBuilder sb = new StringBuilder();
		sb.append("	select mes_inicio as data_inicio, ");
		sb.append("	mes_fim as data_fim, ");
		sb.append("	'Capacidade ociosa' as descricao, ");
		sb.append("	trunc((((instalada.valorInst - coalesce(utilizada.valorUtil,0)) * 100) / instalada.valorInst)::decimal,2)  as valor ");
		sb.append("	from ( ");
		if (intervalo) {
			sb.append(geradorSerieComIntervalo());
		} else {
			sb.append(geradorSerieSemIntervalo());
		}
		sb.append(" ) as base ");
		// sum without group by returns one row even when no seg_empresa row matches, with
		// valorInst null, so the cross join keeps every month.
		sb.append("	cross join (select sum((coalesce(se.emp_int_horas_uteis_semanal,40)* 4 )*se.emp_int_cadeira)*60 as valorInst ");
		sb.append("	from seg_empresa se where se.emp_int_cod = ?1 ) instalada ");
		// Each month's use is compared with the same installed capacity, a single total for the
		// company cross-joined to every month; a month with no use is all idle.
		sb.append("	left join (select (to_char(date_trunc('month', a.data_agendamento),'YYYY-MM-DD'))::timestamp as mes, ");
		sb.append("	sum(extract(epoch from (a.fim - a.inicio))/60) as valorUtil ");
		sb.append(" from agendamento a ");
		sb.append("	inner join paciente pa on pa.id = a.id_paciente ");
		sb.append(" inner join seg_empresa emp on pa.id_empresa = emp.emp_int_cod  ");
		sb.append(" where pa.id_empresa = ?1 and a.data_agendamento between ?2 and ?3 and a.id_status_agendamento = 1 ");
		sb.append(" group by mes) utilizada on utilizada.mes = base.mes_inicio ");
		return sb.toString();
	}

	
}
