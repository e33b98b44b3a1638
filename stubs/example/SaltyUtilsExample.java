// The example start: does the game's part to run SaltyUtils on the stand-ins in stubs/.
// Arguments: a text file, one book page a line (none: an empty hand), then "written" for a signed book.
// Typed lines that start with / are run as commands; chat is printed on standard output.
package example;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.brigadier.CommandDispatcher;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.network.Filterable;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.WritableBookContent;
import net.minecraft.world.item.component.WrittenBookContent;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

public class SaltyUtilsExample {
    public static void main(String[] args) throws Exception {
        List<String> pages = args.length > 0 ? Files.readAllLines(Path.of(args[0]), StandardCharsets.UTF_8) : null;
        CommandDispatcher<FabricClientCommandSource> dispatcher = start(pages, args.length > 1 && args[1].equals("written"));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            if (line.startsWith("/")) {
                type(dispatcher, line);
            }
        }
    }

    /** Loads the mod as the loader does, then joins a world holding a book of these pages (null: an empty hand). */
    public static CommandDispatcher<FabricClientCommandSource> start(List<String> pages, boolean written) throws Exception {
        try (Reader reader = new InputStreamReader(SaltyUtilsExample.class.getResourceAsStream("/fabric.mod.json"), StandardCharsets.UTF_8)) {
            for (JsonElement entrypoint : JsonParser.parseReader(reader).getAsJsonObject().getAsJsonObject("entrypoints").getAsJsonArray("client")) {
                ((ClientModInitializer) Class.forName(entrypoint.getAsString()).getDeclaredConstructor().newInstance()).onInitializeClient();
            }
        }
        CommandDispatcher<FabricClientCommandSource> dispatcher = new CommandDispatcher<>();
        ClientCommandRegistrationCallback.EVENT.invoker().register(dispatcher, null);

        ItemStack heldItem = new ItemStack();
        if (pages != null && written) {
            heldItem.set(DataComponents.WRITTEN_BOOK_CONTENT, new WrittenBookContent(pages.stream().map(page -> Filterable.passThrough(Component.literal(page))).toList()));
        } else if (pages != null) {
            heldItem.set(DataComponents.WRITABLE_BOOK_CONTENT, new WritableBookContent(pages.stream().map(Filterable::passThrough).toList()));
        }
        Minecraft.getInstance().player = new LocalPlayer(heldItem);
        return dispatcher;
    }

    /** Runs a typed command line; an unknown or incomplete command is said in chat, as the game does. */
    public static void type(CommandDispatcher<FabricClientCommandSource> dispatcher, String line) {
        try {
            dispatcher.execute(line.substring(1), new FabricClientCommandSource());
        } catch (IllegalArgumentException e) {
            System.out.println(e.getMessage());
        }
    }
}
