// Stand-in for Minecraft's RepositorySource: hands packs to a pack repository on each scan.
package net.minecraft.server.packs.repository;

import java.util.function.Consumer;

@FunctionalInterface
public interface RepositorySource {
    void loadPacks(Consumer<Pack> onLoad);
}
