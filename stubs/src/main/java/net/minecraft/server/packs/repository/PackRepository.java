// Stand-in for Minecraft's PackRepository: the packs its sources offer, and the selected ones in load order.
package net.minecraft.server.packs.repository;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PackRepository {
    private final List<RepositorySource> sources;
    private Map<String, Pack> available = new LinkedHashMap<>();
    private List<Pack> selected = new ArrayList<>();

    public PackRepository(List<RepositorySource> sources) {
        this.sources = sources;
    }

    /** Rescans the sources; a selected pack that is gone drops out of the selection. */
    public void reload() {
        Map<String, Pack> found = new LinkedHashMap<>();
        sources.forEach(source -> source.loadPacks(pack -> found.put(pack.getId(), pack)));
        available = found;
        setSelected(getSelectedIds());
    }

    /** Selects the given packs and every required one; bottom packs load first and top packs last, so they win. */
    public void setSelected(Collection<String> ids) {
        List<Pack> packs = new ArrayList<>();
        for (Pack pack : available.values()) {
            if (ids.contains(pack.getId()) || pack.selectionConfig().required()) packs.add(pack);
        }
        // Packs keep source order within each position here; the game keeps the order of the given
        // ids.
        packs.sort(Comparator.comparingInt(pack -> switch (pack.selectionConfig().defaultPosition()) {
            case BOTTOM -> 0;
            case TOP -> 1;
        }));
        selected = packs;
    }

    public Collection<String> getSelectedIds() {
        return selected.stream().map(Pack::getId).toList();
    }

    public List<Pack> getSelectedPacks() {
        return selected;
    }

    public boolean isAvailable(String id) {
        return available.containsKey(id);
    }
}
