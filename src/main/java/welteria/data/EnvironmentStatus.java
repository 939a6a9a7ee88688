/*
 * Maps the numeric environment status codes 1 to 14 to named constants, and keeps a static table
 * for looking up a constant from its code.
 */
package welteria.data;

import java.util.HashMap;
import java.util.Map;

/**
 * Enumeration class for environment states
 */
public enum EnvironmentStatus {
	ENV_STATUS_TYPE_RUNNING(1),
	ENV_STATUS_TYPE_DOWN(2),
	ENV_STATUS_TYPE_LAUNCHING(3),
	ENV_STATUS_TYPE_SLEEP(4),
	ENV_STATUS_TYPE_UNKNOWN(5),
	ENV_STATUS_TYPE_CREATING(6),
	ENV_STATUS_TYPE_CLONING(7),
	ENV_STATUS_TYPE_NOT_EXISTS(8),
	ENV_STATUS_TYPE_EXPORTING(9),
	ENV_STATUS_TYPE_MIGRATING(10),
	ENV_STATUS_TYPE_BROKEN(11),
	ENV_STATUS_TYPE_UPDATING(12),
	ENV_STATUS_TYPE_STOPPING(13),
	ENV_STATUS_TYPE_GOING_TO_SLEEP(14);

	// Lookup of status by its numeric value.
	private static final Map<Integer, EnvironmentStatus> typesByValue = new HashMap<Integer, EnvironmentStatus>();

	static {
		// The static block runs after all constants are constructed, so values() already returns
		// every entry.
		for (EnvironmentStatus type : EnvironmentStatus.values()) {
			typesByValue.put(type.value, type);
		}
	}

	private final int value;

	EnvironmentStatus(int value) {
		this.value = value;
	}

	public static EnvironmentStatus forValue(int value) {
		// A code with no entry, such as 0 or 15, yields null. It does not map to
		// ENV_STATUS_TYPE_UNKNOWN.
		return typesByValue.get(value);
	}
}
