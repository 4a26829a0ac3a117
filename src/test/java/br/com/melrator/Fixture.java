package br.com.melrator;

import java.util.function.Consumer;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;

/**
 * Linhas de teste gravadas diretamente pelo JPA, e a limpeza das tabelas entre os testes.
 */
public final class Fixture {

	/**
	 * One factory is shared by all tests and created on first use. Each em() call returns a new
	 * EntityManager that the caller must close.
	 */
	private static EntityManagerFactory emf;

	private Fixture() {
	}

	/**
	 * Synchronized so that concurrent first calls create only one factory.
	 */
	public static synchronized EntityManager em() {
		if (emf == null) {
			// System properties are passed as overrides, so JVM -D options can change the unit's
			// connection settings.
			emf = Persistence.createEntityManagerFactory("Odonto", System.getProperties());
		}
		return emf.createEntityManager();
	}

	/** Aplica os preparos à entidade, grava-a numa transação e a devolve com o id. */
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
		// Returned detached, with the id assigned by the persist and commit.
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

	/** Resultado único da consulta nativa: o valor, ou a linha como Object[] se houver várias colunas. */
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
		// The statement must return exactly one numeric column.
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

	/** Procedimento num orçamento com o status dado, faturado num item ativo da fatura; devolve o id do item. */
	public static Long origem(long ptp, String status, long fatura, int valor) {
		// The inner insert runs first and creates an active orcamento with the given status. valor
		// is stored both as the item value and as the discounted value, so there is no discount.
		long oi = id("insert into orcamento_item (id_orcamento) values (?) returning id", id("insert into orcamento (status, ativo) values (?, 'S') returning id", status));
		id("insert into orcamento_procedimento (id_orcamento_item, id_plano_tratamento_procedimento) values (?, ?) returning id", oi, ptp);
		long item = id("insert into fatura_item (fatura_id, ativo, valor_item, valor_com_desconto) values (?, 'S', ?, ?) returning id", fatura, valor, valor);
		id("insert into fatura_item_orcamento_item (fatura_item_id, orcamento_item_id) values (?, ?) returning id", item, oi);
		return item;
	}

	/**
	 * Apaga recibos de repasse, diárias de profissionais, ajustes de contas, repasses, lançamentos contábeis,
	 * transferências entre contas, lançamentos, contas, faturas, orçamentos, planos, convênios, pacientes,
	 * procedimentos, domínios, profissionais, dados básicos e empresas.
	 */
	public static void limpaPlanosEFaturas() {
		// Child tables come before the tables they reference, so each delete passes the
		// foreign-key checks. A new table must go before its parents. Each delete commits in its
		// own transaction.
		for (String tabela : ("recibo_repasse_profissional_lancamento recibo_repasse_profissional_diaria recibo_repasse_profissional profissional_diaria ajuste_contas_origem_ptp "
				+ "ajuste_contas_origem_repasse ajuste_contas repasse_faturas_lancamento repasse_faturas_item repasse_faturas lancamento_contabil transferencia_conta "
				+ "lancamento conta fatura_item_orcamento_item fatura_item fatura_sub_status fatura orcamento_procedimento orcamento_item orcamento "
				+ "plano_tratamento_procedimento plano_tratamento convenio_procedimento paciente convenio procedimento dominio profissional dados_basicos seg_empresa")
				.split(" ")) {
			sql("delete from " + tabela);
		}
	}
}
