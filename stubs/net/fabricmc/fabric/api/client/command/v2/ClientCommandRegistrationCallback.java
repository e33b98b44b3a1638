// Stand-in for Fabric API's ClientCommandRegistrationCallback: fired with the game's dispatcher on joining a world.
package net.fabricmc.fabric.api.client.command.v2;

import com.mojang.brigadier.CommandDispatcher;
import net.fabricmc.fabric.api.event.Event;

public interface ClientCommandRegistrationCallback {
    Event<ClientCommandRegistrationCallback> EVENT = new Event<>(callbacks -> (dispatcher, registryAccess) ->
            callbacks.forEach(callback -> callback.register(dispatcher, registryAccess)));

    /** registryAccess: the game's registry access, which no caller here reads. */
    void register(CommandDispatcher<FabricClientCommandSource> dispatcher, Object registryAccess);
}
