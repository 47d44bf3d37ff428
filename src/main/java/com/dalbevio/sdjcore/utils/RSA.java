/*
 * Encrypts text with RSA through the BC provider and PKCS#1 padding, returning Base64 without line
 * breaks. The public key comes from a fixed decimal modulus with exponent 65537, which
 * setCustomKey replaces. encrypt rebuilds the key from that spec on every call. decrypt uses the
 * private key that generateKeys sets, and generateKeys also writes the components of both new keys
 * as text files through saveToFile.
 */
package com.dalbevio.sdjcore.utils;

import android.util.Base64;

import com.dalbevio.sdjcore.Log;

import java.io.FileWriter;
import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class RSA {

	private final String KEY_HTVIDST = "124164420679218873428859156958502916155915105303639020457379502497043445831428210591362429200599598951196887009261616483126955672518019906953224106991918886428015712360703018118545774437087894430200341156785412333096140193443546082032354101627605305998139156347115011501624872128219866421514520547013472417197";

	private static final long KEY_02_1=9136242920059959895L;
	private static final String KEY_02_2="119688700926161648312695567251801990";
	static final String KEY_03="6953224106991918886428015712360703018118545774437087894";
	private static final int KEY_06=2417197;
	private static final String KEY_00="124164420679218873428859156";

	private static final String KEY_04="4302003411567854123330961401934435460820323541016276053";
	private static final String KEY_05="0599813915634711501150162487212821986642151452054701347";
	
	
	PublicKey publicKey;
    PrivateKey privateKey;
	RSAPublicKeySpec pubSpec;

    /**
     * Public key spec used by encrypt until setCustomKey replaces it.
     */
    public RSA(){
    	pubSpec = new RSAPublicKeySpec(new BigInteger(KEY_HTVIDST), new BigInteger("65537"));
    }
    
	/**
	 * The argument must be a decimal modulus, or BigInteger throws NumberFormatException; it takes
	 * effect at the next encrypt.
	 */
	public void setCustomKey(String bigIntVal) {
		pubSpec = new RSAPublicKeySpec(new BigInteger(bigIntVal), new BigInteger("65537"));
	}
    
    
	public String encrypt(String string, String nonce) throws NoSuchAlgorithmException, InvalidKeySpecException, NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException, NoSuchProviderException {
        KeyFactory keyFactory = null;

        keyFactory = KeyFactory.getInstance("RSA", "BC");
        // Rebuilt from pubSpec on every call, which also overwrites any public key left by
        // generateKeys.
        publicKey = keyFactory.generatePublic(pubSpec);        
        
        // cipher init
        Cipher cipher = null;
        try {
        	cipher = Cipher.getInstance("RSA/None/PKCS1Padding", "BC");
        } catch (NoSuchProviderException e) {
            // If the provider is missing, the cipher stays null and the method returns null
            // instead of throwing.
            e.printStackTrace();
        }
        
        if (cipher != null) {
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            
            // Nonce and text are joined with "; " and encoded in the platform default charset.
            // PKCS#1 padding takes 11 bytes, so with a 2048-bit modulus the joined bytes must fit
            // in 245.
            String src = nonce+"; "+string;
            byte[] cipherData = cipher.doFinal(src.getBytes());
            
            Log.d(this, "RSA enc: "+Base64.encodeToString(cipherData, 2));
            // Flag 2 is Base64.NO_WRAP, so the output has no line breaks.
            return Base64.encodeToString(cipherData, 2);
        }
		return null;
	}
	
    /**
     * Expects NO_WRAP Base64 input, as produced by encrypt; the plaintext bytes are turned into a
     * String with the default charset.
     */
    public String decrypt(String data) throws Exception {
        byte[] bytes = Base64.decode(data, 2);
        Cipher cipher = null;
        try {
            cipher = Cipher.getInstance("RSA", "BC");
        } catch (NoSuchProviderException e) {
            e.printStackTrace();
        }

        // In this class privateKey is assigned only by generateKeys, so that has to run first.
        cipher.init(Cipher.DECRYPT_MODE, privateKey);
        byte[] dec = cipher.doFinal(bytes);
        String ret = new String(dec);
        Log.d(this, "RSA dec: "+ret.length()+" chars");
        return ret;
    }
    void generateKeys() throws NoSuchAlgorithmException, InvalidKeySpecException, IOException{
        KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
        // The 2048-bit pair comes from the default provider, not BC; the private key stays in the
        // field for decrypt.
        kpg.initialize(2048);
        KeyPair kp = kpg.genKeyPair();
        publicKey = kp.getPublic();
        privateKey = kp.getPrivate();
        KeyFactory fact = KeyFactory.getInstance("RSA");
        RSAPublicKeySpec pub = fact.getKeySpec(kp.getPublic(), RSAPublicKeySpec.class);
        RSAPrivateCrtKeySpec priv = fact.getKeySpec(kp.getPrivate(), RSAPrivateCrtKeySpec.class);
        saveToFile("/sdcard/public.key", pub.getModulus(), pub.getPublicExponent(), null, null, null,null,null,null);
        saveToFile("/sdcard/private.key", priv.getModulus(),priv.getPublicExponent(),priv.getPrivateExponent(),priv.getPrimeP(),priv.getPrimeQ(),priv.getPrimeExponentP(),priv.getPrimeExponentQ(),priv.getCrtCoefficient());
    }
    
	public void saveToFile(String fileName, BigInteger mod, BigInteger exp, BigInteger privateExponent,BigInteger primeP,BigInteger primeQ,BigInteger primeExponentP,BigInteger primeExponentQ,BigInteger crtCoefficient) throws IOException
	{
	    // Opened with append false, so each call overwrites the whole file.
	    FileWriter fw=new FileWriter(fileName,false);
        // Modulus and exponent are required. Null components after them are skipped, and each
        // present one is written as "name: decimal value" on its own line.
        fw.append("modulus: " + mod.toString()+" \n");
        fw.append("publicExponent: " + exp.toString()+" \n");
        if (privateExponent!=null){
            fw.append("privateExponent: " + privateExponent.toString()+" \n");
        }
        if (primeP!=null){
            fw.append("primeP: " + primeP.toString()+" \n");
        }
        if (primeQ!=null){
            fw.append("primeQ: " + primeQ.toString()+" \n");
        }
        if (primeExponentP!=null){
            fw.append("primeExponentP: " + primeExponentP.toString()+" \n");
        }
        if (primeExponentQ!=null){
            fw.append("primeExponentQ: " + primeExponentQ.toString()+" \n");
        }
        if (crtCoefficient!=null){
            fw.append("crtCoefficient: " + crtCoefficient.toString()+" \n");
        }
	 
	    fw.flush();
	    fw.close();
	 
	 
	  }    
}
