/*
 * Sends GET, PUT and form-encoded POST requests over HttpURLConnection and returns the response
 * body or a chosen response header as a SecureString. Each public call validates the URL scheme
 * against the configured permits, then configure() sets the method, headers and timeout and, for
 * https, a hostname verifier and a socket factory chosen by configureSsl(). When certificates are
 * pinned, configureSsl() deletes any trust-store file, builds a fresh BKS store in app-private
 * storage and installs a PinningTrustManager that checks the server's key against the pins. The
 * store password comes from an in-memory random passphrase and salt. readResponse() must run
 * before put() reads the response headers, because it writes them into a static field shared by
 * every instance.
 */
package util.net.tls;

import android.content.Context;
import android.os.Build;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertPath;
import java.security.cert.CertPathValidator;
import java.security.cert.CertPathValidatorException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.PKIXParameters;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;

import util.ek.codec.HexEncoder;
import util.ek.tls.TlsConfig;
import util.license.crypto.HmacAlgorithm;
import util.license.error.LicenseConfigException;
import util.license.error.LicenseRuntimeException;
import util.license.exception.LicenseInitException;
import util.license.facade.LicenseService;
import util.ek.security.SecureString;
import util.ek.security.SecurityUtils;
import util.ek.source.TextSource;

public final class TlsHttpClient {

	// Request method codes passed to configure()
	static final class HttpMethod {
		public static final int POST = 1;
		public static final int GET = 2;
		public static final int PUT = 3;
		/**
		 * values() returns a clone so callers cannot change this array.
		 */
		private static final int VALUES[] = { POST, GET, PUT };

		public static int[] values() {
			return VALUES.clone();
		}

		protected HttpMethod() {}
	}

	/**
	 * Accepts a server chain only if every certificate is within its validity dates, the chain
	 * passes PKIX validation against the trust store with revocation off, and the leaf's public
	 * key equals the key of a certificate in the enclosing client's pinnedCertificates.
	 */
	public final class PinningTrustManager implements X509TrustManager {

		private X509TrustManager fallbackTrustManager;
		private X509TrustManager primaryTrustManager;
		private KeyStore keyStore;
		private boolean selfSigned;

		/**
		 * With selfSigned true no platform trust manager is built, and checkServerTrusted() then
		 * does not require one.
		 */
		public PinningTrustManager(KeyStore keyStore, boolean selfSigned) {
			this.keyStore = keyStore;
			this.selfSigned = selfSigned;
			// A null store makes TrustManagerFactory fall back to the platform's default trust
			// anchors, which is what the fallback manager relies on.
			primaryTrustManager = createTrustManager(keyStore);
			if(!selfSigned)
				fallbackTrustManager = createTrustManager(null);
		}

		/**
		 * Returns the first X509TrustManager the factory yields, or null if none exists or any
		 * step throws; checkServerTrusted() rejects every chain while a required manager is null.
		 */
		private X509TrustManager createTrustManager(KeyStore store) {
			X509TrustManager x509tm = null;
			try {
				TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
				tmf.init(store);
				for (TrustManager tm : tmf.getTrustManagers()) {
					if (tm instanceof X509TrustManager) {
						x509tm = (X509TrustManager)tm;
						break;
					}
				}

			} catch (Exception e) {
			}
			return x509tm;
		}

		@Override
		public void checkClientTrusted(X509Certificate[] chain, String authType)
				throws CertificateException {
		}

		@Override
		public void checkServerTrusted(X509Certificate certChain[], String authType)
				throws CertificateException {
			// An empty or null chain raises IllegalArgumentException rather than
			// CertificateException.
			if (certChain == null || certChain.length <= 0)
				throw new IllegalArgumentException("Certificate chain either null or empty");
			// Checks every certificate, including intermediates and the root, against the current
			// time.
			for (X509Certificate certificate : certChain) {
				try {
					certificate.checkValidity();
				} catch (CertificateExpiredException exception) {
					throw new CertificateException("Certificate not yet valid or has expired");
				}
				catch (CertificateNotYetValidException exception) {
					throw new CertificateException("Certificate not yet valid or has expired");
				}
			}

			// The delegate managers are only checked for presence here; path validation below runs
			// directly against keyStore.
			if (primaryTrustManager == null)
				throw new CertificateException("Invalid trust manager");
			
			if(!selfSigned && fallbackTrustManager == null)
				throw new CertificateException("Invalid trust manager");
			if (keyStore != null) {
				try {
					CertPathValidator cpv = CertPathValidator.getInstance("PKIX");
					CertificateFactory cf = CertificateFactory.getInstance("X509");
					List<X509Certificate> list = Arrays.asList(certChain);
					CertPath cp = cf.generateCertPath(list);
					// PKIXParameters throws InvalidAlgorithmParameterException when the store
					// holds no trusted certificate, so a store left empty because every pin had
					// expired fails validation here.
					PKIXParameters parameters = new PKIXParameters(keyStore);
					// Revocation is off, so validation needs no CRL or OCSP lookups.
					parameters.setRevocationEnabled(false);
					cpv.validate(cp, parameters);
				} catch (CertPathValidatorException e) {
					throw new CertificateException("Certificate Path Validation failed");
				}
				catch (NoSuchAlgorithmException e) {
					throw new CertificateException("Certificate Path Validation failed");
				}
				catch (KeyStoreException e) {
					throw new CertificateException("Certificate Path Validation failed");
				}
				catch (InvalidAlgorithmParameterException e) {
					throw new CertificateException("Certificate Path Validation failed");
				}
			}

			// The leaf certificate's public key must match one of the pinned certificates
			byte publicKey[] = certChain[0].getPublicKey().getEncoded();
			// Comparing encoded keys rather than whole certificates means a reissued certificate
			// that keeps the same key still matches.
			for (X509Certificate cert : pinnedCertificates) {
				if (Arrays.equals(cert.getPublicKey().getEncoded(), publicKey))
					return;
			}

			throw new CertificateException("Mismatch in Public key given for pinning");
		}

		@Override
		public X509Certificate[] getAcceptedIssuers() {
			// Lists the certificates of the trust store built from the pins, or null when that
			// manager could not be created.
			if (primaryTrustManager != null)
				return primaryTrustManager.getAcceptedIssuers();
			else
				return null;
		}
	}

	private final static String httpSchemes[] = { "http", "https" };
	private final static String httpsSchemes[] = { "https" };
	/**
	 * Written by readResponse() and read by put() right after it, so the headers come from
	 * whichever request finished last in any instance.
	 */
	private static Map<String, List<String>> responseHeaders;
	private static SecurityUtils securityUtils = new SecurityUtils();
	/**
	 * Created lazily by loadTrustStore() and deriveStorePassword(), kept only in memory, and
	 * zeroed by wipeTrustStore().
	 */
	private byte storeSalt[];
	private byte storePassphrase[];
	private int timeoutMillis;
	private X509Certificate pinnedCertificates[];
	private TlsConfig.TlsPermit tlsOptions[];
	/**
	 * May stay null, in which case configure() adds no extra request headers.
	 */
	private Map<String, TextSource> requestHeaders;

	{
		storeSalt = null;
		storePassphrase = null;
	}

	public TlsHttpClient(TlsConfig conf) {
		timeoutMillis = conf.getTimeout();
		tlsOptions = conf.getPermits();
		pinnedCertificates = conf.getCertificates();
	}

	public TlsHttpClient(Map<String, TextSource> headers, TlsConfig conf) {
		timeoutMillis = conf.getTimeout();
		tlsOptions = conf.getPermits();
		pinnedCertificates = conf.getCertificates();
		requestHeaders = headers;
	}

	/**
	 * Expects status 200; any other status, or any I/O failure, becomes a LicenseConfigException,
	 * while an unsupported encoding becomes a LicenseRuntimeException.
	 */
	public SecureString get(URL url) throws LicenseConfigException {
		checkUrl(url);
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) url.openConnection();
			configure(conn, 0, HttpMethod.GET);
			byte data[] = readResponse(conn, HttpURLConnection.HTTP_OK);
			return new SecureString(data);
		} 		catch(UnsupportedEncodingException uee) {
			throw new LicenseRuntimeException(uee, uee.getMessage());
		} 		catch (IOException ioe) {
			throw new LicenseConfigException(ioe, ioe.getMessage());
		}
		finally {
			if (conn != null)
				conn.disconnect();
		}
	}

	/**
	 * Sends data as US-ASCII bytes, expects status 201 and returns the first value of the response
	 * header named headerName, or null if that header is absent or has no values.
	 */
	public SecureString put(URL url, String data, String headerName) throws LicenseConfigException {
		if (data != null) {
			checkUrl(url);
			HttpURLConnection conn = null;
			try {
				byte postBytes[] = data.getBytes("US-ASCII");
				conn = (HttpURLConnection) url.openConnection();
				configure(conn, postBytes.length, HttpMethod.PUT);
				OutputStream out = conn.getOutputStream();
				try {
					out.write(postBytes);
				} finally {
					out.close();
				}
				readResponse(conn, HttpURLConnection.HTTP_CREATED);
				// First non-empty value of the requested response header
				List<String> list;
				// Walks the stored header map, skipping entries whose key differs from headerName
				// by String.equals (so case-sensitively) or whose value list is empty.
				Iterator<Map.Entry<String, List<String>>> iter = responseHeaders.entrySet().iterator();
				Map.Entry<String, List<String>> entry;
				do {
					if (!iter.hasNext())
						return null;
					entry = iter.next();
				} while (!headerName.equals(entry.getKey()) || (list = entry.getValue()).size() <= 0);
				return new SecureString(list.get(0));
			} catch (UnsupportedEncodingException uee) {
				throw new LicenseRuntimeException(uee, uee.getMessage());
			} catch (IOException ioe) {
				throw new LicenseConfigException(ioe, ioe.getMessage());
			}

			finally {
				if (conn != null)
					conn.disconnect();
			}

		} else {
			throw new IllegalArgumentException("Posted data is null");
		}
	}

	/**
	 * Unlike get() and put(), this checks url for null before checkUrl() dereferences it.
	 */
	private SecureString postData(URL url, String data) throws LicenseConfigException {
		SecureString secureString;
		if (url == null)
			throw new IllegalArgumentException("URL is null");
		if (data == null)
			throw new IllegalArgumentException("Posted data is null");
		checkUrl(url);
		HttpURLConnection conn = null;
			try {
				byte postBytes[] = data.getBytes("US-ASCII");
				conn = (HttpURLConnection) url.openConnection();
				configure(conn, postBytes.length, HttpMethod.POST);
				OutputStream out = conn.getOutputStream();
				try {
					out.write(postBytes);
				} finally {
					out.close();
				}
				// Returns the body only for status 200; other codes surface as
				// LicenseConfigException.
				byte retData[] = readResponse(conn, HttpURLConnection.HTTP_OK);
				secureString = new SecureString(retData);
			} catch (UnsupportedEncodingException uee) {
				throw new LicenseRuntimeException(uee, uee.getMessage());
			}catch (IOException ioe) {
				throw new LicenseConfigException(ioe, ioe.getMessage());
			} finally {
				if (conn != null)
					conn.disconnect();
			}

			return secureString;
	}

	/**
	 * Form-encodes the map with encodeForm() and sends it as the POST body.
	 */
	public SecureString post(URL url, Map<String, String> parms) throws LicenseConfigException {
		return postData(url, encodeForm(parms));
	}

	/**
	 * Accepts only http and https; plain http is refused unless the INSECURE_CONNECTIONS permit is
	 * configured.
	 */
	private void checkUrl(URL url) {
		if (!contains(url.getProtocol(), httpSchemes))
			throw new IllegalArgumentException("Unsupported URL scheme : " + url.getProtocol());
		if (!hasOption(TlsConfig.TlsPermit.INSECURE_CONNECTIONS))
			if (!isHttps(url))
				throw new LicenseRuntimeException("Insecure connection not allowed");
	}

	private static boolean isHttps(URL url) {
		return contains(url.getProtocol(), httpsSchemes);
	}

	/**
	 * Uses test.equals, so test must not be null.
	 */
	private static boolean contains(Object test, Object store[]) {
		for (Object element : store) {
			if (test.equals(element))
				return true;
		}

		return false;
	}

	/**
	 * Builds key=value pairs joined by "&" in the map's iteration order, dropping the trailing
	 * "&"; for example {a=1, b="x y"} gives "a=1&b=x+y", and an empty map gives "". A null key or
	 * value throws IllegalArgumentException.
	 */
	private static String encodeForm(Map<String, String> parms) {
		StringBuffer form = new StringBuffer();
		String formString;
		try {
			for (Map.Entry<String, String> entry : parms.entrySet()) {
				String key = entry.getKey();
				if (key == null)
					throw new IllegalArgumentException("Key is null or does not exist");
				String value = entry.getValue();
				if (value == null)
					throw new IllegalArgumentException("Value cannot be null or empty");
				form.append(urlEncode(key)).append("=").append(urlEncode(value)).append("&");
			}
			formString = form.substring(0, form.length() > 0 ? form.length() - 1 : 0);
		} finally {
			// Clears the buffer once the result string has been copied out, including when an
			// exception is thrown.
			form.delete(0, form.length());
		}
		return formString;
	}

	private static String urlEncode(String param) {
		String enc;
		try {
			// A null parameter encodes to an empty string.
			enc = param != null ? URLEncoder.encode(param, "US-ASCII") : "";
		} catch (UnsupportedEncodingException exp) {
			throw new LicenseRuntimeException(exp, "Encoding failure");
		}
		return enc;
	}

	/**
	 * Must run before the connection is opened for I/O, because HttpURLConnection rejects these
	 * settings once connected.
	 */
	private void configure(HttpURLConnection con, int contentLength, int reqType) {
		if (contains(con.getURL().getProtocol(), httpsSchemes)) {
			HttpsURLConnection sCon = (HttpsURLConnection) con;
			// The HOSTNAME_MISMATCH permit switches from strict hostname checking to accepting any
			// host name.
			sCon.setHostnameVerifier(hasOption(TlsConfig.TlsPermit.HOSTNAME_MISMATCH) ? SSLSocketFactory.ALLOW_ALL_HOSTNAME_VERIFIER
				: SSLSocketFactory.STRICT_HOSTNAME_VERIFIER);
			configureSsl(sCon);
		}
		// Enabling output makes HttpURLConnection default to POST, so POST needs no
		// setRequestMethod call.
		if (reqType == HttpMethod.POST) {
			con.setDoOutput(true);
			// Fixed-length streaming requires the body to be exactly contentLength bytes, which
			// callers pass as the encoded byte count.
			con.setFixedLengthStreamingMode(contentLength);
		} else if (reqType == HttpMethod.PUT) {
			con.setDoOutput(true);
			con.setFixedLengthStreamingMode(contentLength);
			try {
				con.setRequestMethod("PUT");
			} catch (ProtocolException exp1) {
				throw new LicenseRuntimeException(exp1, exp1.getMessage());
			}
		}
		con.setInstanceFollowRedirects(true);
		con.setConnectTimeout(timeoutMillis);
		// The form content type is sent on every request, including GET and PUT.
		con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		if (requestHeaders != null) {
			Map.Entry<String, TextSource> hEntry;
			// Custom headers are applied after Content-Type, so an entry with that name replaces
			// it; each value is sent as its toString().
			for (Iterator<Map.Entry<String, TextSource>> iter = requestHeaders.entrySet().iterator(); iter.hasNext(); con.setRequestProperty(hEntry.getKey(), hEntry.getValue().toString()))
				hEntry = iter.next();
		}
		// The Connection: close header is added only on API levels 14 through 17.
		if (Build.VERSION.SDK_INT > 13 && Build.VERSION.SDK_INT < 18)
			con.setRequestProperty("Connection", "close");
	}

	/**
	 * Picks the socket factory from four cases: pins with the SELF_SIGNED_CERTIFICATES permit,
	 * that permit without pins, pins without it, and neither.
	 */
	private void configureSsl(HttpsURLConnection connection) {
		javax.net.ssl.SSLSocketFactory factory = null;
		if (pinnedCertificates != null && pinnedCertificates.length > 0)
			try {
				// Any existing store file and key material are discarded, so each pinned
				// connection rebuilds the store with a fresh salt and passphrase; failures while
				// deleting are ignored.
				wipeTrustStore();
			} catch (IOException ioe) {
			}
		if (hasOption(TlsConfig.TlsPermit.SELF_SIGNED_CERTIFICATES))
if (pinnedCertificates != null && pinnedCertificates.length > 0) {
try {
SSLContext tlsContext = SSLContext.getInstance("TLS");
KeyStore store = loadTrustStore();
saveTrustStore(store);
PinningTrustManager pinningManagers[] = new PinningTrustManager[1];
// selfSigned true lets the chain pass with only the pinned store, with no platform trust manager
// required.
pinningManagers[0] = new PinningTrustManager(store, true);
tlsContext.init(null, pinningManagers, securityUtils.getRandom());
factory = tlsContext.getSocketFactory();
} catch (IOException e) {
throw new LicenseRuntimeException(e, "TLS session setup failed");
} catch (KeyManagementException e) {
throw new LicenseRuntimeException(e, "TLS session setup failed");
}  catch (NoSuchAlgorithmException e) {
throw new LicenseRuntimeException(e, "TLS session setup failed");
} 
} else{
	try {
		SSLContext context = SSLContext.getInstance("TLS");
		// Nothing is pinned to trust a self-signed certificate by, so the platform's trust applies
		context.init(null, null, securityUtils.getRandom());
		factory = context.getSocketFactory();
	} catch (KeyManagementException e) {
		throw new LicenseRuntimeException(e, "TLS session setup failed");
	} catch (NoSuchAlgorithmException e) {
		throw new LicenseRuntimeException(e, "TLS session setup failed");
	}
						
}
else if (pinnedCertificates != null && pinnedCertificates.length > 0)
			try {
				SSLContext tlsContext = SSLContext.getInstance("TLS");
				KeyStore store = loadTrustStore();
				saveTrustStore(store);
				PinningTrustManager pinningManagers[] = new PinningTrustManager[1];
				pinningManagers[0] = new PinningTrustManager(store, false);
				tlsContext.init(null, pinningManagers, securityUtils.getRandom());
				factory = tlsContext.getSocketFactory();
			} catch (IOException ioe) {
				throw new LicenseRuntimeException(ioe, "TLS session setup failed");
			} catch (KeyManagementException exp2) {
				throw new LicenseRuntimeException(exp2, "TLS session setup failed");
			}catch (NoSuchAlgorithmException exp) {
				throw new LicenseRuntimeException(exp, "TLS session setup failed");
			}
		else
			factory = HttpsURLConnection.getDefaultSSLSocketFactory();
		// Every https connection gets its factory wrapped in TlsSocketFactory, whichever case
		// chose it.
		connection.setSSLSocketFactory(new TlsSocketFactory(factory));
		connection.setConnectTimeout(timeoutMillis);
	}

	/**
	 * getResponseCode() sends the request; an unexpected code throws IOException before any body
	 * is read, which callers turn into LicenseConfigException.
	 */
	private static byte[] readResponse(HttpURLConnection con, int expectedRetCode) throws IOException {
		byte responseData[];
		System.out.println((new StringBuilder("Responce code ")).append(con.getResponseCode()).toString());
		if (con.getResponseCode() != expectedRetCode)
			throw new IOException("HTTP response code was not expected");
		// Headers are saved before the body is read so put() can look them up after this returns.
		responseHeaders = con.getHeaderFields();
		InputStream in = null;
		try {
			in = new BufferedInputStream(con.getInputStream());
			ByteArrayOutputStream byteResponse = new ByteArrayOutputStream();
			try {
				int BUFFER = 1024;
				byte[] data = new byte[BUFFER];
				int count = 0;
				// Reads 1024-byte chunks until read() returns -1; a zero-length read simply loops
				// again.
				while (count >= 0) {
					count = in.read(data, 0, BUFFER);
					if (count > 0)
						byteResponse.write(data, 0, count);
				}
				byteResponse.flush();
				responseData = byteResponse.toByteArray();
			} finally {
				byteResponse.close();
			}
		}finally {
			if(in!=null)
				in.close();
		}
		
		return responseData;
	}

	/**
	 * Returns false when no permits are configured.
	 */
	private boolean hasOption(TlsConfig.TlsPermit testOption) {
		if (tlsOptions != null) {
			for (TlsConfig.TlsPermit option : tlsOptions) {
				if (option.equals(testOption))
					return true;
			}

		}
		return false;
	}

    /**
     * Deletes the store file if present and zeroes the salt and passphrase in place; the arrays
     * stay allocated, so the next derivation uses zeroed values unless they are replaced.
     */
    private void wipeTrustStore() throws IOException {
        if (trustStoreExists())
            SecurityUtils.getContext().deleteFile("ezioTrustStore");
        if (storeSalt != null)
            Arrays.fill(storeSalt, (byte)0);
        if (storePassphrase != null)
            Arrays.fill(storePassphrase, (byte)0);
    }

	/**
	 * Derives the store password from the passphrase and salt with LicenseService.deriveKey using
	 * HMAC-SHA256 and returns it hex-encoded, so a 32-byte digest gives 64 characters. The same
	 * passphrase and salt give the same password, which lets the store written by one call be
	 * opened by the next.
	 */
	private char[] deriveStorePassword() {
		char data[];
		byte hmacDigest[];
		hmacDigest = null;
		try {
			if (storePassphrase == null)
				storePassphrase = (new SecurityUtils()).randomBytes(64);
			// storeSalt must already be set, which loadTrustStore() does before any derivation.
			hmacDigest = LicenseService.deriveKey(HmacAlgorithm.HMAC_SHA256, storePassphrase, storeSalt);
			data = HexEncoder.encode(hmacDigest);
		} finally {
			if (hmacDigest != null)
				Arrays.fill(hmacDigest, (byte)0);
		}
		return data;
	}

	/**
	 * Ensures a 32-byte salt exists, writes an empty BKS store to the private file if none exists,
	 * then loads the file back with the derived password and returns it.
	 */
	private KeyStore loadTrustStore() throws IOException {
		
		KeyStore store;
		try {
			if (storeSalt == null)
				storeSalt = (new SecurityUtils()).randomBytes(32);
			if (!trustStoreExists()) {
				OutputStream out = null;
				
				try {
					store = KeyStore.getInstance("BKS");
					// Loading from a null stream initialises an empty store that can then be
					// written out.
					store.load(null, null);
					out = SecurityUtils.getContext().openFileOutput("ezioTrustStore", Context.MODE_PRIVATE);
					store.store(out, deriveStorePassword());
				} catch (NoSuchAlgorithmException e) {
					throw new LicenseInitException(e, "Unsupported algorithm");
				} catch (CertificateException cfe) {
					throw new LicenseInitException(cfe, "Certificate could not be stored...");
				} catch (KeyStoreException kse) {
					throw new LicenseInitException(kse, "Request to KeyStore object failed...");
				} finally {
					if (out != null)
						out.close();
				} 
				
			}
			KeyStore store2;
			InputStream in = null;
			try {
				store2 = KeyStore.getInstance("BKS");
				in = SecurityUtils.getContext().openFileInput("ezioTrustStore");
				store2.load(in, deriveStorePassword());
			} finally {
				if (in != null)
					in.close();
			}
			
			return store2;
		} 
		catch (KeyStoreException kse) {
			throw new LicenseRuntimeException(kse, "Loading/Storing of trust keystore failed...");
		}
		catch (FileNotFoundException e) {
			throw new LicenseRuntimeException(e, "Loading/Storing of trust keystore failed...");
		}
		catch (CertificateException e) {
			throw new LicenseRuntimeException(e, "Loading/Storing of trust keystore failed...");
		}
		catch (NoSuchAlgorithmException e) {
			throw new LicenseRuntimeException(e, "Loading/Storing of trust keystore failed...");
		}
	}

	/**
	 * Adds each pinned certificate that is currently within its validity dates under a random
	 * alias, skips expired or not-yet-valid ones, and overwrites the store file with the derived
	 * password. Any failure becomes a LicenseRuntimeException.
	 */
	private void saveTrustStore(KeyStore store) throws IOException {
		OutputStream out = null;
		try {
			for (X509Certificate cert : pinnedCertificates) {
				String alias;
				SecurityUtils securityUtils= new SecurityUtils();
				alias = securityUtils.randomString();
				try {
					cert.checkValidity();
					store.setCertificateEntry(alias, cert);
				} catch (CertificateExpiredException e) {
					continue;
				} catch (CertificateNotYetValidException e) {
					continue;
				}
			}

			out = SecurityUtils.getContext().openFileOutput("ezioTrustStore", Context.MODE_PRIVATE);
			store.store(out, deriveStorePassword());
		} catch (Exception e) {
			throw new LicenseRuntimeException(e, "Loading/Storing of trust keystore failed...");}
		finally {
			if(out!=null)
				out.close();
		}
		
	}

	/**
	 * Tests for the store file by trying to open it; FileNotFoundException means absent, and the
	 * stream is closed when the file exists.
	 */
	private static boolean trustStoreExists() throws IOException {
		boolean exists;
		InputStream in = null;
		try {
			in = SecurityUtils.getContext().openFileInput("ezioTrustStore");
			exists = true;
		} catch (FileNotFoundException e) {
			exists = false;
		} finally {
			if (in != null)
				in.close();
		}
		return exists;
	}

}
