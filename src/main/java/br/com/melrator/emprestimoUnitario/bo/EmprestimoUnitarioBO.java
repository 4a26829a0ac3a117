/*
 * Queries EmprestimoUnitario rows of one company by building filter maps for listByFields. Each
 * filter key is either a field path with its value, or a whole condition paired with
 * FILTRO_GENERICO_QUERY. Each query method catches any exception, logs it and returns null instead
 * of rethrowing, so callers must check for null.
 */
package br.com.melrator.emprestimoUnitario.bo;

import br.com.melrator.common.bo.BO;
import br.com.melrator.common.log.LogIntelidenteSingleton;
import br.com.melrator.dominio.DominioSingleton;
import br.com.melrator.odonto.entity.Agendamento;
import br.com.melrator.odonto.entity.Dominio;
import br.com.melrator.odonto.entity.EmprestimoUnitario;
import br.com.melrator.odonto.entity.Material;
import br.com.melrator.odonto.entity.Profissional;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class EmprestimoUnitarioBO extends BO<EmprestimoUnitario> {

	private Logger log = Logger.getLogger(EmprestimoUnitario.class);
	private static final long serialVersionUID = 1L;

	public EmprestimoUnitarioBO() {
		super("Odonto");
		setClazz(EmprestimoUnitario.class);
	}

	/**
	 * Gives the same result as listByEmpresa, date cutoff included.
	 */
	public List<EmprestimoUnitario> listAll(Long idEmpresa) throws Exception {
		return listByEmpresa(idEmpresa);
	}

	public List<EmprestimoUnitario> listByEmpresa(Long idEmpresa) throws Exception {
		try {
			Map<String, Object> parametros = new HashMap<String, Object>();
			parametros.put("idEmpresa", idEmpresa);
			Calendar cal = Calendar.getInstance();
			// Diasadm são os dias consultáveis na administração
			Dominio d = DominioSingleton.getInstance().getBo().findByObjetoAndTipoAndNome("reserva", "diasadm", "listaadm");
			cal.add(Calendar.DATE, -1 * (d != null ? Integer.parseInt(d.getValor()) : 1));
			// The cutoff goes into the condition text as epoch milliseconds. A non-numeric dominio
			// value makes parseInt throw, and the method then returns null.
			parametros.put(" o.dataEntrega > " + cal.getTime().getTime(), FILTRO_GENERICO_QUERY);

			return listByFields(parametros);
		} catch (Exception e) {
			LogIntelidenteSingleton.getInstance().makeLog("Erro no listByEmpresa", e);
			return null;
		}
	}

	/**
	 * Finds the loans tied to one agendamento within the company, with no ordering requested.
	 */
	public List<EmprestimoUnitario> listByAgendamento(Agendamento agendamento, Long idEmpresa) throws Exception {
		try {
			Map<String, Object> parametros = new HashMap<String, Object>();
			parametros.put("idEmpresa", idEmpresa);
			parametros.put("agendamento", agendamento);

			return listByFields(parametros);
		} catch (Exception e) {
			LogIntelidenteSingleton.getInstance().makeLog("Erro no listByAgendamento", e);
			return null;
		}
	}

	public List<EmprestimoUnitario> listByProfissionalAndStatusAndMaterial(Profissional profissional, Material material, Long idEmpresa) {
		try {
			Map<String, Object> parametros = new HashMap<String, Object>();
			parametros.put("idEmpresa", idEmpresa);
			parametros.put("profissional", profissional);
			// Keeps only loans with status EN, the same status used by
			// listByEmpresaAndMaterialComQuantidade. Results come newest dataEntrega first.
			parametros.put("status", "EN");
			parametros.put("material", material);
			return listByFields(parametros, new String[] { "dataEntrega desc" });
		} catch (Exception e) {
			LogIntelidenteSingleton.getInstance().makeLog("Erro no listByProfissionalAndStatusAndMaterial", e);
			return null;
		}
	}
    
    
    public List<EmprestimoUnitario> listByEmpresaAndMaterialComQuantidade(Long idEmpresa, Material material) throws Exception {
        try {
            Map<String, Object> parametros = new HashMap<String, Object>();
            parametros.put("idEmpresa", idEmpresa);
            parametros.put("material", material);
            parametros.put("status", "EN");
            // Drops loans whose quantidade is zero or negative.
            parametros.put("o.quantidade > 0", FILTRO_GENERICO_QUERY);
             return listByFields(parametros);
        } catch (Exception e) {
            log.error("Erro no listByEmpresa", e);
        }
        return null;
    }
    
    /**
     * Takes the status from the caller instead of fixing it to EN, and sorts by dataEntrega
     * descending.
     */
    public List<EmprestimoUnitario> listByStatus(String status, Long idEmpresa) {
		try {
			Map<String, Object> parametros = new HashMap<String, Object>();
			parametros.put("idEmpresa", idEmpresa);
			parametros.put("status", status);
			return listByFields(parametros, new String[] { "dataEntrega desc" });
		} catch (Exception e) {
			LogIntelidenteSingleton.getInstance().makeLog("Erro no listByEmpresa", e);
		}
		return null;
	}

}
