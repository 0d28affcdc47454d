/*
 * Encrypts one file into another with AES, using the key given at construction. encrypt hands the
 * work to transform, which streams the input through a Cipher in 1024-byte chunks, writes what
 * each update returns, then writes the final padded block. The key is the only state kept between
 * calls; each call builds its own Cipher, so calls never share cipher state.
 */
package com.calrilin.logicsketch2;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class FileCipher {
	private Key key;

	/**
	 * Требует для начала работы ключ шифрования/расшифровки.
	 *
	 * @param key
	 *            ключ
	 */
	public FileCipher(Key key) {
		this.key = key;
	}

	/**
	 * Зашифровывает/расшифровывает файл.
	 *
	 * @param direction
	 *            Cipher.ENCRYPT_MODE - шифрование, Cipher.DECRYPT_MODE - расшифровка
	 * @param input
	 *            исходный файл
	 * @param output
	 *            результирующий файл
	 */
	private void transform(int direction, File input, File output)
			throws IOException, InvalidKeyException, NoSuchAlgorithmException,
			BadPaddingException, IllegalBlockSizeException,
			NoSuchPaddingException {
		// PKCS5 padding rounds the output up to the next multiple of the 16-byte AES block, always
		// adding at least one byte: 1000 input bytes become 1008, and 1024 become 1040.
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(direction, key);
		OutputStream out = null;
		InputStream in = null;
		try {
			in = new BufferedInputStream(new FileInputStream(input));
			out = new BufferedOutputStream(new FileOutputStream(output));

			byte[] buf = new byte[1024];
			// Only numRead bytes of buf are passed on, so a short last read (say 300 bytes) does
			// not re-feed stale bytes left from the previous chunk; update may hold back a partial
			// block until doFinal.
			for (int numRead = 0; (numRead = in.read(buf)) != -1;)
				out.write( cipher.update(buf, 0, numRead) );
			// doFinal must follow the loop: it emits the held-back bytes plus padding, and the
			// flush pushes them out of the buffer before close.
			out.write( cipher.doFinal() );
			out.flush();
		} finally {
			// The null checks cover a failure to open a stream before it was assigned; close
			// errors are caught here, so any exception from the body is the one that propagates.
			if (out != null)
				try {
					out.close();
				} catch (IOException ieo) {
				}
			if (in != null)
				try {
					in.close();
				} catch (IOException ieo) {
				}
		}
	}

	/**
	 * Зашифровывает файл.
	 *
	 * @param input
	 *            исходный файл
	 * @param output
	 *            результирующий файл
	 */
	public void encrypt(File input, File output) throws IOException,
	  InvalidKeyException, NoSuchAlgorithmException,
				BadPaddingException, IllegalBlockSizeException,
				NoSuchPaddingException {
		// Same as transform with ENCRYPT_MODE; the output file is created or overwritten by
		// FileOutputStream.
		transform(Cipher.ENCRYPT_MODE, input, output);
	}
}
