/*
 * Runs GameTestRunner.runAll on a game freshly reset by Game.start and expects it to report 0.
 */
package com.normebex.modificationtable;

import static org.junit.jupiter.api.Assertions.assertEquals;

import net.minecraft.gametest.framework.GameTestRunner;

import org.junit.jupiter.api.Test;

class GameTestsTest {
    @Test
    void theModsGameTestsPassOnTheIntegratedServer() throws Exception {
        assertEquals(0, GameTestRunner.runAll(Game.start()));
    }
}
