/*
 * Holds patient operations in one shared instance built on SingletonController with PacienteBO. It
 * computes ages, sets or clears the financial-pending flag, and answers name autocomplete from a
 * per-company cache of active patients keyed "pacientes_" plus the company id. persist writes
 * through the business object and then reloads that cached list, so suggestions include the saved
 * patient.
 */
package br.com.melrator.paciente;

import br.com.melrator.common.bo.SingletonController;
import br.com.melrator.common.exception.business.BusinessException;
import br.com.melrator.common.exception.techinical.TechnicalException;
import br.com.melrator.common.log.LogIntelidenteSingleton;
import br.com.melrator.common.util.Utils;
import br.com.melrator.faturamento.FaturaSingleton;
import br.com.melrator.odonto.entity.Fatura;
import br.com.melrator.odonto.entity.Paciente;
import br.com.melrator.paciente.bo.PacienteBO;

import java.io.Serializable;
import java.time.LocalDate;
import java.time.Period;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

public class PacienteSingleton extends SingletonController<PacienteBO> implements Serializable{

	private static final long serialVersionUID = 7651100449565415591L;
	
	private static PacienteSingleton INSTANCE = null;
	
	// Orders patients by the position of the search term within their name
	class SortByIndex implements Comparator <Paciente> { 
        private String nome;
        public SortByIndex(String nome) {
        		this.nome = nome;
        }
        
        @Override
        public int compare(Paciente a, Paciente b) { 
            // The term comes normalised as the filter uses it (unaccented, lower case).
            if(Utils.unaccent(a.getDadosBasico().getNome().toLowerCase()).indexOf(this.nome) > Utils.unaccent(b.getDadosBasico().getNome().toLowerCase()).indexOf(this.nome)) {
            		return 1;
            }
            // An earlier match sorts first: for the term "ana", "Ana Paula" (index 0) precedes
            // "Mariana" (index 4); equal indexes give 0, and Collections.sort is stable, so such
            // patients keep their listed order.
            if(Utils.unaccent(a.getDadosBasico().getNome().toLowerCase()).indexOf(this.nome) < Utils.unaccent(b.getDadosBasico().getNome().toLowerCase()).indexOf(this.nome)) {
        		return -1;
        }
        else
            return 0;
       } 
   } 
	
	public PacienteSingleton() {
		this.setClazz(PacienteBO.class);
	}
	
	public static PacienteSingleton getInstance(){
		// Created on the first call; later calls return the same instance.
		if(INSTANCE == null)
			INSTANCE = new PacienteSingleton();

		return INSTANCE;
	}
	
	public Integer getIdade(Paciente paciente){
		try {
			// A missing birth date, like any other failure, is logged and yields null instead of
			// an exception.
			if(paciente.getDadosBasico().getDataNascimento() == null)
				throw new Exception("Paciente sem data de nascimento cadastrada!");
			
			LocalDate nascimento = paciente.getDadosBasico().getDataNascimento().toInstant().atZone(ZoneId.systemDefault()).toLocalDate() ;
			// Period.between counts completed years only, so a patient one day short of a birthday
			// still gets the previous age.
			return Period.between(nascimento, LocalDate.now()).getYears() ;
		} catch (Exception e) {	
			LogIntelidenteSingleton.getInstance().makeLog(e);
			return null;
		}
	}
	
	public void setPendenciaFinanceiraPaciente(Paciente paciente, boolean pendencia){
		try {
			// Setting the flag needs no check, while clearing it happens only when the patient has
			// no invoice in A_PLANEJAR, A_CONFERIR or LANCAMENTO_ATRASADO; the patient is
			// persisted in either case.
			if(pendencia){
				paciente.setPendenciaFinanceiraBool(pendencia);
			} else {
				List<Fatura> faturasDevendo = FaturaSingleton.getInstance().getBo().getFaturasFromPacienteByOrSubStatus(paciente, Arrays.asList(Fatura.SubStatusFatura.A_PLANEJAR, Fatura.SubStatusFatura.A_CONFERIR, Fatura.SubStatusFatura.LANCAMENTO_ATRASADO));
				if (faturasDevendo == null || faturasDevendo.size() <= 0) {
					paciente.setPendenciaFinanceiraBool(pendencia);
				}
			}
			this.getBo().persist(paciente);
		} catch (Exception e) {	
			LogIntelidenteSingleton.getInstance().makeLog(e);
		}
	}
	
	public List<Paciente> listSugestoesComplete (String nome, Long idEmpresa) throws Exception {
		List<Paciente> pacientes = null;
		// The first request for a company loads its patients with status "A" and caches a copy;
		// later requests reuse it until persist refreshes it.
		if(!this.getCache().containsKey("pacientes_"+idEmpresa)){
			pacientes = this.getInstance().getBo().listByEmpresaEStatus(idEmpresa, "A");
			this.getCache().put("pacientes_"+idEmpresa, new ArrayList<Paciente>(pacientes));
		} else {
			pacientes = (List<Paciente>)this.getCache().get("pacientes_"+idEmpresa);
		}
		// Name and term both pass through Utils.unaccent and lower-casing before matching; collect
		// builds a new list, so the sort below leaves the cached one in its order.
		pacientes = pacientes.stream().filter(p -> Utils.unaccent(p.getDadosBasico().getNome().toLowerCase()).contains(Utils.unaccent(nome).toLowerCase())).collect(Collectors.toList());
		Collections.sort(pacientes, new SortByIndex(Utils.unaccent(nome).toLowerCase())); 
		return pacientes;
	}
	
	public boolean persist (Paciente paciente) throws BusinessException, TechnicalException, Exception {
		boolean persist = this.getInstance().getBo().persist(paciente);
		if (persist) {
			// Only a successful persist refreshes the cache, reloading the company's whole active
			// list and adding it under its key or replacing the existing entry.
			if(!this.getCache().containsKey("pacientes_"+paciente.getIdEmpresa())){
				this.getCache().put("pacientes_"+paciente.getIdEmpresa(), new ArrayList<Paciente>(this.getInstance().getBo().listByEmpresaEStatus(paciente.getIdEmpresa(), "A")));
			} else {
				this.getCache().replace("pacientes_"+paciente.getIdEmpresa(), new ArrayList<Paciente>(this.getInstance().getBo().listByEmpresaEStatus(paciente.getIdEmpresa(), "A")));
			}
		}
		return persist;
	}
}
