/*
 * Keeps one lazily created shared object holding a Configuracao, which is filled with a new one on
 * first access; callers read, replace or check it.
 */
package br.com.melrator.configuracao;

import java.io.Serializable;

public class Configurar implements Serializable{
	private static final long serialVersionUID = -8691970793652684801L;
	private static Configurar INSTANCE;

	private Configuracao configuracao = null;

	public static Configurar getInstance(){
		if(INSTANCE == null){
			INSTANCE = new Configurar();
			// INSTANCE is assigned first, so this nested call returns it instead of recursing.
			getInstance().setConfiguracao(new Configuracao());
		}return INSTANCE;
	}

	public Configuracao getConfiguracao() {
		return configuracao;
	}

	public void setConfiguracao(Configuracao configuracao) {
		this.configuracao = configuracao;
	}

	/**
	 * False only after setConfiguracao(null) has been called.
	 */
	public boolean isConfiguracao(){
		if(configuracao != null){
			return true;
		}else{
			return false;
		}
	}
}
