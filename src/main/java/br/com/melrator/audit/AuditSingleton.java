/*
 * Records one audit entry per call: it copies the given request details (methods, execution time,
 * phase id, screen, host, browser, OS and profissional) into a new Audit stamped with the current
 * date, attaches the Empresa found by the profissional's idEmpresa, and persists it through
 * AuditBO. The AuditSingleton instance is created lazily on the first getInstance call and reused
 * afterwards.
 */
package br.com.melrator.audit;

import br.com.melrator.audit.bo.AuditBO;
import br.com.melrator.common.bo.SingletonController;
import br.com.melrator.common.log.LogIntelidenteSingleton;
import br.com.melrator.odonto.entity.Audit;
import br.com.melrator.odonto.entity.Profissional;
import br.com.melrator.security.EmpresaSingleton;
import br.com.melrator.security.entity.Empresa;

import java.io.Serializable;
import java.util.Date;

public class AuditSingleton extends SingletonController<AuditBO> implements Serializable {

	private static final long serialVersionUID = 7651100449565415591L;

	private static AuditSingleton INSTANCE;

	public AuditSingleton() {
		setClazz(AuditBO.class);
	}

	public static AuditSingleton getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new AuditSingleton();
		}
		return INSTANCE;
	}

	public void createAuditReg(
			String methods,
			Long time,
			String phaseId,
			String tela,
			String host,
			String browser,
			String os,
			Profissional profissional) throws Exception {

		Audit audit = new Audit();
		audit.setData(new Date());
		audit.setMethods(methods);
		audit.setTimeExec(time);
		audit.setPhaseId(phaseId);
		audit.setTela(tela);
		audit.setHostAddress(host);
		audit.setBrowser(browser);
		audit.setOs(os);
		audit.setProfissional(profissional);
		// If the Empresa lookup throws, including the NullPointerException from a null
		// profissional, the error is only logged and the audit is still persisted without an
		// empresa.
		try {
			Empresa empresa = EmpresaSingleton.getInstance().getBo().find(profissional.getIdEmpresa());
			audit.setEmpresa(empresa);
		} catch (Exception e) {
			LogIntelidenteSingleton.getInstance().makeLog(e);
		}
		getBo().persist(audit);
	}	

}
