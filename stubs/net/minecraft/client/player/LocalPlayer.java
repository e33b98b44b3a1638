// Stand-in for Minecraft's LocalPlayer: the item in the main hand, its slot, the connection and chat on standard output.
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

public class LocalPlayer {
    public final ClientPacketListener connection = new ClientPacketListener();
    private final Inventory inventory = new Inventory();
    private final ItemStack mainHandItem;

    public LocalPlayer(ItemStack mainHandItem) {
        this.mainHandItem = mainHandItem;
    }

    public ItemStack getMainHandItem() {
        return mainHandItem;
    }

    public Inventory getInventory() {
        return inventory;
    }

    public void sendSystemMessage(Component message) {
        System.out.println(message.getString());
    }
}
