package br.com.melrator.indicador.bo;

import br.com.melrator.common.bo.BO;
import br.com.melrator.odonto.entity.Indicador;

import java.util.Date;
import java.util.List;

import javax.persistence.Query;

public class IndicadorBO extends BO<Indicador> {

    private static final long serialVersionUID = 1L;

    public IndicadorBO() {
	  super("Odonto");
        setClazz(Indicador.class);
    }

    /**
     * The native query text is empty; any exception is printed and null is returned.
     */
    public List<Indicador> variacaoAgendamentos(Date inicio, Date fim, Long idEmpresa) {

	try {

	    StringBuilder sb = new StringBuilder();
	    sb.append("");

	    Query q = getDao().createNativeQuery(sb.toString(), Indicador.class);

	    return q.getResultList();

	} catch (Exception e) {
	    e.printStackTrace();
	}
	return null;
    }
}
