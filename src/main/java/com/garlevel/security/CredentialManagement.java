package com.garlevel.security;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CRL;
import java.security.cert.CRLException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;

/**
 * Static helpers that turn JCA exceptions into NGCRException codes: -8000 generic, -8001 unknown
 * algorithm, -8002 invalid key, -8003 unrecoverable key, -8004 key store failure, -8005 bad
 * signature, -8006 unknown provider, -8007 certificate error, -8008 CRL error.
 */
public class CredentialManagement {
	//key functions

	//XXX: currently only symmetric key algos

	public static final Key generateKey(String algo) throws NGCRException {
		Key key = null;
		KeyGenerator kg = null;

		try {
			kg = KeyGenerator.getInstance(algo);

			// Only "TripleDES" gets an explicit 168-bit size; every other algorithm keeps the
			// provider's default key size.
			if(algo.equals("TripleDES")) {
				kg.init(168);
			}
		} catch (NoSuchAlgorithmException e) {
			throw new NGCRException(-8001);
		}

		key = kg.generateKey();

		return key;
	}

	/*
	 * does the encryption to produce the exported key
	 */
	public static final byte[] exportKey(Key wrapperkey, Key keytoexport) throws NGCRException {
		Cipher cipher = null;

		try {
			// The transformation is the wrapper key's bare algorithm name, so provider defaults
			// pick mode and padding; importKey must use the same kind of wrapper key for unwrap to
			// match.
			cipher = Cipher.getInstance(wrapperkey.getAlgorithm());
			cipher.init(Cipher.WRAP_MODE, wrapperkey);

			return (cipher.wrap(keytoexport));
		} catch(Exception e) {
			if(e instanceof NoSuchAlgorithmException) {
				throw new NGCRException(-8001);
			} else if(e instanceof InvalidKeyException) {
				throw new NGCRException(-8002);
			} else {
				// generic error when some other exception happens
				throw new NGCRException(-8000);
			}
		}
	}

	/*
	 * does the 'decryption' for the imported key
	 */
	public static final Key importKey(Key wrapperkey, byte[] key, String algo, int type) throws NGCRException {
		Cipher cipher = null;
		
		try {
			// Mirrors exportKey: algo and type describe the key that was wrapped, and type is one
			// of Cipher.SECRET_KEY, PUBLIC_KEY or PRIVATE_KEY.
			cipher = Cipher.getInstance(wrapperkey.getAlgorithm());
			cipher.init(Cipher.UNWRAP_MODE, wrapperkey);

			return (cipher.unwrap(key, algo, type));
		} catch(Exception e) {
			// Anything other than these two, such as a padding error or malformed wrapped bytes,
			// collapses into -8000.
			if(e instanceof NoSuchAlgorithmException) {
				throw new NGCRException(-8001);
			} else if(e instanceof InvalidKeyException) {
				throw new NGCRException(-8002);
			} else {
				// generic error when some other exception happens
				throw new NGCRException(-8000);
			}
		}
	}

	//key store functions

	/*
	 * creates an empty JCEKS key store
	 */
	public static final KeyStore createKeyStore() throws NGCRException{
		KeyStore keystore = null;

		try {
			keystore = KeyStore.getInstance("JCEKS");

			char[] intpassword = new char[2];
			intpassword[0] = 'l';
			intpassword[1] = 'l';

			// A null stream makes load create an empty store and read nothing; the password that
			// protects the file is the one later given to saveKeyStore.
			keystore.load(null, intpassword);
		} catch(Exception e) {
			throw new NGCRException(-8000);
		}

		return keystore;
	}

	/*
	 * loads a key store from the file input stream
	 */
	public static final KeyStore loadKeyStore(File f, char[] password)
								throws FileNotFoundException, IOException,
								NGCRException {
		
		try (FileInputStream in = new FileInputStream(f)) {
			return loadKeyStore(in, password);
		}
	}

	public static final KeyStore loadKeyStore(String fstring, char[] password)
								throws FileNotFoundException, IOException,
								NGCRException {
		
		return loadKeyStore(new File(fstring), password);
	}
	
	public static final KeyStore loadKeyStore(InputStream in, char[] password)
								throws IOException, NGCRException {
		KeyStore keystore = null;

		try {
			keystore = KeyStore.getInstance("JCEKS");

			//load checks the integrity of the store using the password
			keystore.load(in, password);
		} catch (Exception e) {
			// IOException passes through unchanged, including a wrong password failing the
			// integrity check; an unknown store type or unreadable certificate becomes -8000.
			if(e instanceof IOException) {
				throw (IOException)e;
			} else {
				throw new NGCRException(-8000);
			}
		}

		return keystore;
	}

	/*
	 * saves the key store onto the specified output stream
	 */
	public static final void saveKeyStore(KeyStore keystore, OutputStream out,
											char[] password)
			throws NGCRException, IOException {
		try {
			keystore.store(out, password);
		} catch (Exception e) {
			if(e instanceof IOException) {
				throw (IOException)e;
			} else {
				throw new NGCRException(-8000);
			}
		}

	}

	public static final void saveKeyStore(KeyStore keystore, File f,
											char[] password)
			throws FileNotFoundException, IOException,
				NGCRException {
		// FileOutputStream truncates an existing file as soon as it opens, before store writes
		// anything.
		try (FileOutputStream fo = new FileOutputStream(f)) {
			saveKeyStore(keystore, fo, password);
			fo.flush();
		}
	}

	public static final void saveKeyStore(KeyStore keystore, String fstring,
											char[] password)
				throws FileNotFoundException, IOException,
				NGCRException {
		
		saveKeyStore(keystore, new File(fstring), password);
	}

	/*
	 * adds the key to the key store with the specified alias and
	 * a certain password
	 */
	public static final void addKeyToStore(KeyStore keystore, Key key,
													String alias,
													char[] password)
											throws NGCRException {
		try {
			// A null chain suits secret keys; KeyStore rejects a PrivateKey without a chain with
			// an unchecked IllegalArgumentException, which is not mapped. An existing alias is
			// overwritten.
			keystore.setKeyEntry(alias, key, password, null);
		} catch (KeyStoreException e) {
			throw new NGCRException(-8004);
		}
	}

	/*
	 * returns the key corresponding to the specified alias
	 */
	public static final Key getKeyFromStore(KeyStore keystore, String alias,
												char[] password)
											throws NGCRException {
		Key key = null;

		try {
			// Returns null when the alias is absent; a wrong password gives -8003.
			key = keystore.getKey(alias, password);
		} catch (KeyStoreException e) {
			throw new NGCRException(-8004);
		} catch (UnrecoverableKeyException e) {
			e.printStackTrace();
			throw new NGCRException(-8003);
		} catch (NoSuchAlgorithmException e) {
			throw new NGCRException(-8000);
		}

		return key;
	}

	/*
	 * deletes the key from the key store with the specified alias
	 */
	public static final void deleteKeyFromStore(KeyStore keystore,
												String alias)
										throws NGCRException {
		try {
			keystore.deleteEntry(alias);
		} catch (KeyStoreException e) {
			throw new NGCRException(-8004);
		}
	}

	//keypair related and other standards

	/*
	 * generates a DSA public and private key pair
	 */
	public static final KeyPair generateKeyPair()
													throws NGCRException {
		KeyPair keypair = null;
		KeyPairGenerator kpg = null;

		try {
			// 1024 bits, the size the "SHA/DSA" signatures of Cryptography accept.
			kpg = KeyPairGenerator.getInstance("DSA");
			kpg.initialize(1024);
			keypair = kpg.generateKeyPair();
		} catch (Exception e) {
			if(e instanceof NoSuchAlgorithmException) {
				throw new NGCRException(-8001);
			} else {
				throw new NGCRException(-8000);
			}
		}

		return keypair;
	}

	/*
	 * loads the certificate from the file specified
	 */
	public static final X509Certificate loadCertificate(String fstring)
												throws FileNotFoundException,
												IOException, NGCRException {
		X509Certificate x509cert = null;
		InputStream is = null;
		CertificateFactory certfact = null;

		is = new FileInputStream(fstring);
		try {
			certfact = CertificateFactory.getInstance("X.509");
			// Only the first certificate in the file is read; a parse failure becomes -8007.
			x509cert = (X509Certificate) certfact.generateCertificate(is);
		} catch (CertificateException e) {
			throw new NGCRException(-8007);
		} finally {
			is.close();
		}

		return x509cert;
	}

	/*
	 * load the RSA private key from the file specified
	 */
	public static final PrivateKey loadKey(String fstring)
								throws FileNotFoundException,
								IOException, NGCRException {
		long fsize = 0;
		byte[] fcontent = null;
		PKCS8EncodedKeySpec keyspec = null;
		PrivateKey key = null;
		KeyFactory keyfact = null;

		// the file's bytes, an encoded PKCS#8 private key, in a buffer sized to its length
		RandomAccessFile raf = new RandomAccessFile(fstring, "r");
		fsize = (int) raf.length();
		fcontent = new byte[(int) fsize];
		raf.readFully(fcontent);
		raf.close();

		keyspec = new PKCS8EncodedKeySpec (fcontent);

	    // Parse the key
	    try {
			keyfact = KeyFactory.getInstance("RSA");
			key = keyfact.generatePrivate(keyspec);
		} catch (NoSuchAlgorithmException e) {
			throw new NGCRException(-8001);
		} catch (InvalidKeySpecException e) {
			e.printStackTrace();
			throw new NGCRException(-8002);
		}
	    
		return key;
	}

	/*
	 * adds the certificate to the keystore with the specified alias
	 */
	public static final void addCertToStore(KeyStore keystore,
												Certificate cert, String alias)
										throws NGCRException {
		try {
			// Replaces an existing certificate entry under the alias; an alias that names a key
			// entry makes KeyStore throw, reported as -8004.
			keystore.setCertificateEntry(alias, cert);
		} catch (KeyStoreException e) {
			throw new NGCRException(-8004);
		}
	}

	/*
	 * gets the certificate from the keystore with the specified alias
	 */
	public static final Certificate getCertFromStore(KeyStore keystore,
														String alias)
										throws NGCRException {
		try {
			// Null when the alias is absent; for a key entry this is the first certificate of its
			// chain.
			return (keystore.getCertificate(alias));
		} catch (KeyStoreException e) {
			throw new NGCRException(-8004);
		}
	}

	/*
	 * gets the public key from the certificate
	 */
	public static final PublicKey getCertPublicKey(X509Certificate cert) {
		return (cert.getPublicKey());
	}

	/*
	 * checks whether the certificate specified is within validity period
	 */
	public static final boolean isCertValid(X509Certificate cert) {
		try {
			// Checked against the current time.
			cert.checkValidity();
		} catch (CertificateExpiredException e) {
			return false;
		} catch (CertificateNotYetValidException e) {
			return false;
		}

		return true;
	}

	/*
	 * verifies the certificate to see whether signed by intended CA
	 * certificate
	 */
	public static boolean verifyCertificate(X509Certificate cert,
												PublicKey pubkey)
									throws NGCRException {
		try {
			// Only an InvalidKeyException gives false; a signature that does not match throws
			// -8005, so callers must handle both outcomes.
			cert.verify(pubkey);
		} catch (SignatureException e) {
			throw new NGCRException(-8005);
		} catch (NoSuchProviderException e) {
			throw new NGCRException(-8006);
		} catch (InvalidKeyException e) {
			return false;
		} catch (NoSuchAlgorithmException e) {
			throw new NGCRException(-8001);
		} catch (CertificateException e) {
			throw new NGCRException(-8007);
		}

		return true;
	}

	/*
	 * verifies the certificate to see whether signed by intended CA
	 * certificate using the signature provider specified
	 */
	public static boolean verifyCertificate(X509Certificate cert,
											PublicKey pubkey,
											String sigProv)
											throws NGCRException {
		try {
			// sigProv names the provider to use; an unknown name gives -8006.
			cert.verify(pubkey, sigProv);
		} catch (SignatureException e) {
			throw new NGCRException(-8005);
		} catch (NoSuchProviderException e) {
			throw new NGCRException(-8006);
		} catch (InvalidKeyException e) {
			return false;
		} catch (NoSuchAlgorithmException e) {
			throw new NGCRException(-8001);
		} catch (CertificateException e) {
			throw new NGCRException(-8007);
		}

		return true;
	}

	//CRL management

	/*
	* returns the X.509 CRL read from the input stream
	*/
	public static final CRL getCRL(InputStream crlIn) throws NGCRException {
		CRL crl = null;

		try {
			// A missing X.509 factory and an unparsable CRL both map to -8008.
			crl = CertificateFactory.getInstance("X.509").generateCRL(crlIn);
		} catch (CertificateException e) {
			throw new NGCRException(-8008);
		} catch (CRLException e) {
			throw new NGCRException(-8008);
		}

		return crl;
	}

	/*
	* returns true if the certificate is present in the crl
	*/
	public static final boolean verifyCertificate(CRL crl,
												X509Certificate checkCert) {

		// True means the certificate is revoked, which is the opposite sense of the other
		// verifyCertificate overloads, where true means the check passed.
		return (crl.isRevoked(checkCert));
	}

}
