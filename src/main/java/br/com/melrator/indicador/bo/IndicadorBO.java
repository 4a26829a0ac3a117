package br.com.melrator.indicador.bo;

import br.com.melrator.common.bo.BO;
import br.com.melrator.odonto.entity.Indicador;

import java.util.Date;
import java.util.List;

import javax.persistence.Query;

/**
 * Base for indicator services on the "Odonto" unit; the helpers build PostgreSQL month tables for
 * native queries.
 */
public abstract class IndicadorBO extends BO<Indicador> implements IndicadoresBO {

	private static final long serialVersionUID = 1L;

	public IndicadorBO() {
		super("Odonto");
		setClazz(Indicador.class);
	}

	/**
	 * The native query text is empty; any exception is printed and null is returned.
	 */
	public List<Indicador> variacaoAgendamentos(Date inicio, Date fim, Long idEmpresa) {

		try {

			StringBuilder sb = new StringBuilder();
			sb.append("");

			Query q = getDao().createNativeQuery(sb.toString(), Indicador.class);

			return q.getResultList();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Gera uma tabela virtual em sql com um par de data entre um intervalo de meses
	 *
	 * <p>Parametros: <br/>
	 *
	 * ?2 = Data inicio recorte familiar<br>
	 * ?3 = Data fim recorte familiar (caso desejado) (Exemplo: mes comemorativo)<br>
	 * ?4 = Intervalo de meses que deve ser gerado<br>
	 *
	 * @return select que cria uma tabela em memória.
	 */
	protected String geradorSerieComIntervalo() {
		StringBuilder sb = new StringBuilder();

		// Row n (counting from 1) starts n-1 months after the month of ?2; with ?4 = 2 this gives
		// three months, so ?4 counts extra months.
		sb.append("select date_trunc('month', ?2::TIMESTAMP + ('' || (row_number() over()) - 1 || ' month')::interval) as mes_inicio, ");
		// Month end: the first day shifted by whole months, plus one month minus a day.
		sb.append("\t\t((date_trunc('month', ?2::TIMESTAMP) + ('' || (row_number() over()) - 1 || ' month')::interval) + INTERVAL '1 MONTH - 1 day') as mes_fim ");
		sb.append("\tfrom generate_series(0, ?4) ");

		return sb.toString();
	}

	/**
	 * Gera uma tabela virtual em sql com um par de data com a mesma linha, ela é dita dupla.
	 * Tem uma data inicio do recorte e a do recorte do indicador comparando
	 *
	 *
	 * @return select que cria uma tabela em memória.
	 */
	protected String geradorSerieSemIntervalo() {
		StringBuilder sb = new StringBuilder();

		// Always two rows: row 1 is the month of ?2, row 2 the month of ?3, each with its first
		// and last day.
		sb.append("select case when (row_number() over()) = 1 then date_trunc('month', ?2::TIMESTAMP) ");
		sb.append("\t\telse date_trunc('month', ?3::TIMESTAMP) end as mes_inicio, ");
		sb.append("\tcase when (row_number() over()) = 1 then (date_trunc('month', ?2::TIMESTAMP) + INTERVAL '1 MONTH - 1 day') ");
		sb.append("\t\telse (date_trunc('month', ?3::TIMESTAMP) + INTERVAL '1 MONTH - 1 day') end as mes_fim ");
		sb.append("from generate_series(0, 1) ");

		return sb.toString();
	}
}
