/*
 * Contract for services that list Indicador rows for a company over a date range.
 */
package br.com.melrator.indicador.bo;

import br.com.melrator.odonto.entity.Indicador;

import java.util.Date;
import java.util.List;

public interface IndicadoresBO {

	public List<Indicador> listIndicadores(Date inicio, Date fim, boolean intervalo, Long idEmpresa);
}
