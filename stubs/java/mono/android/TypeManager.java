/*
 * Stand-in for the Mono (Xamarin.Android) runtime's type manager: it records each activation of a
 * managed peer (managed type, constructor signature, Java instance, arguments).
 */
package mono.android;

import java.util.ArrayList;
import java.util.List;

public final class TypeManager {
	public static final List<Activation> ACTIVATIONS = new ArrayList<Activation>();

	private TypeManager() {
	}

	public static synchronized void Activate(String managedType, String signature, Object instance, Object[] arguments) {
		ACTIVATIONS.add(new Activation(managedType, signature, instance, arguments));
	}

	public static final class Activation {
		public final String managedType;
		public final String signature;
		public final Object instance;
		public final Object[] arguments;

		Activation(String managedType, String signature, Object instance, Object[] arguments) {
			this.managedType = managedType;
			this.signature = signature;
			this.instance = instance;
			this.arguments = arguments;
		}
	}
}
