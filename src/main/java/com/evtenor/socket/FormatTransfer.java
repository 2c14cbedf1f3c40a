/*
 * Paired encoders and decoders for byte arrays: toLH writes the lowest byte first and the lBytesTo
 * methods read it back, so toLH((short) 0x1234) gives {0x34, 0x12} and lBytesToShort turns that
 * back into 0x1234.
 */
package com.evtenor.socket;

/**
 * 数字与字节数组的转换，包头按低位在前（little-endian）排列
 */
public class FormatTransfer {

	/**
	 * short转为低字节在前的2字节数组
	 */
	public static byte[] toLH(short n) {
		byte[] b = new byte[2];
		b[0] = (byte) (n & 0xff);
		b[1] = (byte) (n >> 8 & 0xff);
		return b;
	}

	/**
	 * int转为低字节在前的4字节数组
	 */
	public static byte[] toLH(int n) {
		byte[] b = new byte[4];
		b[0] = (byte) (n & 0xff);
		b[1] = (byte) (n >> 8 & 0xff);
		b[2] = (byte) (n >> 16 & 0xff);
		b[3] = (byte) (n >> 24 & 0xff);
		return b;
	}

	/**
	 * 低字节在前的字节数组（取前2字节）转为short
	 */
	public static short lBytesToShort(byte[] b) {
		return (short) ((b[1] & 0xff) << 8 | (b[0] & 0xff));
	}

	/**
	 * 低字节在前的4字节数组转为int
	 */
	public static int lBytesToInt(byte[] b) {
		// Each byte is masked with 0xff before shifting, so a byte of (byte) 0xFF adds 255 instead
		// of sign-extending to -1; the array needs at least four elements.
		return (b[3] & 0xff) << 24 | (b[2] & 0xff) << 16 | (b[1] & 0xff) << 8 | (b[0] & 0xff);
	}
}
