package com.garlevel.security;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.URL;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.Certificate;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.Mac;
import javax.crypto.SealedObject;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

/**
 * <p>This class contains a set of static methods used to perform several cryptography
 * operations (encryption, decryption, etc.).</p>
 */

public class Cryptography {

  /**
   * Encrypts data using the specified key.
   * @param key
   * @param data
   * @return  the encrypted data
   * @throws  NGCRException
   */
   public static final byte[] encryptData(Key key, byte []data) throws
      NGCRException {
      String algo = key.getAlgorithm();
      try {
         Cipher cipher = Cipher.getInstance(algo);
         cipher.init(Cipher.ENCRYPT_MODE, key);
         return cipher.doFinal(data);
      } catch (Exception e) {
         if (e instanceof InvalidKeyException) throw new NGCRException(-8002); 
			else throw new NGCRException(-8000);
      }
   }

   public static final InputStream encryptData(Key key, File file) throws
       FileNotFoundException, IOException, NGCRException {
      return(encryptData(key, new FileInputStream(file)));
   }

   /**
    * Encrypts data using the specified key.
    * @param key
    * @param file
    * @return  a confidential input stream from the file
    * @throws  FileNotFoundException
    * @throws  IOException
    * @throws  NGCRException
    */
	public static final InputStream encryptData(Key key, String file) throws FileNotFoundException, IOException, NGCRException {
      return(encryptData(key, new File(file)));
   }

   /**
    * Encrypts data using the specified key.
    * @param key
    * @param url
    * @return  a confidential input stream from the url
    * @throws  IOException
    * @throws  NGCRException
    */
   public static final InputStream encryptData(Key key, URL url) throws IOException, NGCRException {
      return(encryptData(key, url.openStream()));
   }

   /**
    * Encrypts data using the specified key.
    * @param key
    * @param in
    * @return  a confidential input stream
    * @throws  IOException
    * @throws  NGCRException
    */
   public static final InputStream encryptData(Key key, InputStream in) throws
      IOException, NGCRException {
      try {
         Cipher cipher = Cipher.getInstance(key.getAlgorithm());
         cipher.init(Cipher.ENCRYPT_MODE, key);
         return(new CipherInputStream(in, cipher));
      } catch (Exception e) {
         if (e instanceof IOException) throw (IOException) e;
			if (e instanceof NoSuchAlgorithmException) throw new NGCRException(-8001);
			if (e instanceof InvalidKeyException) throw new NGCRException(-8002);
			throw new NGCRException(-8000);
      }
   }

   /**
    * Encrypts data using the specified password.
    * @param password
    * @param data
    * @return  the password-based encrypted data
    * @throws  NGCRException
    */
   public static final byte[] encryptData(char[] password, byte []data) throws
      NGCRException {
      try {
         //Used to perform password-based encryption on input data.
         //A predefined salt value /seed
         byte[] salt = {
            0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
         int count = 20; //The number of iterations
         //Parameters used to setup salt and iteration count for password-based encryption
         //(PBE) schemes
         PBEParameterSpec parameterSpec = new PBEParameterSpec(salt, count);
         //Key specification built from the password.
         PBEKeySpec keySpec = new PBEKeySpec(password);
         //Used to create secret keys for password-based encryption algorithms.
         SecretKey key = SecretKeyFactory
            .getInstance("PBEWithMD5AndDES")
            .generateSecret(keySpec);
         //Encrypts the data in a single-part operation
         Cipher cipher = Cipher.getInstance("PBEWithMD5AndDES");
         cipher.init(Cipher.ENCRYPT_MODE, key, parameterSpec);
         return (cipher.doFinal(data));
      } catch (Exception e) {
         if (e instanceof NoSuchAlgorithmException) throw new NGCRException(-8001);
			if (e instanceof InvalidKeyException) throw new NGCRException(-8002);
			throw new NGCRException(-8000);
      }
   }

   public static final InputStream encryptData(char[] password, File file) throws
      FileNotFoundException, IOException, NGCRException {
      return(encryptData(password, new FileInputStream(file)));
   }

   /**
    * Encrypts data using the specified password.
    * @param password
    * @param file
    * @return a password-derived confidential input stream
    * @throws  FileNotFoundException
    * @throws  IOException
    * @throws  NGCRException
    */
   public static final InputStream encryptData(char[] password, String file) throws
      FileNotFoundException, IOException, NGCRException {
      return(encryptData(password, new File(file)));
   }

   /**
    * Encrypts data using the specified password.
    * @param password
    * @param url
    * @return a password-derived confidential input stream
    * @throws  IOException
    * @throws  NGCRException
    */
   public static final InputStream encryptData(char[] password, URL url) throws
      IOException, NGCRException {
      return(encryptData(password, url.openStream()));
   }

   /**
    * Encrypts data using the specified password.
    * @param password
    * @param in
    * @return  a password-derived confidential input stream
    * @throws  IOException
    * @throws  NGCRException
    */
   public static final InputStream encryptData(char[] password,
      InputStream in) throws IOException, NGCRException {
      try {
         byte[] salt = {
            0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
         int count = 20; //hash iteration count
         //Parameters used to setup salt and iteration count for password-based encryption
         //(PBE) schemes
         PBEParameterSpec parameterSpec = new PBEParameterSpec(salt, count);
         //Key specification built from the password.
         PBEKeySpec keySpec = new PBEKeySpec(password);
         //Used to create SecretKey object for password-based encryption algorithms.
         SecretKey key = SecretKeyFactory
            .getInstance("PBEWithMD5AndDES")
            .generateSecret(keySpec);
         Cipher cipher = Cipher.getInstance("PBEWithMD5AndDES");
         cipher.init(Cipher.ENCRYPT_MODE, key, parameterSpec);
         return(new CipherInputStream(in, cipher));
      } catch (Exception e) {
         if (e instanceof IOException) throw (IOException) e;
			if (e instanceof NoSuchAlgorithmException) throw new NGCRException(-8001);
			if (e instanceof InvalidKeyException) throw new NGCRException(-8002);
			throw new NGCRException(-8000);
      }
   }

   /**
    * Decrypts data using the specified key.
    * @param key
    * @param data
    * @return  the decrypted data
    * @throws  NGCRException
    */
   public static final byte[] decryptData(Key key, byte []data) throws
      NGCRException {
      try {
         Cipher cipher = Cipher.getInstance(key.getAlgorithm());
         cipher.init(Cipher.DECRYPT_MODE, key);
         return(cipher.doFinal(data));
      } catch (Exception e) {
			if (e instanceof InvalidKeyException){
                                throw new NGCRException(-8002);
                         } 
			else throw new NGCRException(-8000);
      }
   }

   public static final InputStream decryptData(Key key, File file) throws
      FileNotFoundException, IOException, NGCRException {
      return(decryptData(key, new FileInputStream(file)));
   }

   /**
    * Decrypts data using the specified key.
    * @param key
    * @param file
    * @return  an input stream
    * @throws  FileNotFoundException
    * @throws  IOException
    * @throws  NGCRException
    */
   public static final InputStream decryptData(Key key, String file) throws
      FileNotFoundException, IOException, NGCRException {
      return(decryptData(key, new File(file)));
   }

   /**
    * Decrypts data using the specified key.
    * @param key
    * @param url
    * @return  an input stream
    * @throws  IOException
    * @throws  NGCRException
    */
   public static final InputStream decryptData(Key key, URL url) throws IOException,
      NGCRException {
      return(decryptData(key, url.openStream()));
   }

   /**
    * Decrypts data using the specified key.
    * @param key
    * @param in
    * @return  a decrypting input stream
    * @throws  IOException
    * @throws  NGCRException
    */
   public static final InputStream decryptData(Key key, InputStream in) throws
      IOException, NGCRException {
      try {
         Cipher cipher = Cipher.getInstance(key.getAlgorithm());
         cipher.init(Cipher.DECRYPT_MODE, key);
         return(new CipherInputStream(in, cipher));
      } catch (Exception e) {
         if (e instanceof IOException) throw (IOException) e;
			if (e instanceof NoSuchAlgorithmException) throw new NGCRException(-8001);
			if (e instanceof InvalidKeyException) throw new NGCRException(-8002);
			throw new NGCRException(-8000);
      }
   }

   /**
    * Decrypts data using the specified password.
    * @param password
    * @param data
    * @return  the decrypted data
    * @throws  NGCRException
    */
   public static final byte[] decryptData(char[] password, byte []data) throws
      NGCRException {
      try {
         byte[] salt = {
            0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
         int count = 20; //hash iteration count
         //Parameters used to setup salt and iteration count for password-based encryption
         //(PBE) schemes
         PBEParameterSpec parameterSpec = new PBEParameterSpec(salt, count);
         //Key specification built from the password.
         PBEKeySpec keySpec = new PBEKeySpec(password);
         //Used to create SecretKey object for password-based encryption algorithms.
         SecretKey key = SecretKeyFactory
            .getInstance("PBEWithMD5AndDES")
            .generateSecret(keySpec);
         Cipher cipher = Cipher.getInstance("PBEWithMD5AndDES");
         cipher.init(Cipher.DECRYPT_MODE, key, parameterSpec);
         return(cipher.doFinal(data));
      } catch (Exception e) {
         if (e instanceof NoSuchAlgorithmException) throw new NGCRException(-8001);
			if (e instanceof InvalidKeyException) throw new NGCRException(-8002);
			e.printStackTrace();
			throw new NGCRException(-8000);
      }
   }

   /**
    * Decrypts data using the specified password.
    * @param password
    * @param in
    * @return  an input stream
    * @throws  IOException
    * @throws  NGCRException
    */
   public static final InputStream decryptData(char[] password,
      InputStream in) throws IOException, NGCRException {
      try {
         byte[] salt = {
            0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
         int count = 20; //hash iteration count
         //Parameters used to setup salt and iteration count for password-based encryption
         //(PBE) schemes
         PBEParameterSpec parameterSpec = new PBEParameterSpec(salt, count);
         //Key specification built from the password.
         PBEKeySpec keySpec = new PBEKeySpec(password);
         //Used to create SecretKey object for password-based encryption algorithms.
         SecretKey key = SecretKeyFactory
            .getInstance("PBEWithMD5AndDES")
            .generateSecret(keySpec);
         Cipher cipher = Cipher.getInstance("PBEWithMD5AndDES");
         cipher.init(Cipher.DECRYPT_MODE, key, parameterSpec);
         return(new CipherInputStream(in, cipher));
      } catch (Exception e) {
         if (e instanceof IOException) throw (IOException) e;
			if (e instanceof NoSuchAlgorithmException) throw new NGCRException(-8001);
			if (e instanceof InvalidKeyException) throw new NGCRException(-8002);
			e.printStackTrace();
			throw new NGCRException(-8000);
      }
   }

   /**
    * Decrypts data using the specified password.
    * @param password
    * @param file
    * @return a password-derived input stream
    * @throws  FileNotFoundException
    * @throws  IOException
    * @throws  NGCRException
    */
   public static final InputStream decryptData(char[] password, File file) throws
      FileNotFoundException, IOException, NGCRException {
      return(decryptData(password, new FileInputStream(file)));
   }

   /**
    * Decrypts data using the specified password.
    * @param password
    * @param file
    * @return a password-derived input stream
    * @throws  FileNotFoundException
    * @throws  IOException
    * @throws  NGCRException
    */
   public static final InputStream decryptData(char[] password, String file) throws
      FileNotFoundException, IOException, NGCRException {
      return(decryptData(password, new File(file)));
   }

   /**
    * Decrypts data using the specified password.
    * @param password
    * @param url
    * @return a password-derived input stream
    * @throws  IOException
    * @throws  NGCRException
    */
   public static final InputStream decryptData(char[] password, URL url) throws
      IOException, NGCRException {
      return(decryptData(password, url.openStream()));
   }

   /**
    * Seals an object or in other words performs encryption on a serializable
    * object.
    * @param key
    * @param data
    * @return  a confidential sealed object
    * @throws  NGCRException
    * @throws  IOException
    */
   public static final SealedObject seal(Key key, Serializable data) throws
      NGCRException, IOException {
      try {
         Cipher cipher = Cipher.getInstance(key.getAlgorithm());
         cipher.init(Cipher.ENCRYPT_MODE, key);
         //Creates a SealedObject from the specified object.
         return(new SealedObject(data, cipher));
      } catch (Exception e) {
         if (e instanceof IOException) throw (IOException) e;
			if (e instanceof NoSuchAlgorithmException) throw new NGCRException(-8001);
			if (e instanceof InvalidKeyException) throw new NGCRException(-8002);
			throw new NGCRException(-8000);
      }
   }

   /**
    * Performs decryption of a sealed object and returns the original serializable
    * input object.
    * @param key
    * @param data
    * @return an input data
    * @throws  IOException
    * @throws  ClassNotFoundException
    * @throws  NGCRException
    */
   public static final Object unseal(Key key, SealedObject data) throws
      IOException, ClassNotFoundException, NGCRException {
      try {
         Cipher cipher = Cipher.getInstance(key.getAlgorithm());
         cipher.init(Cipher.DECRYPT_MODE, key);
         //Retrieves the original (decrypted) object.
         return(data.getObject(cipher));
      } catch (Exception e) {
         if (e instanceof IOException) throw (IOException) e;
			if (e instanceof ClassNotFoundException) throw (ClassNotFoundException) e;
			if (e instanceof NoSuchAlgorithmException) throw new NGCRException(-8001);
			if (e instanceof InvalidKeyException) throw new NGCRException(-8002);
			throw new NGCRException(-8000);
      }
   }

   /**
    * Creates a secure hash of the data.
    * @param key
    * @param data
    * @return a secured hash of the input data
    * @throws  NGCRException
    */
   public static final byte[] createSecureHash(Key key, byte []data) throws
      NGCRException {
      Mac mac = null;
      try {
         mac = Mac.getInstance(key.getAlgorithm());
         mac.init(key);
         return(mac.doFinal(data));
      } catch (Exception e) {
         if (e instanceof NoSuchAlgorithmException) throw new NGCRException(-8001);
			if (e instanceof InvalidKeyException) throw new NGCRException(-8002);
			throw new NGCRException(-8000);
      }
   }

   public static final byte[] createSecureHash(Key key, File file) throws
      FileNotFoundException, IOException, NGCRException {
      try (InputStream in = new FileInputStream(file)) {
         return(createSecureHash(key, in));
      }
   }

   /**
    * Creates a secure hash of the data.
    * @param key
    * @param file
    * @return a secured hash of the contents of the specified file
    * @throws  FileNotFoundException
    * @throws  IOException
    * @throws  NGCRException
    */
   public static final byte[] createSecureHash(Key key, String file) throws
      FileNotFoundException, IOException, NGCRException {
      return(createSecureHash(key, new File(file)));
   }

   /**
    * Creates a secure hash of the data.
    * @param key
    * @param url
    * @return a secured hash of the data fetched from the specified url
    * @throws  IOException
    * @throws  NGCRException
    */
   public static final byte[] createSecureHash(Key key, URL url) throws IOException,
      NGCRException {
      try (InputStream in = url.openStream()) {
         return(createSecureHash(key, in));
      }
   }

   /**
    * Creates a secure hash of the data.
    * @param key
    * @param in
    * @return  a secured hash of the data read from the specified input stream
    * @throws  IOException
    * @throws  NGCRException
    */
   public static final byte[] createSecureHash(Key key, InputStream in) throws
      IOException, NGCRException {
      Mac mac = null;
      try {
         mac = Mac.getInstance(key.getAlgorithm());
         mac.init(key);
         int count = 0;
         byte[] buf = new byte[512];
         while ((count = in.read(buf)) > 0)mac.update(buf, 0, count);
         return(mac.doFinal());
      } catch (Exception e) {
         if (e instanceof IOException) throw (IOException) e;
			if (e instanceof NoSuchAlgorithmException) throw new NGCRException(-8001);
			if (e instanceof InvalidKeyException) throw new NGCRException(-8002);
			throw new NGCRException(-8000);
      }
   }

   /**
    * Generates a signature for a data.
    * @param key
    * @param data
    * @return  a signed byte array of the data
    * @throws  NGCRException
    */
   public static final byte[] signData(PrivateKey key, byte []data) throws
      NGCRException {
      Signature signature               = null;
      try {
         signature = Signature.getInstance("SHA/DSA");
         signature.initSign(key);
         signature.update(data);
         return(signature.sign());
      } catch (Exception e) {
         if (e instanceof NoSuchAlgorithmException) throw new NGCRException(-8001);
			if (e instanceof InvalidKeyException) throw new NGCRException(-8002);
			throw new NGCRException(-8000);
      }
   }

   public static final byte[] signData(PrivateKey key, File file) throws
      FileNotFoundException, IOException, NGCRException {
      try (InputStream in = new FileInputStream(file)) {
         return(signData(key, in));
      }
   }

   /**
    * Generates a signature for the data.
    * @param key
    * @param file
    * @return  a signed byte array derived from the contents of the file
    * @throws  FileNotFoundException
    * @throws  IOException
    * @throws  NGCRException
    */
   public static final byte[] signData(PrivateKey key, String file) throws
      FileNotFoundException, IOException, NGCRException {
      return(signData(key, new File(file)));
   }

   /**
    * Generates a signature for the data.
    * @param key
    * @param url
    * @return  a signed byte array of a url
    * @throws  IOException
    * @throws  NGCRException
    */
   public static final byte[] signData(PrivateKey key, URL url) throws IOException,
      NGCRException {
      try (InputStream in = url.openStream()) {
         return(signData(key, in));
      }
   }

   /**
    * Generates a signature for the data.
    * @param key
    * @param in
    * @return  a signed byte array from the input stream
    * @throws  IOException
    * @throws  NGCRException
    */
   public static final byte[] signData(PrivateKey key, InputStream in) throws
      IOException, NGCRException {
      Signature signature               = null;
      try {
         signature = Signature.getInstance("SHA/DSA");
         signature.initSign(key);
         int count = 0;
         byte[] buf = new byte[512];
         while ((count = in.read(buf)) > 0)signature.update(buf, 0, count);
         return(signature.sign());
      } catch (Exception e) {
         if (e instanceof NoSuchAlgorithmException) throw new NGCRException(-8001);
			if (e instanceof InvalidKeyException) throw new NGCRException(-8002);
			throw new NGCRException(-8000);
      }
   }

   /**
    * Verifies the signature of the data.
    * @param key
    * @param data
    * @param signature
    * @return true if the signature is OK
    * @throws  NGCRException
    */
   public static final boolean verifySignature(PublicKey key, byte []data,
      byte []signature) throws NGCRException {
      Signature signatureObject = null;
      try {
         signatureObject = Signature.getInstance("SHA/DSA");
         signatureObject.initVerify(key);
         signatureObject.update(data);
         return(signatureObject.verify(signature));
      } catch (Exception e) {
         if (e instanceof NoSuchAlgorithmException) throw new NGCRException(-8001);
			if (e instanceof InvalidKeyException) throw new NGCRException(-8002);
			throw new NGCRException(-8000);
      }
   }

   /**
    * Verifies the signature of a file.
    * @param key
    * @param file
    * @param signature
    * @return true if the signature is OK
    * @throws  FileNotFoundException
    * @throws  IOException
    * @throws  NGCRException
    */
   public static final boolean verifySignature(PublicKey key, File file,
      byte []signature) throws FileNotFoundException, IOException, NGCRException {
      try (InputStream in = new FileInputStream(file)) {
         return(verifySignature(key, in, signature));
      }
   }

   /**
    * Verifies the signature of a file.
    * @param key
    * @param file
    * @param signature
    * @return true if the signature is OK
    * @throws  FileNotFoundException
    * @throws  IOException
    * @throws  NGCRException
    */
   public static final boolean verifySignature(PublicKey key, String file,
      byte []signature) throws FileNotFoundException, IOException, NGCRException {
      return(verifySignature(key, new File(file), signature));
   }

   /**
    *Verifies the signature of the data of a url.
    * @param key
    * @param url
    * @param signature
    * @return true if the signature is OK
    * @throws  FileNotFoundException
    * @throws  IOException
    * @throws  NGCRException
    */
   public static final boolean verifySignature(PublicKey key, URL url,
      byte []signature) throws FileNotFoundException, IOException, NGCRException {
      try (InputStream in = url.openStream()) {
         return(verifySignature(key, in, signature));
      }

   }

   /**
    * Verifies the signature of the data of a stream.
    * @param key
    * @param in
    * @param signature
    * @return true if the signature is OK
    * @throws  IOException
    * @throws  NGCRException
    */
   public static final boolean verifySignature(PublicKey key, InputStream in,
      byte []signature) throws IOException, NGCRException {
      Signature signatureObject = null;
      try {
         signatureObject = Signature.getInstance("SHA/DSA");
         signatureObject.initVerify(key);
         int count = 0;
         byte[] buf = new byte[512];
         while ((count = in.read(buf)) > 0)signatureObject.update(buf, 0, count);
         return(signatureObject.verify(signature));
      } catch (Exception e) {
         if (e instanceof NoSuchAlgorithmException) throw new NGCRException(-8001);
			if (e instanceof InvalidKeyException) throw new NGCRException(-8002);
			e.printStackTrace();
			throw new NGCRException(-8000);
      }
   }

   /**
    * Encrypts data of an input stream.
    * @param in
    * @param print
    * @param key
    * @throws  IOException
    */
   public static void encrypt128(InputStream in, OutputStream print, byte[] key) throws IOException {
      int ch;
      PC1_OutputStream out = new PC1_OutputStream(print, key);
      for (ch=in.read();ch!=-1;ch=in.read())out.write(ch);
   }

   /**
    * @param out
    * @param read
    * @param key
    * @throws  IOException
    */
   public static void encrypt128(OutputStream out, InputStream read, byte[] key) throws IOException {
      int ch;
      Simple_OutputStream output = new Simple_OutputStream(out, key);
      for (ch=read.read();ch!=-1;ch=read.read())output.write(ch);
   }

   /**
    * Decrypts data of an input stream.
    * @param in
    * @param print
    * @param key
    * @throws  IOException
    */
   public static void decrypt128(InputStream in, OutputStream print, byte[] key) throws IOException {
      int ch;
      PC1_InputStream input = new PC1_InputStream(in, key);
      for (ch=input.read();ch!=-1;ch=input.read())print.write(ch);
   }

   /**
    * @param out
    * @param in
    * @param key
    * @throws  IOException
    */
   public static void decrypt128(OutputStream out, InputStream in, byte[] key) throws IOException {
      int ch;
      Simple_InputStream input = new Simple_InputStream(in, key);
      for (ch=input.read();ch!=-1;ch=input.read())out.write(ch);
   }

   /**
    * Decrypts the data with the PC1 scheme when it is well-formed UTF-8,
    * otherwise with the simple scheme.
    * @param in
    * @param print
    * @param key
    * @throws  IOException
    */
   public static void decrypt(byte[] in, OutputStream print, byte[] key) throws IOException {
      boolean malformed = false;

      try{
        for(int i=0,l=in.length;i<l;){
          if(((in[i]&0xFF)>=0x00) && ((in[i]&0xFF)<=0x7F)){
            i++;
          }
          else if(((in[i]&0xFF)>=0xC0) && ((in[i]&0xFF)<=0xDF) && ((in[i+1]&0xFF)>=0x80) && ((in[i+1]&0xFF)<=0xBF)){
            i = i + 2;
          }
          else if(((in[i]&0xFF)>=0xE0) && ((in[i]&0xFF)<=0xEF) && ((in[i+1]&0xFF)>=0x80) && ((in[i+1]&0xFF)<=0xBF) && ((in[i+2]&0xFF)>=0x80) && ((in[i+2]&0xFF)<=0xBF)){
            i = i + 3;
          }
          else if(((in[i]&0xFF)>=0xF0) && ((in[i]&0xFF)<=0xF7) && ((in[i+1]&0xFF)>=0x80) && ((in[i+1]&0xFF)<=0xBF) && ((in[i+2]&0xFF)>=0x80) && ((in[i+2]&0xFF)<=0xBF) && ((in[i+3]&0xFF)>=0x80) && ((in[i+3]&0xFF)<=0xBF)){
            i = i + 4;
          }
          else if(((in[i]&0xFF)>=0xF8) && ((in[i]&0xFF)<=0xFB) && ((in[i+1]&0xFF)>=0x80) && ((in[i+1]&0xFF)<=0xBF) && ((in[i+2]&0xFF)>=0x80) && ((in[i+2]&0xFF)<=0xBF) && ((in[i+3]&0xFF)>=0x80) && ((in[i+3]&0xFF)<=0xBF) && ((in[i+4]&0xFF)>=0x80) && ((in[i+4]&0xFF)<=0xBF)){
            i = i + 5;
          }
          else if(((in[i]&0xFF)>=0xFC) && ((in[i]&0xFF)<=0xFD) && ((in[i+1]&0xFF)>=0x80) && ((in[i+1]&0xFF)<=0xBF) && ((in[i+2]&0xFF)>=0x80) && ((in[i+2]&0xFF)<=0xBF) && ((in[i+3]&0xFF)>=0x80) && ((in[i+3]&0xFF)<=0xBF) && ((in[i+4]&0xFF)>=0x80) && ((in[i+4]&0xFF)<=0xBF) && ((in[i+5]&0xFF)>=0x80) && ((in[i+5]&0xFF)<=0xBF)){
            i = i + 6;
          }
          else{
            malformed = true;
            break;
          }
        }//end of for
      } //end of try
      catch(Exception e){
        System.out.println("Exception is: "+e);
        malformed = true;
      }

      ByteArrayInputStream in2 = new ByteArrayInputStream(in);
      if(malformed) decrypt128(print, in2, key);
      else decrypt128(in2, print, key);
   }
/**
    * Verifies the signature of a file.
    * @param certificate
    * @param file
    * @param signature
    * @return true if the signature is OK
    * @throws  FileNotFoundException
    * @throws  IOException
    * @throws  NGCRException
    */
   public static final boolean verifySignature(Certificate certificate, File file,
      byte []signature) throws FileNotFoundException, IOException, NGCRException {
      try (InputStream in = new FileInputStream(file)) {
         return(verifySignature(certificate, in, signature));
      }
   }

   /**
    * Verifies the signature of a file.
    * @param certificate
    * @param file
    * @param signature
    * @return true if the signature is OK
    * @throws  FileNotFoundException
    * @throws  IOException
    * @throws  NGCRException
    */
   public static final boolean verifySignature(Certificate certificate, String file,
      byte []signature) throws FileNotFoundException, IOException, NGCRException {
      return(verifySignature(certificate, new File(file), signature));
   }

   /**
    * Verifies the signature of the data of a url.
    * @param certificate
    * @param url
    * @param signature
    * @return true if the signature is OK
    * @throws  FileNotFoundException
    * @throws  IOException
    * @throws  NGCRException
    */
   public static final boolean verifySignature(Certificate certificate, URL url,
      byte []signature) throws FileNotFoundException, IOException, NGCRException {
      try (InputStream in = url.openStream()) {
         return(verifySignature(certificate, in, signature));
      }

   }

   /**
    * Verifies the signature of the data of a stream.
    * @param certificate
    * @param in
    * @param signature
    * @return true if the signature is OK
    * @throws  IOException
    * @throws  NGCRException
    */
   public static final boolean verifySignature(Certificate certificate, InputStream in,
      byte []signature) throws IOException, NGCRException {
      Signature signatureObject = null;
      try {
         signatureObject = Signature.getInstance("SHA/DSA");
         signatureObject.initVerify(certificate);
         int count = 0;
         byte[] buf = new byte[512];
         while ((count = in.read(buf)) > 0)signatureObject.update(buf, 0, count);
         return(signatureObject.verify(signature));
      } catch (Exception e) {
         if (e instanceof NoSuchAlgorithmException) throw new NGCRException(-8001);
			if (e instanceof InvalidKeyException) throw new NGCRException(-8002);
			throw new NGCRException(-8000);
      }
   }
}
