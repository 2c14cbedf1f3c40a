/*
 * Represents a wire packet as an 8-byte header plus an optional body. The header holds command,
 * total length and session id, written and read in that order. parseHead turns header bytes into a
 * Packet whose len is the body length only. setBody and toByteArray use the full length, header
 * included. A static sessionId remembers the id from the last parsed header and stamps it on every
 * packet built afterwards.
 */
package com.evtenor.socket;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.apache.http.util.ByteArrayBuffer;

/**
 *Description : 数据包
 */
public class Packet {
    protected Header header = new Header();
    private byte[] body;
    private static final short BUFFER_SIZE = 1024;
    /**
     * Updated by every parseHead call, so outgoing packets carry the id of the most recently
     * received header.
     */
    private static int sessionId;
    private static final String TAG=Packet.class.getSimpleName();

    public Packet(Short cmd) {
        header.cmd = cmd;
        header.sid = sessionId;
        // A new packet with no body counts only the 8 header bytes.
        header.len = 8;
    }

    public class Header {
        public short len;
        public short cmd;
        public int sid;
    }

    private static int HEAD_LEN = 8;

    /**
     * 字节数组转换成对象
     */
    public static Packet ByteToObject(BufferedInputStream bis, byte[] bytes) throws IOException {
        ByteArrayInputStream bi = new ByteArrayInputStream(bytes);
        DataInputStream in = new DataInputStream(bi);
        Packet packet = null;
        try {
            packet = parseHead(bytes);
            int nextreadcount = packet.header.len;
            byte[] buf = new byte[nextreadcount];
            byte[] byteBuffer = new byte[BUFFER_SIZE];
            ByteArrayBuffer ba = new ByteArrayBuffer(nextreadcount);
            while (nextreadcount > 0) { // 当没有读够的话
                int n = bis.read(byteBuffer, 0, Math.min(nextreadcount, BUFFER_SIZE));
                if (n < 0) {
                    throw new IOException("stream ended before body was complete");
                }
                ba.append(byteBuffer, 0, n);
                nextreadcount -= n;
            }
            packet.body = ba.toByteArray();
        } catch (Exception e) {
            Log.e(TAG, "包解析错误！");
            e.printStackTrace();
        } finally {
            if (in != null) {
                in.close();
            }
            if (bi != null) {
                bi.close();
            }
        }

        return packet;
    }

    /**
     * Requires at least 8 bytes. Cmd comes from bytes 0 to 1, length from bytes 2 to 3 and session
     * id from bytes 4 to 7.
     */
    public static Packet parseHead(byte[] head) {
        byte[] head1 = new byte[4];
        head1[0] = head[0];
        head1[1] = head[1];
        short cmd = FormatTransfer.lBytesToShort(head1);

        head1[0] = head[2];
        head1[1] = head[3];
        short len = FormatTransfer.lBytesToShort(head1);

        head1[0] = head[4];
        head1[1] = head[5];
        head1[2] = head[6];
        head1[3] = head[7];
        int sessionId = FormatTransfer.lBytesToInt(head1);
        Packet.sessionId=sessionId;
        Log.e("sessionId",sessionId+"");
        // The wire length includes the header. For example, a wire length of 20 gives a body
        // length of 12, and a wire length below 8 gives a negative value.
        len -= Packet.HEAD_LEN;

        Packet pack = new Packet(cmd);
        pack.header.cmd = cmd;
        pack.header.len = len;
        pack.header.sid = sessionId;

        return pack;
    }



    public byte[] getBody() {
        return this.body;
    }

    public short getCmd() {
        return this.header.cmd;
    }

    public int getSid() {
        return this.header.sid;
    }

    public void setBody(byte[] body) {
        this.body = body;
        // Restores the wire form: a 12-byte body gives len 20.
        this.header.len = (short) (body.length + Packet.HEAD_LEN);
    }

    public void setSid(int sid) {
        this.header.sid = sid;
    }



    /**
     * Writes cmd, len and sid in the same order parseHead reads them, then the body if one is set.
     * Returns null if writing fails.
     */
    public byte[] toByteArray() throws IOException {
        byte[] b = null;
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bo);
        try {
            byte[] byteCmd = FormatTransfer.toLH(header.cmd);
            byte[] byteLen = FormatTransfer.toLH(header.len);
            byte[] byteSid = FormatTransfer.toLH(header.sid);

            out.write(byteCmd);
            out.write(byteLen);
            out.write(byteSid);
            if (getBody() != null) {
                out.write(getBody());
            }
            out.flush();
            b = bo.toByteArray();
        } catch (IOException ex) {
            Log.e(TAG, "包输出错误！");
            ex.printStackTrace();
        } finally {
            if (out != null) {
                out.close();
            }
            if (bo != null) {
                bo.close();
            }
        }
        return b;
    }
}
