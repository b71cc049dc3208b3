/*
 * Passes reads through to the wrapped stream and adds each successful byte count to bytesRead; a
 * result of -1 adds nothing.
 */
package com.pellefen.vstemystery.support;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 
 * Wrapper for an InputStream that allows you to keep track of the number of bytes read.
 *
 */
public class CountingInputStream extends FilterInputStream {

	public int bytesRead = 0;
	private InputStream source = null;
	
	public CountingInputStream(InputStream inStream) {
		super(inStream);
		this.source = inStream;
	}
	
	public int read(byte[] buffer, int offset, int length) throws IOException {
		int ret = this.source.read(buffer, offset, length);

        if (ret != -1) {
            this.bytesRead += ret;
        } 
        
        return ret;
	}
	
	/**
	 * Calls the source directly instead of the inherited version, which would route through
	 * read(byte[], int, int) above and count the same bytes twice.
	 */
	public int read(byte[] buffer) throws IOException {
		int ret = this.source.read(buffer);
		if (ret != -1) {
			this.bytesRead += ret;
		}
		
		return ret;
	}
	
	public int read() throws IOException {
		int ret = this.source.read();
		if (ret != -1) {
			this.bytesRead++;
		}
		
		return ret;
	}
	
	/**
	 * Bytes that in.skip passes over are not added to bytesRead; only the one-byte read fallback
	 * counts. When in.skip returns 0, reading a single byte tells whether the stream has ended.
	 * For example, with numBytes 10, skips of 4 and then 0 followed by a successful read leave
	 * skipped at 5 and the loop goes on.
	 */
	public long skip(long numBytes) throws IOException {
        long skipped = 0;
        
        while (skipped < numBytes) {
            long ret = in.skip(numBytes - skipped);
            if (ret == 0) {
            	if (this.read() >= 0) {
                    ret = 1;
                } else {
                    break;  // EOF
                }
            }
            skipped += ret;
        }
        return skipped;
    }
}
