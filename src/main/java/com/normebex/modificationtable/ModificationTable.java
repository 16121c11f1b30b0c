package com.normebex.modificationtable;

import com.mojang.logging.LogUtils;
import com.normebex.modificationtable.network.ModificationTableNetwork;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;

import org.slf4j.Logger;

@Mod(ModificationTable.MODID)
public class ModificationTable {
    public static final String MODID = "modificationtable";
    /**
     * Shared by EditsPack and LootTables for their IO error reports.
     */
    public static final Logger LOGGER = LogUtils.getLogger();

    public ModificationTable(IEventBus modEventBus, ModContainer modContainer) {
        // Creates the edits-pack skeleton on disk (config dir) and registers the pack at
        // the TOP position - see EditsPack.onAddPackFinders.
        EditsPack.init();
        // AddPackFindersEvent fires on the mod bus, not NeoForge.EVENT_BUS.
        modEventBus.addListener(EditsPack::onAddPackFinders);

        // Network payloads (see ModificationTableNetwork).
        ModificationTableNetwork.register(modEventBus);

        // Operator-gated /modificationtable command that opens the browser.
        NeoForge.EVENT_BUS.addListener(ModificationTableCommand::onRegisterCommands);
    }
}
