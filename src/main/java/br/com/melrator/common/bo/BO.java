package br.com.melrator.common.bo;

import br.com.melrator.common.log.LogIntelidenteSingleton;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;
import javax.persistence.Query;

/**
 * Base de todos os BOs: um EntityManager RESOURCE_LOCAL por BO, na unidade de persistência
 * informada, e as operações genéricas sobre a entidade da classe.
 */
public abstract class BO<T> implements Serializable {

	private static final long serialVersionUID = 1L;

	public static final String FILTRO_GENERICO_QUERY = "FILTRO_GENERICO_QUERY";

	/**
	 * One factory per persistence unit name, shared by every BO and thread, and created once
	 * through computeIfAbsent.
	 */
	private static final Map<String, EntityManagerFactory> FABRICAS = new ConcurrentHashMap<>();

	private final String unidade;
	private Class<T> clazz;
	/**
	 * Kept per thread because an EntityManager must not be shared between threads.
	 */
	private transient ThreadLocal<EntityManager> dao = new ThreadLocal<>();

	public BO(String unidade) {
		this.unidade = unidade;
	}

	public void setClazz(Class<T> clazz) {
		this.clazz = clazz;
	}

	/**
	 * O EntityManager deste BO na thread atual, sem entidades de leituras anteriores fora de uma
	 * transação, para que cada consulta leia as linhas atuais; as propriedades de sistema (ex.:
	 * javax.persistence.jdbc.url) sobrepõem as do persistence.xml.
	 */
	public EntityManager getDao() {
		EntityManager em = dao.get();
		// A closed manager is replaced with a new one, not reused.
		if (em == null || !em.isOpen()) {
			em = FABRICAS.computeIfAbsent(unidade,
					u -> Persistence.createEntityManagerFactory(u, System.getProperties())).createEntityManager();
			dao.set(em);
		} else if (!em.getTransaction().isActive()) {
			em.clear();
		}
		return em;
	}

	private Object getId(Object entidade) {
		return getDao().getEntityManagerFactory().getPersistenceUnitUtil().getIdentifier(entidade);
	}

	/**
	 * Example: id null or 0L leads to persist, and id 5L leads to merge.
	 */
	private static boolean isNovo(Object id) {
		return id == null || (id instanceof Number && ((Number) id).longValue() == 0);
	}

	private interface Operacao {
		void executa(EntityManager em);
	}

	private boolean transacao(Operacao operacao) {
		EntityManager em = getDao();
		try {
			em.getTransaction().begin();
			operacao.executa(em);
			em.getTransaction().commit();
			return true;
		} catch (Exception e) {
			LogIntelidenteSingleton.getInstance().makeLog(e);
			if (em.getTransaction().isActive()) {
				em.getTransaction().rollback();
			}
			return false;
		} finally {
			// Cleared on both outcomes, so every entity handled here is detached afterwards.
			em.clear();
		}
	}

	private void grava(EntityManager em, T entidade) {
		if (isNovo(getId(entidade))) {
			em.persist(entidade);
		} else {
			em.merge(entidade);
		}
	}

	/**
	 * Grava uma entidade nova ou atualiza uma existente, em sua própria transação.
	 */
	public boolean persist(T entidade) throws Exception {
		return transacao(em -> grava(em, entidade));
	}

	public boolean persistBatch(List<T> entidades) throws Exception {
		return transacao(em -> entidades.forEach(e -> grava(em, e)));
	}

	public boolean merge(T entidade) {
		return transacao(em -> em.merge(entidade));
	}

	public boolean mergeBatch(List<T> entidades) {
		return transacao(em -> entidades.forEach(em::merge));
	}

	public boolean remove(T entidade) throws Exception {
		// Reloaded by id inside the transaction because remove needs a managed instance.
		return transacao(em -> em.remove(em.find(clazz, getId(entidade))));
	}

	/**
	 * Recarrega a entidade pelo seu id, ou busca pelo id informado.
	 */
	@SuppressWarnings("unchecked")
	public T find(Object entidadeOuId) throws Exception {
		if (entidadeOuId == null) {
			return null;
		}
		// Takes an entity of this BO's class or a raw id. An entity with a null id gives null.
		Object id = clazz.isInstance(entidadeOuId) ? getId(entidadeOuId) : entidadeOuId;
		return id == null ? null : getDao().find(clazz, id);
	}

	/**
	 * Monta "SELECT o FROM Entidade o" com as condições do mapa (caminho = valor, ou a própria
	 * chave como condição quando o valor é FILTRO_GENERICO_QUERY) e a ordenação informada.
	 */
	private Query montaQuery(Map<String, Object> campos, String[] ordem) {
		StringBuilder jpql = new StringBuilder("SELECT o FROM " + clazz.getSimpleName() + " o");
		List<Object> valores = new ArrayList<>();
		String ligacao = " WHERE ";
		for (Map.Entry<String, Object> campo : campos.entrySet()) {
			jpql.append(ligacao);
			// Example: {nome="A", clause=FILTRO} gives "SELECT o FROM X o WHERE o.nome = ?1 AND
			// clause". Conditions follow the map's iteration order.
			if (FILTRO_GENERICO_QUERY.equals(campo.getValue())) {
				jpql.append(campo.getKey());
			} else {
				valores.add(campo.getValue());
				jpql.append("o.").append(campo.getKey()).append(" = ?").append(valores.size());
			}
			ligacao = " AND ";
		}
		if (ordem != null && ordem.length > 0) {
			// Every ordering field gets the o. prefix: {"a","b desc"} becomes ORDER BY o.a, o.b
			// desc.
			jpql.append(" ORDER BY o.").append(String.join(", o.", ordem));
		}
		Query query = getDao().createQuery(jpql.toString());
		for (int i = 0; i < valores.size(); i++) {
			query.setParameter(i + 1, valores.get(i));
		}
		return query;
	}

	public List<T> listByFields(Map<String, Object> campos) throws Exception {
		return listByFields(campos, null);
	}

	public List<T> listByFields(Map<String, Object> campos, String[] ordem) throws Exception {
		return list(montaQuery(campos, ordem));
	}

	public T findByFields(Map<String, Object> campos) throws Exception {
		// Only one row is fetched; without an ordering, the database decides which row comes
		// first.
		List<T> lista = list(montaQuery(campos, null).setMaxResults(1));
		return lista.isEmpty() ? null : lista.get(0);
	}

	@SuppressWarnings("unchecked")
	public List<T> list(Query query) throws Exception {
		return query.getResultList();
	}

	public <E> List<E> castCollection(Collection<?> colecao, Class<E> classe) {
		List<E> lista = new ArrayList<>(colecao.size());
		for (Object o : colecao) {
			// Throws ClassCastException at the first element that is not of the given class.
			lista.add(classe.cast(o));
		}
		return lista;
	}
}
