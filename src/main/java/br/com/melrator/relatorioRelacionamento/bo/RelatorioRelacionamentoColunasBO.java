/*
 * Reads, deletes and computes per-company rows of a patient relationship report built on the
 * entity RelatorioRelacionamentoColunas. listByEmpresa reads stored rows with a JPQL query on the
 * company. removeAllFromEmpresa bulk-deletes them inside a transaction on the DAO inherited from
 * BO. filtraRelatorioPacienteAgendamento builds a native SQL query that pairs each patient with
 * their last appointment before today, their first appointment from today on and their next
 * return, and maps the rows onto the entity. The two query methods log failures and return null
 * instead of throwing.
 */
package br.com.melrator.relatorioRelacionamento.bo;

import br.com.melrator.common.bo.BO;
import br.com.melrator.common.util.Utils;
import br.com.melrator.odonto.entity.Convenio;
import br.com.melrator.odonto.entity.Paciente;
import br.com.melrator.odonto.entity.Profissional;
import br.com.melrator.odonto.entity.RelatorioRelacionamentoColunas;
import br.com.melrator.security.entity.Empresa;

import java.util.Date;
import java.util.List;

import javax.persistence.Query;

import org.apache.log4j.Logger;

public class RelatorioRelacionamentoColunasBO extends
        BO<RelatorioRelacionamentoColunas> {

    /**
     * The logger is named after the entity class, not after this BO, so its messages appear under
     * the entity's category.
     */
    private Logger log = Logger
            .getLogger(RelatorioRelacionamentoColunas.class);

    private static final long serialVersionUID = 1L;

    /**
     * The base class gets the string "Odonto" and the entity class is registered before any query
     * method runs.
     */
    public RelatorioRelacionamentoColunasBO() {
        super("Odonto");
        this.setClazz(RelatorioRelacionamentoColunas.class);
    }

    public List<RelatorioRelacionamentoColunas> listByEmpresa(Empresa empresa) {
        try {

            // A null company yields null rather than an empty list, so callers must check for null
            // before iterating.
            if (empresa == null)
                return null;

            StringBuilder sb = new StringBuilder();

            sb.append("select ").append("vo ")
                    .append("from RelatorioRelacionamentoColunas as vo ")
                    .append("WHERE vo.empresa = :empresa ");

            Query q = getDao().createQuery(sb.toString());
            q.setParameter("empresa", empresa);

            // Rows come back through the inherited list helper, which runs the prepared query.
            return list(q);

        } catch (Exception e) {
            this.log.error("Erro no listByEmpresa", e);
            return null;
        }
    }

    public void removeAllFromEmpresa(Empresa empresa) {
        try {

            // The delete runs in its own transaction on the shared DAO. On failure the transaction
            // is rolled back and the exception is only printed.
            getDao().getTransaction().begin();

            StringBuilder sb = new StringBuilder();

            // As a JPA bulk delete, this removes matching rows directly in the database and skips
            // entity callbacks, so any instances already loaded in the persistence context keep
            // their old state.
            sb.append("delete ").append("from RelatorioRelacionamentoColunas ")
                    .append("WHERE ").append("empresa = ?1 ");

            Query q = getDao().createQuery(sb.toString());

            q.setParameter(1, empresa);

            q.executeUpdate();

            getDao().getTransaction().commit();

        } catch (Exception e) {
            // The rollback is guarded because begin may itself have failed, or the transaction may
            // already be finished, and rolling back an inactive transaction throws.
            if (getDao().getTransaction().isActive())
                getDao().getTransaction().rollback();
            e.printStackTrace();
        }
    }

    /**
     * Returns the SQL text that is appended after "a.inicio". Dates are written inline as quoted
     * literals instead of bound parameters. If neither date lies in the past, the fallback "<
     * current_date" still limits the match to appointments before today, even for a range that
     * lies wholly in the future.
     */
    private String dateRangeCondition(Date start, Date end) {

        Date currentDate = new Date();
        StringBuilder sb = new StringBuilder();

        // The full range is used only when both dates lie before now; otherwise the cases below
        // apply, e.g. a past start with a future end runs from the start day to today.
        if (start != null && end != null && start.before(currentDate) && end.before(currentDate)) {
            sb.append("\tbetween '"
                    + Utils.dateToString(start, "yyyy-MM-dd HH:mm:ss")
                    + "' and '"
                    + Utils.dateToString(end, "yyyy-MM-dd HH:mm:ss") + "' ");
        } else if (start != null && start.before(currentDate)) {
            // This branch formats dates to the day only. A start three days ago gives "between
            // '<that day>' and '<today>'", where the bounds carry no time of day.
            sb.append("\tbetween '" + Utils.dateToString(start, "yyyy-MM-dd")
                    + "' and '"
                    + Utils.dateToString(currentDate, "yyyy-MM-dd") + "' ");
        } else if (end != null && end.before(currentDate)) {
            // With only an end in the past, every appointment up to the end of that day matches.
            sb.append("\t< date '" + Utils.dateToString(end, "yyyy-MM-dd") + "' + 1 ");
        } else
            sb.append(" < current_date ");

        return sb.toString();
    }

    /**
     * Joins the list into a quoted, comma-separated SQL list. For ["A","B"] the loop builds
     * ",'A','B'", and replaceFirst drops the leading comma to give "'A','B'". A null or empty list
     * gives "".
     */
    private String handleStatusFields(List<String> status) {

        if (status != null && !status.isEmpty()) {

            String out = "";
            for (String s : status)
                out = out + ",'" + s + "'";

            out = out.replaceFirst(",", "");
            return out;
        }

        return "";
    }

    /**
     * Each filter argument is optional, and null switches its clause off. idEmpresa is always
     * bound. On any failure the error is logged and null is returned.
     */
    public List<RelatorioRelacionamentoColunas> filtraRelatorioPacienteAgendamento(
            Date inicio, Date fim, Long idEmpresa, Convenio convenio,
            Profissional dentistaUltimoAgendamento, Profissional agendamentoAgendadoPor,
            String statusPaciente, Paciente paciente, List<String> statusFiltro) {

        // The query below starts from patient. "a" is the appointment with the highest id before
        // today and "ax" is the one with the lowest id from today on, both excluding deleted rows.
        // "rt" is the lowest-id pending return. When statusFiltro holds SAF or SRR, "a" is joined
        // with an inner join, so patients without a past appointment drop out. Every other join is
        // outer, so missing data becomes null columns.
        StringBuilder sb = new StringBuilder();

        try {

            // The row_number column only numbers rows within this result, so ids are not stable
            // across runs. For status codes, SUA adds "a is null and ax is null", SAF adds "ax is
            // null", SRR adds "rt is null", SAH adds "a is null" and CAF adds "ax is not null".
            // The date range is skipped when SUA or SAH is present, because those require "a" to
            // be null. A convenio with id 0 selects patients without one, and any other id is
            // written into the SQL text. For example, ["SAF"] keeps patients who have a past
            // appointment but no upcoming one.
            sb.append("select row_number() over() as id, ")
                    .append("dbpa.nome as nome_paciente, ")
                    .append("pa.id as id_paciente, ")
                    .append("(select db.nome from convenio c inner join dados_basicos db on c.id_dados_basicos = db.id  ")
                    .append("and c.id_empresa = pa.id_empresa and c.id = pa.id_convenio) as convenio, ")
                    .append("(coalesce(dbpa.celular, dbpa.telefone)) as telefone_paciente, ")
                    .append("dbp.nome as dentista_ultimo_agendamento, ")
                    .append("dbp2.nome as agendador_ultimo_agendamento, ")
                    .append("dbp3.nome as agendador_proximo_agendamento, ")
                    .append("a.inicio as data_ultimo_agendamento, ax.inicio as data_proximo_agendamento, ")
                    .append("rt.data_retorno as data_proximo_retorno, ")
                    .append("sa.descricao as status_status_ultimo_agendamento, ")
                    .append("sa2.descricao as status_status_proximo_agendamento, ")
                    .append("oa.descricao as origem_ultimo_agendamento, ")
                    .append("oa2.descricao as origem_proximo_agendamento, ")
                    .append("msa.descricao as motivo_status_ultimo_agendamento, ")
                    .append("msa2.descricao as motivo_status_proximo_agendamento, ")
                    .append("fa.descricao as finalidade_ultimo_agendamento, ")
                    .append("fa2.descricao as finalidade_proximo_agendamento, ")
                    .append("sa3.cliente_clinica as cliente_clinica_ultimo_agendamento, ")
                    .append("sa4.cliente_clinica as cliente_clinica_proximo_agendamento, ")
                    .append("sa3.confirmado as confirmado_ultimo_agendamento, ")
                    .append("sa4.confirmado as confirmado_proximo_agendamento, ")
                    .append("sa3.em_atendimento as em_atendimento_ultimo_agendamento, ")
                    .append("sa4.em_atendimento as em_atendimento_proximo_agendamento ")

                    .append("from paciente pa ")

                    // #PACIENTE
                    .append("\tleft join dados_basicos dbpa on dbpa.id = pa.id_dados_basicos ")

                    // #AGENDAMENTOS
                    .append(((statusFiltro != null && !statusFiltro.isEmpty()) && (statusFiltro.contains("SAF") || statusFiltro.contains("SRR"))) ?
                            "\tinner join agendamento a on (a.id = (select MAX(a2.id) from agendamento a2 where a2.inicio < current_date and a2.id_paciente = pa.id and a2.excluido = 'N')) "
                            : "\tleft join agendamento a on (a.id = (select MAX(a2.id) from agendamento a2 where a2.inicio < current_date and a2.id_paciente = pa.id and a2.excluido = 'N')) ")
                    .append("\tleft outer join profissional p on p.id = a.id_dentista ")

                    .append("\tleft outer join dados_basicos dbp on dbp.id = p.id_dados_basicos ")
                    .append("\tleft outer join profissional p2 on p2.id = a.id_agendador ")
                    .append("\tleft outer join dados_basicos dbp2 on dbp2.id = p2.id_dados_basicos ")
                    .append("\tleft join agendamento ax on (ax.id = (select MIN(a3.id) from agendamento a3 where a3.inicio >= current_date and a3.id_paciente = pa.id and a3.excluido = 'N')) ")
                    .append("\tleft outer join profissional p3 on p3.id = ax.id_agendador ")
                    .append("\tleft outer join dados_basicos dbp3 on dbp3.id = p3.id_dados_basicos ")
                    .append("\tleft join retorno rt on (rt.id = (select MIN(r.id) from retorno r where r.id_paciente = pa.id and r.excluido = 'N' and r.data_retorno >= current_date)) ")
                    .append("\tleft join status_agendamento sa on sa.id = a.id_status_agendamento ")
                    .append("\tleft join status_agendamento sa2 on sa2.id = ax.id_status_agendamento ")
                    .append("\tleft join origem_agendamento oa on oa.id = a.id_origem_agendamento ")
                    .append("\tleft join origem_agendamento oa2 on oa2.id = ax.id_origem_agendamento ")
                    .append("\tleft join motivo_status_agendamento msa on msa.id = a.id_motivo_status_agendamento ")
                    .append("\tleft join motivo_status_agendamento msa2 on msa2.id = ax.id_motivo_status_agendamento ")
                    .append("\tleft join finalidade_agendamento fa on fa.id = a.id_finalidade_agendamento ")
                    .append("\tleft join finalidade_agendamento fa2 on fa2.id = ax.id_finalidade_agendamento ")
                    .append("\tleft join situacao_agendamento sa3 on sa3.id = a.id_situacao_agendamento ")
                    .append("\tleft join situacao_agendamento sa4 on sa4.id = ax.id_situacao_agendamento ")

                    .append("where pa.id_empresa = ?1 and pa.excluido = 'N' ")

                    .append((dentistaUltimoAgendamento != null ? "and p.id = ?6 " : ""))

                    .append(convenio != null ?
                            (convenio.getId() == 0l ? "and pa.id_convenio is null "
                                    : " and pa.id_convenio = " + convenio.getId() + " ")
                            : "")

                    .append(statusPaciente != null && !statusPaciente.isEmpty() && !statusPaciente.contains("T") ?
                            "and pa.status = ?5 " : "")

                    // #FILTRO DE STATUS
                    .append((statusFiltro != null && !statusFiltro.isEmpty()) ?
                            (statusFiltro.contains("SUA") ? "and a is null and ax is null " : "") +
                                    (statusFiltro.contains("SAF") ? "and ax is null " : "") +
                                    (statusFiltro.contains("SRR") ? "and rt is null " : "") +
                                    (statusFiltro.contains("SAH") ? "and a is null " : "") +
                                    (statusFiltro.contains("CAF") ? "and ax is not null " : "")
                            : "")

                    // #FILTRO DATA INICIO E FIM
                    .append((statusFiltro == null || statusFiltro.isEmpty() || (!statusFiltro.isEmpty() && !statusFiltro.contains("SUA") && !statusFiltro.contains("SAH"))) ?
                            (inicio != null || fim != null) ? "and a.inicio " +
                                    dateRangeCondition(inicio, fim) : "" : "")

                    .append(paciente != null ? "and pa.id = ?8 " : "")

                    .append(agendamentoAgendadoPor != null ?
                            "and (a.id_agendador = ?7 or ax.id_agendador = ?7) " : "")

                    .append("order by nome_paciente asc; ");

            // The native query maps each row onto RelatorioRelacionamentoColunas by column alias,
            // so the aliases above must match the entity's column names.
            Query query = getDao().createNativeQuery(sb.toString(),
                    RelatorioRelacionamentoColunas.class);
            query.setParameter(1, idEmpresa);

            if (inicio != null)
                query.setParameter(2, inicio);

            if (fim != null)
                query.setParameter(3, fim);

            if (convenio != null)
                query.setParameter(4, convenio.getId());

            // This condition mirrors the one that appended "pa.status = ?5". A value such as "T"
            // or "AT", or any other value containing "T", disables the status filter and leaves
            // the parameter unbound.
            if (statusPaciente != null && !statusPaciente.isEmpty()
                    && !statusPaciente.contains("T"))
                query.setParameter(5, statusPaciente);

            if (dentistaUltimoAgendamento != null)
                query.setParameter(6, dentistaUltimoAgendamento.getId());

            // ?7 appears twice in the SQL, as an "or" over the last and next appointment's
            // scheduler, and this one binding serves both occurrences.
            if (agendamentoAgendadoPor != null)
                query.setParameter(7, agendamentoAgendadoPor.getId());

            if (paciente != null)
                query.setParameter(8, paciente.getId());

            // Any exception from building, binding or running the query is caught below.
            return list(query);

        } catch (Exception e) {
            // Only the exception is logged, not the assembled SQL, so reproducing a failure
            // requires rebuilding the query from the same arguments.
            this.log.error("Erro no filtraRelatorioPacienteAgendamento", e);
            return null;
        }
    }
}
