/*
 * Records user actions as UsuarioAcao rows through a lazily created single instance whose
 * inherited BO is a UsuarioAcaoBO. logAcoes skips UsuarioAcao objects, shortens the caller class
 * name, stamps the current time and persists the row, and any failure is only logged.
 */
package br.com.melrator.usuarioAcao;

import br.com.melrator.common.bo.SingletonController;
import br.com.melrator.common.log.LogIntelidenteSingleton;
import br.com.melrator.odonto.entity.UsuarioAcao;
import br.com.melrator.usuarioAcao.bo.UsuarioAcaoBO;

import java.util.Arrays;
import java.util.Date;

public class UsuarioAcaoSingleton extends SingletonController<UsuarioAcaoBO> {

	private static final long serialVersionUID = 7651100449565415591L;
	
	private static UsuarioAcaoSingleton INSTANCE;
	
	public UsuarioAcaoSingleton() {
		setClazz(UsuarioAcaoBO.class);
	}
	
	/**
	 * Creates the instance on the first call and returns that same one afterwards.
	 */
	public static UsuarioAcaoSingleton getInstance(){
		if (INSTANCE == null) {
			INSTANCE = new UsuarioAcaoSingleton();
		}
		
		return INSTANCE;
	}
	
	public void logAcoes(String classCaller, String methodName, Object objeto){		
		Class<?> [] ignored = {UsuarioAcao.class};		
		// objeto must not be null, because getClass runs outside the try block and a null would
		// throw to the caller. The match is on the exact class, so subclasses are still recorded.
		if(Arrays.asList(ignored).contains(objeto.getClass())){
			return;
		}
		
		try {
			// keep only the simple class name, dropping the package
			if(classCaller.contains(".")){
				// Tracks the last dot; for example, "a.b.Foo" gives index 3 and the substring
				// "Foo".
				int lastIndex = -1;				
				for (int i = 0; i < classCaller.length(); i++) {
					if(classCaller.charAt(i) == '.'){
						lastIndex = i;
					}
				}
				
				classCaller = classCaller.substring(lastIndex + 1, classCaller.length());				
			}

			UsuarioAcao acao = new UsuarioAcao();
			acao.setObjeto(objeto.toString());
			acao.setNomeClasseChamada(classCaller);
			acao.setNomeMetodo(methodName);
			acao.setDataAcao(new Date());
			getBo().persist(acao);
			
		} catch (Exception e) {
			LogIntelidenteSingleton.getInstance().makeLog("logAcoes", e);
		}
		
	}
}
