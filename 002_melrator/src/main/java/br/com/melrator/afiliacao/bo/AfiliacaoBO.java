package br.com.melrator.afiliacao.bo;

import br.com.melrator.common.bo.BO;
import br.com.melrator.common.log.LogIntelidenteSingleton;
import br.com.melrator.odonto.entity.Afiliacao;

import java.util.List;

import javax.persistence.Query;

/**
 * Data access for Afiliacao records, bound to the "Odonto" context that the constructor passes to
 * the base class.
 */
public class AfiliacaoBO extends BO<Afiliacao> {
	
	private static final long serialVersionUID = 1L;
	
	public AfiliacaoBO() {
		super("Odonto");
		setClazz(Afiliacao.class);
	}

	public List<Afiliacao> getAllAfiliacao() {
		return getSugestaoAfiliacao(null);
	}
	
	public List<Afiliacao> getSugestaoAfiliacao(String busca) {
		try {
			StringBuilder sql = new StringBuilder();
			sql.append(" SELECT ");
			sql.append(" 	a ");
			sql.append(" FROM Afiliacao a ");
			sql.append(" WHERE 1 = 1 ");
			// A null, empty or blank search means no name filter is applied, so getAllAfiliacao
			// gets every row through this same path.
			boolean filtraBusca = busca != null && !busca.trim().isEmpty();
			if (filtraBusca) {
				sql.append("   AND a.nome ILIKE '%' || unaccent_string(:busca) || '%' ");
			}
			Query query = getDao().createQuery(sql.toString());
			if (filtraBusca) {
				// The search text is bound as a parameter rather than concatenated into the query.
				// It is upper-cased before binding.
				query.setParameter("busca", busca.toUpperCase());
			}
			return super.castCollection(query.getResultList(), Afiliacao.class);
		} catch (Exception e) {
			LogIntelidenteSingleton.getInstance().makeLog(e);
			return null;
		}
	}
}
