/*
 * Static test drivers and provider-inspection helpers for the package's credential and
 * cryptography code. InitializeCommons fills shared static aliases, file paths and passwords. main
 * prints details of two JCA providers looked up by name and then runs test128, which encrypts a
 * short string in memory with Cryptography.encrypt128, decrypts it with decrypt128 and writes both
 * results to files. getServiceTypes and getCryptoImpls walk every installed Provider's property
 * keys to list service types and the algorithm names registered under one type.
 */
package com.garlevel.security;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.security.Key;
import java.security.KeyStore;
import java.security.Provider;
import java.security.PublicKey;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class Utility 
{
	 /**
	  * Set by InitializeCommons; as static fields they hold null before it runs.
	  */
	 static String CertAlias,KSpath,KeyAlias;
	 static String CertPath,PvtKeyPath;
 	 static char[] KSpwd,KeyPwd;
	 	 
 	 // Sets the shared test aliases, paths and passwords
 	 public static void InitializeCommons() {
 		 CertAlias="tester";
 				 
 		 CertPath="e:\\DEMO DATA\\Testcerts\\ms_ACME.cer";
 		 KSpath="e:\\KeyStore.ks";
 		 PvtKeyPath="e:\\DEMO DATA\\Testcerts\\ms_ACME.pvk";
 		 KeyAlias="mykey";
 		
 		// Passwords are held as char arrays, the form the KeyStore API takes for passwords.
 		KSpwd=new char[7];
		KSpwd[0]='k';
 		KSpwd[1]='s';
 		KSpwd[2]='-';
 		KSpwd[3]='p';
 		KSpwd[4]='a';
 		KSpwd[5]='s';
 		KSpwd[6]='s';
 		
 		KeyPwd=new char[8];
		KeyPwd[0]='k';
 		KeyPwd[1]='e';
 		KeyPwd[2]='y';
 		KeyPwd[3]='-';
 		KeyPwd[4]='p';
 		KeyPwd[5]='a';
 		KeyPwd[6]='s';
 		KeyPwd[7]='s';
 	 }
 	 
 	 public static void main(String argv[]){
 		 System.out.println("Entered1");
 		 try{
 			 System.out.println("Entered2");
 			 		
	 		 // Security.getProvider returns null when no provider has that name, so p.getName()
	 		 // would then throw NullPointerException, which the catch below reports.
	 		 Provider p = Security.getProvider("SunJCE");
 			 System.out.println("-----------------------------------------");	
 			 System.out.println("Provider name is "+p.getName());
 			 System.out.println("Provider version # is "+p.getVersion());
 			System.out.println("Provider info is "+p.getInfo());
 			
 			 System.out.println("-----------------------------------------");
 			Provider p1 = Security.getProvider("SUN");
 			System.out.println("-----------------------------------------");	
 			 System.out.println("Provider name is "+p1.getName());
 			 System.out.println("Provider version # is "+p1.getVersion());
 			System.out.println("Provider info is "+p1.getInfo());
 			 System.out.println("-----------------------------------------");

			 // Only the in-memory test runs here; the file-based tests are not called from main.
			 test128();

 		 }catch (Exception e) {
 			System.out.println(e.getMessage());
 			 e.printStackTrace();
 		 }
 	 }
 	 
 	 /**
 	  * Instance method, so it needs a Utility object. It loads a certificate, checks it, stores it
 	  * in a new keystore under one alias, saves and reloads that store, then encrypts and decrypts
 	  * a file with a 6-byte key.
 	  */
 	 public void OtherUtilityMethods() {
 		 char[] m=new char[4];
 		char [] kspassword=new char[4];
 		m[0]='D';
 		m[1]='E';
 		m[2]='M';
 		m[3]='O';
 		
 		kspassword[0]='P';
 		kspassword[1]='A';
 		kspassword[2]='S';
 		kspassword[3]='S';
 			try {
 			X509Certificate cert=CredentialManagement.loadCertificate("E:\\DEMO DATA\\Testcerts\\ms_ACME.cer");
 		PublicKey  k=CredentialManagement.getCertPublicKey(cert);
 		System.out.println("Public key -> "+k);
 		boolean b=CredentialManagement.isCertValid(cert);
 		System.out.println("Valid = "+b);
 		KeyStore keystore=CredentialManagement.createKeyStore();
 		System.out.println("ks3423 = "+keystore);
 		String alias="demo";
 		CredentialManagement.addCertToStore(keystore, cert, alias);
 		CredentialManagement.saveKeyStore(keystore, "c:\\ks.t", kspassword);
 		// Reloads from the path just saved with the same password, so the alias lookup reads the
 		// saved file rather than the in-memory store.
 		Certificate loadedcert=CredentialManagement.getCertFromStore(CredentialManagement.loadKeyStore("c:\\ks.t", kspassword), alias);
 		System.out.println("Loaded Certificate = "+loadedcert);
 		
 		     byte[] key=new byte[6];
 		     key[0]=31;
 		     key[1]=32;
 		     key[2]=33;
 		     key[3]=34;
 		     key[4]=35;
 		     key[5]=36;
 		     FileInputStream fis=new FileInputStream("e:\\plain.txt");
 		     FileOutputStream encfos=new  FileOutputStream("e:\\encrypted.txt");
 		     Cryptography.encrypt128(fis, encfos, key);
 		    encfos.flush();
 		    encfos.close();
 		    fis.close();
 		    
 		     FileInputStream encfis1=new FileInputStream("e:\\encrypted.txt");
 		    FileOutputStream decfos=new  FileOutputStream("e:\\decrypted.txt");
 		     Cryptography.decrypt128(encfis1, decfos, key);
 		     decfos.flush();
 		     decfos.close();
 		     encfis1.close();
 		
 		} catch (Exception e) {
 			// NGCRException carries its own code, printed here before the general message and
 			// stack trace.
 			if(e instanceof NGCRException){
 				System.out.println("Exception code "+ ((NGCRException)e).getException());
 			}	
 			System.out.println("Error message is "+ e.getMessage());
 			e.printStackTrace();
 		}
 	 }


	 /**
	  * Encrypts plain.txt into encrypted.txt and decrypts that into decrypted.txt; the encrypted
	  * file is closed before it is reopened, so all its bytes are on disk when decryption reads
	  * them.
	  */
	 public static void TestEncyptionDecryption(){
		try {

			byte[] key = new byte[6];
			key[0] = 31;
			key[1] = 32;
			key[2] = 33;
			key[3] = 34;
			key[4] = 35;
			key[5] = 36;

			FileInputStream fis = new FileInputStream("e:\\plain.txt");
			FileOutputStream efos = new FileOutputStream("e:\\encrypted.txt");
			Cryptography.encrypt128(fis, efos, key);
			efos.flush();
			efos.close();
			fis.close();

			FileInputStream efis = new FileInputStream("e:\\encrypted.txt");
			FileOutputStream dfos = new FileOutputStream("e:\\decrypted.txt");
			Cryptography.decrypt128(efis, dfos, key);
			dfos.flush();
			dfos.close();
			efis.close();
		} catch (Exception e) {

			// Unlike OtherUtilityMethods, only one of the code or the message is printed.
			if (e instanceof NGCRException) {
				System.out.println("Exception code "
						+ ((NGCRException) e).getException());
			} else {
				System.out.println("Error message is " + e.getMessage());
			}
			e.printStackTrace();
		}

	}
 	 /**
 	  * Each provider key such as "Cipher.AES" or "Alg.Alias.Cipher.X" yields the text before its
 	  * first period once any alias prefix is removed; the set merges duplicates across providers.
 	  */
 	 public static String[] getServiceTypes() {
			// A "service type" is the part of the algorithm name before
			// the period, e.g. "Signature".
			Set services = new HashSet();
			Provider[] p = Security.getProviders();
			
			for (int i=0; i<p.length; i++) {
			    // Get the keys of the Provider
			    Set keys = p[i].keySet();
			    for (Iterator it = keys.iterator(); it.hasNext(); ) {
					// Get the next key
					String k = (String)it.next();
					// Attribute keys such as "Signature.SHA256withRSA KeySize" carry a space;
					// keeping the first token drops the attribute name.
					k = k.split(" ")[0];
					// "Alg.Alias." is 10 characters, so substring(10) leaves e.g. "Cipher.X".
					if (k.startsWith("Alg.Alias.")) {
					    // Remove the alias
					    k = k.substring(10);
					}				
					
					services.add(k.substring(0, k.indexOf('.')));
			    }
			}
			
			return (String[])services.toArray(new String[services.size()]);
		    
		}

		    /**
		     * Returns the algorithm names and aliases registered under one service type across all
		     * installed providers, with duplicates merged; matching is case-sensitive, and a type
		     * no provider lists yields an empty array.
		     */
		    public static String[] getCryptoImpls(String serviceType) {
			Set result = new HashSet();
			
			// All providers
			Provider[] providers = Security.getProviders();
			
			for (int i=0; i<providers.length; i++) {
			    // Get services provided by each provider
			    Set keys = providers[i].keySet(); 
			    for (Iterator it = keys.iterator(); it.hasNext(); ) {
					String k = (String)it.next();	
					k = k.split(" ")[0];
					
					// Example with "Cipher": key "Cipher.AES" adds "AES" from offset 7, and
					// "Alg.Alias.Cipher.X" adds "X" from offset 17, the 10-character prefix plus
					// the type and its period.
					if (k.startsWith(serviceType+".")) {
					    result.add(k.substring(serviceType.length()+1));
					} else if (k.startsWith("Alg.Alias."+serviceType+".")) {
					    // This is an alias
					    result.add(k.substring(serviceType.length()+11));
					}
			    }
			}
			return (String[])result.toArray(new String[result.size()]);
		    }
		    /**
		     * Encrypts ten bytes of 1 under a freshly generated DES key and prints each ciphertext
		     * byte; failures print only the message, with no stack trace.
		     */
		    public static void testVJ(){
		    	try {
					Key k=CredentialManagement.generateKey("DES");
					System.out.println("SYM KEY-->"+k.toString());
					byte [] plain=new byte[10];
					for(int i=0;i<10;i++){
						plain[i]=1;						
					}				
					byte [] encrypted =Cryptography.encryptData(k, plain);
					for(int i=0;i<encrypted.length;i++){
						System.out.println("DEC-- "+i+" >> "+encrypted[i]);
					}
				} catch (Exception e) {
					System.out.println("ERROR...."+e.getMessage());
				}
		    }
/**
 * Uses a 5-byte key, shorter than the 6-byte keys above; the ciphertext and the decrypted bytes
 * are each copied to a file, and the decrypted text is printed for comparison with the input.
 */
public static void test128(){

	try {

		byte[] key = new byte[5];
		key[0] = 31;
		key[1] = 32;
		key[2] = 33;
		key[3] = 34;
		key[4] = 35;

		String s="1234567890";
		// getBytes here and new String below both use the platform default charset, so the ASCII
		// digits come back unchanged.
		byte[] plain =s.getBytes();
		ByteArrayInputStream fis = new ByteArrayInputStream(plain);
		ByteArrayOutputStream efos = new ByteArrayOutputStream();

		Cryptography.encrypt128(fis, efos, key);

		// toByteArray returns a copy, so enc holds everything encrypt128 has written so far.
		byte[] enc=efos.toByteArray();
		FileOutputStream e1=new FileOutputStream("c:\\encrypted.txt");
		e1.write(enc);
		e1.flush();
		e1.close();
		fis.close();
		efos.close();
		System.out.println("Encrypted...->"+enc.length);
		// Decryption reads from the in-memory copy, not from the file just written.
		ByteArrayInputStream efis = new ByteArrayInputStream(enc);
		ByteArrayOutputStream dfos = new ByteArrayOutputStream();
		Cryptography.decrypt128(efis, dfos, key);
		System.out.println("Decrypted...->"+dfos.size());

		byte[] dec=dfos.toByteArray();
		// Repeats the earlier closes; closing a ByteArrayInputStream or ByteArrayOutputStream has
		// no effect.
		fis.close();
		efos.close();
		FileOutputStream d1=new FileOutputStream("c:\\decrypted.txt");
		d1.write(dec);
		d1.flush();
		d1.close();
		System.out.println("String rep = "+new String(dec));
		System.out.println("Done!!...->");
	} catch (Exception e) {

		if (e instanceof NGCRException) {
			System.out.println("Exception code "
					+ ((NGCRException) e).getException());
		} else {
			System.out.println("Error message is " + e.getMessage());
		}
		e.printStackTrace();
	}
}
}
