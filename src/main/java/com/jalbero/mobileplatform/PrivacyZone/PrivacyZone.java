/*
 * Declares Java bindings to a native library that is loaded when the class is first used; the
 * calls pass long handles, with the value from jniInit given as the fs argument of later calls and
 * a value from jniGetNode given as node.
 */
package com.jalbero.mobileplatform.PrivacyZone;

public class PrivacyZone {
	public static boolean loaded;
	
static 
{
	// If loading throws, class initialization fails and loaded is never set, so loaded is true
	// only once the library has loaded.
	System.loadLibrary("trmobile");
	loaded = true;
}

public static native long jniInit(String homePath, String password, boolean isCreate, String cipher);

public static native int freeFS(long fs);

public static native int jniCreate(String homePath, String password, int banklevel);

public static native long jniGetNode(long fs, String path);

public static native int freeNode(long node);

public static native long jniGetsize(long fs, long node);

public static native int jniSuccess();

public static native int jniFailure();

public static native int jniOpen(long fs, int blocks);

public static native int jniWrite(long fs, long node, long size, byte[] buffer, int offset);

public static native int jniRename(long fs, String newPath, String oldPath);

public static native int jniClose(long fs, int packed);

public static native int jniEncryptFile(long fs, String src, String dest);

public static native int jniDecryptFile(long fs, String src, String dest);

public static native String jniEncode(long fs, String path);

public static native String jniDecode(long fs, String cipher);

public static native int jniChangePwd(String rootPath, String newPwd, String orgPwd);


};
