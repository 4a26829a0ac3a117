package br.com.melrator.evolucao;

import br.com.melrator.common.bo.SingletonController;
import br.com.melrator.common.log.LogIntelidenteSingleton;
import br.com.melrator.evolucao.bo.EvolucaoBO;
import br.com.melrator.odonto.entity.Evolucao;
import br.com.melrator.odonto.entity.EvolucaoPlanoTratamentoProcedimento;
import br.com.melrator.odonto.entity.Paciente;
import br.com.melrator.odonto.entity.PlanoTratamentoProcedimento;
import br.com.melrator.odonto.entity.PlanoTratamentoProcedimentoFace;
import br.com.melrator.odonto.entity.Profissional;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class EvolucaoSingleton extends SingletonController<EvolucaoBO> implements Serializable {

	private static final long serialVersionUID = 7651100449565415591L;
	private static EvolucaoSingleton INSTANCE;

	public EvolucaoSingleton() {
		setClazz(EvolucaoBO.class);
	}

	public static EvolucaoSingleton getInstance() {
		if(INSTANCE == null){
			INSTANCE = new EvolucaoSingleton();
		} 
		return INSTANCE;
	}

	/**
	 * Returns 1 when a dente is set, -1 for a non-blank regiao, and 0 otherwise. A dente takes
	 * precedence over a regiao.
	 */
	private Integer isDenteOrRegiao(PlanoTratamentoProcedimento ptp){
		if(ptp.getDenteObj() != null){
			return new Integer(1);
		}
		if(ptp.getRegiao() != null && !ptp.getRegiao().trim().isEmpty()){
			return new Integer(-1);
		}
		return new Integer(0);
	}

	/**
	 * Records a finished-procedure evolution for the patient, with one child row per procedure.
	 * Failures are logged and rethrown, so true is returned only when the persist succeeded.
	 */
	public boolean criaEvolucao(
			Paciente paciente,
			String descricao, 
			Profissional profissional, 
			List<PlanoTratamentoProcedimento> ptps) throws Exception {
		
		try {
			Evolucao evolucao = new Evolucao();
			evolucao.setDescricao(descricao);
			evolucao.setExcluido("N");
			evolucao.setPaciente(paciente);
			evolucao.setProfissional(profissional);
			if (ptps != null && !ptps.isEmpty()) {
				List<EvolucaoPlanoTratamentoProcedimento> evoPtps = new ArrayList<EvolucaoPlanoTratamentoProcedimento>();
				ptps.forEach(ptp -> {
					boolean isDente = isDenteOrRegiao(ptp).intValue() == 1;
					boolean isRegiao = isDenteOrRegiao(ptp).intValue() == -1;
					String faces = "";
					// Faces are listed only for tooth procedures. They are joined with " - ", and
					// the final two characters of the trailing separator are cut off.
					if(isDente && 
							ptp.getPlanoTratamentoProcedimentoFaces() != null && 
							!ptp.getPlanoTratamentoProcedimentoFaces().isEmpty()){
						for (int i = 0; i < ptp.getPlanoTratamentoProcedimentoFaces().size(); i++) {
							faces += ((PlanoTratamentoProcedimentoFace) ptp.getPlanoTratamentoProcedimentoFaces().get(i)).getFace()+" - ";
						}
						faces = faces.substring(0, faces.length() - 2);
					}
					EvolucaoPlanoTratamentoProcedimento evoPtp = new EvolucaoPlanoTratamentoProcedimento();
					evoPtp.setPlanoTratamento(ptp.getPlanoTratamento().getDescricao());
					evoPtp.setPlanoTratamentoProcedimentoDescricao(ptp.getProcedimento().getDescricao());
					evoPtp.setAcaoEvolucao("Procedimento Finalizado");
					evoPtp.setEvolucao(evolucao);
					evoPtp.setPlanoTratamentoProcedimento(ptp);
					// The label is "Dente x" or "Região y", followed by ", Face: ..." or, with
					// more than one face, ", Faces: ...". It is empty when the procedure has
					// neither a dente nor a regiao.
					evoPtp.setRegiaoDenteFace((isDente ? "Dente "+ptp.getDenteObj().getDescricao() : isRegiao ? "Região "+ptp.getRegiao() : "")+
							(faces != null && !faces.isEmpty() ? ", Face"+(ptp.getPlanoTratamentoProcedimentoFaces() != null && ptp.getPlanoTratamentoProcedimentoFaces().size() > 1 ? "s" : "")+": "+faces : ""));
					evoPtps.add(evoPtp);
				});
				// Only set when ptps is non-empty. Otherwise the evolution is persisted without
				// procedure rows.
				evolucao.setPlanoTratamentoProcedimentos(evoPtps);
			}
			getBo().persist(evolucao);
		} catch (Exception e) {
			LogIntelidenteSingleton.getInstance().makeLog(e);
			throw e;
		}
		return true;
	}
	
	

}
