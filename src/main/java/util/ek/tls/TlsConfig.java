/*
 * Bundles a connection timeout, certificates and permitted relaxations; the no-argument
 * constructor leaves certificates and permits null, and every instance reports a 30000 ms timeout.
 */
package util.ek.tls;

import java.security.cert.X509Certificate;

/**
 * TLS settings: timeout, certificates and permits.
 */
public final class TlsConfig {

    private int timeoutMillis = 30000;
    private X509Certificate[] certificates = null;
    private TlsPermit[] permits = null;

    public enum TlsPermit {
	INSECURE_CONNECTIONS, SELF_SIGNED_CERTIFICATES, HOSTNAME_MISMATCH;
    }

    public TlsConfig() {
    }

    public TlsConfig(X509Certificate[] certificates, TlsPermit... permits) {
	this.certificates = certificates;
	this.permits = permits;
    }

    public final int getTimeout() {
	return this.timeoutMillis;
    }

    /**
     * Returns the stored array itself, so changes the caller makes are seen by this config.
     */
    public final TlsPermit[] getPermits() {
	return this.permits;
    }

    public final X509Certificate[] getCertificates() {
	return this.certificates;
    }
}
