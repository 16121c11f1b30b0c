// Stand-in for Minecraft's BuiltInPackSource: opens a built-in pack's resources by its location.
package net.minecraft.server.packs.repository;

import java.util.function.Function;

import net.minecraft.server.packs.PackLocationInfo;
import net.minecraft.server.packs.PackResources;

public final class BuiltInPackSource {
    private BuiltInPackSource() {}

    public static Pack.ResourcesSupplier fromName(Function<PackLocationInfo, PackResources> onName) {
        return onName::apply;
    }
}
