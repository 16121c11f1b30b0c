// Stand-in for Minecraft's PathPackResources: a pack in a folder on disk.
package net.minecraft.server.packs;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceLocation;

public class PathPackResources implements PackResources {
    private final Path root;

    /**
     * The location info is dropped, whereas the game's pack resources keep it and take their pack
     * id from it.
     */
    public PathPackResources(PackLocationInfo info, Path root) {
        this.root = root;
    }

    @Override
    public String readRoot(String name) throws IOException {
        Path file = root.resolve(name);
        return Files.isRegularFile(file) ? Files.readString(file, StandardCharsets.UTF_8) : null;
    }

    @Override
    public Map<ResourceLocation, String> lootTables() throws IOException {
        Map<ResourceLocation, String> out = new TreeMap<>(Comparator.comparing(ResourceLocation::toString));
        Path data = root.resolve("data");
        if (!Files.isDirectory(data)) return out;
        List<Path> files;
        try (Stream<Path> walk = Files.walk(data)) {
            files = walk.filter(p -> p.toString().endsWith(".json")).toList();
        }
        for (Path file : files) {
            Path rel = data.relativize(file);
            if (rel.getNameCount() < 3 || !rel.getName(1).toString().equals("loot_table")) continue;
            String path = rel.subpath(2, rel.getNameCount()).toString().replace('\\', '/');
            ResourceLocation id = ResourceLocation.tryBuild(rel.getName(0).toString(), path.substring(0, path.length() - 5));
            if (id != null) out.put(id, Files.readString(file, StandardCharsets.UTF_8));
        }
        return out;
    }
}
