package aries.base;

import java.util.List;

/**
 * A module (control or runtime) started by {@link ModuleManager}.
 */
public interface IModuleMain {

	void setIniFiles(String[] files);

	void redefine(int profileId, String jobKey);

	void redefine(List list, int kind);

	void start();

	void trigger();

	void apply();

	void stop();

	void reset(String resetKey);
}
