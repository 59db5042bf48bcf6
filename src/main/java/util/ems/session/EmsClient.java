/*
 * Talks to a license server over HTTPS, pinning trust to four PEM certificates embedded in the
 * constructor and wrapped in a TlsConfig that every request hands to a TlsHttpClient. The
 * constructor checks the base URL and that a product key or entitlement id is present, then builds
 * that trust configuration. Callers start with login(), which posts one credential and parses the
 * reply into a LicenseResponse. getEntitlement, activateDevice and getActivation send that
 * response's session id as a JSESSIONID cookie and feed the server's XML to static
 * LicenseXmlParser methods. Malformed URLs in the public methods are rethrown as LicenseException
 * with the codes 1005 and 3222.
 */
package util.ems.session;

import android.util.Base64;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import util.license.error.LicenseConfigException;
import util.license.error.LicenseException;
import util.net.tls.TlsHttpClient;
import util.ek.security.SecureBytes;
import util.ek.security.SecureString;
import util.ek.security.SecurityUtils;
import util.ek.tls.TlsConfig;
import util.ek.source.ByteSource;
import util.ek.source.TextSource;

/** HTTP client based on standard Android libraries
 * 
 * This class has a hard coded CA certificate bundle to use for a secure communication channel
 */
public final class EmsClient {

	/** Default server URL
	 * 
	 */
	@SuppressWarnings("PMD.LongVariable")
	public static final SecureString defaultServer = new SecureString("https://ems.license.example/ems");

	/** Locale used in server requests
	 */
	private static final Locale locale = Locale.US;

	// Fields
	/** EMS Base server URL
	 * 
	 */
	private SecureString emsServer = null;

	/** Entitlement id string
	 * 
	 */
	@SuppressWarnings("PMD.AvoidStringBufferField")
	private SecureString entitlementStr = null;

	/** Product key string
	 * 
	 */
	@SuppressWarnings("PMD.AvoidStringBufferField")
	private SecureString productKeyStr = null;

	/** TLS trust chain used by client
	 * 
	 */
	private TlsConfig trustChain = null;

	/** EMS Response parser
	 * 
	 */
	private LicenseXmlParser responseParser = null;

	/** Constructor
	 * @param emsServerIn EMS Base server URL
	 * @param entitlementIn Entitlement id string
	 * @param productKeyIn Product key string
	 * @throws LicenseException TLS session could not be setup
	 */
	public EmsClient(final SecureString emsServerIn, final SecureString entitlementIn, final SecureString productKeyIn) throws LicenseException {

		// The base URL is checked before anything else because every request URL is built by
		// appending a path to it.
		SecurityUtils.checkNotNullObjects(emsServerIn);
		SecurityUtils.checkNotEmptyStrings(emsServerIn.toString());

		// At least one credential is needed; the product-key checks run only when the product key
		// is null or empty and the entitlement id is too. For example, an empty product key with
		// entitlement id "E1" passes with no check, while both empty reaches the checks.
		if (productKeyIn == null || productKeyIn.toString() == null || productKeyIn.toString().length() <= 0) {
			boolean validEntitlementStr = false;
			if (entitlementIn != null && entitlementIn.toString() != null && entitlementIn.toString().length() > 0) {
				validEntitlementStr = true;
			}
			if (!validEntitlementStr) {
				// These checks are reached only with a product key already known to be null or
				// empty, that is, only when neither credential is usable.
				SecurityUtils.checkNotNullObjects(productKeyIn);
				SecurityUtils.checkNotEmptyStrings(productKeyIn.toString());
			}
		}

		this.responseParser = new LicenseXmlParser();
		// Both credentials are kept as given; login() re-examines the product key to choose which
		// one to send.
		this.emsServer = emsServerIn;
		this.entitlementStr = entitlementIn;
		this.productKeyStr = productKeyIn;
		// trustChain stays null until all four certificates have been parsed; if parsing fails the
		// constructor throws, so no client is returned without it.
		this.trustChain = null;

		// parse the embedded certificates
		X509Certificate[] certs = new X509Certificate[4];
		// Declared outside the try so that the finally block can close whichever streams were
		// actually created before a failure.
		InputStream caGd2 = null;
		InputStream caGdRoot = null;
		InputStream caStarApi = null;
		InputStream caStarerion = null;
		try {
			// Each PEM block is read through a BufferedInputStream and parsed by a new X.509
			// CertificateFactory; the variable is reassigned to the wrapper so the finally block
			// closes the wrapper, which also closes the byte stream beneath it.
			caGd2 = new ByteArrayInputStream("-----BEGIN CERTIFICATE-----\nMIIEADCCAuigAwIBAgIBADANBgkqhkiG9w0BAQUFADBjMQswCQYDVQQGEwJVUzEh\nMB8GA1UEChMYVGhlIEdvIERhZGR5IEdyb3VwLCBJbmMuMTEwLwYDVQQLEyhHbyBE\nYWRkeSBDbGFzcyAyIENlcnRpZmljYXRpb24gQXV0aG9yaXR5MB4XDTA0MDYyOTE3\nMDYyMFoXDTM0MDYyOTE3MDYyMFowYzELMAkGA1UEBhMCVVMxITAfBgNVBAoTGFRo\nZSBHbyBEYWRkeSBHcm91cCwgSW5jLjExMC8GA1UECxMoR28gRGFkZHkgQ2xhc3Mg\nMiBDZXJ0aWZpY2F0aW9uIEF1dGhvcml0eTCCASAwDQYJKoZIhvcNAQEBBQADggEN\nADCCAQgCggEBAN6d1+pXGEmhW+vXX0iG6r7d/+TvZxz0ZWizV3GgXne77ZtJ6XCA\nPVYYYwhv2vLM0D9/AlQiVBDYsoHUwHU9S3/Hd8M+eKsaA7Ugay9qK7HFiH7Eux6w\nwdhFJ2+qN1j3hybX2C32qRe3H3I2TqYXP2WYktsqbl2i/ojgC95/5Y0V4evLOtXi\nEqITLdiOr18SPaAIBQi2XKVlOARFmR6jYGB0xUGlcmIbYsUfb18aQr4CUWWoriMY\navx4A6lNf4DD+qta/KFApMoZFv6yyO9ecw3ud72a9nmYvLEHZ6IVDd2gWMZEewo+\nYihfukEHU1jPEX44dMX4/7VpkI+EdOqXG68CAQOjgcAwgb0wHQYDVR0OBBYEFNLE\nsNKR1EwRcbNhyz2h/t2oatTjMIGNBgNVHSMEgYUwgYKAFNLEsNKR1EwRcbNhyz2h\n/t2oatTjoWekZTBjMQswCQYDVQQGEwJVUzEhMB8GA1UEChMYVGhlIEdvIERhZGR5\nIEdyb3VwLCBJbmMuMTEwLwYDVQQLEyhHbyBEYWRkeSBDbGFzcyAyIENlcnRpZmlj\nYXRpb24gQXV0aG9yaXR5ggEAMAwGA1UdEwQFMAMBAf8wDQYJKoZIhvcNAQEFBQAD\nggEBADJL87LKPpH8EsahB4yOd6AzBhRckB4Y9wimPQoZ+YeAEW5p5JYXMP80kWNy\nOO7MHAGjHZQopDH2esRU1/blMVgDoszOYtuURXO1v0XJJLXVggKtI3lpjbi2Tc7P\nTMozI+gciKqdi0FuFskg5YmezTvacPd+mSYgFFQlq25zheabIZ0KbIIOqPjCDPoQ\nHmyW74cNxA9hi63ugyuV+I6ShHI56yDqg+2DzZduCLzrTia2cyvk0/ZM/iZx4mER\ndEr/VxqHD3VILs9RaRegAhJhldXRQLIQTO7ErBBDpqWeCtWVYpoNz4iCxTIM5Cuf\nReYNnyicsbkqWletNw+vHX/bvZ8=\n-----END CERTIFICATE-----".getBytes());
			caGd2 = new BufferedInputStream(caGd2);
			certs[0] = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(caGd2);

			caGdRoot = new ByteArrayInputStream("-----BEGIN CERTIFICATE-----\nMIIDxTCCAq2gAwIBAgIBADANBgkqhkiG9w0BAQsFADCBgzELMAkGA1UEBhMCVVMx\nEDAOBgNVBAgTB0FyaXpvbmExEzARBgNVBAcTClNjb3R0c2RhbGUxGjAYBgNVBAoT\nEUdvRGFkZHkuY29tLCBJbmMuMTEwLwYDVQQDEyhHbyBEYWRkeSBSb290IENlcnRp\nZmljYXRlIEF1dGhvcml0eSAtIEcyMB4XDTA5MDkwMTAwMDAwMFoXDTM3MTIzMTIz\nNTk1OVowgYMxCzAJBgNVBAYTAlVTMRAwDgYDVQQIEwdBcml6b25hMRMwEQYDVQQH\nEwpTY290dHNkYWxlMRowGAYDVQQKExFHb0RhZGR5LmNvbSwgSW5jLjExMC8GA1UE\nAxMoR28gRGFkZHkgUm9vdCBDZXJ0aWZpY2F0ZSBBdXRob3JpdHkgLSBHMjCCASIw\nDQYJKoZIhvcNAQEBBQADggEPADCCAQoCggEBAL9xYgjx+lk09xvJGKP3gElY6SKD\nE6bFIEMBO4Tx5oVJnyfq9oQbTqC023CYxzIBsQU+B07u9PpPL1kwIuerGVZr4oAH\n/PMWdYA5UXvl+TW2dE6pjYIT5LY/qQOD+qK+ihVqf94Lw7YZFAXK6sOoBJQ7Rnwy\nDfMAZiLIjWltNowRGLfTshxgtDj6AozO091GB94KPutdfMh8+7ArU6SSYmlRJQVh\nGkSBjCypQ5Yj36w6gZoOKcUcqeldHraenjAKOc7xiID7S13MMuyFYkMlNAJWJwGR\ntDtwKj9useiciAF9n9T521NtYJ2/LOdYq7hfRvzOxBsDPAnrSTFcaUaz4EcCAwEA\nAaNCMEAwDwYDVR0TAQH/BAUwAwEB/zAOBgNVHQ8BAf8EBAMCAQYwHQYDVR0OBBYE\nFDqahQcQZyi27/a9BUFuIMGU2g/eMA0GCSqGSIb3DQEBCwUAA4IBAQCZ21151fmX\nWWcDYfF+OwYxdS2hII5PZYe096acvNjpL9DbWu7PdIxztDhC2gV7+AJ1uP2lsdeu\n9tfeE8tTEH6KRtGX+rcuKxGrkLAngPnon1rpN5+r5N9ss4UXnT3ZJE95kTXWXwTr\ngIOrmgIttRD02JDHBHNA7XIloKmf7J6raBKZV8aPEjoJpL1E/QYVN8Gb5DKj7Tjo\n2GTzLH4U/ALqn83/B2gX2yKQOC16jdFU8WnjXzPKej17CuPKf1855eJ1usV2GDPO\nLPAvTK33sefOT6jEm0pUBsV/fdUID+Ic/n4XuKxe9tQWskMJDE32p2u0mYRlynqI\n4uJEvlz36hz1\n-----END CERTIFICATE-----".getBytes());
			caGdRoot = new BufferedInputStream(caGdRoot);
			certs[1] = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(caGdRoot);

			// This block is parsed third and fills index 2, ahead of the one assigned to
			// caStarApi, which fills index 3.
			caStarerion = new ByteArrayInputStream("-----BEGIN CERTIFICATE-----\nMIIE0DCCA7igAwIBAgIBBzANBgkqhkiG9w0BAQsFADCBgzELMAkGA1UEBhMCVVMx\nEDAOBgNVBAgTB0FyaXpvbmExEzARBgNVBAcTClNjb3R0c2RhbGUxGjAYBgNVBAoT\nEUdvRGFkZHkuY29tLCBJbmMuMTEwLwYDVQQDEyhHbyBEYWRkeSBSb290IENlcnRp\nZmljYXRlIEF1dGhvcml0eSAtIEcyMB4XDTExMDUwMzA3MDAwMFoXDTMxMDUwMzA3\nMDAwMFowgbQxCzAJBgNVBAYTAlVTMRAwDgYDVQQIEwdBcml6b25hMRMwEQYDVQQH\nEwpTY290dHNkYWxlMRowGAYDVQQKExFHb0RhZGR5LmNvbSwgSW5jLjEtMCsGA1UE\nCxMkaHR0cDovL2NlcnRzLmdvZGFkZHkuY29tL3JlcG9zaXRvcnkvMTMwMQYDVQQD\nEypHbyBEYWRkeSBTZWN1cmUgQ2VydGlmaWNhdGUgQXV0aG9yaXR5IC0gRzIwggEi\nMA0GCSqGSIb3DQEBAQUAA4IBDwAwggEKAoIBAQC54MsQ1K92vdSTYuswZLiBCGzD\nBNliF44v/z5lz4/OYuY8UhzaFkVLVat4a2ODYpDOD2lsmcgaFItMzEUz6ojcnqOv\nK/6AYZ15V8TPLvQ/MDxdR/yaFrzDN5ZBUY4RS1T4KL7QjL7wMDge87Am+GZHY23e\ncSZHjzhHU9FGHbTj3ADqRay9vHHZqm8A29vNMDp5T19MR/gd71vCxJ1gO7GyQ5HY\npDNO6rPWJ0+tJYqlxvTV0KaudAVkV4i1RFXULSo6Pvi4vekyCgKUZMQWOlDxSq7n\neTOvDCAHf+jfBDnCaQJsY1L6d8EbyHSHyLmTGFBUNUtpTrw700kuH9zB0lL7AgMB\nAAGjggEaMIIBFjAPBgNVHRMBAf8EBTADAQH/MA4GA1UdDwEB/wQEAwIBBjAdBgNV\nHQ4EFgQUQMK9J47MNIMwojPX+2yz8LQsgM4wHwYDVR0jBBgwFoAUOpqFBxBnKLbv\n9r0FQW4gwZTaD94wNAYIKwYBBQUHAQEEKDAmMCQGCCsGAQUFBzABhhhodHRwOi8v\nb2NzcC5nb2RhZGR5LmNvbS8wNQYDVR0fBC4wLDAqoCigJoYkaHR0cDovL2NybC5n\nb2RhZGR5LmNvbS9nZHJvb3QtZzIuY3JsMEYGA1UdIAQ/MD0wOwYEVR0gADAzMDEG\nCCsGAQUFBwIBFiVodHRwczovL2NlcnRzLmdvZGFkZHkuY29tL3JlcG9zaXRvcnkv\nMA0GCSqGSIb3DQEBCwUAA4IBAQAIfmyTEMg4uJapkEv/oV9PBO9sPpyIBslQj6Zz\n91cxG7685C/b+LrTW+C05+Z5Yg4MotdqY3MxtfWoSKQ7CC2iXZDXtHwlTxFWMMS2\nRJ17LJ3lXubvDGGqv+QqG+6EnriDfcFDzkSnE3ANkR/0yBOtg2DZ2HKocyQetawi\nDsoXiWJYRBuriSUBAA/NxBti21G00w9RKpv0vHP8ds42pM3Z2Czqrpv1KrKQ0U11\nGIo/ikGQI31bS/6kA1ibRrLDYGCD+H1QQc7CoZDDu+8CL9IVVO5EFdkKrqeKM+2x\nLXY2JtwE65/3YR8V3Idv7kaWKK2hJn0KCacuBKONvPi8BDAB\n-----END CERTIFICATE-----".getBytes());
			caStarerion = new BufferedInputStream(caStarerion);
			certs[2] = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(caStarerion);

			caStarApi = new ByteArrayInputStream("-----BEGIN CERTIFICATE-----\nMIIFVzCCBD+gAwIBAgIJAO6B/EDO8ln2MA0GCSqGSIb3DQEBCwUAMIG0MQswCQYD\nVQQGEwJVUzEQMA4GA1UECBMHQXJpem9uYTETMBEGA1UEBxMKU2NvdHRzZGFsZTEa\nMBgGA1UEChMRR29EYWRkeS5jb20sIEluYy4xLTArBgNVBAsTJGh0dHA6Ly9jZXJ0\ncy5nb2RhZGR5LmNvbS9yZXBvc2l0b3J5LzEzMDEGA1UEAxMqR28gRGFkZHkgU2Vj\ndXJlIENlcnRpZmljYXRlIEF1dGhvcml0eSAtIEcyMB4XDTE3MDUyMzE5MjQwMVoX\nDTIwMDUyMzE5MjQwMVowSTEhMB8GA1UECxMYRG9tYWluIENvbnRyb2wgVmFsaWRh\ndGVkMSQwIgYDVQQDDBsqLmdlbWFsdG8uc2VudGluZWxjbG91ZC5jb20wggEiMA0G\nCSqGSIb3DQEBAQUAA4IBDwAwggEKAoIBAQC7YsD/K0t1ggKa4cay34cm1o47Zxwq\n9+0TCYV2yM6Aqv/Ui6M2kN7ec+M26cerzR8CkBY4eA5TSlqsgukvkhuQSUsiAx2r\niMo6vTlbWA8GMRX5E7my6rfdPFSZGDM5qkM44RVEXYGSnmQmkpjC5lis/BXTlg97\ndNy2c/JFdNC36s+l/evJhSbZVVXI1sjEGIwNQdQlotnoE7O7OY2st7khVM7Luruz\nitV3FrLSqlFAeflmxY6HwMr6yV5eTH8PKtKz0neB/jGfHP8LPRXPmMw1BLr3GU9g\nRDtLApEg0tXPdB9rWV7kalOkkCTQVu3NZca4U8YI4BjOimgzSmxo8tEfAgMBAAGj\nggHUMIIB0DAMBgNVHRMBAf8EAjAAMB0GA1UdJQQWMBQGCCsGAQUFBwMBBggrBgEF\nBQcDAjAOBgNVHQ8BAf8EBAMCBaAwNwYDVR0fBDAwLjAsoCqgKIYmaHR0cDovL2Ny\nbC5nb2RhZGR5LmNvbS9nZGlnMnMxLTUyNi5jcmwwXQYDVR0gBFYwVDBIBgtghkgB\nhv1tAQcXATA5MDcGCCsGAQUFBwIBFitodHRwOi8vY2VydGlmaWNhdGVzLmdvZGFk\nZHkuY29tL3JlcG9zaXRvcnkvMAgGBmeBDAECATB2BggrBgEFBQcBAQRqMGgwJAYI\nKwYBBQUHMAGGGGh0dHA6Ly9vY3NwLmdvZGFkZHkuY29tLzBABggrBgEFBQcwAoY0\naHR0cDovL2NlcnRpZmljYXRlcy5nb2RhZGR5LmNvbS9yZXBvc2l0b3J5L2dkaWcy\nLmNydDAfBgNVHSMEGDAWgBRAwr0njsw0gzCiM9f7bLPwtCyAzjBBBgNVHREEOjA4\nghsqLmdlbWFsdG8uc2VudGluZWxjbG91ZC5jb22CGWdlbWFsdG8uc2VudGluZWxj\nbG91ZC5jb20wHQYDVR0OBBYEFIEniaz9toTGsezZ0sA1UJsDHKsAMA0GCSqGSIb3\nDQEBCwUAA4IBAQC46jt5jW2t5eoBY+lGWpiGjmWI91QcEZaF+VKJXTwBLjPgY7QM\n7eDpKueZmFhvPuaowwV5knT/qW/bNX7437HDhtVZFDMML6oPaY8UvOc2szJiGZ2a\n6QQ8tVUegunUfSRxrwyEps4TMV27r/dE+5z9nnAekpPBkQhv9tpw5MPUtB7/DWaW\nnoZz8ib9xeQYc8zoNkY/1mDu3ThWVjhLVxZhNscJUqTQa8O4e3L2ciyXu/uNUSjg\nwWm7z1+CuEHrR5kAAVJoj/Qj47WuvlVpOuq7/o3UzPSH9bIs4xuLrJ5NbQ4VhePo\nzF693smj02veHUE0vLppnmUXbnCN8iYYuOsY\n-----END CERTIFICATE-----".getBytes());
			caStarApi = new BufferedInputStream(caStarApi);
			certs[3] = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(caStarApi);

			// Built only after all four slots are filled; a parse failure on any block jumps to
			// the catch and leaves the array partly empty but unused.
			this.trustChain = new TlsConfig(certs);

		}
		catch (CertificateException e1) {
			// Any certificate parse failure becomes a LicenseException with fixed codes and a
			// fixed message; the original exception's text is not carried over.
			throw new LicenseException(1005, 3222, "TLS session setup failed");
		}
		finally {
			// Each stream is closed only if it was assigned, since a failure can stop the try
			// block partway through.
			try {
				if (caGd2 != null) {
					caGd2.close();
				}
				if (caGdRoot != null) {
					caGdRoot.close();
				}
				if (caStarApi != null) {
					caStarApi.close();
				}
				if (caStarerion != null) {
					caStarerion.close();
				}
			}
			catch (IOException e) {
				// Because this is thrown from inside finally, it replaces any exception already
				// propagating from the try or catch block.
				throw new LicenseException(1005, 3222, "TLS session setup failed");
			}
		}
	}

	/** Fetch EMS XML Data from the server
	 * Request response is allocated in SecureString class for security pursues
	 * 
	 * @param urlAppend URL tail appended to EMS base server URL
	 * @param kv Headers using attribute:value pairs
	 * @return Fetched data allocated in SecureString class for security pursues
	 * @throws MalformedURLException
	 * @throws LicenseConfigException 
	 */
	private SecureString fetchFromServer( final String urlAppend, final Map<String, TextSource> kv) throws MalformedURLException, LicenseConfigException {

		// The tail is appended with no separator, so it must begin with "/": a base ending in
		// "/ems" plus "/v4_1/ws/activation/A1.ws" gives one path.
		final URL url = new URL(this.emsServer.toString() + urlAppend);
		// The headers, such as the session cookie, go to the client constructor together with the
		// pinned trust configuration, and the GET body comes back as a SecureString.
		final TlsHttpClient http = new TlsHttpClient(kv, trustChain);
		return http.get(url);
	}

	/** Log in into the EMS server using either product-key or entitlement-id (choosing the product key if both supplied)
	 * 
	 * @return EMS Server login response
	 * @throws LicenseException TLS session could not be setup
	 */
	public LicenseResponse login() throws LicenseException {

		try {
			boolean validProductKeyStr = false;
			// A non-empty product key takes priority; only when it is null or empty does the
			// entitlement id get sent.
			if (this.productKeyStr != null && this.productKeyStr.toString() != null && this.productKeyStr.toString().length() > 0) {
				validProductKeyStr = true;
			}

			// The chosen credential goes into the map passed to post, not into the URL; each
			// branch puts exactly one entry and picks the matching login path.
			Map<String, String> kv = new HashMap<String, String>();
			URL url = null;
			if (validProductKeyStr) {
				kv.put("productKey", this.productKeyStr.toString());
				url = new URL(this.emsServer.toString() + "/loginByProductKey.xml");
			}
			else {
				kv.put("eid", this.entitlementStr.toString());
				url = new URL(this.emsServer.toString() + "/loginByEID.xml");
			}

			// No cookie header is set here because no session exists yet; the session id comes
			// from this call's response.
			final TlsHttpClient http = new TlsHttpClient(trustChain);
			// The response text is parsed into a LicenseResponse whose session id, entitlement id
			// and line item id feed the other three public methods.
			return LicenseXmlParser.parseResponse(http.post(url, kv).toString());
		}
		catch (MalformedURLException e) {
			// Only a malformed URL is converted here; the message of the original exception is
			// kept.
			throw new LicenseException(1005, 3222, e.getLocalizedMessage());
		}
	}

	/** Query for entitlement using a logged in session
	 * 
	 * @param loginResponse EMS Server login response (not null or empty)
	 * @return Queried entitlement
	 * @throws LicenseException TLS session could not be setup
	 */
	public LicenseInfo getEntitlement( final LicenseResponse loginResponse) throws LicenseException {

		// Only null is rejected; the session and entitlement ids inside the response are used as
		// they are.
		if (loginResponse == null) {
			throw new IllegalArgumentException("Value cannot be null or empty");
		}

		try {
			final Map<String, TextSource> headers = new HashMap<String, TextSource>();
			// The login session is carried as a JSESSIONID cookie; the other session-based methods
			// build the same header.
			headers.put("Cookie", new SecureString("JSESSIONID=" + loginResponse.getSessionId().toString()));

			// The entitlement id from the login response becomes part of the path, so an id "E1"
			// gives "/v4_1/ws/entitlement/E1.ws?idType=entId"; the fixed US locale keeps
			// formatting independent of the device's locale setting.
			final String urlAppend = String.format(locale, "/v4_1/ws/entitlement/%s.ws?idType=entId", loginResponse.getEntId().toString());
			final SecureString rsp = fetchFromServer(urlAppend, headers);

			// The XML body is turned into a LicenseInfo by the parser; this method adds no checks
			// of its own on the content.
			return LicenseXmlParser.parseEntitlement(rsp.toString());
		}
		catch (MalformedURLException e) {
			throw new LicenseException(1005, 3222, e.getLocalizedMessage());
		}
	}

	/** Activate device using a device logged in session
	 * 
	 * @param loginResponse EMS Server login response (not null or empty)
	 * @param productKey product key string (not null or empty)
	 * @param deviceFp device fingerprint data (not null or empty)
	 * @return value of the Location response header
	 * @throws LicenseException TLS session could not be setup
	 */
	public SecureString activateDevice( final LicenseResponse loginResponse, final TextSource productKey, final ByteSource deviceFp) throws LicenseException {

		if (loginResponse == null) {
			throw new IllegalArgumentException("Value cannot be null or empty");
		}
		// The product key and fingerprint must be non-null because both are read below, the key
		// twice in the request body.
		SecurityUtils.checkNotNullObjects(productKey);
		SecurityUtils.checkNotNullObjects(deviceFp);

		try {
			// NO_WRAP keeps the encoded fingerprint on one line so it fits inside a single XML
			// element; for example bytes 01 02 03 encode to "AQID".
			final byte[] dfpEncoded = Base64.encode(deviceFp.getBytes(), Base64.NO_WRAP);
			@SuppressWarnings("PMD.AvoidStringBufferField")
			final String deviceFpStr = new String(dfpEncoded);
			// The encoded byte array is wiped once its text has been copied into deviceFpStr.
			if (dfpEncoded != null) {
				Arrays.fill(dfpEncoded, (byte) 0);
			}

			final Map<String, TextSource> headers = new HashMap<String, TextSource>();
			headers.put("Cookie", new SecureString("JSESSIONID=" + loginResponse.getSessionId().toString()));

			// The activation endpoint has a fixed path; the device, line item and key are
			// identified only by the body.
			final URL url = new URL(this.emsServer.toString() + "/v4_1/ws/activation.ws");
			final TlsHttpClient http = new TlsHttpClient(headers, trustChain);

			// The line item id may be absent from the login response; a null value becomes an
			// empty lineItemId element.
			final TextSource lineItem = loginResponse.getLineItemId();
			// Four placeholders are filled in order: line item id, product key, Base64
			// fingerprint, and the product key again for the activation element. The product key
			// is formatted through its toString(), and the quantity and state are fixed at 1 and
			// Activated.
			final String body = String.format(locale,
					"<groupActivation groupActivationId=\"0\">\n" + "  <userInput>\n" + "    <sendNotification>false</sendNotification>\n"
							+ "    <lineItem>\n" + "      <externalId></externalId>\n" + "      <lineItemIdentifier>\n"
							+ "        <lineItemId>%s</lineItemId>\n" + "        <productKey>%s</productKey>\n"
							+ "      </lineItemIdentifier>\n" + "      <activationQuantity>1</activationQuantity>\n"
							+ "      <activationAttributes>\n" + "        <attributeGroup groupName=\"LOCKING\">\n"
							+ "          <attribute>\n" + "            <attributeName>DEVICE_FINGER_PRINT</attributeName>\n"
							+ "            <attributeValue>%s</attributeValue>\n"
							+ "            <readOnly>true</readOnly>\n" + "          </attribute>\n"
							+ "        </attributeGroup>\n" + "      </activationAttributes>\n" + "    </lineItem>\n" + "  </userInput>\n"
							+ "  <activation>\n" + "       <productKey>%s</productKey>\n"
							+ "       <activationState>Activated</activationState>\n" + "  </activation>\n" + "</groupActivation>",
					lineItem != null ? lineItem.toString() : "", productKey, deviceFpStr.toString(), productKey);

			// The request asks for this response header instead of the body; per the method's doc
			// comment, its value is what the method returns.
			@SuppressWarnings("PMD.LongVariable")
			String locationHeader = "Location";
			// Sent as a PUT with the session cookie set on the client; the header value is
			// returned as a SecureString.
			return http.put(url, body, locationHeader);
		}
		catch (MalformedURLException e) {
			throw new LicenseException(1005, 3222, e.getLocalizedMessage());
		}
	}

	/** Get last activation list for device and product key pair using a device logged in session
	 * 
	 * @param loginResponse EMS Server login response (not null or empty)
	 * @param activationId Activation Id to use
	 * @return activation XML body contents
	 * @throws LicenseException TLS session could not be setup
	 */
	public SecureBytes getActivation(final LicenseResponse loginResponse, final TextSource activationId) throws LicenseException {

		if (loginResponse == null) {
			throw new IllegalArgumentException("Value cannot be null or empty");
		}
		SecurityUtils.checkNotNullObjects(activationId);
		// An empty id would yield the path "/v4_1/ws/activation/.ws", so it is rejected along with
		// null.
		SecurityUtils.checkNotEmptyStrings(activationId.toString());

		try {
			final Map<String, TextSource> headers = new HashMap<String, TextSource>();
			headers.put("Cookie", new SecureString("JSESSIONID=" + loginResponse.getSessionId().toString()));

			// The id is placed directly in the path, so "A7" gives "/v4_1/ws/activation/A7.ws".
			final String urlAppend = String.format(locale, "/v4_1/ws/activation/%s.ws", activationId.toString());
			final SecureString rsp = fetchFromServer(urlAppend, headers);

			// The group activation XML is reduced by the parser to the byte contents returned to
			// the caller as SecureBytes.
			return LicenseXmlParser.parseGroupActivation(rsp.toString());
		}
		catch (MalformedURLException e) {
			// As in the other public methods, a malformed URL is rethrown with the shared codes
			// and the original message.
			throw new LicenseException(1005, 3222, e.getLocalizedMessage());
		}

	}

}
