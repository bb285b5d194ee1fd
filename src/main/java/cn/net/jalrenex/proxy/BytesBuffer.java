/*
 * Holds a byte array together with a separate count, without copying the array and without
 * checking the count against the array length.
 */
package cn.net.jalrenex.proxy;

/**
 * 已读取的数据缓存
 */
public class BytesBuffer {

	private final byte[] bufferBytes;

	private final int length;

	public BytesBuffer(byte[] bufferBytes, int length) {
		this.bufferBytes = bufferBytes;
		this.length = length;
	}

	public byte[] getBufferBytes() {
		return bufferBytes;
	}

	public int getLength() {
		return length;
	}
}
