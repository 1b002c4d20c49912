// Stand-in plumbing for the device's HTTPS web services: a self-signed certificate for
// localhost / 127.0.0.1 made at run time (EC key, X.509 v3 written in DER by hand, so no keytool
// or internal JDK classes are needed), the server's SSLContext, and a JVM-wide trust of that
// certificate (default SSLContext and HttpsURLConnection socket factory) so the app's REST client
// accepts it. The JVM's usual trust stays in force for every other certificate.
package jp.co.velralio.device.rws;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.ECGenParameterSpec;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

final class Tls {

	private static final char[] PASSWORD = "device".toCharArray();
	private static Tls sInstance;

	final X509Certificate certificate;
	final SSLContext serverContext;

	private Tls(X509Certificate certificate, SSLContext serverContext) {
		this.certificate = certificate;
		this.serverContext = serverContext;
	}

	/** One key and certificate per JVM. */
	static synchronized Tls get() throws Exception {
		if (sInstance == null) {
			KeyPairGenerator gen = KeyPairGenerator.getInstance("EC");
			gen.initialize(new ECGenParameterSpec("secp256r1"), new SecureRandom());
			KeyPair pair = gen.generateKeyPair();
			X509Certificate cert = selfSign(pair);
			KeyStore ks = KeyStore.getInstance("PKCS12");
			ks.load(null, null);
			ks.setKeyEntry("device", pair.getPrivate(), PASSWORD, new java.security.cert.Certificate[] { cert });
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(ks, PASSWORD);
			SSLContext ctx = SSLContext.getInstance("TLS");
			ctx.init(kmf.getKeyManagers(), null, new SecureRandom());
			sInstance = new Tls(cert, ctx);
		}
		return sInstance;
	}

	/**
	 * Makes the JVM's default TLS clients trust the certificate besides what they trusted before.
	 */
	void trustInJvm() throws Exception {
		final X509TrustManager base = defaultTrustManager(null);
		KeyStore own = KeyStore.getInstance("PKCS12");
		own.load(null, null);
		own.setCertificateEntry("device", certificate);
		final X509TrustManager mine = defaultTrustManager(own);
		X509TrustManager both = new X509TrustManager() {
			@Override
			public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
				base.checkClientTrusted(chain, authType);
			}

			@Override
			public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
				try {
					mine.checkServerTrusted(chain, authType);
				} catch (CertificateException e) {
					base.checkServerTrusted(chain, authType);
				}
			}

			@Override
			public X509Certificate[] getAcceptedIssuers() {
				X509Certificate[] a = base.getAcceptedIssuers();
				X509Certificate[] all = new X509Certificate[a.length + 1];
				System.arraycopy(a, 0, all, 0, a.length);
				all[a.length] = certificate;
				return all;
			}
		};
		SSLContext client = SSLContext.getInstance("TLS");
		client.init(null, new TrustManager[] { both }, new SecureRandom());
		SSLContext.setDefault(client);
		HttpsURLConnection.setDefaultSSLSocketFactory(client.getSocketFactory());
	}

	private static X509TrustManager defaultTrustManager(KeyStore ks) throws Exception {
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(ks);
		for (TrustManager tm : tmf.getTrustManagers()) {
			if (tm instanceof X509TrustManager) {
				return (X509TrustManager) tm;
			}
		}
		throw new IllegalStateException("no X509TrustManager");
	}

	// ---- a minimal DER writer for one certificate ----

	private static X509Certificate selfSign(KeyPair pair) throws Exception {
		byte[] ecdsaSha256 = oid(1, 2, 840, 10045, 4, 3, 2);
		byte[] algorithm = seq(ecdsaSha256);
		byte[] name = seq(set(seq(oid(2, 5, 4, 3), tlv(0x0c, "localhost".getBytes(StandardCharsets.UTF_8)))));
		long now = System.currentTimeMillis();
		byte[] validity = seq(time(new Date(now - 24L * 3600 * 1000)), time(new Date(now + 3650L * 24 * 3600 * 1000)));
		// subjectAltName: DNS localhost, IP 127.0.0.1
		byte[] altNames = seq(tlv(0x82, "localhost".getBytes(StandardCharsets.US_ASCII)),
				tlv(0x87, new byte[] { 127, 0, 0, 1 }));
		byte[] san = seq(oid(2, 5, 29, 17), tlv(0x04, altNames));
		// basicConstraints: not a CA
		byte[] basic = seq(oid(2, 5, 29, 19), tlv(0x04, seq()));
		byte[] extensions = tlv(0xa3, seq(san, basic));
		byte[] version = tlv(0xa0, tlv(0x02, new byte[] { 2 }));
		byte[] serial = tlv(0x02, new BigInteger(63, new SecureRandom()).add(BigInteger.ONE).toByteArray());
		byte[] tbs = seq(version, serial, algorithm, name, validity, name, pair.getPublic().getEncoded(), extensions);
		Signature signer = Signature.getInstance("SHA256withECDSA");
		signer.initSign(pair.getPrivate());
		signer.update(tbs);
		byte[] sig = signer.sign();
		byte[] bits = new byte[sig.length + 1];
		System.arraycopy(sig, 0, bits, 1, sig.length);
		byte[] der = seq(tbs, algorithm, tlv(0x03, bits));
		return (X509Certificate) CertificateFactory.getInstance("X.509")
				.generateCertificate(new ByteArrayInputStream(der));
	}

	private static byte[] time(Date d) {
		SimpleDateFormat f = new SimpleDateFormat("yyMMddHHmmss'Z'", Locale.ENGLISH);
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		return tlv(0x17, f.format(d).getBytes(StandardCharsets.US_ASCII));
	}

	private static byte[] oid(int... arcs) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(arcs[0] * 40 + arcs[1]);
		for (int i = 2; i < arcs.length; i++) {
			int v = arcs[i];
			byte[] tmp = new byte[5];
			int n = 0;
			do {
				tmp[n++] = (byte) (v & 0x7f);
				v >>>= 7;
			} while (v != 0);
			for (int j = n - 1; j >= 0; j--) {
				out.write(tmp[j] | (j > 0 ? 0x80 : 0));
			}
		}
		return tlv(0x06, out.toByteArray());
	}

	private static byte[] seq(byte[]... parts) {
		return tlv(0x30, concat(parts));
	}

	private static byte[] set(byte[]... parts) {
		return tlv(0x31, concat(parts));
	}

	private static byte[] concat(byte[]... parts) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (byte[] p : parts) {
			out.write(p, 0, p.length);
		}
		return out.toByteArray();
	}

	private static byte[] tlv(int tag, byte[] value) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(tag);
		int len = value.length;
		if (len < 0x80) {
			out.write(len);
		} else if (len < 0x100) {
			out.write(0x81);
			out.write(len);
		} else {
			out.write(0x82);
			out.write(len >> 8);
			out.write(len & 0xff);
		}
		out.write(value, 0, value.length);
		return out.toByteArray();
	}
}
