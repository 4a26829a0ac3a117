package br.com.melrator.common.log;

/**
 * A instância única de LogUtils usada por todo o programa.
 */
public class LogIntelidenteSingleton extends LogUtils {

	private static final long serialVersionUID = 1L;
	private static LogIntelidenteSingleton INSTANCE;

	/**
	 * Created on the first call and reused by every later caller.
	 */
	public static LogIntelidenteSingleton getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new LogIntelidenteSingleton();
		}
		return INSTANCE;
	}
}
