/*
 * Byte and stream helpers for uploads, plus Java serialization of a List<Long> to and from a
 * Base64 string so it can be stored as text.
 */
package com.evtenor.utils;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.List;

/**
 * 上传相关的字节、流处理，以及待上传批次列表的序列化
 */
public class UploadFileUtil {

	/**
	 * 读取整个文件，失败时返回null
	 */
	public static byte[] readFile(String path) {
		return TimeRender.getBytes(path);
	}

	/**
	 * 读取流中剩余的全部字节，读完后关闭流
	 */
	public static byte[] readStream(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			byte[] buffer = new byte[8 * 1024];
			int len;
			// Copies in 8 KB chunks until read returns -1. An empty stream gives an empty array,
			// and the finally closes the stream even when read throws.
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
		} finally {
			in.close();
		}
		return out.toByteArray();
	}

	/**
	 * 字节数组转为输入流
	 */
	public static InputStream byte2Input(byte[] buf) {
		return new ByteArrayInputStream(buf);
	}

	/**
	 * 批次id列表序列化为Base64字符串
	 */
	public static String SceneList2String(List<Long> list) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ObjectOutputStream oos = new ObjectOutputStream(bos);
		oos.writeObject(list);
		// Closing the ObjectOutputStream first flushes its buffered bytes into bos before they are
		// encoded.
		oos.close();
		return Base64.encodeToString(bos.toByteArray(), Base64.DEFAULT);
	}

	/**
	 * Base64字符串还原为批次id列表
	 */
	@SuppressWarnings("unchecked")
	public static List<Long> String2SceneList(String str) throws StreamCorruptedException, IOException,
			ClassNotFoundException {
		ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(str, Base64.DEFAULT)));
		try {
			// The cast is unchecked: a stored list holding other element types only fails when an
			// element is used as a Long.
			return (List<Long>) ois.readObject();
		} finally {
			ois.close();
		}
	}
}
