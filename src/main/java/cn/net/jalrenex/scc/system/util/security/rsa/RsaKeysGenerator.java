/*
 * Creates a 2048-bit RSA key pair, turns each key's encoded bytes into MIME base64 text, and
 * stores or reads that text in plain files. main chains generateKeyPairs with two generateCerFile
 * calls, and getKeyStringFromCerFile reads such a file back into one unbroken base64 string.
 */
package cn.net.jalrenex.scc.system.util.security.rsa;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.HashMap;
import java.util.Map;

import java.util.Base64;

public class RsaKeysGenerator {
	public static final String publicKeyGen = "public";
	public static final String privateKeyGen = "private";

	/**
	 * 生成Cer文件
	 * 
	 * @param file
	 * @param keyString
	 * @throws Exception
	 */
	public static void generateCerFile(String file, String keyString)
			throws Exception {
		FileWriter fileWrite = null;
		BufferedWriter buffered = null;
		try {
			// FileWriter overwrites any existing file and writes with the platform default
			// charset.
			fileWrite = new FileWriter(file);
			buffered = new BufferedWriter(fileWrite);
			buffered.write(keyString);
			buffered.flush();
		} catch (Exception e) {
			throw e;
		} finally {
			if (buffered != null) {
				// Closing the BufferedWriter also closes the FileWriter under it, so the second
				// close has no further effect.
				buffered.close();
			}
			if (fileWrite != null) {
				fileWrite.close();
			}
		}
	}

	/**
	 * 从Cer文件获取RSA公私钥的BASE64字符串
	 * 
	 * @param cerfile
	 * @return
	 * @throws Exception
	 */
	public static String getKeyStringFromCerFile(String cerfile)
			throws Exception {
		FileReader in = null;
		BufferedReader buffered = null;
		try {
			in = new FileReader(cerfile);
			buffered = new BufferedReader(in);

			String newline;
			StringBuilder builder = new StringBuilder();
			while ((newline = buffered.readLine()) != null) {
				// indexOf > 0 matches a marker that is not at the start of the line: in -----BEGIN
				// CERTIFICATE----- the text -BEGIN CERTIFICATE- starts at index 4, so that line is
				// skipped. All other lines are joined without line breaks.
				if (newline.indexOf("-BEGIN CERTIFICATE-") > 0
						|| newline.indexOf("-END CERTIFICATE-") > 0) {
					continue;
				}
				builder.append(newline);
			}
			return builder.toString();
		} catch (Exception e) {
			throw e;
		} finally {
			if (buffered != null) {
				buffered.close();
			}
			if (in != null) {
				in.close();
			}
		}
	}

	/**
	 * Return the base64 string representation of the encoded key.
	 * 
	 * @param key
	 *            The key
	 * @return base64 representation of the key.
	 */
	public static String getKeyString(Key key) throws Exception {
		byte[] keyBytes = key.getEncoded();
		// The MIME encoder breaks the output into lines of 76 characters joined by \r\n, which
		// getKeyStringFromCerFile strips again by reading line by line.
		return Base64.getMimeEncoder().encodeToString(keyBytes);
	}

	/**
	 * 生成RSA公钥、私钥对
	 * 
	 * @return Map<String,String> keymap(public=PublicString,
	 *         private=PrivateString)
	 * @throws Exception
	 */
	public static Map<String, String> generateKeyPairs() throws Exception {
		KeyPairGenerator keyPairGen = KeyPairGenerator.getInstance("RSA");
		keyPairGen.initialize(2048);
		KeyPair keyPair = keyPairGen.generateKeyPair();
		PublicKey publicKey = keyPair.getPublic();
		PrivateKey privateKey = keyPair.getPrivate();
		String publicKeyString = getKeyString(publicKey);
		String privateKeyString = getKeyString(privateKey);
		Map<String, String> keymap = new HashMap<String, String>();
		// The keys are stored under publicKeyGen and privateKeyGen, which main uses to fetch them.
		keymap.put(publicKeyGen, publicKeyString);
		keymap.put(privateKeyGen, privateKeyString);
		return keymap;
	}

	public static void main(String[] args) throws Exception {
		// Exactly two file paths are needed: the public key goes to the first and the private key
		// to the second.
		if (args.length != 2) {
			System.out
					.println(" args1: public file path \n args2: private file path");
			return;
		}
		Map<String, String> keyMap = RsaKeysGenerator.generateKeyPairs();
		RsaKeysGenerator.generateCerFile(args[0], keyMap.get(publicKeyGen));
		RsaKeysGenerator.generateCerFile(args[1], keyMap.get(privateKeyGen));
	}
}
