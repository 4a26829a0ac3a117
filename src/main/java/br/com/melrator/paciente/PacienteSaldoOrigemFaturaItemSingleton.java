package br.com.melrator.paciente;

import br.com.melrator.common.bo.SingletonController;
import br.com.melrator.odonto.entity.FaturaItem;
import br.com.melrator.odonto.entity.Paciente;
import br.com.melrator.odonto.entity.PacienteSaldo;
import br.com.melrator.odonto.entity.PacienteSaldoOrigemFaturaItem;
import br.com.melrator.paciente.bo.PacienteSaldoBO;
import br.com.melrator.paciente.bo.PacienteSaldoOrigemFaturaItemBO;

import java.io.Serializable;

/**
 * 
 * Controlar as operações para criação da origem do saldo.
 *
 */
public class PacienteSaldoOrigemFaturaItemSingleton extends SingletonController<PacienteSaldoOrigemFaturaItemBO> implements Serializable {

	private static final long serialVersionUID = 7651100449565415591L;
	private static PacienteSaldoOrigemFaturaItemSingleton INSTANCE;


	public PacienteSaldoOrigemFaturaItemSingleton() {
		this.setClazz(PacienteSaldoOrigemFaturaItemBO.class);
	}

	public static PacienteSaldoOrigemFaturaItemSingleton getInstance() {
		// Lazy creation with no synchronization; concurrent first calls can each build an
		// instance, and the last assignment wins.
		if (INSTANCE == null) {
			INSTANCE = new PacienteSaldoOrigemFaturaItemSingleton();
		}
		return INSTANCE;
	}

	/**
	 * Cria um saldo e a origem do mesmo.
	 * Se a origem não for gravada, o saldo criado é removido.
	 * 
	 * @param faturaItem item de fatura que origina o saldo
	 * @return true se o saldo e a origem foram gravados
	 */
	public boolean criaSaldo(FaturaItem faturaItem) throws Exception {
		
		Paciente paciente = faturaItem.getFatura().getPaciente();
		
		// The saldo is an entrada, and its value is the item value as it stands.
		PacienteSaldo saldo = PacienteSaldoSingleton.getInstance()
				.criaSaldo(PacienteSaldoSingleton.TIPO_SALDO.ENTRADA, faturaItem.getValorItem(), paciente);

		// A null saldo means the saldo was not persisted, so no origin is written and false is
		// returned.
		if (saldo != null) {
			PacienteSaldoOrigemFaturaItem origem = new PacienteSaldoOrigemFaturaItem();
			origem.setOrigemFaturaItem(faturaItem);
			origem.setPacienteSaldo(saldo);

			if(getBo().persist(origem)) {
				return true;
			} else {
				// Removes the already persisted saldo by hand so that no saldo is left without an
				// origin. The result of remove is not checked, and false is still returned.
				PacienteSaldoSingleton.getInstance().getBo().remove(saldo);
			}
		}
		return false;
	}

}
