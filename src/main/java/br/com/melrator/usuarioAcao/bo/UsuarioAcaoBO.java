/*
 * Reads and filters logged UsuarioAcao rows on the "PU_SC" unit with JPQL queries created by the
 * inherited DAO. Two methods return the sorted distinct method names and caller class names.
 * getAcaoByFiltros builds a query from whichever filters are present and then binds values for
 * those same filters. Each method logs any exception and returns null.
 */
package br.com.melrator.usuarioAcao.bo;

import br.com.melrator.common.bo.BO;
import br.com.melrator.common.log.LogIntelidenteSingleton;
import br.com.melrator.odonto.entity.Paciente;
import br.com.melrator.odonto.entity.Profissional;
import br.com.melrator.odonto.entity.UsuarioAcao;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import javax.persistence.Query;

import org.apache.log4j.Logger;

public class UsuarioAcaoBO extends BO<UsuarioAcao> implements Serializable {

	private static final long serialVersionUID = 1L;
	private static Logger log = Logger.getLogger(UsuarioAcaoBO.class);
	
	public UsuarioAcaoBO(){
		super("PU_SC");
		setClazz(UsuarioAcao.class);
	}
	
	public List<String> getMetodos(){
		try {
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT DISTINCT ua.nomeMetodo ");
			sb.append("FROM UsuarioAcao ua ");
			sb.append("ORDER BY ua.nomeMetodo ASC ");
			
			// Each row of this single-column select is one name, passed through castCollection as
			// String.
			Query query = getDao().createQuery(sb.toString());
			return super.castCollection(query.getResultList(), String.class);			
			
		} catch (Exception e) {
			LogIntelidenteSingleton.getInstance().makeLog(log, "getMetodos", e);
			return null;
		}
	}
	
	public List<String> getClassesChamada(){
		try {
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT DISTINCT ua.nomeClasseChamada ");
			sb.append("FROM UsuarioAcao ua ");
			sb.append("ORDER BY ua.nomeClasseChamada ASC ");
			
			Query query = getDao().createQuery(sb.toString());
			return super.castCollection(query.getResultList(), String.class);			
			
		} catch (Exception e) {
			LogIntelidenteSingleton.getInstance().makeLog(log, "getClassesChamada", e);
			return null;
		}
	}
	
	public List<UsuarioAcao> getAcaoByFiltros(Paciente paciente, Profissional profissional, Date dataInicial, Date dataFinal, String objeto, String metodo, String classeChamada) {
		try {			
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT ua ");
			sb.append("FROM UsuarioAcao ua ");
			// WHERE 1 = 1 lets every optional filter start with AND, whether or not an earlier
			// filter was added.
			sb.append("WHERE 1 = 1 ");
			
			if(paciente != null){
				sb.append("AND ua.paciente = ?1 ");
			} 
			if(profissional != null){
				sb.append("AND ua.profissional = ?2 ");
			}
			// Both dates are needed; BETWEEN includes both bounds as given, with no day extension.
			if(dataInicial != null && dataFinal != null) {
				sb.append("AND ua.dataAcao BETWEEN ?3 AND ?4 ");
			}
			// Blank text counts as absent, so a filter made only of spaces adds no clause.
			if(objeto != null && !objeto.trim().isEmpty()) {
				sb.append("AND ua.objeto LIKE ?5 ");
			}
			if(metodo != null && !metodo.trim().isEmpty()) {
				sb.append("AND ua.nomeMetodo LIKE ?6 ");
			}
			if(classeChamada != null && !classeChamada.trim().isEmpty()) {
				sb.append("AND ua.nomeClasseChamada LIKE ?7 ");
			}
			
			// Positional numbers stay fixed per filter even when earlier filters are skipped. Each
			// binding condition below must therefore match its clause condition exactly, or a
			// value is bound with no placeholder or a placeholder is left unbound.
			Query query = getDao().createQuery(sb.toString());
			
			if(paciente != null){
				query.setParameter(1, paciente);
			} 
			if(profissional != null){
				query.setParameter(2, profissional);
			}
			if(dataInicial != null && dataFinal != null) {
				query.setParameter(3, dataInicial);
				query.setParameter(4, dataFinal);
			}
			if(objeto != null && !objeto.trim().isEmpty()) {
				// Wraps the untrimmed text for a contains match; for example, "abc" becomes
				// "%abc%", and any surrounding spaces in the input stay part of the pattern.
				query.setParameter(5, "%" + objeto + "%");
			}
			if(metodo != null && !metodo.trim().isEmpty()) {
				query.setParameter(6, "%" + metodo + "%");
			}
			if(classeChamada != null && !classeChamada.trim().isEmpty()) {
				query.setParameter(7, "%" + classeChamada + "%");
			}
			
			return super.castCollection(query.getResultList(), UsuarioAcao.class);
		} catch (Exception e) {
			LogIntelidenteSingleton.getInstance().makeLog(log, "getAcaoByFiltros", e);
			return null;
		}
	}
	
}
