/*
 * Decorates another SSLSocketFactory: each createSocket overload delegates to the wrapped factory
 * and passes the new socket through restrict, while the cipher suite queries are answered by the
 * wrapped factory unchanged. The restriction is applied before a socket is returned, so no caller
 * gets one that still has older protocols enabled.
 */
package util.net.tls;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Wraps the socket factory TlsHttpClient set up, so that every socket it makes speaks only
 * TLS 1.2 or newer.
 */
final class TlsSocketFactory extends SSLSocketFactory {
	/**
	 * Allow-list matched by exact name against the names the socket reports as supported.
	 */
	private static final List<String> PROTOCOLS = Arrays.asList("TLSv1.2", "TLSv1.3");

	private final SSLSocketFactory factory;

	TlsSocketFactory(SSLSocketFactory factory) {
		this.factory = factory;
	}

	@Override
	public String[] getDefaultCipherSuites() {
		return factory.getDefaultCipherSuites();
	}

	@Override
	public String[] getSupportedCipherSuites() {
		return factory.getSupportedCipherSuites();
	}

	@Override
	public Socket createSocket() throws IOException {
		return restrict(factory.createSocket());
	}

	@Override
	public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
		return restrict(factory.createSocket(socket, host, port, autoClose));
	}

	@Override
	public Socket createSocket(String host, int port) throws IOException {
		return restrict(factory.createSocket(host, port));
	}

	@Override
	public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
		return restrict(factory.createSocket(host, port, localHost, localPort));
	}

	@Override
	public Socket createSocket(InetAddress host, int port) throws IOException {
		return restrict(factory.createSocket(host, port));
	}

	@Override
	public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
		return restrict(factory.createSocket(address, port, localAddress, localPort));
	}

	/**
	 * Enables the intersection of the socket's supported protocols with PROTOCOLS, in the socket's
	 * own order; a socket supporting TLSv1, TLSv1.1, TLSv1.2 and TLSv1.3 ends with TLSv1.2 and
	 * TLSv1.3 enabled. A socket supporting neither ends with an empty enabled list, and a socket
	 * that is not an SSLSocket is returned untouched.
	 */
	private static Socket restrict(Socket socket) {
		if (socket instanceof SSLSocket) {
			SSLSocket sslSocket = (SSLSocket) socket;
			List<String> enabled = new ArrayList<String>();
			for (String protocol : sslSocket.getSupportedProtocols()) {
				if (PROTOCOLS.contains(protocol)) {
					enabled.add(protocol);
				}
			}
			sslSocket.setEnabledProtocols(enabled.toArray(new String[0]));
		}
		return socket;
	}
}
