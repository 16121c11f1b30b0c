/*
 * Defines the mod's six custom payloads and registers their handlers under one protocol version.
 * The server sends the browser listing, a table's JSON and result messages. The client sends open,
 * save and reset requests. Each server handler checks the sender with allowedPlayer, parses the
 * id, and drops the request without a reply if either step fails. A successful save or reset is
 * followed by reloadThenSend, which reloads data asynchronously and then, on the server thread,
 * resends the table and a success Result.
 */
package com.normebex.modificationtable.network;

import com.mojang.serialization.DataResult;
import com.normebex.modificationtable.EditsPack;
import com.normebex.modificationtable.LootTables;
import com.normebex.modificationtable.ModificationTable;
import com.normebex.modificationtable.ModificationTableCommand;
import com.normebex.modificationtable.client.ClientHandlers;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * All traffic between the client and the server, on one protocol version.
 *
 * <p>Every client-to-server handler checks {@link ServerPlayer#hasPermissions}
 * itself and ignores requests from players who aren't ops.
 */
public final class ModificationTableNetwork {
    /**
     * Passed to the registrar as the version string shared by all six payloads below.
     */
    private static final String PROTOCOL = "1";

    /** Full table JSON. */
    private static final StreamCodec<ByteBuf, String> BIG_STRING = ByteBufCodecs.stringUtf8(1 << 20);

    private ModificationTableNetwork() {
    }

    public static void register(IEventBus modEventBus) {
        // Must be given the mod event bus, because RegisterPayloadHandlersEvent is fired there;
        // without this call no payload below is known to either side.
        modEventBus.addListener(ModificationTableNetwork::onRegisterPayloads);
    }

    private static void onRegisterPayloads(RegisterPayloadHandlersEvent event) {
        PayloadRegistrar r = event.registrar(PROTOCOL);
        // Client-bound handlers ignore the context and pass only the payload to ClientHandlers;
        // server-bound ones keep the context because allowedPlayer needs its player.
        r.playToClient(OpenBrowser.TYPE, OpenBrowser.CODEC, (p, ctx) -> ClientHandlers.openBrowser(p));
        r.playToClient(TableData.TYPE, TableData.CODEC, (p, ctx) -> ClientHandlers.tableData(p));
        r.playToClient(Result.TYPE, Result.CODEC, (p, ctx) -> ClientHandlers.result(p));
        r.playToServer(RequestTable.TYPE, RequestTable.CODEC, ModificationTableNetwork::onRequestTable);
        r.playToServer(SaveTable.TYPE, SaveTable.CODEC, ModificationTableNetwork::onSaveTable);
        r.playToServer(ResetTable.TYPE, ResetTable.CODEC, ModificationTableNetwork::onResetTable);
    }

    /** Opens the table browser: namespace->paths map plus the currently-edited ids. */
    public static void openBrowser(ServerPlayer player) {
        MinecraftServer server = player.server;
        // Groups ids by namespace, so "minecraft:chests/simple_dungeon" is added as
        // "chests/simple_dungeon" under key "minecraft"; paths keep the order LootTables.ids
        // yields and are not sorted here.
        Map<String, List<String>> byNamespace = new HashMap<>();
        for (ResourceLocation id : LootTables.ids(server)) {
            byNamespace.computeIfAbsent(id.getNamespace(), n -> new ArrayList<>()).add(id.getPath());
        }
        // Edited ids are sent as full "namespace:path" strings, unlike the split form of the map.
        List<String> edited = EditsPack.edited().stream().map(ResourceLocation::toString).toList();
        PacketDistributor.sendToPlayer(player, new OpenBrowser(byNamespace, edited));
    }

    // ---------- server-side handlers ----------

    private static ServerPlayer allowedPlayer(IPayloadContext ctx) {
        // The command's own op level. ctx.player() can be a non-ServerPlayer only on the wrong
        // side, and the instanceof check rejects that case too.
        if (ctx.player() instanceof ServerPlayer sp && sp.hasPermissions(ModificationTableCommand.PERMISSION)) return sp;
        // Rejections are only logged; callers treat the null as "drop the request" and send the
        // client nothing.
        ModificationTable.LOGGER.warn("Ignored a ModificationTable request from {} (not an op)",
                ctx.player().getName().getString());
        return null;
    }

    private static void sendTable(ServerPlayer player, ResourceLocation id) {
        DataResult<String> read = LootTables.read(player.server, id);
        // An error result carries no table, so the player gets a failed Result with the reader's
        // message instead of TableData.
        if (read.error().isPresent()) {
            PacketDistributor.sendToPlayer(player,
                    new Result(id.toString(), false, "Can't open this table: " + read.error().get().message()));
            return;
        }
        // The error was checked to be absent just above, so getOrThrow returns the JSON here
        // rather than throwing.
        PacketDistributor.sendToPlayer(player,
                new TableData(id.toString(), read.getOrThrow(), EditsPack.isEdited(id)));
    }

    private static void onRequestTable(RequestTable req, IPayloadContext ctx) {
        ServerPlayer player = allowedPlayer(ctx);
        // tryParse gives null for a malformed id such as one with uppercase letters or spaces, and
        // the next line drops that request just like one from a non-op.
        ResourceLocation id = ResourceLocation.tryParse(req.id());
        if (player == null || id == null) return;
        sendTable(player, id);
    }

    private static void onSaveTable(SaveTable save, IPayloadContext ctx) {
        ServerPlayer player = allowedPlayer(ctx);
        ResourceLocation id = ResourceLocation.tryParse(save.id());
        if (player == null || id == null) return;

        // LootTables.save returns null on success and an error message otherwise; on error no
        // reload runs and the message goes back as a failed Result.
        String err = LootTables.save(player.server, id, save.json());
        if (err != null) {
            PacketDistributor.sendToPlayer(player, new Result(id.toString(), false, err));
            return;
        }
        // Only a successful save is logged, and only then does the reload start.
        ModificationTable.LOGGER.info("{} edited loot table {}", player.getName().getString(), id);
        reloadThenSend(player, id, "Saved - loot table updated");
    }

    private static void onResetTable(ResetTable reset, IPayloadContext ctx) {
        ServerPlayer player = allowedPlayer(ctx);
        ResourceLocation id = ResourceLocation.tryParse(reset.id());
        if (player == null || id == null) return;

        // Same null-or-message contract as save, but reset takes only the id and not the server.
        String err = LootTables.reset(id);
        if (err != null) {
            PacketDistributor.sendToPlayer(player, new Result(id.toString(), false, err));
            return;
        }
        ModificationTable.LOGGER.info("{} reset loot table {}", player.getName().getString(), id);
        reloadThenSend(player, id, "Reset to the original table");
    }

    /** Reloads data, then hands the player the table as the game now sees it. */
    private static void reloadThenSend(ServerPlayer player, ResourceLocation id, String message) {
        MinecraftServer server = player.server;
        // whenComplete may run on whatever thread finished the reload, so server.execute moves the
        // work back onto the server thread before tables are read or packets sent.
        LootTables.reload(server).whenComplete((v, error) -> server.execute(() -> {
            // A failed reload still sends a failed Result but no TableData, so the client keeps
            // its previous copy.
            if (error != null) {
                ModificationTable.LOGGER.error("Reload after a ModificationTable change failed", error);
                PacketDistributor.sendToPlayer(player,
                        new Result(id.toString(), false, "Saved, but the reload failed - use /reload"));
                return;
            }
            // Resend the table as it is after the reload.
            sendTable(player, id);
            // Sent after sendTable, so the new TableData goes out before this success message.
            PacketDistributor.sendToPlayer(player, new Result(id.toString(), true, message));
        }));
    }

    private static ResourceLocation typeId(String path) {
        // Every payload id lives in the "modificationtable" namespace, e.g. typeId("save_table")
        // is "modificationtable:save_table".
        return ResourceLocation.fromNamespaceAndPath("modificationtable", path);
    }

    // ---------- payloads ----------

    /** server -> client: every table id (by namespace) plus the edited ones. */
    public record OpenBrowser(Map<String, List<String>> tablesByNamespace, List<String> edited)
            implements CustomPacketPayload {
        static final Type<OpenBrowser> TYPE = new Type<>(typeId("open_browser"));
        /**
         * Decodes the map into a HashMap whose values are string lists; each namespace, path and
         * edited id uses the default STRING_UTF8 length limit.
         */
        static final StreamCodec<ByteBuf, OpenBrowser> CODEC = StreamCodec.composite(
                ByteBufCodecs.map(HashMap::new, ByteBufCodecs.STRING_UTF8,
                        ByteBufCodecs.STRING_UTF8.apply(ByteBufCodecs.list())), OpenBrowser::tablesByNamespace,
                ByteBufCodecs.STRING_UTF8.apply(ByteBufCodecs.list()), OpenBrowser::edited,
                OpenBrowser::new);

        @Override
        public Type<OpenBrowser> type() {
            return TYPE;
        }
    }

    /** server -> client: one table's full JSON. */
    public record TableData(String id, String json, boolean edited) implements CustomPacketPayload {
        static final Type<TableData> TYPE = new Type<>(typeId("table_data"));
        /**
         * Only the JSON uses BIG_STRING; the id and the edited flag use ordinary codecs.
         */
        static final StreamCodec<ByteBuf, TableData> CODEC = StreamCodec.composite(
                ByteBufCodecs.STRING_UTF8, TableData::id,
                BIG_STRING, TableData::json,
                ByteBufCodecs.BOOL, TableData::edited,
                TableData::new);

        @Override
        public Type<TableData> type() {
            return TYPE;
        }
    }

    /** server -> client: outcome of opening, saving or resetting a table. */
    public record Result(String id, boolean ok, String message) implements CustomPacketPayload {
        static final Type<Result> TYPE = new Type<>(typeId("result"));
        /**
         * ok is false for every failure path above and true only after a completed reload; id
         * names the table the message is about.
         */
        static final StreamCodec<ByteBuf, Result> CODEC = StreamCodec.composite(
                ByteBufCodecs.STRING_UTF8, Result::id,
                ByteBufCodecs.BOOL, Result::ok,
                ByteBufCodecs.STRING_UTF8, Result::message,
                Result::new);

        @Override
        public Type<Result> type() {
            return TYPE;
        }
    }

    /** client -> server: open this table. */
    public record RequestTable(String id) implements CustomPacketPayload {
        public static final Type<RequestTable> TYPE = new Type<>(typeId("request_table"));
        /**
         * The payload is one string, so the codec maps STRING_UTF8 straight to and from the
         * record.
         */
        static final StreamCodec<ByteBuf, RequestTable> CODEC =
                ByteBufCodecs.STRING_UTF8.map(RequestTable::new, RequestTable::id);

        @Override
        public Type<RequestTable> type() {
            return TYPE;
        }
    }

    /** Biggest table JSON a client may save. */
    public static final int MAX_SAVE_CHARS = 30_000;

    /**
     * With this codec a save JSON longer than MAX_SAVE_CHARS fails to decode on the server and
     * never reaches onSaveTable.
     */
    private static final StreamCodec<ByteBuf, String> SAVE_STRING = ByteBufCodecs.stringUtf8(MAX_SAVE_CHARS);

    /** client -> server: replace this table. */
    public record SaveTable(String id, String json) implements CustomPacketPayload {
        public static final Type<SaveTable> TYPE = new Type<>(typeId("save_table"));
        /**
         * The id keeps the default string limit while the JSON is capped by SAVE_STRING.
         */
        static final StreamCodec<ByteBuf, SaveTable> CODEC = StreamCodec.composite(
                ByteBufCodecs.STRING_UTF8, SaveTable::id,
                SAVE_STRING, SaveTable::json,
                SaveTable::new);

        @Override
        public Type<SaveTable> type() {
            return TYPE;
        }
    }

    /** client -> server: reset this table to the original. */
    public record ResetTable(String id) implements CustomPacketPayload {
        public static final Type<ResetTable> TYPE = new Type<>(typeId("reset_table"));
        /**
         * Built like RequestTable's codec; the server handles it with onResetTable.
         */
        static final StreamCodec<ByteBuf, ResetTable> CODEC =
                ByteBufCodecs.STRING_UTF8.map(ResetTable::new, ResetTable::id);

        @Override
        public Type<ResetTable> type() {
            return TYPE;
        }
    }
}
