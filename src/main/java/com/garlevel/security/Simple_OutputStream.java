/*
 * Encrypts each byte written through it with a keystream that changes as data passes. Each write
 * runs assemble, which chains the key bytes into eight 16-bit words and feeds each word through
 * code, XORing the results into interim. The written byte is then masked with interim and folded
 * back into the key.
 */
package com.garlevel.security;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

/**
	  * A filtered stream that encrypts data on the fly
	  */
	public class Simple_OutputStream extends FilterOutputStream {
		/**
		 * state and key keep their values between writes, so each output byte depends on all
		 * earlier ones.
		 */
		char acc,mul,add,data,key,temp;
		char state,result ,index,interim,highByte,lowByte;
		char count;
		/**
		 * Only the first 16 bytes are used; a shorter key leaves the rest zero.
		 */
		byte[] keyBytes=new byte[17];
		char[] keyWords=new char[8];
		short counter;
		
		public Simple_OutputStream(OutputStream os, byte[] pk) throws UnsupportedEncodingException {
						
			super(os);		
			System.arraycopy(pk,0,keyBytes,0,Math.min(16,pk.length));		
		}		
		// Derives the keystream word (interim) from the current key bytes
		void assemble() {
			// Each word chains to the one before after code has overwritten it; since + binds
			// tighter than ^, word i is word i-1 XOR (high*256+low).
			keyWords[0]=(char) (keyBytes[0] * 256 + keyBytes[1]);
			code();
			interim=result;
			keyWords[1]=(char) (keyWords[0] ^ keyBytes[2]*256+keyBytes[3]);
			code();
			interim ^=result;
			keyWords[2]=(char) (keyWords[1] ^ keyBytes[4]*256+keyBytes[5]);
			code();
			interim ^=result;
			keyWords[3]=(char) (keyWords[2] ^ keyBytes[6]*256+keyBytes[7]);
			code();
			interim ^=result;
			keyWords[4]=(char) (keyWords[3] ^ keyBytes[8]*256+keyBytes[9]);
			code();
			interim ^=result;
			keyWords[5]=(char) (keyWords[4] ^ keyBytes[10]*256+keyBytes[11]);
			code();
			interim ^=result;
			keyWords[6]=(char) (keyWords[5] ^ keyBytes[12]*256+keyBytes[13]);
			code();
			interim ^=result;
			keyWords[7]=(char) (keyWords[6] ^ keyBytes[14]*256+keyBytes[15]);
			code();
			interim ^=result;
			// code has advanced index to 8, so it is reset for the next write.
			index=0;
		}
		// Mixes the key word at index into the state and leaves the output in result
		private void code() {
		
			data= (char)(state+index);
			acc=keyWords[index];
			add=0x015a;
			mul=0x4e35;
			temp=acc;
			acc=key;
			key=temp;
			temp=acc;
			acc=data;
			data=temp;
			if(acc!=0) { 
				acc *=mul;
			}
			temp=acc;
			acc=add;
			add=temp;
			if(acc!=0) { 
				acc *=key;
				add=(char)(acc + add);
			}
			temp=acc;
			acc=key;
			key=temp;
			acc *=mul;
			data= (char) (add + data);
			acc ++;
			state=data;
			keyWords[index]=acc;
			result=(char) (acc^data);
			index +=1;
		}
		@Override
		public void write(int b) throws IOException {
			assemble();
			highByte = (char) (interim >> 8);
			lowByte =(char) (interim & 0xFF);
			count=0;
			// Feeds the plaintext byte into every key byte, so later output depends on it.
			while (count <= 15) {
				keyBytes[count]= (byte) (keyBytes[count] ^ b);
				count ++ ;
			}
			// Example: interim 0x1234 gives mask 0x12^0x34 = 0x26, so 0x41 is written as 0x67.
			super.write (b ^ (highByte ^ lowByte));
			super.flush();
		}

	}
