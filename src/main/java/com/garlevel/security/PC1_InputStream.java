package com.garlevel.security;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

/**
 * A filtered stream that reads back the letters PC1_OutputStream wrote, two to a byte, and
 * decrypts them
 */
public class PC1_InputStream extends Simple_InputStream {

	public PC1_InputStream(InputStream is, byte[] pk) throws UnsupportedEncodingException {
		super(new FilterInputStream(is) {
			@Override
			public int read() throws IOException {
				int high = in.read();
				int low = in.read();
				if (low == -1) return -1;
				return ((high - 'a') << 4) | (low - 'a');
			}
		}, pk);
	}
}
