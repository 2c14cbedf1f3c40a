/*
 * A Packet subclass used to build heartbeat packets.
 */
package com.evtenor.socket;

public class Ping extends Packet {
    public Ping(Short cmd) {
        super(cmd);
    }
}
