package br.com.melrator.configuracao;

import java.io.Serializable;

/**
 * Configuração global do programa, guardada por Configurar.
 */
public class Configuracao implements Serializable {

	/**
	 * Fixed so serialized instances stay readable after recompiling.
	 */
	private static final long serialVersionUID = 1L;
}
