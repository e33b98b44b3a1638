// Stand-in for Minecraft's DataComponentType: the key of an item component holding a T.
package net.minecraft.core.component;

public final class DataComponentType<T> {
}
