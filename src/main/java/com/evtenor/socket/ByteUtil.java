/*
 * Converts between objects and byte arrays using standard Java serialization. Both methods catch
 * their failures, print the stack trace and return null instead of throwing, so callers must check
 * for null.
 */
package com.evtenor.socket;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class ByteUtil {
    private static final String TAG=ByteUtil.class.getSimpleName();
    /**
     * 字节数组转换成对象
     */
    public static Object ByteToObject(byte[] bytes) {
        // Stays null if the bytes are not a valid serialized stream, the class cannot be found or
        // the input array is null.
        Object obj = null;
        try {
            // bytearray to object
            ByteArrayInputStream bi = new ByteArrayInputStream(bytes);
            ObjectInputStream oi = new ObjectInputStream(bi);
            obj = oi.readObject();
            bi.close();
            oi.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return obj;
    }

    public static byte[] toByteArray(Object object) {
        // Stays null when writing fails, for example when the object graph holds a class that is
        // not Serializable.
        byte[] bytes = null;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();

        try {
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            oos.writeObject(object);
            oos.flush();
            // Must come after flush so the buffered object stream has pushed all its bytes into
            // bos.
            bytes = bos.toByteArray();
            oos.close();
            bos.close();
        } catch (IOException ex) {
            Log.e(TAG, "请检查是否序列化");
            ex.printStackTrace();
        }
        return bytes;
    }
}
