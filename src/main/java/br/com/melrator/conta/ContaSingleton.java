/*
 * Manages the balance accounts (Conta) owned by a patient, professional, company, supplier or
 * origin, all stored through ContaBO. Accounts are found or created per owner. Money moves in two
 * stages: transfereSaldo debits the source's saldo and credits the target's saldoNaoConferido, and
 * validaSaldo later moves a confirmed amount from saldoNaoConferido into saldo. The extorna
 * methods reverse either stage.
 */
package br.com.melrator.conta;

import br.com.melrator.common.bo.SingletonController;
import br.com.melrator.conta.bo.ContaBO;
import br.com.melrator.odonto.entity.Conta;
import br.com.melrator.odonto.entity.Fornecedor;
import br.com.melrator.odonto.entity.Origem;
import br.com.melrator.odonto.entity.Paciente;
import br.com.melrator.odonto.entity.Profissional;
import br.com.melrator.security.entity.Empresa;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Date;

public class ContaSingleton extends SingletonController<ContaBO> implements Serializable {

	private static final long serialVersionUID = 7651100449565415591L;

	private static ContaSingleton INSTANCE;

	public ContaSingleton() {
		setClazz(ContaBO.class);
	}

	public static ContaSingleton getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new ContaSingleton();
		}
		return INSTANCE;
	}

	/**
	 * criaConta writes the same names into Conta.tipoConta as plain strings, so a renamed
	 * constant would no longer match the stored values.
	 */
	public enum TIPO_CONTA {
		PACIENTE,
		PROFISSIONAL,
		EMPRESA,
		FORNECEDOR,
		ORIGEM;
	}

	/**
	 * Dispatches on the runtime type of origem and checks Paciente, Profissional, Fornecedor,
	 * Origem and Empresa in that order. Any other type, or null, returns null because isInstance
	 * is false for both.
	 */
	public Conta getContaFromOrigem(Object origem) throws Exception {
		if (Paciente.class.isInstance(origem)) {
			return getInstance().getBo().findByPaciente((Paciente) origem);
		} else if (Profissional.class.isInstance(origem)) {
			return getInstance().getBo().findByProfissional((Profissional) origem);
		} else if (Fornecedor.class.isInstance(origem)) {
			return getInstance().getBo().findByFornecedor((Fornecedor) origem);
		} else if (Origem.class.isInstance(origem)) {
			return getInstance().getBo().findByOrigem((Origem) origem);
		} else if (Empresa.class.isInstance(origem)) {
			return getInstance().getBo().findByEmpresa((Empresa) origem);
		}
		return null;
	}

	/**
	 * Find-or-create: only the owner argument that matches tipo is used for the lookup and stored
	 * on a new account; the other owner arguments are ignored.
	 */
	public Conta criaConta(
			TIPO_CONTA tipo, 
			Profissional profAlteracao, 
			BigDecimal saldoInicial, 
			Paciente paciente, 
			Profissional profissional, 
			Fornecedor fornecedor, 
			Origem origem, 
			Empresa empresa) throws Exception {

		Conta c = null;

		if (tipo == TIPO_CONTA.PACIENTE) {
			c = getInstance().getBo().findByPaciente(paciente);
		} else if (tipo == TIPO_CONTA.PROFISSIONAL) {
			c = getInstance().getBo().findByProfissional(profissional);
		} else if (tipo == TIPO_CONTA.EMPRESA) {
			c = getInstance().getBo().findByEmpresa(empresa);
		} else if (tipo == TIPO_CONTA.FORNECEDOR) {
			c = getInstance().getBo().findByFornecedor(fornecedor);
		} else if (tipo == TIPO_CONTA.ORIGEM) {
			c = getInstance().getBo().findByOrigem(origem);
		}

		// An existing account is returned unchanged, so saldoInicial and profAlteracao have no
		// effect on it.
		if (c != null) return c;

		c = new Conta();
		c.setAtivo(true);
		c.setDataCriacao(new Date());

		// With a null profAlteracao, alteradoPor stays unset on the new account.
		if (profAlteracao != null) {
			c.setAlteradoPor(profAlteracao);
		}
		c.setSaldo(saldoInicial);

		if (tipo == TIPO_CONTA.PACIENTE) {
			c.setTipoConta("PACIENTE");
			c.setPaciente(paciente);
		} else if (tipo == TIPO_CONTA.PROFISSIONAL) {
			c.setTipoConta("PROFISSIONAL");
			c.setProfissional(profissional);
		} else if (tipo == TIPO_CONTA.EMPRESA) {
			c.setTipoConta("EMPRESA");
			c.setEmpresa(empresa);
		} else if (tipo == TIPO_CONTA.FORNECEDOR) {
			c.setTipoConta("FORNECEDOR");
			c.setFornecedor(fornecedor);
		} else if (tipo == TIPO_CONTA.ORIGEM) {
			c.setTipoConta("ORIGEM");
			c.setOrigem(origem);
		}		
		getInstance().getBo().persist(c);
		return c;
	}

	/**
	 * For example, with origem.saldo 100, destino.saldoNaoConferido 0 and valor 30, the result is
	 * 70 and 30. Destino's available saldo does not grow until validaSaldo confirms the amount.
	 */
	public void transfereSaldo(Conta origem, Conta destino, BigDecimal valor) throws Exception {
		origem.setSaldo(origem.getSaldo().subtract(valor));
		destino.setSaldoNaoConferido(destino.getSaldoNaoConferido().add(valor));
		// Both accounts are written in a single mergeBatch call.
		getInstance().getBo().mergeBatch(Arrays.asList(origem, destino));
	}

	/**
	 * Moves valor directly between the two available balances, with no pending stage.
	 */
	public void extornaSaldo(Conta origem, Conta destino, BigDecimal valor) throws Exception {
		origem.setSaldo(origem.getSaldo().subtract(valor));
		destino.setSaldo(destino.getSaldo().add(valor));
		getInstance().getBo().mergeBatch(Arrays.asList(origem, destino));
	}

	/**
	 * Calling this with the accounts swapped reverses a transfereSaldo. After the 30 transfer
	 * above, it sets the pending 30 back to 0 and restores the 70 to 100.
	 */
	public void extornaSaldoNaoDisponivel(Conta origem, Conta destino, BigDecimal valor) throws Exception {
		origem.setSaldoNaoConferido(origem.getSaldoNaoConferido().subtract(valor));
		destino.setSaldo(destino.getSaldo().add(valor));
		getInstance().getBo().mergeBatch(Arrays.asList(origem, destino));
	}

	/**
	 * A null valor does nothing. An amount equal to the pending balance is allowed. For example,
	 * pending 30 and saldo 0 with valor 30 become 0 and 30. A valor of 40 throws before anything
	 * changes.
	 */
	public void validaSaldo(Conta conta, BigDecimal valor) throws Exception {
		if (valor == null) return;

		if (valor.compareTo(conta.getSaldoNaoConferido()) > 0) {
			throw new Exception("Valor a ser validado maior que o total disponível!");
		}

		conta.setSaldoNaoConferido(conta.getSaldoNaoConferido().subtract(valor));
		conta.setSaldo(conta.getSaldo().add(valor));
		getInstance().getBo().persist(conta);
	}
}
