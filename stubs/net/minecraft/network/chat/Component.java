// Stand-in for Minecraft's Component: a text of chat or of a signed book's page.
package net.minecraft.network.chat;

public interface Component {
    String getString();

    static Component literal(String text) {
        return () -> text;
    }
}
