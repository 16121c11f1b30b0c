// Stand-in's client main class (the game's is net.minecraft.client.main.Main): boots, then takes one action a line.
package standin;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;

public final class Launcher {
    private static final int KEY_BACKSPACE = 259;
    private static int mouseX;
    private static int mouseY;

    private Launcher() {}

    /** Arguments: the player's permission level, 4 (a singleplayer owner with cheats on) when left out. */
    public static void main(String[] args) throws Exception {
        Host.boot();
        // The first argument is a permission level, unlike the game's client main class, which
        // reads named options such as --username.
        if (args.length > 0) Host.connect(Integer.parseInt(args[0]));
        print();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            if (line.isBlank()) continue;
            System.out.println("> " + line);
            act(line);
            print();
        }
    }

    /**
     * One action: /COMMAND, click X Y [N], type TEXT, backspace [N], scroll X Y AMOUNT, drag X1 Y1 X2 Y2,
     * shift on|off.
     */
    public static void act(String line) {
        if (line.startsWith("/")) {
            Host.runCommand(line.substring(1), true);
            return;
        }
        String[] words = line.trim().split("\\s+");
        Screen screen = Minecraft.getInstance().screen;
        if (screen == null && !words[0].equals("shift")) {
            System.out.println("No screen is open");
            return;
        }
        try {
            switch (words[0]) {
                case "shift" -> Host.shiftDown = words[1].equals("on");
                case "type" -> line.trim().substring(5).chars().forEach(c -> screen.charTyped((char) c, 0));
                case "backspace" -> {
                    for (int i = count(words, 1); i > 0; i--) screen.keyPressed(KEY_BACKSPACE, 0, 0);
                }
                case "click" -> {
                    move(words[1], words[2]);
                    for (int i = count(words, 3); i > 0; i--) {
                        screen.mouseClicked(mouseX, mouseY, 0);
                        screen.mouseReleased(mouseX, mouseY, 0);
                    }
                }
                case "scroll" -> {
                    move(words[1], words[2]);
                    screen.mouseScrolled(mouseX, mouseY, 0, Double.parseDouble(words[3]));
                }
                case "drag" -> {
                    move(words[1], words[2]);
                    screen.mouseClicked(mouseX, mouseY, 0);
                    int fromX = mouseX;
                    int fromY = mouseY;
                    move(words[3], words[4]);
                    // One drag event carries the whole move as its delta, where the game sends one
                    // per cursor movement with small deltas.
                    screen.mouseDragged(mouseX, mouseY, 0, mouseX - fromX, mouseY - fromY);
                    screen.mouseReleased(mouseX, mouseY, 0);
                }
                default -> System.out.println("Unknown action: " + line);
            }
        } catch (RuntimeException e) {
            System.out.println("Can't read the action '" + line + "': " + e);
        }
    }

    private static int count(String[] words, int index) {
        return words.length > index ? Integer.parseInt(words[index]) : 1;
    }

    private static void move(String x, String y) {
        mouseX = Integer.parseInt(x);
        mouseY = Integer.parseInt(y);
    }

    /** What the open screen draws now, with the mouse where the last action left it; empty with no screen. */
    public static List<GuiGraphics.Drawn> frame() {
        Screen screen = Minecraft.getInstance().screen;
        if (screen == null) return List.of();
        GuiGraphics graphics = new GuiGraphics();
        screen.render(graphics, mouseX, mouseY, 0);
        return graphics.drawn();
    }

    public static void print() {
        Screen screen = Minecraft.getInstance().screen;
        if (screen == null) {
            System.out.println("== no screen open ==");
            return;
        }
        System.out.println("== " + screen.getClass().getSimpleName() + " \"" + screen.getTitle().getString() + "\" ==");
        for (GuiGraphics.Drawn d : frame()) {
            if (d.kind().equals("sprite")) continue;
            String size = d.width() > 0 ? " " + d.width() + "x" + d.height() : "";
            System.out.printf("  %-7s %d,%d%s \"%s\" %s%n", d.kind(), d.x(), d.y(), size, d.text(), d.style());
        }
    }
}
