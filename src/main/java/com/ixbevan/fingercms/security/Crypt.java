/*
 * Encrypts and decrypts short strings with the SeedX block routines and carries the ciphertext as
 * Base64 text. toEncrypt turns one string of up to 16 characters into a single 16-byte cipher
 * block, and toDecrypt reverses the steps. Both build the same round key from the fixed user key
 * on every call, so the two directions stay matched. main prints sample output.
 */
package com.ixbevan.fingercms.security;

import com.ixbevan.fingercms.security.base64.Base64Coder;
import com.ixbevan.fingercms.security.seed.SeedX;

public class Crypt {
	private static String SECRET_USER_KEY	= "YOUR-SECRET-USER-KEY";

    /**
     * Builds a new 32-int round key on each call; both directions use it, so anything encrypted
     * can only be decrypted while the key bytes are unchanged.
     */
    private static int[] makeRoundKey() throws Exception {
        int[] pdwRoundKey = new int[32];
        byte[] pbUserKey  = SECRET_USER_KEY.getBytes();
        SeedX.SeedRoundKey( pdwRoundKey, pbUserKey );
        return pdwRoundKey;
    }

    public static String toEncrypt( String pStr ) throws Exception {
    	// The length limit counts characters, not bytes; null, empty or over-long input returns ""
    	// rather than throwing.
    	if ( pStr == null || "".equals(pStr) || pStr.length() > 16 ) return "";

    	String  strResult   = null;
		byte[]  pbCipher    = new byte[16];
			
		try {
			byte[] pbData = pStr.getBytes();
			SeedX.SeedEncrypt( pbData, makeRoundKey(), pbCipher );
			
			// The 16 cipher bytes always encode to 24 Base64 characters: six 4-character groups,
			// with the last padded.
			strResult = new String(Base64Coder.encode(pbCipher));
		} catch (Exception e) {
			strResult = null;
			// Any failure is rethrown unchanged, so the caller sees the original exception.
			throw e;
		}

        return strResult;
    }

    public static String toDecrypt( String pStr ) throws Exception {
    	// Null or empty input is returned as is, unlike toEncrypt, which maps these to "".
    	if ( pStr == null || "".equals(pStr) ) return pStr;

        String  strResult   = null;
        byte[]  pbPlain     = new byte[16];
        
		try {
			byte[] x_Data	= pStr.getBytes();
			byte[] pbData	= Base64Coder.decode(new String(x_Data));
			SeedX.SeedDecrypt(pbData, makeRoundKey(), pbPlain);

			// trim() drops leading and trailing characters at or below a space, including zero
			// bytes left in the 16-byte buffer after a shorter plaintext; real trailing spaces are
			// lost too.
			strResult = new String(pbPlain).trim();
		} catch (Exception e) {
			strResult = null;
			throw e;
		}

        return strResult;
    }

    public static void main(String[] args) {
		try {
	    	String s_password	= "";
			String s_pass_enc	= "";
			String s_pass_dec	= "";

			if ( args.length > 0 ) {
				s_password	= args[0];
				s_pass_enc	= toEncrypt(s_password);
				
				System.out.println("==================================================");
				System.out.println("    Input : ["+s_password+"]");
				System.out.println("   Output : ["+s_pass_enc+"]");
				System.out.println("==================================================");
			} else {
				// test
				s_password	= "abcdef1234567890";
				// This 16-character sample fills the block exactly, while the 5-character one
				// below exercises the trimmed padding.
				s_pass_enc	= toEncrypt(s_password);
				s_pass_dec	= toDecrypt(s_pass_enc);
				System.out.println("passwd:["+s_password+"] ====> enc:["+s_pass_enc+"] / dec:["+s_pass_dec+"]");

				s_password	= "vldrj";
				s_pass_enc	= toEncrypt(s_password);
				s_pass_dec	= toDecrypt(s_pass_enc);
				System.out.println("passwd:["+s_password+"] ====> enc:["+s_pass_enc+"] / dec:["+s_pass_dec+"]");
				
				s_password	= "abcde12345";
				s_pass_enc	=  new String(Base64Coder.encode( s_password.getBytes() ));
				s_pass_dec	=  new String(Base64Coder.decode( s_pass_enc ));
				System.out.println("Base64:["+s_password+"] ====> enc:["+s_pass_enc+"] / dec:["+s_pass_dec+"]");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
}
