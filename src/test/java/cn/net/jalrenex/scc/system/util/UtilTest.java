/*
 * Checks the security and formatting helpers by round trip. An RSA key pair is written to temp
 * files and used to wrap and unwrap a random DES key. Two sockets exchange bytes through DES
 * cipher streams in both directions. A keystore certificate passes through MIME Base64 and RSA
 * encryption. MD5 and the speed, size and duration formatters are checked against fixed expected
 * strings.
 */
package cn.net.jalrenex.scc.system.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.Base64;

import org.junit.Test;

import cn.net.jalrenex.scc.system.util.md5.EryptogramUtil;
import cn.net.jalrenex.scc.system.util.md5.StringUtil;
import cn.net.jalrenex.scc.system.util.security.SecuritySupport;
import cn.net.jalrenex.scc.system.util.security.cert.X509Tool;
import cn.net.jalrenex.scc.system.util.security.des.DesStream;
import cn.net.jalrenex.scc.system.util.security.rsa.RsaKeysGenerator;

/**
 * 安全与工具类:RSA密钥文件、DES/CTR流、X.509、MD5与格式化
 */
public class UtilTest {

	@Test
	public void desKeyEncryptedWithTheGeneratedKeyFilesReadsBack() throws Exception {
		File pub = File.createTempFile("public", ".key");
		File priv = File.createTempFile("private", ".key");
		// main takes the public key file path first and the private key file path second, and
		// writes the generated pair into them.
		RsaKeysGenerator.main(new String[] { pub.getPath(), priv.getPath() });
		String publicKey = RsaKeysGenerator.getKeyStringFromCerFile(pub.getPath());
		String privateKey = RsaKeysGenerator.getKeyStringFromCerFile(priv.getPath());
		String desKey = SecuritySupport.createRandomeDesKey();
		String cipher = SecuritySupport.encrytWithPublicKey(publicKey, desKey);
		// The ciphertext must differ from the key. The length check below means each cipher byte
		// becomes two characters, so 256 bytes give 512.
		assertNotEquals(desKey, cipher);
		// 2048位RSA:密文256字节
		assertEquals(512, cipher.length());
		assertEquals(desKey, SecuritySupport.decryptWithPrivateKey(privateKey, cipher));
	}

	@Test
	public void desStreamPairCarriesBytesBothWays() throws Exception {
		// Each of the four streams gets its own DesStream built from the same 8-byte key. A stream
		// written on one end must decrypt on the other, checked separately in each direction.
		byte[] key = "k3y0f0ne".getBytes();
		try (ServerSocket server = new ServerSocket(0);
				Socket a = new Socket("127.0.0.1", server.getLocalPort());
				Socket b = server.accept()) {
			OutputStream aOut = new DesStream(key).getCipherOutputStream(a.getOutputStream());
			InputStream bIn = new DesStream(key).getCipherInputStream(b.getInputStream());
			OutputStream bOut = new DesStream(key).getCipherOutputStream(b.getOutputStream());
			InputStream aIn = new DesStream(key).getCipherInputStream(a.getInputStream());
			// Twelve bytes are one full 8-byte block plus 4. The peer must still get all 12
			// without a flush or close, so the cipher stream cannot hold back a partial block.
			aOut.write("RFB 003.008\n".getBytes());
			assertArrayEquals("RFB 003.008\n".getBytes(), read(bIn, 12));
			bOut.write(new byte[] { 1, 2, 3 });
			assertArrayEquals(new byte[] { 1, 2, 3 }, read(aIn, 3));
		}
	}

	/**
	 * Loops until n bytes are gathered, because one read may return fewer than asked.
	 */
	private static byte[] read(InputStream in, int n) throws Exception {
		byte[] bytes = new byte[n];
		for (int off = 0; off < n;) {
			off += in.read(bytes, off, n - off);
		}
		return bytes;
	}

	@Test
	public void x509Helpers() throws Exception {
		// Opens the test keystore with password secret; alias t holds both the certificate and the
		// private key.
		KeyStore ks = X509Tool.getKeyStore(new FileInputStream("src/test/resources/test.jks"), "secret");
		Certificate cert = X509Tool.getCertificate(ks, "t");
		String base64 = Base64.getMimeEncoder().encodeToString(cert.getEncoded());
		// The DER encoding is turned into MIME Base64 and must parse back to an equal certificate.
		assertEquals(cert, X509Tool.getCertificate(base64));
		// Non-ASCII text is encrypted with the certificate's public key and must come back through
		// the matching private key.
		String cipher = X509Tool.encrypt("桌面", cert.getPublicKey());
		assertEquals("桌面", X509Tool.decrypt(cipher, X509Tool.getPrivateKey(ks, "t", "secret")));
	}

	@Test
	public void md5AndFormatting() throws Exception {
		// The digest is expected in upper-case hex.
		assertEquals("900150983CD24FB0D6963F7D28E17F72", EryptogramUtil.MD5("abc"));
		// 1536 / 1024 = 1.5, so the result is 1.50 KB per second, with two decimals.
		assertEquals("1.50KB/S", StringUtil.speedStringParser("1536"));
		// 2097152 = 2 × 1024 × 1024, so it shows as 2.00MB.
		assertEquals("2.00MB", StringUtil.fileSizeParser("2097152"));
		// 3660 seconds = 1 hour plus 60 seconds, so the result is 1h:1m.
		assertEquals("1h:1m", StringUtil.timeDigitalParser(3660));
		// 172800 = 2 × 86400, so two whole days show as days and hours, 2d:0h, instead of hours
		// and minutes.
		assertEquals("2d:0h", StringUtil.timeDigitalParser(172800));
	}
}
