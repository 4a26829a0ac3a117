package br.com.melrator.security;

import br.com.melrator.common.bo.SingletonController;
import br.com.melrator.security.bo.EmpresaBO;

import java.io.Serializable;

/**
 * Acesso à empresa e às suas configurações de repasse.
 */
public class EmpresaSingleton extends SingletonController<EmpresaBO> implements Serializable {

	private static final long serialVersionUID = 1L;

	private static EmpresaSingleton INSTANCE;

	public EmpresaSingleton() {
		setClazz(EmpresaBO.class);
	}

	public static EmpresaSingleton getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new EmpresaSingleton();
		}
		return INSTANCE;
	}

	/** O procedimento deve estar finalizado para gerar repasse. */
	public boolean isValidarProcedimentoParaRepasse(Long idEmpresa) throws Exception {
		// Each check re-reads the company through find. This check and the next two use the Bool
		// getters, so any value but null or "N" turns them on.
		return getBo().find(idEmpresa).getValidarRepasseProcedimentoFinalizadoBool();
	}

	/** O repasse depende do recebimento (lançamento de origem) do paciente. */
	public boolean isValidarRecebimentoPaciente(Long idEmpresa) throws Exception {
		return getBo().find(idEmpresa).getValidarRepasseLancamentoOrigemValidadoBool();
	}

	/** Idem, para planos ortodônticos. */
	public boolean isValidarRepasseLancamentoOrigemValidadoOrtodontico(Long idEmpresa) throws Exception {
		return getBo().find(idEmpresa).getValidarRepasseLancamentoOrigemValidadoOrtodonticoBool();
	}

	/** Em planos ortodônticos o recebimento é repassado procedimento a procedimento. */
	public boolean isValidarRepassePorProcedimentoOrtodontico(Long idEmpresa) throws Exception {
		// Unlike the checks above, only an exact "S" enables this; null, "N" or any other value
		// leaves it off.
		return "S".equals(getBo().find(idEmpresa).getValidarRepassePorProcedimentoOrtodontico());
	}
}
