package br.com.melrator;

import java.util.function.Consumer;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;

/**
 * Linhas de teste gravadas diretamente pelo JPA, e a limpeza das tabelas entre os testes.
 */
public final class Fixture {

	private static EntityManagerFactory emf;

	private Fixture() {
	}

	public static synchronized EntityManager em() {
		if (emf == null) {
			emf = Persistence.createEntityManagerFactory("Odonto", System.getProperties());
		}
		return emf.createEntityManager();
	}

	/** Grava as entidades numa transação e as devolve com o id. */
	@SafeVarargs
	public static <T> T save(T entidade, Consumer<T>... preparo) {
		for (Consumer<T> p : preparo) {
			p.accept(entidade);
		}
		EntityManager em = em();
		em.getTransaction().begin();
		em.persist(entidade);
		em.getTransaction().commit();
		em.close();
		return entidade;
	}

	/** Executa SQL nativo (ex.: limpeza) numa transação. */
	public static void sql(String... comandos) {
		EntityManager em = em();
		em.getTransaction().begin();
		for (String c : comandos) {
			em.createNativeQuery(c).executeUpdate();
		}
		em.getTransaction().commit();
		em.close();
	}

	/** Primeiro valor da consulta nativa. */
	public static Object value(String consulta, Object... parametros) {
		EntityManager em = em();
		try {
			javax.persistence.Query q = em.createNativeQuery(consulta);
			for (int i = 0; i < parametros.length; i++) {
				q.setParameter(i + 1, parametros[i]);
			}
			return q.getSingleResult();
		} finally {
			em.close();
		}
	}

	/** Executa um INSERT ... RETURNING numa transação e devolve o id gravado. */
	public static Long id(String insert, Object... parametros) {
		EntityManager em = em();
		em.getTransaction().begin();
		javax.persistence.Query q = em.createNativeQuery(insert);
		for (int i = 0; i < parametros.length; i++) {
			q.setParameter(i + 1, parametros[i]);
		}
		Long id = ((Number) q.getSingleResult()).longValue();
		em.getTransaction().commit();
		em.close();
		return id;
	}
}
