/*
 * Opens a file inside a FileSystem through native PrivacyZone calls and writes to it sequentially.
 * The constructor checks the file system, resolves the path to a native node, reads the node's
 * size and opens a descriptor. write writes at a tracked offset and grows the cached size, close
 * releases the descriptor, and finalize frees the node. Every native call takes the FileSystem
 * handle or the node, so the FileSystem must stay valid while the handle is used.
 */
package com.jalbero.mobileplatform.sdk;

import com.jalbero.mobileplatform.PrivacyZone.PrivacyZone;

import java.io.File;
import java.io.IOException;

public class FileHandle {

	private FileSystem fs = null;
	private long node;
	private long size;
	private long offset;
	
	int fd = -1;
	boolean opened = false;
	/**
	 * Throws if the file system is null or invalid, if the path is a directory, or if no node is
	 * found. A failed jniOpen (fd < 0) does not throw; it leaves opened false, so write then
	 * returns -1.
	 */
	public FileHandle(FileSystem FS, String filePath, int flags) throws Exception{
		if(FS == null || !FS.isValid()){
			opened = false;
			throw new Exception("the FS object is not valid or null"); 
		}
		String path = PrivacyZone.jniEncode(FS.getHandle(), filePath);
		fs = FS;
		if(new File(path).isDirectory()){
			throw new IOException("The File is Directory");
		}
		node = PrivacyZone.jniGetNode(FS.getHandle(), filePath);
		if(node == 0){
			opened = false;
			throw new Exception("Can't open file");
		}
		size = PrivacyZone.jniGetsize(FS.getHandle(), node);
		offset = 0;
			fd = PrivacyZone.jniOpen(node, flags);
			if(fd < 0){
				opened = false;				
			}else{
				opened = true;
			}
	}
	
	protected void finalize () throws Throwable 
	{
		super.finalize();
		if(node != 0){
			PrivacyZone.freeNode(node);
		}
		node = 0;
	}
	
	public int close(){
		System.out.println("close fd: " + fd);
		int ret = 0;
		if(node != 0 && fd > 0){
			PrivacyZone.jniClose(node, fd);
			fd = -1;
		}

		opened = false;
		return ret;
	}
	
	public int write(byte[] buf, int writeSize){
		int ret = 0;
		if(!opened){
			ret = -1;
		}else{
			// Clamps the length to the buffer, e.g. a 9-byte buffer with writeSize 20 writes at
			// most 9 bytes.
			if(buf.length < writeSize){
				writeSize = buf.length;
			}
			ret = PrivacyZone.jniWrite(fs.getHandle(), node, offset, buf, writeSize);
			// Returns the native result; the offset moves by the bytes it wrote.
			if (ret > 0) {
				offset += ret;
			}
			// Size grows only when a write passes the old end: from size 0, fifteen writes of 9
			// bytes that each return 9 leave offset and size at 135.
			if(offset > size){
				size = offset;
			}
		}
		
		return ret;
	}
}
