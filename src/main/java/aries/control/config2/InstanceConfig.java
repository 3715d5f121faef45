/*
 * Static accessors over ConfigCache and the ConfigController singleton, synchronized on the class
 * so that reads and instance-id updates do not interleave. The domain id may only be read once
 * ConfigCache reports that it is initialized.
 */
package aries.control.config2;

import aries.base.config.ConfigCache;
import aries.control.ConfigController;
import aries.util.Assertion;

public class InstanceConfig {
	private final static ConfigController controller = ConfigController.getInstance();

	public static boolean isReady() {
		return ConfigCache.isInitialize();
	}

	public static synchronized String getServerAddress() {
		return ConfigCache.getValue("server_address");
	}

	public static synchronized int getServerPort() {
		return ConfigCache.getInt("server_port");
	}

	public static synchronized short getDomainId() {
		Assertion.check(isReady());
		return ConfigCache.getShort("domain_id");
	}

	public static synchronized short getInstanceId() {
		return controller.getInstanceId();
	}

	/**
	 * An unchanged id is applied directly. A new id is written to the "inst_id" config entry, and
	 * the controller is told on a separate thread. That thread calls the synchronized
	 * getInstanceId, so it waits until this method releases the class lock, and it passes the
	 * controller's id as read at that moment.
	 */
	public static synchronized void updateInstanceId(short oldInstanceId, short newInstanceId) {
		if (oldInstanceId == newInstanceId) {
			applyInstanceId(newInstanceId);
		} else {
			ConfigCache.put("inst_id", newInstanceId);
			new Thread() {
				@Override
				public void run() {
					controller.updateInstanceId(getInstanceId());
				}
			}.start();
		}
	}

	private static void applyInstanceId(short instanceId) {
		controller.useInstanceIdArray(instanceId);
	}

}
