package util.ek.source;

/**
 * Byte source that can be read as text.
 */
public interface TextSource extends ByteSource {
	public String toString();
}
