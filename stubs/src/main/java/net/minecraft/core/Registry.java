// Stand-in for Minecraft's Registry: values by id in registration order, with an optional default.
package net.minecraft.core;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class Registry<T> implements Iterable<T> {
    private final Map<ResourceLocation, T> byId = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> ids = new LinkedHashMap<>();
    private T defaultValue;

    public T register(ResourceLocation id, T value) {
        if (byId.isEmpty()) defaultValue = value;
        // A repeated id replaces the value here; Minecraft refuses duplicate keys.
        byId.put(id, value);
        ids.put(value, id);
        return value;
    }

    /** The first value registered stands in for an unknown id, as air does for items. */
    public T get(ResourceLocation id) {
        return byId.getOrDefault(id, defaultValue);
    }

    public boolean containsKey(ResourceLocation id) {
        return byId.containsKey(id);
    }

    public ResourceLocation getKey(T value) {
        return ids.get(value);
    }

    @Override
    public Iterator<T> iterator() {
        return byId.values().iterator();
    }
}
