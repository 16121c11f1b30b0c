// Stand-in for Minecraft's FeatureFlagSet: the enabled features, all of them here.
package net.minecraft.world.flag;

public final class FeatureFlagSet {}
