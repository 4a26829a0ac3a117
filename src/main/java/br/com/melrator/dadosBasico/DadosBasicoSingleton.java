/*
 * Finds out which kind of person a DadosBasico record belongs to, and hands out one shared
 * controller bound to DadosBasicoBO.
 */
package br.com.melrator.dadosBasico;

import br.com.melrator.common.bo.IEnumController;
import br.com.melrator.common.bo.SingletonController;
import br.com.melrator.dadosBasico.bo.DadosBasicoBO;
import br.com.melrator.fornecedor.FornecedorSingleton;
import br.com.melrator.odonto.entity.DadosBasico;
import br.com.melrator.paciente.PacienteSingleton;
import br.com.melrator.profissional.ProfissionalSingleton;

import java.io.Serializable;

public class DadosBasicoSingleton extends SingletonController<DadosBasicoBO> implements Serializable {

	private static final long serialVersionUID = 7651100449565415591L;

	private static DadosBasicoSingleton INSTANCE;

	public DadosBasicoSingleton() {
		setClazz(DadosBasicoBO.class);
	}

	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static DadosBasicoSingleton getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new DadosBasicoSingleton();
		}
		return INSTANCE;
	}

	/**
	 * Each constant carries a three-letter label that getRotulo returns.
	 */
	public enum TipoPessoa implements IEnumController {
		PROFISSIONAL("PRO"), PACIENTE("PAC"), FORNECEDOR("FOR"), ORIGEM("ORI");

		private String rotulo;

		TipoPessoa(String rotulo) {
			this.rotulo = rotulo;
		}

		@Override
		public String getRotulo() {
			return rotulo;
		}

	}

	/**
	 * Asks the profissional, paciente and fornecedor lookups in that order and returns the first
	 * that finds a match, so a record linked to both a profissional and a paciente gives
	 * PROFISSIONAL. ORIGEM is never returned here, and a null record or no match gives null.
	 */
	public static TipoPessoa getTipoPessoa(DadosBasico db) throws Exception {
		if (null != db) {
			if (null != ProfissionalSingleton.getInstance().getBo().findByDadosBasicos(db)) {
				return TipoPessoa.PROFISSIONAL;
			}

			if (null != PacienteSingleton.getInstance().getBo().findByDadosBasicos(db)) {
				return TipoPessoa.PACIENTE;
			}

			if (null != FornecedorSingleton.getInstance().getBo().findByDadosBasicos(db)) {
				return TipoPessoa.FORNECEDOR;
			}
		}
		return null;
	}
}
