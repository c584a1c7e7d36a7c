package com.gardeza.engine;

/**
 * Where the engine keeps a file: a range of bytes of a file on disk, as nativeQueryFile answers it.
 */
public class KissFileDescription
{
	/**
	 * Path of the file on disk whose byte range this describes.
	 */
	public String filename;
	public long offset;
	public long length;
}
