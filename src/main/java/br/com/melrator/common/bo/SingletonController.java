package br.com.melrator.common.bo;

import br.com.melrator.common.log.LogIntelidenteSingleton;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Base dos Singletons: cria o BO da classe informada uma única vez e guarda um cache simples.
 */
@SuppressWarnings("rawtypes")
public abstract class SingletonController<T extends BO> implements Serializable {

	private static final long serialVersionUID = 1L;

	private Class<T> clazz;
	private transient T bo;
	private final Map<String, Object> cache = new HashMap<>();

	public SingletonController() {
	}

	public void setClazz(Class<T> clazz) {
		this.clazz = clazz;
	}

	public T getBo() {
		// The BO is built by reflection from a no-argument constructor. On failure the error is
		// logged, null is returned, and the next call tries again.
		if (bo == null) {
			try {
				bo = clazz.getDeclaredConstructor().newInstance();
			} catch (Exception e) {
				LogIntelidenteSingleton.getInstance().makeLog(e);
			}
		}
		return bo;
	}

	public Map<String, Object> getCache() {
		return cache;
	}
}
