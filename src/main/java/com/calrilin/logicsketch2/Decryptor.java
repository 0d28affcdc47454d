/*
 * Decrypts an AES/ECB/PKCS5Padding stream with a key built from a fixed seed string. It reads the
 * whole input through the cipher into a memory buffer and returns that buffer as a new stream,
 * closing the input stream either way.
 */
package com.calrilin.logicsketch2;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class Decryptor {
    String keySeed = "po!d3`f0vmn56k[1";
    byte[] keyBytes = keySeed.getBytes();
    
    /**
     * This must be the same key that FileCipher used to encrypt the data.
     */
    private Key key = new SecretKeySpec(keyBytes, "AES");
    
  
    public InputStream decrypt(InputStream in) throws IOException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // Create a new cipher for decrypting data
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, key);
        
        // Fixed 1 MiB output buffer. Decrypted data longer than 1,048,576 bytes throws
        // ArrayIndexOutOfBoundsException.
        byte[] res = new byte[1048576];
    
        try {
            byte[] buffer = new byte[2048];
            byte[] decryptedArray;
    
            int len;
            int i = 0;
            while ((len = in.read(buffer)) != -1) {
                decryptedArray = cipher.update(buffer, 0, len);
                
                for(int j = 0; j < decryptedArray.length; j++)
                {
                    res[i] = decryptedArray[j];
                    i++;
                }
            }
            // doFinal emits the last block with the padding stripped. A wrong key or damaged data
            // fails here with BadPaddingException.
            decryptedArray = cipher.doFinal();
             
            for(int j = 0; j < decryptedArray.length; j++)
            {
                res[i] = decryptedArray[j];
                i++;
            }             
        } 
        finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                	
                }
            }
        }
        
        // The stream covers the whole array, so reads continue past the decrypted bytes into
        // zeros. Readers depend on an in-band end marker, such as the zzz line BackupScreen
        // writes.
        return new ByteArrayInputStream(res);
    }
    
    
}
