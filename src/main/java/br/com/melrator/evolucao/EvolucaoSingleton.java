/*
 * Builds and saves the clinical progress record (Evolucao) for a patient, optionally adding one
 * entry for each given treatment-plan procedure, with each entry marked "Procedimento Finalizado".
 * For every procedure, tipoLocalizacao decides whether the entry gets a tooth label, a region
 * label or none. The tooth and face text is assembled in criaEvolucao before the record is handed
 * to the BO for persistence. One shared instance is reached through getInstance.
 */
package br.com.melrator.evolucao;

import br.com.melrator.common.bo.SingletonController;
import br.com.melrator.common.log.LogIntelidenteSingleton;
import br.com.melrator.evolucao.bo.EvolucaoBO;
import br.com.melrator.odonto.entity.Evolucao;
import br.com.melrator.odonto.entity.EvolucaoPlanoTratamentoProcedimento;
import br.com.melrator.odonto.entity.Paciente;
import br.com.melrator.odonto.entity.PlanoTratamentoProcedimento;
import br.com.melrator.odonto.entity.Profissional;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class EvolucaoSingleton extends SingletonController<EvolucaoBO> implements Serializable {

    private static final long serialVersionUID = 7651100449565415591L;

    private static EvolucaoSingleton INSTANCE;

    public EvolucaoSingleton(){
        this.setClazz(EvolucaoBO.class);
    }

    /**
     * The shared instance is created on the first call and returned on every later call.
     */
    public static EvolucaoSingleton getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new EvolucaoSingleton();
        }
        return INSTANCE;
    }

    // 1 = dente, -1 = região, 0 = nenhum
    private Integer tipoLocalizacao(PlanoTratamentoProcedimento ptp) {
        // A null procedure yields 0. The tooth is checked first, so a procedure with both a tooth
        // and a region counts as a tooth. A region made only of whitespace counts as none.
        if(ptp != null && ptp.getDenteObj() != null){
            return 1;
        } else if(ptp != null && ptp.getRegiao() != null && !ptp.getRegiao().trim().isEmpty() ){
            return -1;
        }
        return 0;
    }

    /**
     * Returns true only after persist succeeds; on any failure it rethrows, so false is never
     * returned. With a null or empty list, the record is saved without procedure entries.
     */
    public boolean criaEvolucao(Paciente paciente, String descricao, Profissional profissional, List<PlanoTratamentoProcedimento> ptps) throws Exception {
        try{
            Evolucao evolucao = new Evolucao();
            evolucao.setDescricao(descricao);
            evolucao.setExcluido("N");
            evolucao.setPaciente(paciente);
            evolucao.setProfissional(profissional);
            if (ptps != null && !ptps.isEmpty()) {
                List<EvolucaoPlanoTratamentoProcedimento> evoPtps = new ArrayList<EvolucaoPlanoTratamentoProcedimento>();
                ptps.forEach(ptp -> {
                    // The value from tipoLocalizacao decides the label: a tooth takes priority
                    // over a region, and faces are only listed for a tooth.
                    boolean isDente = tipoLocalizacao(ptp) == 1;
                    boolean isRegiao = tipoLocalizacao(ptp) == -1;
                    String faces = "";
                    if (isDente && ptp.getPlanoTratamentoProcedimentoFaces() != null && !ptp.getPlanoTratamentoProcedimentoFaces().isEmpty()) {
                        // Joins the faces in list order, each followed by " - "; faces M and D
                        // give "M - D - " before the trim below.
                        for (int i =0; i < ptp.getPlanoTratamentoProcedimentoFaces().size(); i++) {
                            faces = faces + ptp.getPlanoTratamentoProcedimentoFaces().get(i).getFace() + " - ";
                        }
                        // Drops the last two characters of the final separator.
                        faces = faces.substring(0, faces.length() -2);
                    }
                    EvolucaoPlanoTratamentoProcedimento evoPtp = new EvolucaoPlanoTratamentoProcedimento();
                    evoPtp.setPlanoTratamento(ptp.getPlanoTratamento().getDescricao());
                    evoPtp.setPlanoTratamentoProcedimentoDescricao(ptp.getProcedimento().getDescricao());
                    evoPtp.setAcaoEvolucao("Procedimento Finalizado");
                    evoPtp.setEvolucao(evolucao);
                    evoPtp.setPlanoTratamentoProcedimento(ptp);
                   if(isDente || isRegiao) {
                       // A tooth described as 11 with faces M and D gives "Dente 11, Faces: M -
                       // D"; a single face uses "Face". A region gives "Região " plus its text and
                       // never has faces, since faces are only built for a tooth.
                       evoPtp.setRegiaoDenteFace((isDente? "Dente "+ ptp.getDenteObj().getDescricao(): isRegiao ? "Região " + ptp.getRegiao(): "")
                                + ((faces != null && !faces.isEmpty() ? ", Face"+ (ptp.getPlanoTratamentoProcedimentoFaces() != null && ptp.getPlanoTratamentoProcedimentoFaces().size() > 1? "s": "")+ ": " + faces : "")));
                   }
                    evoPtps.add(evoPtp);
                });
                evolucao.setPlanoTratamentoProcedimentos(evoPtps);
            }
            getBo().persist(evolucao);
            return true;
        } catch (Exception e){
            // The failure is printed with the patient id and its stack trace, and sent to
            // LogIntelidenteSingleton before the same exception is rethrown.
            System.out.println("ERRO AO SALVAR EVOLUCAO, paciente: " + paciente.getId() );
            e.printStackTrace();
            LogIntelidenteSingleton.getInstance().makeLog(e);
            throw e;
        }
    }
}
