/*
 * Binds the generic BO to NegociacaoFatura: the constructor passes "Odonto" to BO and then
 * registers the entity class.
 */
package br.com.melrator.negociacao.bo;

import br.com.melrator.common.bo.BO;
import br.com.melrator.odonto.entity.NegociacaoFatura;

public class NegociacaoFaturaBO extends BO<NegociacaoFatura> {

	private static final long serialVersionUID = 1L;

	public NegociacaoFaturaBO() {
		super("Odonto");
		setClazz(NegociacaoFatura.class);
	}
}
