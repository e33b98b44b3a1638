// Stand-in for Minecraft's Filterable: a book page's raw text.
package net.minecraft.server.network;

public record Filterable<T>(T raw) {
    public static <T> Filterable<T> passThrough(T raw) {
        return new Filterable<>(raw);
    }
}
