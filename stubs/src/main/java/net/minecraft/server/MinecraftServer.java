// Stand-in for Minecraft's integrated server: its packs, the data they load, its commands and its one thread.
package net.minecraft.server;

import com.google.gson.JsonParser;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.JsonOps;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.repository.PackRepository;
import net.minecraft.world.level.storage.loot.LootTable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MinecraftServer {
    private static final Logger LOGGER = LoggerFactory.getLogger(MinecraftServer.class);
    private final PackRepository packRepository;
    private final CommandDispatcher<CommandSourceStack> commands = new CommandDispatcher<>();
    private final ServerLevel overworld = new ServerLevel(this);
    private ReloadableServerRegistries.Holder registries = new ReloadableServerRegistries.Holder(Map.of());

    public MinecraftServer(PackRepository packRepository) {
        this.packRepository = packRepository;
    }

    public ReloadableServerRegistries.Holder reloadableRegistries() {
        return registries;
    }

    public PackRepository getPackRepository() {
        return packRepository;
    }

    public CommandDispatcher<CommandSourceStack> getCommands() {
        return commands;
    }

    public ServerLevel overworld() {
        return overworld;
    }

    /** Everything runs on the one thread here, so a task runs at once. */
    public void execute(Runnable task) {
        // The game's server queues a task that arrives from another thread for its main loop,
        // while this stub never queues.
        task.run();
    }

    /**
     * Loads the loot tables of the given packs, later packs replacing earlier ones; a table that doesn't
     * parse is left out. The new tables replace the old only when the whole reload succeeds.
     */
    public CompletableFuture<Void> reloadResources(Collection<String> selectedIds) {
        // Loads only loot tables, synchronously, and returns a future that is already finished,
        // whereas the game reloads all server data asynchronously and completes the future later
        // on its own thread.
        try {
            packRepository.setSelected(selectedIds);
            Map<ResourceLocation, LootTable> tables = new LinkedHashMap<>();
            for (Pack pack : packRepository.getSelectedPacks()) {
                for (Map.Entry<ResourceLocation, String> file : pack.open().lootTables().entrySet()) {
                    DataResult<LootTable> parsed = parse(file.getValue());
                    if (parsed.error().isPresent()) {
                        LOGGER.error("Couldn't parse loot table {} from pack {}: {}", file.getKey(), pack.getId(),
                                parsed.error().get().message());
                    } else {
                        tables.put(file.getKey(), parsed.getOrThrow());
                    }
                }
            }
            registries = new ReloadableServerRegistries.Holder(tables);
            return CompletableFuture.completedFuture(null);
        } catch (Exception e) {
            return CompletableFuture.failedFuture(e);
        }
    }

    private DataResult<LootTable> parse(String text) {
        try {
            return LootTable.DIRECT_CODEC.parse(registries.get().createSerializationContext(JsonOps.INSTANCE),
                    JsonParser.parseString(text));
        } catch (RuntimeException e) {
            return DataResult.error(e::getMessage);
        }
    }
}
