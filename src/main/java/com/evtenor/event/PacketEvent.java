/*
 * Event for a socket Packet, keyed by the packet's command code so that dispatch routes by
 * command.
 */
package com.evtenor.event;

import com.evtenor.socket.Packet;

public class PacketEvent extends Event {
	private Packet packet;

	public PacketEvent(Packet packet) {
		this.packet = packet;
		setId(packet.getCmd());
	}

	public Packet getPacket() {
		return packet;
	}

	/**
	 * Replacing the packet keeps the id taken from the first packet's command.
	 */
	public void setPacket(Packet packet) {
		this.packet = packet;
	}

}
