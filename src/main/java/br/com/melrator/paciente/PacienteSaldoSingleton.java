package br.com.melrator.paciente;

import br.com.melrator.common.bo.SingletonController;
import br.com.melrator.odonto.entity.Paciente;
import br.com.melrator.odonto.entity.PacienteSaldo;
import br.com.melrator.paciente.bo.PacienteSaldoBO;

import java.io.Serializable;
import java.util.Date;

/**
 * Creates PacienteSaldo rows; criaSaldo always stamps the current date as the creation date.
 */
public class PacienteSaldoSingleton extends SingletonController<PacienteSaldoBO> implements Serializable {

	private static final long serialVersionUID = 7651100449565415591L;
	private static PacienteSaldoSingleton INSTANCE;

	public enum TIPO_SALDO {
		ENTRADA, SAIDA
	};

	public PacienteSaldoSingleton() {
		this.setClazz(PacienteSaldoBO.class);
	}

	public static PacienteSaldoSingleton getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new PacienteSaldoSingleton();
		}
		return INSTANCE;
	}

	/**
	 * Cria um saldo
	 *  
	 * @param tipoSaldo tipo do saldo (entrada ou saída)
	 * @param valor valor do saldo
	 * @param paciente paciente do saldo
	 * @return o saldo gravado, ou null se não foi gravado
	 */
	public PacienteSaldo criaSaldo(TIPO_SALDO tipoSaldo, Double valor, Paciente paciente) throws Exception {

		PacienteSaldo saldo = new PacienteSaldo();

		saldo.setPaciente(paciente);
		saldo.setValorItem(valor);
		saldo.setDataCriacao(new Date());

		// A null tipoSaldo leaves the type unset, and the saldo is still persisted.
		if (tipoSaldo == TIPO_SALDO.ENTRADA) {
			saldo.setTipoSaldo("E");
		} else if(tipoSaldo == TIPO_SALDO.SAIDA) {
			saldo.setTipoSaldo("S");
		}
		
		// Returns the instance reloaded through find after persisting, not the object built here,
		// or null when persist reports failure.
		return getBo().persist(saldo) ? getBo().find(saldo) : null;
	}
}
