// Stand-in for Minecraft's ClientLevel: the client's world, here only its registries.
package net.minecraft.client.multiplayer;

import net.minecraft.core.HolderLookup;

public class ClientLevel {
    private final HolderLookup.Provider registries = new HolderLookup.Provider();

    public HolderLookup.Provider registryAccess() {
        return registries;
    }
}
