package com.lanvivik.appsplace.resources;

import android.util.Base64;

import java.security.SignatureException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Static methods class to sign HMAC based on SHA1 algorithms.
 * 
 */
public final class HmacSigner {

	/**
	 * @param message - the message to be signed.
	 * @param key - the signing key
	 * @return a String containing the URL-safe Base64 encoded signature.
	 * @throws SignatureException
	 */
	public static String hmacSha1(String message, String key) throws SignatureException {
	
	    // Holds the encoded signature; assigned only inside the try, so every path that reaches
	    // the return has set it.
	    String result;
	    
	    // Any failure here, a missing algorithm, a bad key or a null argument, is rethrown as
	    // SignatureException with only the message kept.
	    try {
	        // get an hmac_sha1 key from the raw key bytes
	        SecretKeySpec signingKey = new SecretKeySpec(key.getBytes(), "HmacSHA1");
	
	        // get an hmac_sha1 Mac instance and initialize with the signing key
	        Mac mac = Mac.getInstance("HmacSHA1");
	        // The key bytes come from the platform default charset, as do the message bytes below,
	        // so non-ASCII input signs differently across charsets.
	        mac.init(signingKey);
	
	        // compute the hmac on input data bytes
	        byte[] rawHmac = mac.doFinal(message.getBytes());            
	
	        // base64-encode the hmac
	        result = Base64.encodeToString(rawHmac, Base64.URL_SAFE);
	    } catch (Exception e) {
	       throw new SignatureException("Failed to generate HMAC : " + e.getMessage());
	    }
	    return result;
	}	
	
}
