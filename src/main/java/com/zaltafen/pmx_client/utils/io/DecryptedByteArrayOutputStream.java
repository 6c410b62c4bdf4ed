/*
 * The constructor does all the work: it reads the file whole, decrypts it in one doFinal call with
 * a key made from the branding string's UTF-8 bytes, and writes the result into the stream's own
 * buffer for toByteArray.
 */
package com.zaltafen.pmx_client.utils.io;

import com.zaltafen.pmx_client.utils.Branding;

import java.io.ByteArrayOutputStream;
import java.io.RandomAccessFile;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Holds the decrypted content of a page file (AES/ECB/PKCS5Padding over the whole file, key from
 * branding).
 */
public class DecryptedByteArrayOutputStream extends ByteArrayOutputStream
{
	private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

	public DecryptedByteArrayOutputStream(String path) throws Exception
	{
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Branding.getString("page_encryption_key").getBytes("UTF-8"), "AES"));
		// A wrong key or a corrupt file makes doFinal throw, and the constructor passes that
		// exception on.
		write(cipher.doFinal(readFile(path)));
	}

	private static byte[] readFile(String path) throws Exception
	{
		RandomAccessFile file = new RandomAccessFile(path, "r");

		try
		{
			byte[] bytes = new byte[(int) file.length()];
			file.readFully(bytes);
			return bytes;
		}
		finally
		{
			file.close();
		}
	}
}
