/*
 * Stand-in for the Mono (Xamarin.Android) runtime, which is not part of this project: it records
 * each Java peer type that registers, with its class and its native method table.
 */
package mono.android;

import java.util.LinkedHashMap;
import java.util.Map;

public final class Runtime {
	public static final Map<String, Class<?>> TYPES = new LinkedHashMap<String, Class<?>>();
	public static final Map<String, String> METHODS = new LinkedHashMap<String, String>();

	private Runtime() {
	}

	public static synchronized void register(String managedType, Class<?> javaClass, String methods) {
		TYPES.put(managedType, javaClass);
		METHODS.put(managedType, methods);
	}
}
