/*
 * Builds one native PostgreSQL query that reports monthly appointment and return indicators for a
 * company, and maps its rows onto Indicador entities. listIndicadores joins eight per-indicator
 * subqueries with union all. Each subquery takes a month series from the inherited generator,
 * chosen by intervalo, as its base and left-joins a per-month count, so every month in the series
 * yields a row even when the count is zero. All subqueries share positional parameters: ?1 is the
 * company, ?2 the start and ?3 the end. listIndicadores binds them once, after the text is
 * assembled.
 */
package br.com.melrator.indicador.bo;

import br.com.melrator.common.util.Utils;
import br.com.melrator.odonto.entity.Indicador;

import java.util.Date;
import java.util.List;

import javax.persistence.Query;

/**
 * Relies on getDao and the two month-series generators from IndicadorBO; this subclass only
 * supplies the SQL for appointment indicators.
 */
public class IndicadoresAgendamentoBO extends IndicadorBO{
	
	
	private static final long serialVersionUID = 1L;

	/**
	 * Returns one Indicador per indicator per month of the series, in union order. On any
	 * exception it prints the stack trace and returns null rather than an empty list, so callers
	 * must check for null.
	 */
	@Override
	public List<Indicador> listIndicadores(Date inicio, Date fim, boolean intervalo, Long idEmpresa){
		try {
			StringBuilder sb = new StringBuilder();
			// row_number() over() has no ordering and only gives each entity a distinct id,
			// numbered in whatever order the database emits the union rows. union all requires
			// every arm to keep the same five columns in the same order.
			sb.append("select row_number() over() as id, data_inicio, data_fim, descricao, valor from ( ")
				.append( findTotalAgendamentosIndicador( intervalo ) )
				.append("union all ")
				.append( totalAgendamentosAtendidos( intervalo ) )
				.append("union all ")
				.append( totalAgendamentosNaoAtendidos( intervalo ) )
				.append("union all ")
				.append( totalAgendamentosComFaltas( intervalo ) )
				.append("union all ")
				.append( totalAgendamentosCancelados( intervalo ) )
				.append("union all ")
				.append( totalAgendamentosComErro( intervalo ) )
				.append("union all ")
				.append( totalAgendamentosRemarcados( intervalo ) )
				.append("union all ")
				.append( totalPacientesComRetorno( intervalo ) )
				.append(" ) as indicadores ");
			// Passing Indicador.class makes the provider map the columns id, data_inicio,
			// data_fim, descricao and valor onto the entity, so each subquery must keep those
			// aliases.
			Query q = getDao().createNativeQuery( sb.toString(), Indicador.class );
			
			// The ?1..?3 placeholders recur in every subquery, and because positional parameters
			// are bound by number, one binding covers all occurrences.
			q.setParameter( 1, idEmpresa );
			q.setParameter( 2, inicio );
			q.setParameter( 3, fim );
			// None of the SQL written in this class uses ?4. It is bound only in interval mode and
			// holds the month count that Utils.monthsBetween computes between inicio and fim.
			if (intervalo) {
				int meses = Utils.monthsBetween(inicio, fim);
				q.setParameter( 4 , meses );
			}
				
			return q.getResultList();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Counts every appointment of the company's patients per month of its start, with no status
	 * filter. The inner join to paciente is what limits the count to company ?1.
	 */
	private String findTotalAgendamentosIndicador(boolean intervalo) {
		StringBuilder sb = new StringBuilder();
		sb.append("select mes_inicio as data_inicio, ")
			.append("\tmes_fim as data_fim, ")
			.append("\t'Agendamentos' as descricao, ")
			.append("\tcase when agendamentos.valor is null then 0 else agendamentos.valor end as valor ")
			.append("from ( ");
		// Whichever generator is chosen must yield the columns mes_inicio and mes_fim, because the
		// outer select and the join below depend on both names.
		if(intervalo){
			sb.append(geradorSerieComIntervalo());
		}else{
			sb.append(geradorSerieSemIntervalo());
		}
		// date_trunc, then to_char, then the cast turn a start on the 15th at 10:00 into the 1st
		// of that month at 00:00, which matches mes_inicio exactly. between ?2 and ?3 is inclusive
		// at both ends, so an appointment starting exactly at fim is counted.
		sb.append(" ) as base ")
			.append("\tleft join (select (to_char(date_trunc('month', a.inicio),'YYYY-MM-DD'))::timestamp as mes, ")
			.append("\t\t\tcount(a.id) as valor ")
			.append("\t\tfrom agendamento a ")
			.append("\t\t\tinner join paciente pa on pa.id = a.id_paciente ")
			.append("\t\twhere pa.id_empresa = ?1 and a.inicio between ?2 and ?3 ")
			.append("\t\tgroup by mes) agendamentos on agendamentos.mes = base.mes_inicio ");
		return sb.toString();
	}
	
	/**
	 * Counts appointments whose status description is exactly 'Atendido'. The left join plus sa.id
	 * is not null acts as an inner join and drops appointments that have no status.
	 */
	private String totalAgendamentosAtendidos(boolean intervalo) {
		
		StringBuilder sb = new StringBuilder();
		sb.append("select mes_inicio as data_inicio, ")
		.append("\tmes_fim as data_fim, ")
		.append("\t'Atendimentos' as descricao, ")
		.append("\tcase when agendamentos.valor is null then 0 else agendamentos.valor end as valor ")
		.append("from ( ");
		if(intervalo){
			sb.append(geradorSerieComIntervalo());
		}else{
			sb.append(geradorSerieSemIntervalo());
		}
		sb.append(" ) as base ")
		.append("\tleft join (select (to_char(date_trunc('month', a.inicio),'YYYY-MM-DD'))::timestamp as mes, ")
		.append("\t\t\tcount(a.id) as valor ")
		.append("\t\tfrom agendamento a ")
		.append("\t\t\tinner join paciente pa on pa.id = a.id_paciente ")
		.append("\t\t\tleft join status_agendamento sa on sa.id = a.id_status_agendamento ")
		.append("\t\twhere pa.id_empresa = ?1 ")
		.append("\t\t\tand a.inicio between ?2 and ?3 ")
		.append("\t\t\tand sa.id is not null and sa.descricao = 'Atendido' ")
		.append("\t\tgroup by mes) agendamentos on agendamentos.mes = base.mes_inicio ");
		return sb.toString();
	}
	
	/**
	 * Matches status 'Não Atendido' with any reason or none, so this total includes the absences,
	 * cancellations, rebookings and errors that the later indicators break out separately.
	 */
	private String totalAgendamentosNaoAtendidos(boolean intervalo) {
		
		StringBuilder sb = new StringBuilder();
		sb.append("select mes_inicio as data_inicio, ")
		.append("\tmes_fim as data_fim, ")
		.append("\t'Não atendidos' as descricao, ")
		.append("\tcase when agendamentos.valor is null then 0 else agendamentos.valor end as valor ")
		.append("from ( ");
		if(intervalo){
			sb.append(geradorSerieComIntervalo());
		}else{
			sb.append(geradorSerieSemIntervalo());
		}
		sb.append("\t) as base ")
		.append("\tleft join (select (to_char(date_trunc('month', a.inicio),'YYYY-MM-DD'))::timestamp as mes, ")
		.append("\t\t\tcount(a.id) as valor ")
		.append("\t\tfrom agendamento a ")
		.append("\t\t\tinner join paciente pa on pa.id = a.id_paciente ")
		.append("\t\t\tleft join status_agendamento sa on sa.id = a.id_status_agendamento ")
		.append("\t\twhere pa.id_empresa = ?1 ")
		.append("\t\t\tand a.inicio between ?2 and ?3 ")
		.append("\t\t\tand sa.id is not null and sa.descricao = 'Não Atendido' ")
		.append("\t\tgroup by mes) agendamentos on agendamentos.mes = base.mes_inicio ");
		
		return sb.toString();
		
	}
	
	/**
	 * Narrows not-attended appointments to those whose reason description is 'Falta'. An
	 * appointment with no reason row fails msa.id is not null and is left out.
	 */
	private String totalAgendamentosComFaltas(boolean intervalo){
		StringBuilder sb = new StringBuilder();
		sb.append("select mes_inicio as data_inicio, ")
		.append("\tmes_fim as data_fim, ")
		.append("\t'Faltas' as descricao, ")
		.append("\tcase when agendamentos.valor is null then 0 else agendamentos.valor end as valor ")
		.append("from ( ");
		if(intervalo){
			sb.append(geradorSerieComIntervalo());
		}else{
			sb.append(geradorSerieSemIntervalo());
		}
		sb.append("\t) as base ")
		.append("\tleft join (select (to_char(date_trunc('month', a.inicio),'YYYY-MM-DD'))::timestamp as mes, ")
		.append("\t\t\tcount(a.id) as valor ")
		.append("\t\tfrom agendamento a ")
		.append("\t\t\tinner join paciente pa on pa.id = a.id_paciente ")
		.append("\t\t\tleft join status_agendamento sa on sa.id = a.id_status_agendamento ")
		.append("\t\t\tleft join motivo_status_agendamento msa on msa.id = a.id_motivo_status_agendamento ")
		.append("\t\twhere pa.id_empresa = ?1 ")
		.append("\t\t\tand a.inicio between ?2 and ?3 ")
		.append("\t\t\tand sa.id is not null and sa.descricao = 'Não Atendido' ")
		.append("\t\t\tand msa.id is not null and msa.descricao = 'Falta' ")
		.append("\t\tgroup by mes) agendamentos on agendamentos.mes = base.mes_inicio ");
		
		return sb.toString();
	}
	
	/**
	 * Uses the same filter as the absence count but with reason 'Cancelado'. The literals must
	 * match the stored descriptions exactly, accent and case included, because the comparison is
	 * plain equality.
	 */
	private String totalAgendamentosCancelados(boolean intervalo){
		StringBuilder sb = new StringBuilder();
		sb.append("select mes_inicio as data_inicio, ")
		.append("\tmes_fim as data_fim, ")
		.append("\t'Cancelamentos' as descricao, ")
		.append("\tcase when agendamentos.valor is null then 0 else agendamentos.valor end as valor ")
		.append("from ( ");
		if(intervalo){
			sb.append(geradorSerieComIntervalo());
		}else{
			sb.append(geradorSerieSemIntervalo());
		}
		sb.append("\t) as base ")
		.append("\tleft join (select (to_char(date_trunc('month', a.inicio),'YYYY-MM-DD'))::timestamp as mes, ")
		.append("\t\t\tcount(a.id) as valor ")
		.append("\t\tfrom agendamento a ")
		.append("\t\t\tinner join paciente pa on pa.id = a.id_paciente ")
		.append("\t\t\tleft join status_agendamento sa on sa.id = a.id_status_agendamento ")
		.append("\t\t\tleft join motivo_status_agendamento msa on msa.id = a.id_motivo_status_agendamento ")
		.append("\t\twhere pa.id_empresa = ?1 ")
		.append("\t\t\tand a.inicio between ?2 and ?3 ")
		.append("\t\t\tand sa.id is not null and sa.descricao = 'Não Atendido' ")
		.append("\t\t\tand msa.id is not null and msa.descricao = 'Cancelado' ")
		.append("\t\tgroup by mes) agendamentos on agendamentos.mes = base.mes_inicio ");
		return sb.toString();
	}
	
	/**
	 * SQL que conta, por mês, os agendamentos com status "Nao Atendido" e
	 * motivo "Remarcado"
	 */
	public String totalAgendamentosRemarcados (boolean intervalo){
		StringBuilder sb = new StringBuilder();
		sb.append("select mes_inicio as data_inicio, ")
		.append("\tmes_fim as data_fim, ")
		.append("\t'Remarcados' as descricao, ")
		.append("\tcase when agendamentos.valor is null then 0 else agendamentos.valor end as valor ")
		.append("\tfrom ( ");
		if(intervalo){
			sb.append(geradorSerieComIntervalo());
		}else{
			sb.append(geradorSerieSemIntervalo());
		}
		// The inner joins here drop appointments that lack a status or a reason, which gives the
		// same result as the left join plus not-null checks used by the other counts.
		sb.append("\t) as base ") 
		.append("\t\tleft join (select (to_char(date_trunc('month', a.inicio),'YYYY-MM-DD'))::timestamp as mes, ")
		.append("\t\t\tcount(a.id) as valor ")
		.append("\t\tfrom agendamento a ")
		.append("\t\t\tinner join status_agendamento sa on sa.id = a.id_status_agendamento ")
		.append("\t\t\tinner join motivo_status_agendamento msa on msa.id = a.id_motivo_status_agendamento ")
		.append("\t\t\tinner join paciente pa on pa.id = a.id_paciente ")
		.append("\t\twhere pa.id_empresa = ?1 and a.inicio between ?2 and ?3 ")
		.append("\t\t\tand sa.descricao = 'Não Atendido' and msa.descricao = 'Remarcado' ")
		.append("\tgroup by mes) agendamentos on agendamentos.mes = base.mes_inicio ");
		return sb.toString();
	}
	
	/**
	 * SQL que conta, por mês, os agendamentos com status "Nao Atendido" e
	 * motivo "Erro de Agendamento"
	 */
	public String totalAgendamentosComErro(boolean intervalo){
		StringBuilder sb = new StringBuilder();
		sb.append("select mes_inicio as data_inicio, ")
		.append("\tmes_fim as data_fim, ")
		.append("\t'Agendamentos com erro' as descricao, ")
		.append("\tcase when agendamentos.valor is null then 0 else agendamentos.valor end as valor ")
		.append("\tfrom ( ");
		if(intervalo){
			sb.append(geradorSerieComIntervalo());
		}else{
			sb.append(geradorSerieSemIntervalo());
		}
		// Uses the same structure as the rebooking count, with reason 'Erro de Agendamento'. The
		// month key built below must stay identical across subqueries so that it joins to
		// mes_inicio.
		sb.append("\t) as base ")
		.append("\t\tleft join (select (to_char(date_trunc('month', a.inicio),'YYYY-MM-DD'))::timestamp as mes, ")
		.append("\t\t\tcount(a.id) as valor ")
		.append("\t\tfrom agendamento a ")
		.append("\t\t\tinner join status_agendamento sa on sa.id = a.id_status_agendamento ")
		.append("\t\t\tinner join motivo_status_agendamento msa on msa.id = a.id_motivo_status_agendamento ")
		.append("\t\t\tinner join paciente pa on pa.id = a.id_paciente ")
		.append("\t\twhere pa.id_empresa = ?1 and a.inicio between ?2 and ?3 ")
		.append("\t\t\tand sa.descricao = 'Não Atendido' and msa.descricao = 'Erro de Agendamento' ")
		.append("\tgroup by mes) agendamentos on agendamentos.mes = base.mes_inicio ");
		return sb.toString();
	}
	
	/**
	 * Counts active patients (status 'A') of company ?1 who have no return dated between ?2 and
	 * ?3. The date filter sits in the join condition, so r.id is null keeps exactly the patients
	 * without a return in range.
	 */
	private String totalPacientesForaDoRetorno(){
		StringBuilder sb = new StringBuilder();
		sb.append("select to_char(date_trunc('month', r.data_retorno),'YYYY-MM-DD')::TIMESTAMP as data_inicio, ")
		.append("\t(date_trunc('MONTH', r.data_retorno) + INTERVAL '1 MONTH - 1 day')::DATE as data_fim, ")
		.append("\t'Pacientes ativos fora do retorno' as descricao, ")
		.append("\tcount(pa.id) as valor ")
		.append("from paciente pa ")
		.append("\tleft join retorno r on pa.id = r.id_paciente ")
		.append("\t\tand r.data_retorno between ?2 and ?3 ")
		.append("where pa.id_empresa = ?1 and r.id is null and pa.status = 'A' ")
		.append("group by data_inicio, data_fim " );
		
		return sb.toString();
	}
	
	/**
	 * Counts, per month of data_retorno, the active patients of company ?1 who have a return in
	 * range. count(pa.id) counts joined rows, so a patient with two returns in one month adds 2,
	 * and one with returns in two months adds 1 to each.
	 */
	private String totalPacientesComRetorno(boolean intervalo){
		
		StringBuilder sb = new StringBuilder();
		sb.append("select mes_inicio as data_inicio, ")
		.append("\tmes_fim as data_fim, ")
		.append("\t'Pacientes ativos na lista de retorno' as descricao, ")
		.append("\tcase when agendamentos.valor is null then 0 else agendamentos.valor end as valor ")
		.append("from ( ");
		if(intervalo){
			sb.append(geradorSerieComIntervalo());
		}else{
			sb.append(geradorSerieSemIntervalo());
		}
		// r.id is not null turns the left join into an inner one, so patients without a return in
		// range produce no month row, and the outer case then reports 0 for that month.
		sb.append("\t) as base ")
			.append("\tleft join (select (to_char(date_trunc('month', r.data_retorno),'YYYY-MM-DD'))::timestamp as mes, ")
			.append("\t\t\tcount(pa.id) as valor ")
			.append("\t\tfrom paciente pa ")
			.append("\t\t\tleft join retorno r on pa.id = r.id_paciente ")
			.append("\t\t\t\tand r.data_retorno between ?2 and ?3 ")
			.append("\t\twhere pa.id_empresa = ?1 and r.id is not null and pa.status = 'A' ")
			.append("\t\tgroup by mes) agendamentos on agendamentos.mes = base.mes_inicio ");
		
		return sb.toString();
	}
	
	

}
