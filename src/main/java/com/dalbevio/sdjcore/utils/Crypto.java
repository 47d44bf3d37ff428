/*
 * Builds both ciphers once from the same derived key and salt parameters, and every encrypt and
 * decrypt call reuses them. decrypt reverses encrypt only for an instance made with the same pass
 * phrase, salt, iteration count and charset. Every failure, including an unknown charset or bad
 * Base64, is wrapped in EncryptionException.
 */
package com.dalbevio.sdjcore.utils;

import android.util.Base64;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

/**
 * Password-based encryption of strings kept in preferences: the text in the given charset is
 * encrypted with a key derived from the pass phrase, salt and iteration count, and handed back as Base64.
 */
public class Crypto
{
	private static final String ALGORITHM = "PBEWithMD5AndDES";

	private final Cipher mEncrypt;
	private final Cipher mDecrypt;
	private final String mCharset;

	public static class EncryptionException extends Exception
	{
		private static final long serialVersionUID = 1L;

		public EncryptionException(Throwable cause)
		{
			super(cause);
		}
	}

	public Crypto(String passPhrase, byte[] salt, int iterationCount, String charset) throws EncryptionException
	{
		mCharset = charset;
		try
		{
			// The salt and iteration count go in the parameter spec, so both ciphers must be
			// initialized with params as well as the key.
			SecretKey key = SecretKeyFactory.getInstance(ALGORITHM).generateSecret(new PBEKeySpec(passPhrase.toCharArray()));
			PBEParameterSpec params = new PBEParameterSpec(salt, iterationCount);
			mEncrypt = Cipher.getInstance(ALGORITHM);
			mEncrypt.init(Cipher.ENCRYPT_MODE, key, params);
			mDecrypt = Cipher.getInstance(ALGORITHM);
			mDecrypt.init(Cipher.DECRYPT_MODE, key, params);
		}
		catch (GeneralSecurityException e)
		{
			throw new EncryptionException(e);
		}
	}

	public String encrypt(String text) throws EncryptionException
	{
		try
		{
			// NO_WRAP keeps the Base64 on one line, and decrypt decodes with the same flag.
			return Base64.encodeToString(mEncrypt.doFinal(text.getBytes(mCharset)), Base64.NO_WRAP);
		}
		catch (Exception e)
		{
			throw new EncryptionException(e);
		}
	}

	public String decrypt(String text) throws EncryptionException
	{
		try
		{
			return new String(mDecrypt.doFinal(Base64.decode(text, Base64.NO_WRAP)), mCharset);
		}
		catch (Exception e)
		{
			throw new EncryptionException(e);
		}
	}
}
