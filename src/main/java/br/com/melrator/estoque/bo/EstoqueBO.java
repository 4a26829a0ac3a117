/*
 * Looks up Estoque rows, meaning stock of a material at a local, by company, local or item. Simple
 * lookups pass filter maps to listByFields or findByFields. The description searches and the
 * report build native SQL joining ESTOQUE to LOCAL, MATERIAL and ITEM, run through
 * getDao().createNativeQuery. Every list method keeps only materials with excluido N, and most of
 * those that filter by company also drop locals of tipo SI. On any exception the list methods log
 * and return null.
 */
package br.com.melrator.estoque.bo;

import br.com.melrator.common.bo.BO;
import br.com.melrator.odonto.entity.Estoque;
import br.com.melrator.odonto.entity.Item;
import br.com.melrator.odonto.entity.Local;
import br.com.melrator.odonto.entity.Material;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.Query;

import org.apache.log4j.Logger;

public class EstoqueBO extends BO<Estoque> {

	private static final long serialVersionUID = 1L;
	private Logger log = Logger.getLogger(Estoque.class);

	public EstoqueBO() {
		super("Odonto");
		setClazz(Estoque.class);
	}

	public List<Estoque> listAllByEmpresa(Long idEmpresa) throws Exception {
		try {
			Map<String, Object> parametros = new HashMap<String, Object>();
                        // The company is taken from the local's idEmpresa.
                        parametros.put("local.idEmpresa", idEmpresa);
            // A null tipo is kept on purpose, because a plain <> comparison alone would discard
            // locals whose tipo is null.
            parametros.put("(o.local.tipo <> 'SI' or o.local.tipo is null)", FILTRO_GENERICO_QUERY);
			parametros.put("material.excluido", "N");
			return listByFields(parametros);
		} catch (Exception e) {
			log.error("Erro no listByEmpresa", e);
			return null;
		}
	}
    
    /**
     * Uses native SQL so the item description can be compared with unaccent_string applied to both
     * sides. Rows also need a positive quantity, a local with PASSIVEL_EMPRESTIMO S, and a local
     * belonging to the company.
     */
    public List<Estoque> listAllByEmpresaComQuantidade(Long idEmpresa, String descricao) throws Exception {
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("SELECT e.* ");
            sb.append("FROM ESTOQUE E LEFT JOIN LOCAL L ON E.ID_LOCAL = L.ID LEFT JOIN MATERIAL M ON E.ID_MATERIAL = M.ID LEFT JOIN ITEM I ON I.ID = M.ID_ITEM ");
            sb.append("WHERE 1=1 ");
            // A null or empty descricao skips both the clause and its parameter, so the named
            // parameter is bound only when it appears in the text.
            boolean filtraDescricao = descricao != null && !descricao.equals("");
            if (filtraDescricao) {
                // The value is bound as a parameter and wrapped in % by the SQL concatenation, so
                // 'broca' matches an item described 'broca diamantada'.
                sb.append("AND unaccent_string(I.DESCRICAO) LIKE '%' || unaccent_string(?descricao) || '%' ");
            }
            sb.append("AND M.EXCLUIDO = 'N' ");
            sb.append("AND E.QUANTIDADE > 0 ");
            sb.append("AND (L.TIPO <> 'SI' OR L.TIPO IS NULL) AND L.PASSIVEL_EMPRESTIMO = 'S' ");
            sb.append("AND L.ID_EMPRESA = ?1 ");

            Query q = getDao().createNativeQuery(sb.toString(), Estoque.class);
            if (filtraDescricao) {
                q.setParameter("descricao", descricao);
            }
            q.setParameter("1", idEmpresa);
            return list(q);
        } catch (Exception e) {
            log.error("Erro no listSugestoesComplete", e);
        }
        return null;
    }
    
    public List<Estoque> listAllInstrumentalByEmpresaComQuantidade(Long idEmpresa) throws Exception {
        try {
            Map<String, Object> parametros = new HashMap<String, Object>();
            parametros.put("local.idEmpresa", idEmpresa);
            parametros.put("(o.local.tipo <> 'SI' or o.local.tipo is null)", FILTRO_GENERICO_QUERY);
            parametros.put("material.excluido", "N");
            parametros.put("material.item.tipo", "I");
            parametros.put("(o.quantidade > 0)", FILTRO_GENERICO_QUERY);
            return listByFields(parametros);
        } catch (Exception e) {
            log.error("Erro no listByEmpresa", e);
            return null;
        }
    }

    /**
     * Runs the same query as listAllByEmpresaComQuantidade, with the extra restriction to items of
     * tipo C.
     */
    public List<Estoque> listAllConsumoByEmpresaComQuantidade(Long idEmpresa, String descricao) throws Exception {
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("SELECT E.* ");
            sb.append("FROM ESTOQUE E LEFT JOIN LOCAL L ON E.ID_LOCAL = L.ID LEFT JOIN MATERIAL M ON E.ID_MATERIAL = M.ID LEFT JOIN ITEM I ON I.ID = M.ID_ITEM ");
            sb.append("WHERE 1=1 ");
            boolean filtraDescricao = descricao != null && !descricao.equals("");
            if (filtraDescricao) {
                sb.append("AND unaccent_string(I.DESCRICAO) LIKE '%' || unaccent_string(?descricao) || '%' ");
            }
            sb.append("AND M.EXCLUIDO = 'N' ");
            sb.append("AND I.TIPO = 'C' ");
            sb.append("AND E.QUANTIDADE > 0 ");
            sb.append("AND (L.TIPO <> 'SI' OR L.TIPO IS NULL) AND L.PASSIVEL_EMPRESTIMO = 'S' ");
            sb.append("AND L.ID_EMPRESA = ?1 ");

            Query q = getDao().createNativeQuery(sb.toString(), Estoque.class);
            if (filtraDescricao) {
                q.setParameter("descricao", descricao);
            }
            q.setParameter("1", idEmpresa);
            return list(q);
        } catch (Exception e) {
            log.error("Erro no listSugestoesComplete", e);
        }
        return null;
    }

	/**
	 * Returns all stock at one local, newest id first, whatever the quantity.
	 */
	public List<Estoque> listAllByLocal(Local local) throws Exception {
		try {
			Map<String, Object> parametros = new HashMap<String, Object>();
			parametros.put("local", local);
			parametros.put("material.excluido", "N");
			return listByFields(parametros, new String[] { "id desc" });
		} catch (Exception e) {
			log.error("Erro no listByEmpresa", e);
		}
		return null;
	}
    
    /**
     * Builds the report query: material status A with a positive quantity, plus optional partial
     * matches on item description and local description via ILIKE, and an exact item tipo. The
     * company is checked on the item rather than the local, and locals of tipo SI are not excluded
     * here.
     */
    public List<Estoque> listAllByFilterToReportGroupByItemFiltrado(String descricaoItem, String tipoItem, Long idEmpresa, String local) {
        try {
            StringBuilder sb = new StringBuilder();
            sb.append(" SELECT ");
            sb.append(" DISTINCT E.* ");
            sb.append(" FROM ESTOQUE E ");
            sb.append(" INNER JOIN MATERIAL M ON E.ID_MATERIAL = M.ID ");
            sb.append(" INNER JOIN LOCAL L ON E.ID_LOCAL = L.ID ");
            sb.append(" INNER JOIN ITEM I ON M.ID_ITEM = I.ID ");
            sb.append(" WHERE QUANTIDADE > 0 ");
            sb.append(" AND M.STATUS = 'A' ");
            sb.append(" AND M.EXCLUIDO = 'N' ");
            sb.append(" AND I.ID_EMPRESA = " + idEmpresa + " ");

            if (descricaoItem != null) {
                sb.append("AND I.DESCRICAO ilike '%' || ?descricaoItem || '%' ");
            }
            if (tipoItem != null) {
                sb.append("AND I.TIPO = ?tipoItem ");
            }
            if (local != null) {
                sb.append("AND L.DESCRICAO ILIKE '%' || ?local || '%' ");
            }
            // Grouping by E.ID yields one row per stock entry.
            sb.append(" GROUP BY E.ID ");

            Query query = getDao().createNativeQuery(sb.toString(), Estoque.class);
            // Each parameter is set under the same null check that added its clause, so the SQL
            // text and the bound names always match. An empty string still adds a clause, and that
            // clause matches any non-null description.
            if (descricaoItem != null) {
                query.setParameter("descricaoItem", descricaoItem);
            }
            if (tipoItem != null) {
                query.setParameter("tipoItem", tipoItem);
            }
            if (local != null) {
                query.setParameter("local", local);
            }

            return list(query);
        } catch (Exception e) {
            log.error("Erro no listAllByFilterToReport", e);
        }
        return null;

    }

	/**
	 * Finds one item at one local, excluding deleted materials, with no quantity or status
	 * condition.
	 */
	public List<Estoque> listAllByLocalAndItem(Local local, Item item) throws Exception {
		try {
			Map<String, Object> parametros = new HashMap<String, Object>();
			parametros.put("local", local);
			parametros.put("material.excluido", "N");
			parametros.put("material.item", item);
			return listByFields(parametros);
		} catch (Exception e) {
			log.error("Erro no listByEmpresa", e);
		}
		return null;
	}
	
	/**
	 * Finds stock of one item across the company's locals other than tipo SI, limited to material
	 * status A, at any quantity including zero.
	 */
	public List<Estoque> listAllByEmpresaAndItem(Long idEmpresa, Item item) throws Exception {
		try {
			Map<String, Object> parametros = new HashMap<String, Object>();
                        parametros.put("local.idEmpresa", idEmpresa);
            parametros.put("(o.local.tipo <> 'SI' or o.local.tipo is null)", FILTRO_GENERICO_QUERY);
			parametros.put("material.item", item);
			parametros.put("material.excluido", "N");
			parametros.put("material.status", "A");
			return listByFields(parametros);
		} catch (Exception e) {
			log.error("Erro no listByEmpresa", e);
		}
		return null;
	}

	/**
	 * Finds candidates to supply an item: each row on its own must hold the requested amount, with
	 * material status A.
	 */
	public List<Estoque> listAllDisponiveisByEmpresaItemAndQuantidade(Long idEmpresa, Item item, BigDecimal quantidade, boolean somentePassivelEmprestimo) throws Exception {
		try {
			Map<String, Object> parametros = new HashMap<String, Object>();
			parametros.put("local.idEmpresa", idEmpresa);
                        parametros.put("(o.local.tipo <> 'SI' or o.local.tipo is null)", FILTRO_GENERICO_QUERY);
			parametros.put("material.item", item);
			// Stock must cover the whole quantity, e.g. 2.7 requires at least 2.7; a null quantity
			// throws before the query runs.
			parametros.put("o.quantidade >= " + quantidade.toPlainString(), FILTRO_GENERICO_QUERY);
			parametros.put("material.excluido", "N");
			parametros.put("material.status", "A");
			
			// When the flag is false, no passivelEmprestimo condition is added, so locals with
			// either value qualify.
			if (somentePassivelEmprestimo) {
				parametros.put("local.passivelEmprestimo", "S");
			}
			
			return listByFields(parametros);
		} catch (Exception e) {
			log.error("Erro no listByEmpresa", e);
		}
		return null;
	}

	/**
	 * Filters by the ids of the local and the material. A null local returns null without running
	 * a query, while a null material throws.
	 */
	public Estoque findByMaterialLocal(Material material, Local local) throws Exception {
		if (local != null) {
			Map<String, Object> filtros = new HashMap<String, Object>();
			filtros.put("local.id", local.getId());
			filtros.put("material.id", material.getId());
			return findByFields(filtros);
		}
		return null;
	}
}
