/*
 * Moves money between accounts for a ledger entry and keeps each move as a TransferenciaConta row,
 * which later steps find again through that entry. transferencia saves the row and then shifts the
 * balances through ContaSingleton. confereTransferencia and validaTransferencia both run
 * disponibiliza. cancelaTransferencia reverses every active row through the path that matches its
 * availability. The disponivel and ativo flags on the stored rows are the shared state that makes
 * repeated calls do nothing more.
 */
package br.com.melrator.transferenciaConta;

import br.com.melrator.common.bo.SingletonController;
import br.com.melrator.conta.ContaSingleton;
import br.com.melrator.odonto.entity.Conta;
import br.com.melrator.odonto.entity.Lancamento;
import br.com.melrator.odonto.entity.Profissional;
import br.com.melrator.odonto.entity.TransferenciaConta;
import br.com.melrator.transferenciaConta.bo.TransferenciaContaBO;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

/**
 * Transferências de saldo feitas pelos lançamentos: o valor sai do saldo da origem e entra no
 * saldo não conferido do destino; conferir ou validar o lançamento o torna disponível uma única
 * vez; cancelar devolve o valor à origem.
 */
public class TransferenciaContaSingleton extends SingletonController<TransferenciaContaBO> implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Created on first use; the public constructor still allows separate instances.
	 */
	private static TransferenciaContaSingleton INSTANCE;

	public TransferenciaContaSingleton() {
		setClazz(TransferenciaContaBO.class);
	}

	public static TransferenciaContaSingleton getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new TransferenciaContaSingleton();
		}
		return INSTANCE;
	}

	public TransferenciaConta transferencia(Conta origem, Conta destino, BigDecimal valor, Profissional profissional,
			String descricao, Lancamento lancamento) throws Exception {
		TransferenciaConta transferencia = new TransferenciaConta(origem, destino, valor, descricao, lancamento,
				profissional);
		// The row is saved before any balance changes, so a failed save throws with both accounts
		// untouched.
		if (!getBo().persist(transferencia)) {
			throw new Exception("Transferência não salva!");
		}
		ContaSingleton.getInstance().transfereSaldo(origem, destino, valor);
		return transferencia;
	}

	public void confereTransferencia(Lancamento lancamento, Profissional profissional) throws Exception {
		disponibiliza(lancamento, profissional);
	}

	public void validaTransferencia(Lancamento lancamento, Profissional profissional) throws Exception {
		disponibiliza(lancamento, profissional);
	}

	private void disponibiliza(Lancamento lancamento, Profissional profissional) throws Exception {
		for (TransferenciaConta t : getBo().listAtivasByLancamento(lancamento)) {
			if (!t.isDisponivel()) {
				// The isDisponivel check skips rows already released, so a confere followed by a
				// valida moves a 150 transfer from unconfirmed to available just once.
				ContaSingleton.getInstance().validaSaldo(t.getDestino(), t.getValor());
				t.setDisponivel(true);
				t.setAlteradoPor(profissional);
				getBo().persist(t);
			}
		}
	}

	public void cancelaTransferencia(Lancamento lancamento, Profissional profissional) throws Exception {
		for (TransferenciaConta t : getBo().listAtivasByLancamento(lancamento)) {
			// An available row is reversed from the destination's balance, and a pending one from
			// its unconfirmed balance, so the amount leaves the pool it currently sits in.
			if (t.isDisponivel()) {
				ContaSingleton.getInstance().extornaSaldo(t.getDestino(), t.getOrigem(), t.getValor());
			} else {
				ContaSingleton.getInstance().extornaSaldoNaoDisponivel(t.getDestino(), t.getOrigem(), t.getValor());
			}
			// The inactive row drops out of listAtivasByLancamento, so a second cancel or a later
			// validation finds nothing to do.
			t.setAtivo(false);
			t.setDataAlteracaoStatus(new Date());
			t.setAlteradoPor(profissional);
			getBo().persist(t);
		}
	}
}
