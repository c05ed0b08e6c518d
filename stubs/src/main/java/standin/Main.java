// Part of the host stand-in (Minecraft 1.20.1 with Forge): the start: loads the mod, starts a world, joins a player, tells what came up, saves.
package standin;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import com.mojang.brigadier.tree.CommandNode;

import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.MenuType;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.IForgeRegistry;

public final class Main {
    private Main() {
    }

    /** args[0]: the world folder (default target/world); args[1]: the player's name (default Dev). */
    public static void main(String[] args) {
        Path dir = Paths.get(args.length > 0 ? args[0] : "target/world");
        String name = args.length > 1 ? args[1] : "Dev";
        boolean hadSave = Files.isDirectory(dir) && hasFiles(dir);

        ModLoader.loadOnce();
        ModLoader.clientSetupOnce();
        String modId = ModLoader.modId();
        System.out.println("mod: " + modId);
        System.out.println("items: " + count(ForgeRegistries.ITEMS, modId));
        System.out.println("blocks: " + count(ForgeRegistries.BLOCKS, modId));
        System.out.println("entity types: " + count(ForgeRegistries.ENTITY_TYPES, modId));
        System.out.println("menu types: " + count(ForgeRegistries.MENU_TYPES, modId));
        int messages = 0;
        for (SimpleChannel channel : NetworkRegistry.channels()) {
            if (channel.getName().m_135827_().equals(modId)) messages += channel.getMessageTypes().size();
        }
        System.out.println("network messages: " + messages);
        int screens = 0;
        for (MenuType<?> type : ForgeRegistries.MENU_TYPES.getValues()) {
            if (MenuScreens.getScreenFactory(type).isPresent()) screens++;
        }
        System.out.println("screens: " + screens);
        System.out.println("key mappings: " + ModLoader.keyMappings().size());

        Game game = Game.start(dir);
        List<String> commands = new ArrayList<>();
        for (CommandNode<CommandSourceStack> node : game.server().m_129892_().m_82094_().getRoot().getChildren()) {
            commands.add(node.getName());
        }
        System.out.println("commands: " + commands.size() + " " + commands);
        System.out.println("world: " + dir.toAbsolutePath().normalize() + (hadSave ? " (loaded)" : " (new)")
                + ", game time " + game.level().m_46467_());

        ServerPlayer player = game.join(name, true);
        game.pump();
        System.out.println("joined: " + name + " at " + player.m_20182_());
        for (Object message : game.host.client(player).received()) {
            System.out.println("received on joining: " + describe(message));
        }

        game.tick(20);
        game.save();
        System.out.println("saved at game time " + game.level().m_46467_());
        game.stop();
    }

    // A message as its fields show it (the class and each field's value).
    private static String describe(Object message) {
        StringBuilder text = new StringBuilder(message.getClass().getSimpleName()).append(' ');
        for (java.lang.reflect.Field field : message.getClass().getDeclaredFields()) {
            if (java.lang.reflect.Modifier.isStatic(field.getModifiers())) continue;
            try {
                field.setAccessible(true);
                text.append(field.getName()).append('=').append(field.get(message)).append(' ');
            } catch (ReflectiveOperationException | RuntimeException e) {
                text.append(field.getName()).append("=? ");
            }
        }
        return text.toString().trim();
    }

    private static int count(IForgeRegistry<?> registry, String namespace) {
        int n = 0;
        for (Object value : registry.getValues()) {
            if (keyOf(registry, value).m_135827_().equals(namespace)) n++;
        }
        return n;
    }

    @SuppressWarnings("unchecked")
    private static <V> net.minecraft.resources.ResourceLocation keyOf(IForgeRegistry<V> registry, Object value) {
        return registry.getKey((V) value);
    }

    private static boolean hasFiles(Path dir) {
        try (var files = Files.list(dir)) {
            return files.findAny().isPresent();
        } catch (java.io.IOException e) {
            return false;
        }
    }
}
