package aries.base;

import aries.ProductConstants;
import aries.base.config.ConfigCache;

/**
 * The agent's instance identity: the instance id and, with <code>inst_id_array</code>, the position in that array.
 * In batch mode (system property <code>&lt;name&gt;.batch=true</code>) the instance id is never written back.
 */
public class Configure {

	private static final Configure instance = new Configure();

	private final boolean batch = Boolean.getBoolean(ProductConstants.NAME_TO_LOWERCASE + ".batch");

	private volatile int instIdArrayPosition;

	public static Configure getInstance() {
		return instance;
	}

	public int getInstIdArrayPosition() {
		String[] array = ConfigCache.getValues("inst_id_array");
		if (instIdArrayPosition >= array.length)
			instIdArrayPosition = 0;
		return instIdArrayPosition;
	}

	/**
	 * The data server accepted <code>instId</code>: remember its position in inst_id_array.
	 */
	public void useInstanceIdArray(short instId) {
		String[] array = ConfigCache.getValues("inst_id_array");
		for (int i = 0; i < array.length; i++) {
			if (String.valueOf(instId).equals(array[i].trim())) {
				instIdArrayPosition = i;
				return;
			}
		}
	}

	/**
	 * The data server assigned a new instance id.
	 */
	public void updateInstanceId(short instId) {
		ConfigCache.put("inst_id", instId);
	}

	public boolean isBatch() {
		return batch;
	}
}
