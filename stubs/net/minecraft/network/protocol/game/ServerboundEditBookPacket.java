// Stand-in for Minecraft's ServerboundEditBookPacket: a book's new pages for the server.
package net.minecraft.network.protocol.game;

import java.util.List;
import java.util.Optional;

public record ServerboundEditBookPacket(int slot, List<String> pages, Optional<String> title) {
}
