package com.garlevel.security;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

/**
 * A filtered stream that decrypts on the fly what Simple_OutputStream encrypted
 */
public class Simple_InputStream extends FilterInputStream {
	// holds the key bytes and the keystream state
	Simple_OutputStream cipher;

	public Simple_InputStream(InputStream is, byte[] pk) throws UnsupportedEncodingException {
		super(is);
		cipher = new Simple_OutputStream(null, pk);
	}

	@Override
	public int read() throws IOException {
		int b = super.read();
		if (b == -1) return -1;
		cipher.assemble();
		b ^= (cipher.interim >> 8) ^ (cipher.interim & 0xFF);
		for (int count = 0; count <= 15; count++) cipher.keyBytes[count] ^= b;
		return b;
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		int n = 0;
		for (int c; n < len && (c = read()) != -1; n++) b[off + n] = (byte) c;
		return (n == 0 && len > 0) ? -1 : n;
	}
}
