/*
 * Wraps JDK certificate, keystore and Cipher calls: it loads X.509 certificates from a stream or
 * base64 text, opens a JKS keystore and pulls a private key or certificate by alias, and encrypts
 * or decrypts UTF-8 text with any Key, passing ciphertext as hex through SecurityUtil. A typical
 * path is getKeyStore then getPrivateKey for decryption, with a certificate's public key for
 * encryption; main runs that RSA round trip.
 */
package cn.net.jalrenex.scc.system.util.security.cert;

import cn.net.jalrenex.scc.system.util.security.SecurityUtil;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

import javax.crypto.Cipher;

import java.util.Base64;

public class X509Tool {

	/**
	 * 生成证书对象，一般调用该方法
	 * 
	 * @param cerInputSteam
	 *            证书文件流，x.509格式的公钥证书，后缀通常是.cer
	 * @return
	 * @throws Exception
	 */
	public static Certificate getCertificate(InputStream cerInputSteam)
			throws Exception {
		CertificateFactory cff = CertificateFactory.getInstance("X.509");
		// The stream is read but not closed here, so the caller still owns it.
		Certificate cf = cff.generateCertificate(cerInputSteam);
		return cf;
	}

	/**
	 * 生成证书对象，一般调用该方法
	 * 
	 * @param base64EncodeCert
	 *            base64编码后的证书字符串
	 * @return
	 * @throws Exception
	 */
	public static Certificate getCertificate(String base64EncodeCert)
			throws Exception {

		// 生成证书对象
		byte[] certByte = Base64.getMimeDecoder().decode(base64EncodeCert);
		// The MIME decoder skips characters outside the base64 alphabet, so text wrapped over
		// several lines decodes as one block.
		ByteArrayInputStream bai = new ByteArrayInputStream(certByte);
		CertificateFactory cff = CertificateFactory.getInstance("X.509");
		Certificate cf = cff.generateCertificate(bai);
		bai.close();
		return cf;
	}

	/**
	 * 获得keystore，一般不必直接调用该方法
	 * 
	 * @param storeInputSteam
	 *            keystore文件流，一般后缀是.store
	 * @param storepass
	 *            keystore的密码
	 * @return
	 * @throws Exception
	 */
	public static KeyStore getKeyStore(InputStream storeInputSteam,
			String storepass) throws Exception {

		// The type is fixed to JKS, and storepass must not be null because toCharArray is called
		// on it directly.
		KeyStore ks = KeyStore.getInstance("JKS");
		char[] kspwd = storepass.toCharArray();
		ks.load(storeInputSteam, kspwd);
		return ks;
	}

	/**
	 * 获取keystore中的某个key的私钥
	 * 
	 * @param ks
	 *            keystore
	 * @param keyName
	 *            别名
	 * @param keypass
	 *            key的密码
	 * @return
	 * @throws UnrecoverableKeyException
	 * @throws KeyStoreException
	 * @throws NoSuchAlgorithmException
	 */
	public static PrivateKey getPrivateKey(KeyStore ks, String keyName,
			String keypass) throws UnrecoverableKeyException, KeyStoreException,
			NoSuchAlgorithmException {
		char[] keypwd = keypass.toCharArray();
		// getKey returns null when the alias does not exist, and that null is passed back as is;
		// an alias that holds a non-private key fails the cast with ClassCastException.
		PrivateKey pk2 = (PrivateKey) ks.getKey(keyName, keypwd);
		return pk2;
	}

	/**
	 * 获取keystore中的某个key的证书
	 * 
	 * @param ks
	 *            keystore
	 * @param keyName
	 *            别名
	 * @return
	 * @throws KeyStoreException
	 */
	public static Certificate getCertificate(KeyStore ks, String keyName)
			throws KeyStoreException {
		Certificate cert = ks.getCertificate(keyName);
		return cert;
	}

	/**
	 * 加密。模式为给定Key的算法
	 * 
	 * @param words
	 *            原明文字符串
	 * @param key
	 *            密钥。可以为公钥或私钥
	 * @return
	 * @throws Exception
	 */
	public static String encrypt(String words, Key key) throws Exception {
		byte[] data = words.getBytes("UTF-8");
		// Only the algorithm name is given, e.g. "RSA", so the provider's default mode and padding
		// apply; decrypt must run with a matching provider for the two to agree.
		Cipher cipher = Cipher.getInstance(key.getAlgorithm());
		cipher.init(Cipher.ENCRYPT_MODE, key);
		byte[] encryptData = cipher.doFinal(data);
		// The ciphertext bytes become hex text, which decrypt turns back into bytes with
		// hexStringToBytes.
		String encryptString = SecurityUtil.bytesToHexString(encryptData);
		return encryptString;
	}

	/**
	 * 解密。模式为给定Key的算法
	 * 
	 * @param words
	 *            形如：8B6AC6B3
	 * @param key
	 *            密钥。可以为公钥或私钥
	 * @return
	 * @throws Exception
	 */
	public static String decrypt(String words, Key key) throws Exception {

		byte[] data = SecurityUtil.hexStringToBytes(words);
		Cipher cipher = Cipher.getInstance(key.getAlgorithm());
		cipher.init(Cipher.DECRYPT_MODE, key);
		byte[] decryptData = cipher.doFinal(data);
		// The plain bytes are read as UTF-8, matching the encoding encrypt used.
		String decryptString = new String(decryptData, "UTF-8");
		return decryptString;
	}

	/**
	 * 测试方法，先用公钥加，再用私钥解密
	 * 
	 * @param args
	 * @throws Exception
	 */
	public static void main(String[] args) throws Exception {
		// Round-trip demo: encrypt with the certificate's public key, decrypt with the keystore's
		// private key, and print the text that comes back.
		byte[] msg = "犯大汉天威者，虽远必诛！".getBytes("UTF8");

		// 获取证书文件的输入流
		CertificateFactory cff = CertificateFactory.getInstance("X.509");
		String key2Path = "C:\\MyKeyStore\\TestKey2.cer";
		FileInputStream fis1 = new FileInputStream(key2Path);

		// 生成证书对象
		Certificate cf = cff.generateCertificate(fis1);
		fis1.close();
		// 获取公钥
		PublicKey pk1 = cf.getPublicKey();
		// 生成密码器
		Cipher c1 = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		// Both ciphers name RSA/ECB/PKCS1Padding explicitly, so the two sides use the same mode
		// and padding.
		c1.init(Cipher.ENCRYPT_MODE, pk1);
		// 加密
		byte[] msg1 = c1.doFinal(msg);

		// 获取Key store文件的输入流
		String storePath = "C:\\MyKeyStore\\TestStore";
		FileInputStream fis2 = new FileInputStream(storePath);

		// 生成Key store实例
		KeyStore ks = KeyStore.getInstance("JKS");
		// keystore密码和key的密码
		char[] kspwd = "aaaaaa".toCharArray();
		char[] keypwd = "bbbbbb".toCharArray();
		ks.load(fis2, kspwd);
		// 获取私钥
		PrivateKey pk2 = (PrivateKey) ks.getKey("TestKey2", keypwd);
		fis2.close();
		// 生成密码器
		Cipher c2 = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		c2.init(Cipher.DECRYPT_MODE, pk2);
		// 解密
		byte[] msg2 = c2.doFinal(msg1);

		// 输出
		System.out.println(new String(msg2, "UTF8"));
	}

}
