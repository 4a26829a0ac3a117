/*
 * Tests the total of a plan procedure's direct cost rows. Two procedures get cost rows: the first
 * sums 30.00 + 20.50 = 50.50, and a null procedure gives BigDecimal.ZERO. The second has 99.00
 * plus a cost with no value. Cleanup deletes costs before procedures.
 */
package br.com.melrator.planoTratamentoProcedimentoCusto;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import br.com.melrator.Fixture;
import br.com.melrator.odonto.entity.PlanoTratamentoProcedimento;
import br.com.melrator.planoTratamentoProcedimento.bo.PlanoTratamentoProcedimentoBO;

import java.math.BigDecimal;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class PlanoTratamentoProcedimentoCustoSingletonTest {

	@AfterEach
	void limpa() {
		Fixture.sql("delete from plano_tratamento_procedimento_custo", "delete from plano_tratamento_procedimento");
	}

	@Test
	void somaOsCustosDiretosDoProcedimento() throws Exception {
		long ptp = Fixture.id("insert into plano_tratamento_procedimento (excluido) values ('N') returning id");
		long outro = Fixture.id("insert into plano_tratamento_procedimento (excluido) values ('N') returning id");
		// The null value on the second procedure is the row that turns its total into null.
		Fixture.sql("insert into plano_tratamento_procedimento_custo (id_plano_tratamento_procedimento, valor) values (" + ptp + ", 30.00), (" + ptp
				+ ", 20.50), (" + outro + ", 99.00), (" + outro + ", null)");
		PlanoTratamentoProcedimento procedimento = new PlanoTratamentoProcedimentoBO().find(ptp);

		// BigDecimal.equals also compares scale, so the result must be exactly 50.50 at scale 2,
		// not 50.5.
		assertEquals(new BigDecimal("50.50"), PlanoTratamentoProcedimentoCustoSingleton.getInstance().getCustoDiretoFromPTP(procedimento));
		// A null procedure gives ZERO, not null and no exception.
		assertEquals(BigDecimal.ZERO, PlanoTratamentoProcedimentoCustoSingleton.getInstance().getCustoDiretoFromPTP(null));
		// um custo sem valor não dá um total
		assertNull(PlanoTratamentoProcedimentoCustoSingleton.getInstance().getCustoDiretoFromPTP(new PlanoTratamentoProcedimentoBO().find(outro)));
	}
}
