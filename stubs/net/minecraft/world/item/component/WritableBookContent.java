// Stand-in for Minecraft's WritableBookContent: the pages of a book and quill.
package net.minecraft.world.item.component;

import net.minecraft.server.network.Filterable;

import java.util.List;

public record WritableBookContent(List<Filterable<String>> pages) {
}
