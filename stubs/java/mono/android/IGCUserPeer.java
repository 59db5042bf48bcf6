/*
 * Stand-in for the Mono (Xamarin.Android) runtime's peer interface: the references a Java peer
 * keeps for its managed object.
 */
package mono.android;

public interface IGCUserPeer {
	void monodroidAddReference(Object obj);

	void monodroidClearReferences();
}
