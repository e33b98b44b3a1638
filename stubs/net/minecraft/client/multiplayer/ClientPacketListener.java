// Stand-in for Minecraft's connection to the server; the server is not rebuilt: it prints what it received.
package net.minecraft.client.multiplayer;

import net.minecraft.network.protocol.game.ServerboundEditBookPacket;

public class ClientPacketListener {
    public void send(ServerboundEditBookPacket packet) {
        System.out.println("[server] book edit in slot " + packet.slot() + ", pages " + packet.pages());
    }
}
