// Stand-in for Minecraft's GameTestHelper: a running test's level, its outcome and its tick callbacks.
package net.minecraft.gametest.framework;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerLevel;

public class GameTestHelper {
    private final ServerLevel level;
    final List<Runnable> tickCallbacks = new ArrayList<>();
    boolean succeeded;

    GameTestHelper(ServerLevel level) {
        this.level = level;
    }

    public ServerLevel getLevel() {
        return level;
    }

    /** Ends the test as failed by throwing, as the game does. */
    public void fail(String message) {
        throw new IllegalStateException(message);
    }

    public void succeed() {
        succeeded = true;
    }

    public void onEachTick(Runnable callback) {
        tickCallbacks.add(callback);
    }
}
