// Stand-in for Minecraft's Pack: a pack whose pack.mcmeta was read, with its selection settings.
package net.minecraft.server.packs.repository;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.server.packs.PackLocationInfo;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.PackSelectionConfig;
import net.minecraft.server.packs.PackType;

import org.slf4j.LoggerFactory;

public class Pack {
    private final PackLocationInfo location;
    private final ResourcesSupplier resources;
    private final PackSelectionConfig selection;

    private Pack(PackLocationInfo location, ResourcesSupplier resources, PackSelectionConfig selection) {
        this.location = location;
        this.resources = resources;
        this.selection = selection;
    }

    /** Null when the pack has no pack.mcmeta with a description and a numeric pack_format. */
    public static Pack readMetaAndCreate(PackLocationInfo location, ResourcesSupplier resources, PackType type,
            PackSelectionConfig selection) {
        // The pack type argument is ignored and any numeric pack_format is accepted, whereas the
        // game compares pack_format with its own version for that type and marks a mismatched pack
        // incompatible.
        try {
            String meta = resources.open(location).readRoot("pack.mcmeta");
            JsonObject pack = meta == null ? null : JsonParser.parseString(meta).getAsJsonObject().getAsJsonObject("pack");
            if (pack != null && pack.has("description") && pack.getAsJsonPrimitive("pack_format").isNumber()) {
                return new Pack(location, resources, selection);
            }
        } catch (Exception e) {
            LoggerFactory.getLogger(Pack.class).warn("Couldn't read the pack.mcmeta of {}: {}", location.id(), e.toString());
        }
        return null;
    }

    public String getId() {
        return location.id();
    }

    public PackSelectionConfig selectionConfig() {
        return selection;
    }

    public PackResources open() {
        return resources.open(location);
    }

    public enum Position {
        TOP, BOTTOM
    }

    @FunctionalInterface
    public interface ResourcesSupplier {
        PackResources open(PackLocationInfo location);
    }
}
