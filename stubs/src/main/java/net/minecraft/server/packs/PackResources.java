// Stand-in for Minecraft's PackResources: the files of a pack that the stand-in reads.
package net.minecraft.server.packs;

import java.io.IOException;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public interface PackResources {
    /** A file at the pack's root, such as pack.mcmeta, or null when it has none. */
    String readRoot(String name) throws IOException;

    /** The text of every data/NAMESPACE/loot_table/PATH.json, by table id. */
    Map<ResourceLocation, String> lootTables() throws IOException;
}
