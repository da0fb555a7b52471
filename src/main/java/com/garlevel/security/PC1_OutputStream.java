package com.garlevel.security;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

/**
 * A filtered stream that encrypts data on the fly with Simple_OutputStream's cipher and writes
 * each encrypted byte as two letters: 'a' plus its high half-byte, then 'a' plus its low one
 */
public class PC1_OutputStream extends Simple_OutputStream {

	public PC1_OutputStream(OutputStream os, byte[] pk) throws UnsupportedEncodingException {
		super(new FilterOutputStream(os) {
			@Override
			public void write(int b) throws IOException {
				out.write('a' + ((b >> 4) & 0x0F));
				out.write('a' + (b & 0x0F));
			}
		}, pk);
	}
}
