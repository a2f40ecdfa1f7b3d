// Stand-in of the game for running the mod here.
package net.minecraft.server.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.protocol.Packet;

/** The server's side of a player's connection; keeps the packets sent to the player. */
public class ServerGamePacketListenerImpl {
    private final List<Packet<?>> sent = new ArrayList<>();

    public void send(Packet<?> packet) {
        this.sent.add(packet);
    }

    public List<Packet<?>> getSentPackets() {
        return this.sent;
    }
}
