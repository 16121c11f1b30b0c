// Stand-in's vanilla data: the items in their creative tabs, and the built-in data pack with its loot tables.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackLocationInfo;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.PackSelectionConfig;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.repository.PackSource;
import net.minecraft.server.packs.repository.RepositorySource;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;

public final class Vanilla {
    /** The built-in "vanilla" data pack: always selected, always at the bottom. */
    public static final RepositorySource PACK_SOURCE = onLoad -> onLoad.accept(Pack.readMetaAndCreate(
            new PackLocationInfo("vanilla", Component.literal("Minecraft"), PackSource.BUILT_IN, Optional.empty()),
            info -> new Resources(), PackType.SERVER_DATA, new PackSelectionConfig(true, Pack.Position.BOTTOM, true)));
    private static final List<ResourceLocation> BLOCK_ITEMS = new ArrayList<>();

    private Vanilla() {}

    /** Air first, so it is the item registry's default; then standin/items.txt, a tab a line. */
    public static void registerItemsAndTabs(Registry<Item> items, Registry<CreativeModeTab> tabs) {
        items.register(ResourceLocation.withDefaultNamespace("air"), new Item("Air"));
        for (String line : read("items.txt").split("\n")) {
            if (line.isBlank() || line.startsWith("#")) continue;
            String tab = line.substring(0, line.indexOf(':'));
            List<Item> tabItems = new ArrayList<>();
            for (String path : line.substring(tab.length() + 1).trim().split(" ")) {
                ResourceLocation id = ResourceLocation.withDefaultNamespace(path);
                // Item and tab names here are title-cased ids, where the game gives each a
                // translation key resolved through the language files.
                tabItems.add(items.register(id, new Item(titleCase(path))));
                if (tab.endsWith("_blocks") && !tab.equals("op_blocks")) BLOCK_ITEMS.add(id);
            }
            tabs.register(ResourceLocation.withDefaultNamespace(tab), new CreativeModeTab(Component.literal(titleCase(tab)), tabItems));
        }
    }

    /** "golden_apple" reads "Golden Apple". */
    private static String titleCase(String path) {
        return String.join(" ", Arrays.stream(path.split("_"))
                .map(word -> Character.toUpperCase(word.charAt(0)) + word.substring(1)).toList());
    }

    private static String read(String name) {
        try (InputStream in = Vanilla.class.getResourceAsStream("/standin/" + name)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The hand-written tables, plus a self-drop table per block item, as vanilla's data generator makes them. */
    private static final class Resources implements PackResources {
        @Override
        public String readRoot(String name) {
            return name.equals("pack.mcmeta") ? "{\"pack\":{\"description\":\"The default data for Minecraft\",\"pack_format\":48}}" : null;
        }

        @Override
        public Map<ResourceLocation, String> lootTables() {
            Map<ResourceLocation, String> tables = new LinkedHashMap<>();
            BuiltInRegistries.ITEM.iterator(); // loading the item registry fills BLOCK_ITEMS
            for (ResourceLocation block : BLOCK_ITEMS) {
                tables.put(ResourceLocation.withDefaultNamespace("blocks/" + block.getPath()),
                        "{\"type\":\"minecraft:block\",\"pools\":[{\"rolls\":1,\"entries\":[{\"type\":\"minecraft:item\",\"name\":\""
                                + block + "\"}],\"conditions\":[{\"condition\":\"minecraft:survives_explosion\"}]}]}");
            }
            for (Map.Entry<String, JsonElement> table : JsonParser.parseString(read("vanilla_loot_tables.json")).getAsJsonObject().entrySet()) {
                tables.put(ResourceLocation.tryParse(table.getKey()), table.getValue().toString());
            }
            return tables;
        }
    }
}
