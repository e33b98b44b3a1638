// Stand-in for Minecraft's WrittenBookContent: the pages of a signed book.
package net.minecraft.world.item.component;

import net.minecraft.network.chat.Component;
import net.minecraft.server.network.Filterable;

import java.util.List;

public record WrittenBookContent(List<Filterable<Component>> pages) {
}
