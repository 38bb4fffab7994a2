/*
 * String encryption helpers and a JSON wrapper. e and d use AES/CBC with PKCS5 padding, a fixed
 * 16-byte IV, the 32-byte key built by getKey, and Base64 text, and return "" on any exception.
 * enc and dec take the transformation name from the caller, use the 16-byte key from getKeyED, and
 * return null on failure. getJsonRequestParam and getBodyFromJSON put a string into, and take it
 * back out of, the "body" field of a JSON object.
 */
package com.wellato;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;
import org.json.JSONException;
import org.json.JSONObject;

public class ed {
	public static final String BODY_KEY = "body";
	public static String e(String strToEncrypt, String secret)  {
		try
		{
			SecretKeySpec secretKeySpec = getKey(secret);
			// The plaintext is encoded as UTF-8 before encryption.
			byte[] plainTextBytes = strToEncrypt.getBytes("UTF8");
			byte[] iv = new byte[16];
			Arrays.fill( iv, (byte) 0x00 );
			IvParameterSpec ivspec = new IvParameterSpec(iv);
	      	Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING");
	      	cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec,ivspec);
	      	byte[] encrypted = cipher.doFinal( plainTextBytes );
	      	return new String(Base64.encodeBase64(encrypted));
	    }
		catch (Exception e)
	    {
		}
		
		return "";
	}
	
	public static String d(String strToDecrypt, String secret) {
	  	try {
		    SecretKeySpec secretKeySpec = getKey(secret);
	  		byte[] iv = new byte[16];
			Arrays.fill(iv, (byte) 0x00);
			IvParameterSpec ivspec = new IvParameterSpec(iv);
		    // The input must be Base64 text produced by e with the same secret. Anything else
		    // fails in doFinal or decoding, and the method then returns "".
		    byte[] plainTextBytes = Base64.decodeBase64(strToDecrypt.getBytes("utf-8"));
		    Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING");
		    cipher.init(Cipher.DECRYPT_MODE, secretKeySpec,ivspec);
		    byte[] decrypted = cipher.doFinal(plainTextBytes);
		    // The bytes are decoded with the platform default charset, which on Android is UTF-8
		    // and so matches the encoding used by e.
		    return new String( decrypted );
	  	}
	  	catch (Exception e) {
	  	}
	  	return "";
	}

	public static String getJsonRequestParam(String encryptedRequestParam) {
		JSONObject value = new JSONObject();
		try {
			value.put(BODY_KEY, encryptedRequestParam);
		} catch (JSONException e) {
		}
		// Always returns JSON text. If the argument is null, org.json's put removes the key, so
		// the result is "{}".
		return value.toString();
	}
	
	public static String getBodyFromJSON(String jsonString) {
		String value = "";
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			// Unparseable JSON, or a missing "body" field, leaves the result as "".
			value = jsonObject.getString(BODY_KEY);
		} catch (JSONException e) {
		}
		return value;
	}

	private static SecretKeySpec getKey(String keyString) throws UnsupportedEncodingException {
		byte[] key = new byte[32]; // 256-bit key, zero-padded or truncated
		Arrays.fill( key, (byte) 0x00 );
		byte[] keyLanguage = keyString.getBytes("UTF-8");
		// Copies at most 32 bytes of the secret: a 3-byte secret fills bytes 0 to 2 and leaves the
		// other 29 at zero, while a 40-byte secret keeps only its first 32 bytes.
		System.arraycopy(keyLanguage, 0, key, 0, keyLanguage.length < key.length ? keyLanguage.length : key.length);
		return new SecretKeySpec(key, "AES");
	}
	public static String enc(String request, String Str_Cipher, String str_pad, String str_Key)
	{
		try
		{
			Cipher cipher =Cipher.getInstance(Str_Cipher);
			SecretKeySpec  key=getKeyED(str_Key);
	    	cipher.init(Cipher.ENCRYPT_MODE,key);
	    	// The request is turned into bytes with the default charset, and the ciphertext is
	    	// returned as Base64. Any failure returns null rather than "", unlike e.
	    	String Str_Value= Base64.encodeBase64String(cipher.doFinal(request.getBytes()));
	    	return Str_Value;
		}
		catch (Exception e) {
			return null;
		}
	 }
	public static String dec(String request, String Str_Cipher, String str_pad, String str_Key)
	{
		try
		{
			Cipher cipher =Cipher.getInstance(Str_Cipher);
			SecretKeySpec  key=getKeyED(str_Key);
	    	cipher.init(Cipher.DECRYPT_MODE,key);
	    	// Reverses enc: it decodes the Base64 text, decrypts it, and builds a String with the
	    	// default charset. Any failure returns null.
	    	String Str_value=new String(cipher.doFinal(Base64.decodeBase64(request)));
	    	return Str_value;
		}
		catch (Exception e) {
			return null;
		}
	 }
	
	public static SecretKeySpec getKeyED(String str_IMEI)
    {
    	SecretKeySpec secretKeySpec = null;
			try {
				// Always uses exactly the first 16 UTF-8 bytes, giving an AES-128 key. If the
				// argument has fewer than 16 bytes, the constructor throws a runtime exception
				// that is not caught here, and enc or dec then return null.
				secretKeySpec = new SecretKeySpec(str_IMEI.getBytes("UTF-8"), 0, 16, "AES");
			} catch (UnsupportedEncodingException e) {
			}
          return secretKeySpec;
    }
}
