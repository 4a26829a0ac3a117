/*
 * Reads Afiliacao entities through the inherited DAO using JPQL built as strings. It offers a name
 * search, a lookup of one fixed default record, and a list of affiliations reached through active
 * companies and active professionals. Each query method catches any exception, logs it through the
 * log singleton and returns null, so callers must handle null as well as an empty list.
 */
package br.com.melrator.afiliacao.bo;

import br.com.melrator.common.bo.BO;
import br.com.melrator.common.log.LogIntelidenteSingleton;
import br.com.melrator.odonto.entity.Afiliacao;
import br.com.melrator.odonto.entity.Profissional;
import br.com.melrator.security.entity.Empresa;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.Query;

public class AfiliacaoBO extends BO<Afiliacao>{

	private static final long serialVersionUID = 1L;

	public AfiliacaoBO() {
		super("Odonto");
		setClazz(Afiliacao.class);
	}
	
	public List<Afiliacao> getAllAfiliacao(){
		// A null search skips the name filter, so every Afiliacao row is returned.
		return getSugestaoAfiliacao(null);
	}
	
	@SuppressWarnings("unchecked")
	public List<Afiliacao> getSugestaoAfiliacao(String busca) {
		try {
			StringBuilder sql = new StringBuilder();
			sql.append(" SELECT ");
			sql.append(" 	a ");
			sql.append(" FROM Afiliacao a ");
			sql.append(" WHERE 1 = 1 ");
			// Null, empty or blank input leaves only the always-true WHERE 1 = 1 clause. The same
			// flag gates setParameter below, because JPA rejects binding a parameter name that is
			// absent from the query.
			boolean filtraBusca = busca != null && !busca.trim().isEmpty();
			if (filtraBusca)
				sql.append("   AND a.nome ILIKE '%' || unaccent_string(:busca) || '%' ");
			Query query = this.getDao().createQuery(sql.toString());
			if (filtraBusca)
				query.setParameter("busca", busca.toUpperCase());
			return super.castCollection(query.getResultList(), Afiliacao.class);
		} catch (Exception e) {
			LogIntelidenteSingleton.getInstance().makeLog(e);
			return null;
		}
	}

	public Afiliacao getAfiliacaoPadrao() {
		try {
			StringBuilder sql = new StringBuilder();
			sql.append(" SELECT ");
			sql.append(" 	a ");
			sql.append(" FROM Afiliacao a ");
			sql.append(" WHERE a.nome = 'Lume Tecnologia' ");
			Query query = this.getDao().createQuery(sql.toString());
			// Returns the first matching row, or null when no row has that exact name.
			return (Afiliacao) ((query.getResultList() != null && !query.getResultList().isEmpty()) ? query.getResultList().get(0) : null);
		} catch (Exception e) {
			LogIntelidenteSingleton.getInstance().makeLog(e);
			return null;
		}
	}
	
	/**
	 * Walks from Afiliacao to its companies, then to each company's professionals, keeping only
	 * pairs where both have status 'A'. DISTINCT removes duplicates when one affiliation has
	 * several matching professionals.
	 */
	public List<Afiliacao> listByFiltrosMsg(List<Empresa> clientes, List<Profissional> usuarios){
		try {
			
		StringBuilder sb = new StringBuilder();
		sb.append("SELECT DISTINCT a FROM Afiliacao AS a ");
		sb.append("INNER JOIN Empresa AS e ON e.afiliacao.id = a.id ");
		sb.append("INNER JOIN Profissional AS pr ON pr.idEmpresa = e.empIntCod ");
		sb.append("WHERE e.empChaSts = 'A' AND pr.status = 'A' ");
		
		// With both lists given, a match on either one is enough (OR). With one list, only that
		// filter applies. With neither, every affiliation that has an active company with an
		// active professional is returned.
		if(clientes != null && !clientes.isEmpty() && usuarios != null && !usuarios.isEmpty())
			sb.append("AND (pr.id in :usuarios OR e.empIntCod in :clientes) ");
		else if(clientes != null && !clientes.isEmpty())
			sb.append("AND e.empIntCod in :clientes ");
		else if(usuarios != null && !usuarios.isEmpty())
			sb.append("AND pr.id in :usuarios ");
		
		Query q = getDao().createQuery(sb.toString());
		// Parameters are bound under the same null and empty tests as the clauses above, so each
		// bound name is present in the query.
		if(usuarios != null && !usuarios.isEmpty()) {
			List<Long> ids = new ArrayList<>();
			for(Profissional p: usuarios)
				ids.add(p.getId());
			q.setParameter("usuarios", ids);
		}
		if(clientes != null && !clientes.isEmpty()) {
			List<Long> ids = new ArrayList<>();
			for(Empresa e: clientes)
				ids.add((long) e.getEmpIntCod());
			q.setParameter("clientes", ids);
		}
		

		return q.getResultList();
		
		}catch(Exception e) {
			e.printStackTrace();
			LogIntelidenteSingleton.getInstance().makeLog(e);
			return null;
		}
	}
	
}
