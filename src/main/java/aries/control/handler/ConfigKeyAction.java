package aries.control.handler;

import aries.base.ModuleManager;

/**
 * What an applied config key needs beyond the config itself: the runtime's repetitive call
 * filter reloads on its keys; other keys need nothing.
 */
public class ConfigKeyAction {
  private static final ConfigKeyAction NONE = new ConfigKeyAction(null);

  private final String keyOrNull;

  private ConfigKeyAction(String keyOrNull) {
    this.keyOrNull = keyOrNull;
  }

  public static ConfigKeyAction forKey(String key) {
    if (key.startsWith("repetitive_call_") || "enable_repetitive_call_observation".equals(key)) {
      return new ConfigKeyAction(key);
    }
    return NONE;
  }

  public void apply() {
    if (keyOrNull != null) {
      ModuleManager.reset(keyOrNull);
    }
  }
}
