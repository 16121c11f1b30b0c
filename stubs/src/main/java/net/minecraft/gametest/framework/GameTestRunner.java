// Stand-in for Minecraft's game-test runner: runs every @GameTest of the loaded mods' @GameTestHolder classes.
package net.minecraft.gametest.framework;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Comparator;

import net.minecraft.server.MinecraftServer;
import net.neoforged.neoforge.gametest.GameTestHolder;

import standin.Host;

public final class GameTestRunner {
    private GameTestRunner() {}

    /** Prints each result and the totals; returns how many failed. */
    public static int runAll(MinecraftServer server) {
        int passed = 0;
        int failed = 0;
        for (Class<?> holder : Host.modClassesAnnotated(GameTestHolder.class)) {
            Method[] methods = holder.getMethods();
            Arrays.sort(methods, Comparator.comparing(Method::getName));
            for (Method method : methods) {
                GameTest test = method.getAnnotation(GameTest.class);
                if (test == null) continue;
                String error = run(server, method, test.timeoutTicks());
                System.out.println("[GameTest] " + holder.getSimpleName() + "." + method.getName() + ": "
                        + (error == null ? "passed" : "FAILED - " + error));
                if (error == null) passed++; else failed++;
            }
        }
        System.out.println(passed + " passed, " + failed + " failed");
        return failed;
    }

    /** The test method, then one tick after another until it succeeds, fails or times out; null when it passed. */
    private static String run(MinecraftServer server, Method method, int timeoutTicks) {
        // The template is never placed; Minecraft builds each test's structure before running it.
        GameTestHelper helper = new GameTestHelper(server.overworld());
        try {
            method.invoke(null, helper);
            for (int tick = 0; !helper.succeeded; tick++) {
                if (tick >= timeoutTicks) return "timed out after " + timeoutTicks + " ticks";
                helper.tickCallbacks.forEach(Runnable::run);
            }
            return null;
        } catch (InvocationTargetException e) {
            return e.getCause().toString();
        } catch (Exception e) {
            return e.toString();
        }
    }
}
