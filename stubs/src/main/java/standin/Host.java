// Stand-in host's own boot: loads the mods on the class path, starts the integrated server and connects the one player.
package standin;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.lang.annotation.Annotation;
import java.net.URI;
import java.net.URL;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.repository.PackRepository;
import net.minecraft.server.packs.repository.RepositorySource;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.AddPackFindersEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadHandler;
import net.neoforged.neoforgespi.language.IModInfo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class Host {
    private static final Logger LOGGER = LoggerFactory.getLogger("Host");
    /** The stand-in keyboard's shift key. */
    public static boolean shiftDown;
    /** Every chat line the player has seen. */
    public static final List<String> chatLog = new ArrayList<>();
    /** The sources the mods added to the client resources repository. */
    public static final List<RepositorySource> clientResourceSources = new ArrayList<>();
    /** Every payload as its receiver decoded it, oldest first. */
    public static final List<CustomPacketPayload> delivered = new ArrayList<>();
    private static final Map<ResourceLocation, Registration<?>> payloads = new HashMap<>();
    private static final List<Class<?>> modClasses = new ArrayList<>();
    private static MinecraftServer server;
    private static ServerPlayer player;
    private static int playerLevel;

    private record Registration<T>(StreamCodec<? super ByteBuf, T> codec, IPayloadHandler<T> handler, boolean toClient) {}

    private Host() {}

    /** Boots once: mods, their events, the server with its data and commands, then the player at level 4. */
    public static MinecraftServer boot() {
        if (server != null) return server;
        IEventBus modBus = BusBuilder.builder().build();
        loadMods(modBus);
        modBus.post(new RegisterPayloadHandlersEvent());
        modBus.post(new AddPackFindersEvent(PackType.CLIENT_RESOURCES, clientResourceSources));
        List<RepositorySource> dataSources = new ArrayList<>(List.of(Vanilla.PACK_SOURCE));
        modBus.post(new AddPackFindersEvent(PackType.SERVER_DATA, dataSources));
        server = new MinecraftServer(new PackRepository(dataSources));
        server.getPackRepository().reload();
        server.reloadResources(server.getPackRepository().getSelectedIds()).join();
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(server.getCommands()));
        connect(4);
        return server;
    }

    /** (Re)connects the player as a singleplayer owner with the given permission level; no screen is open. */
    public static void connect(int permissionLevel) {
        playerLevel = permissionLevel;
        player = new ServerPlayer(server, "Player", permissionLevel);
        Minecraft minecraft = Minecraft.getInstance();
        minecraft.setScreen(null);
        minecraft.player = new LocalPlayer("Player", permissionLevel);
        minecraft.level = new ClientLevel();
    }

    /** Runs a command line (without its slash) as the player or as the server console. */
    public static void runCommand(String command, boolean asPlayer) {
        CommandSourceStack source = asPlayer ? new CommandSourceStack(player, playerLevel) : new CommandSourceStack(null, 4);
        try {
            server.getCommands().execute(command, source);
        } catch (CommandSyntaxException e) {
            source.sendFailure(Component.literal(e.getMessage()));
        }
    }

    public static void chat(String text) {
        chatLog.add(text);
        System.out.println("[Chat] " + text);
    }

    public static List<Class<?>> modClassesAnnotated(Class<? extends Annotation> annotation) {
        return modClasses.stream().filter(c -> c.isAnnotationPresent(annotation)).toList();
    }

    public static <T extends CustomPacketPayload> void registerPayload(CustomPacketPayload.Type<T> type,
            StreamCodec<? super ByteBuf, T> codec, IPayloadHandler<T> handler, boolean toClient) {
        payloads.put(type.id(), new Registration<>(codec, handler, toClient));
    }

    /** Encodes the payload, decodes it on the other side and runs that side's handler; a broken packet is dropped. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void deliver(CustomPacketPayload payload, boolean toClient) {
        // The payload is encoded, decoded and handled at once on the calling thread. In the game
        // the bytes cross the connection, and by default the handler runs later on the receiving
        // side's main thread.
        Registration registration = payloads.get(payload.type().id());
        if (registration == null || registration.toClient() != toClient) {
            LOGGER.error("No payload {} is registered for the {}", payload.type().id(), toClient ? "client" : "server");
            return;
        }
        ByteBuf buffer = Unpooled.buffer();
        Object received;
        try {
            registration.codec().encode(buffer, payload);
            received = registration.codec().decode(buffer);
        } catch (RuntimeException e) {
            LOGGER.error("Dropped a broken {} packet: {}", payload.type().id(), e.getMessage());
            return;
        } finally {
            buffer.release();
        }
        delivered.add((CustomPacketPayload) received);
        Player receiver = toClient ? Minecraft.getInstance().player : player;
        registration.handler().handle(received, () -> receiver);
    }

    /** Each folder or jar with a META-INF/neoforge.mods.toml is a mod; its @Mod class is built with the mod bus. */
    private static void loadMods(IEventBus modBus) {
        try {
            Enumeration<URL> tomls = Host.class.getClassLoader().getResources("META-INF/neoforge.mods.toml");
            while (tomls.hasMoreElements()) {
                URI uri = tomls.nextElement().toURI();
                if ("jar".equals(uri.getScheme())) FileSystems.newFileSystem(uri, Map.of());
                Path toml = Path.of(uri);
                String text = Files.readString(toml);
                ModContainer container = new ModContainer(new IModInfo(tomlValue(text, "modId"), tomlValue(text, "displayName")));
                ModList.get().add(container);
                for (Class<?> modClass : scanClasses(toml.getParent().getParent())) {
                    Mod mod = modClass.getAnnotation(Mod.class);
                    if (mod != null && mod.value().equals(container.getModInfo().getModId())) {
                        LOGGER.info("Loading mod {}", mod.value());
                        // Only a public constructor taking exactly (IEventBus, ModContainer) is
                        // accepted here. FML also accepts these parameters in another order, a
                        // subset of them, or a Dist.
                        modClass.getConstructor(IEventBus.class, ModContainer.class).newInstance(modBus, container);
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("Couldn't load the mods", e);
        }
    }

    private static String tomlValue(String toml, String key) {
        // Takes the first quoted value of the key anywhere in the file, so a file with several
        // [[mods]] entries yields only the first mod. FML reads each entry with a TOML parser.
        Matcher m = Pattern.compile("(?m)^\\s*" + key + "\\s*=\\s*\"([^\"]*)\"").matcher(toml);
        return m.find() ? m.group(1) : null;
    }

    private static List<Class<?>> scanClasses(Path root) throws Exception {
        List<Class<?>> found = new ArrayList<>();
        try (Stream<Path> files = Files.walk(root)) {
            for (Path file : files.filter(p -> p.toString().endsWith(".class")).toList()) {
                String name = root.relativize(file).toString().replace(file.getFileSystem().getSeparator(), ".");
                if (name.contains("module-info")) continue;
                found.add(Class.forName(name.substring(0, name.length() - ".class".length()), false, Host.class.getClassLoader()));
            }
        }
        modClasses.addAll(found);
        return found;
    }
}
