package util.ek.source;

/**
 * Wrapper for bytes objects.
 */
public interface ByteSource {
	public byte[] getBytes();
}
