/*
 * Queries stock transfers for the Odonto persistence unit through the inherited listByFields,
 * which receives a map of filters and an ordering. The two period methods first resolve named
 * locations for the company through LocalSingleton. They turn those locations into id-based
 * conditions and add optional date windows and item and professional filters. The three list
 * methods filter on a single association. Every method orders by data descending, and on any
 * exception it logs the error and returns null instead of throwing.
 */
package br.com.melrator.transferenciaEstoque.bo;

import br.com.melrator.common.bo.BO;
import br.com.melrator.common.log.LogIntelidenteSingleton;
import br.com.melrator.common.util.Utils;
import br.com.melrator.local.LocalSingleton;
import br.com.melrator.odonto.entity.Estoque;
import br.com.melrator.odonto.entity.Item;
import br.com.melrator.odonto.entity.Local;
import br.com.melrator.odonto.entity.Material;
import br.com.melrator.odonto.entity.Profissional;
import br.com.melrator.odonto.entity.TransferenciaEstoque;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class TransferenciaEstoqueBO extends BO<TransferenciaEstoque> {

	private Logger log = Logger.getLogger(TransferenciaEstoque.class);
	private static final long serialVersionUID = 1L;

	/**
	 * Binds the inherited BO to the "Odonto" unit name and to TransferenciaEstoque as its entity
	 * class.
	 */
	public TransferenciaEstoqueBO() {
		super("Odonto");
		super.setClazz(TransferenciaEstoque.class);
	}

	/**
	 * Returns transfers into or out of the company's "Em Lavagem" location. The optional send
	 * window matches only transfers whose destination is that location, and the optional return
	 * window only those whose origin is that location; both windows test o.data.
	 */
	public List<TransferenciaEstoque> listAllLavagensByPeriodo(Date inicio,
			Date fim, Date dataDevolucaoInicio, Date dataDevolucaoFim,
			Long idEmpresa, Item item, Profissional profissional) throws Exception {
		try {
			// The location is found by its exact description for the company; if the lookup yields
			// null, emLavagem.getId() throws and the catch block turns that into a null result.
			Local emLavagem = LocalSingleton.getInstance().getBo()
					.getLocalPorDescricao(idEmpresa, "Em Lavagem");

			Map<String, Object> parametros = new HashMap<String, Object>();

			// Base condition kept in every query: the transfer touches the washing location on
			// either side. The map key is the condition itself, paired with the inherited
			// FILTRO_GENERICO_QUERY marker.
			parametros.put("(o.estoqueDestino.local.id = " + emLavagem.getId()
					+ " or o.estoqueOrigem.local.id = " + emLavagem.getId()
					+ " )", FILTRO_GENERICO_QUERY);

			// Both bounds are required, so a lone inicio or fim is ignored. fim moves one calendar
			// day later so that transfers later on the end day still fall inside between; for
			// example, an end at midnight of day N becomes midnight of day N+1.
			if (inicio != null && fim != null) {				
				Calendar c = Calendar.getInstance();
				c.setTime(fim);
				c.add(Calendar.DATE, 1);
				fim = c.getTime();			

				parametros.put("(o.data between '"
						+ Utils.dateToString(inicio, "yyyy-MM-dd HH:mm:ss")
						+ "' and '"
						+ Utils.dateToString(fim, "yyyy-MM-dd HH:mm:ss")
						+ "' and o.estoqueDestino.local.id = "
						+ emLavagem.getId() + " ) ", FILTRO_GENERICO_QUERY);
			}

			// Same one-day extension for the return window, applied to transfers whose origin is
			// the washing location.
			if (dataDevolucaoInicio != null && dataDevolucaoFim != null) {
				Calendar c = Calendar.getInstance();
				c.setTime(dataDevolucaoFim); 
				c.add(Calendar.DATE, 1);				
				dataDevolucaoFim = c.getTime();

				parametros.put("(o.data between '"
						+ Utils.dateToString(dataDevolucaoInicio,
								"yyyy-MM-dd HH:mm:ss") + "' and '"
						+ Utils.dateToString(dataDevolucaoFim,
								"yyyy-MM-dd HH:mm:ss")
						+ "' and o.estoqueOrigem.local.id = "
						+ emLavagem.getId() + ") ", FILTRO_GENERICO_QUERY);
			}		
			
			// Property-path entries pair an association with an entity value; material.item
			// reaches the item through the transfer's material.
			if (item != null) {
				parametros.put("material.item", item);
			}
			
			if (profissional != null) {
				parametros.put("profissional", profissional);
			}

			return listByFields(parametros, new String[] { "data desc" });

		} catch (Exception e) {
			LogIntelidenteSingleton.getInstance().makeLog(
					"Erro no listAllLavagensByPeriodo", e);
		}
		return null;
	}

	/**
	 * Covers the sterilisation flow across "Para Esterilizar", "Em Esterilização" and
	 * "Empacotado". All three lookups must yield a location, or the getId calls throw and the
	 * method returns null.
	 */
	public List<TransferenciaEstoque> listAllEsterilizacoesByPeriodo(
			Date inicio, Date fim, Date dataDevolucaoInicio,
			Date dataDevolucaoFim, Long idEmpresa, Item item, Profissional profissional)
			throws Exception {
		try {
			Local paraEsterilizar = LocalSingleton.getInstance().getBo()
					.getLocalPorDescricao(idEmpresa, "Para Esterilizar");

			Local emEsterilizacao = LocalSingleton.getInstance().getBo()
					.getLocalPorDescricao(idEmpresa, "Em Esterilização");

			Local empacotado = LocalSingleton.getInstance().getBo()
					.getLocalPorDescricao(idEmpresa, "Empacotado");

			// Joined as a comma list for the IN clauses; for example, ids 4, 7 and 9 give "4, 7,
			// 9".
			String ids = paraEsterilizar.getId() + ", "
					+ emEsterilizacao.getId() + ", " + empacotado.getId();

			Map<String, Object> parametros = new HashMap<String, Object>();

			parametros.put("(o.estoqueDestino.local.id IN (" + ids
					+ ") or o.estoqueOrigem.local.id IN (" + ids + ") )",
					FILTRO_GENERICO_QUERY);

			// Send window on o.data, limited to transfers leaving "Para Esterilizar", with fim
			// extended by one day as in the washing query.
			if (inicio != null && fim != null) {
				Calendar c = Calendar.getInstance();
				c.setTime(fim);
				c.add(Calendar.DATE, 1);
				fim = c.getTime();

				parametros.put("(o.data between '"
						+ Utils.dateToString(inicio, "yyyy-MM-dd HH:mm:ss")
						+ "' and '"
						+ Utils.dateToString(fim, "yyyy-MM-dd HH:mm:ss")
						+ "' and o.estoqueOrigem.local.id = "
						+ paraEsterilizar.getId() + " ) ",
						FILTRO_GENERICO_QUERY);
			}

			// Return window tests o.dataDevolucao instead of o.data, again only for transfers
			// leaving "Para Esterilizar". It uses dataDevolucaoFim as passed, with no added day,
			// so that value is the exact upper bound.
			if (dataDevolucaoInicio != null && dataDevolucaoFim != null) {
				parametros.put("(o.dataDevolucao between '"
						+ Utils.dateToString(dataDevolucaoInicio,
								"yyyy-MM-dd HH:mm:ss") + "' and '"
						+ Utils.dateToString(dataDevolucaoFim,
								"yyyy-MM-dd HH:mm:ss")
						+ "' and o.estoqueOrigem.local.id = "
						+ paraEsterilizar.getId() + " ) ",
						FILTRO_GENERICO_QUERY);
			}
			
			if (item != null) {
				parametros.put("material.item", item);
			}
			
			if (profissional != null) {
				parametros.put("profissional", profissional);
			}

			return listByFields(parametros, new String[] { "data desc" });

		} catch (Exception e) {
			LogIntelidenteSingleton.getInstance().makeLog(
					"Erro no listAllEsterilizacoesByPeriodo", e);
		}
		return null;
	}

	/**
	 * Transfers whose origin is the given stock, newest first. Unlike the period queries, errors
	 * go to the class logger before the null return.
	 */
	public List<TransferenciaEstoque> listByEstoqueOrigem(Estoque estoque)
			throws Exception {
		try {
			Map<String, Object> parametros = new HashMap<String, Object>();
			parametros.put("estoqueOrigem", estoque);
			return listByFields(parametros, new String[] { "data desc" });

		} catch (Exception e) {
			log.error("Erro no listByEstoqueOrigem", e);
			return null;
		}
	}

	public List<TransferenciaEstoque> listByEstoqueDestino(Estoque estoque)
			throws Exception {
		try {
			Map<String, Object> parametros = new HashMap<String, Object>();

			parametros.put("estoqueDestino", estoque);
			return listByFields(parametros, new String[] { "data desc" });

		} catch (Exception e) {
			log.error("Erro no listByEstoqueDestino", e);
			return null;
		}
	}

	public List<TransferenciaEstoque> listByMaterial(Material material)
			throws Exception {
		try {
			Map<String, Object> parametros = new HashMap<String, Object>();

			parametros.put("material", material);
			return listByFields(parametros, new String[] { "data desc" });

		} catch (Exception e) {
			log.error("Erro no listByMaterial", e);
			return null;
		}
	}

}
