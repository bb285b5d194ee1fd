/*
 * Wraps byte streams with DES in CTR mode, so data is encrypted on write and decrypted on read
 * with one key and IV. Both ciphers are set up in the constructor, and every stream returned
 * shares the cipher for its direction.
 */
package cn.net.jalrenex.scc.system.util.security.des;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class DesStream {
	/**
	 * CTR with no padding keeps the output the same length as the input.
	 */
	private static final String TRANSFORMATION = "DES/CTR/NoPadding";
	private static final String DES = "DES";
	private final Cipher ocipher;
	private final Cipher icipher;

	public DesStream(byte[] keybyte) throws NoSuchAlgorithmException,
			NoSuchPaddingException, InvalidKeyException,
			InvalidAlgorithmParameterException {
		byte[] iv = { 1, 2, 3, 4, 5, 6, 7, 8 };// 8-byte IV, the DES block size
		IvParameterSpec zeroIv = new IvParameterSpec(iv);
		// init rejects a key of a length DES does not accept with InvalidKeyException, and an IV
		// that is not 8 bytes with InvalidAlgorithmParameterException.
		SecretKeySpec skey = new SecretKeySpec(keybyte, DES);

		ocipher = Cipher.getInstance(TRANSFORMATION);
		ocipher.init(Cipher.ENCRYPT_MODE, skey, zeroIv);
		icipher = Cipher.getInstance(TRANSFORMATION);
		icipher.init(Cipher.DECRYPT_MODE, skey, zeroIv);
	}

	public DesStream(byte[] keybyte, byte[] iv)
			throws NoSuchAlgorithmException, NoSuchPaddingException,
			InvalidKeyException, InvalidAlgorithmParameterException {
		IvParameterSpec zeroIv = new IvParameterSpec(iv);
		SecretKeySpec skey = new SecretKeySpec(keybyte, DES);

		ocipher = Cipher.getInstance(TRANSFORMATION);
		ocipher.init(Cipher.ENCRYPT_MODE, skey, zeroIv);
		icipher = Cipher.getInstance(TRANSFORMATION);
		icipher.init(Cipher.DECRYPT_MODE, skey, zeroIv);
	}

	public CipherInputStream getCipherInputStream(InputStream in) {
		// Because the cipher is shared, use one stream per direction at a time; closing a stream
		// runs doFinal, which resets the cipher to start again from the IV.
		CipherInputStream ci = new CipherInputStream(in, icipher);
		return ci;
	}

	public CipherOutputStream getCipherOutputStream(OutputStream out) {
		CipherOutputStream co = new CipherOutputStream(out, ocipher);
		return co;
	}
}
