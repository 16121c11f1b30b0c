// Stand-in for Minecraft's GuiGraphics: draws nothing, records what would be drawn so a screen can be read as text.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public class GuiGraphics {
    private final List<Drawn> drawn = new ArrayList<>();

    /** One thing drawn: its kind (text, icon, sprite, fill, tooltip, button, field), text, bounds and style. */
    public record Drawn(String kind, String text, int x, int y, int width, int height, String style) {}

    public List<Drawn> drawn() {
        return drawn;
    }

    public void record(String kind, String text, int x, int y, int width, int height, String style) {
        drawn.add(new Drawn(kind, text, x, y, width, height, style));
    }

    /** The text's styles, then its colour when that isn't plain white. */
    public static String style(Component text, int color) {
        String styles = text.getStyles().stream().map(Enum::name).collect(Collectors.joining(" "));
        return color == 0xFFFFFF ? styles : (styles + " #" + Integer.toHexString(color)).trim();
    }

    public void drawString(Font font, String text, int x, int y, int color) {
        drawString(font, Component.literal(text), x, y, color);
    }

    public void drawString(Font font, Component text, int x, int y, int color) {
        drawString(font, text, x, y, color, true);
    }

    /**
     * dropShadow is ignored here, and nothing is drawn; the game's method draws a shadow under the
     * text when it is true and returns an int, where this one returns nothing.
     */
    public void drawString(Font font, Component text, int x, int y, int color, boolean dropShadow) {
        if (!text.getString().isEmpty()) record("text", text.getString(), x, y, font.width(text), font.lineHeight, style(text, color));
    }

    public void drawCenteredString(Font font, Component text, int centerX, int y, int color) {
        drawString(font, text, centerX - font.width(text) / 2, y, color);
    }

    public void renderItem(ItemStack stack, int x, int y) {
        record("icon", stack.getHoverName().getString(), x, y, 16, 16, "");
    }

    public void blitSprite(ResourceLocation sprite, int x, int y, int width, int height) {
        record("sprite", sprite.toString(), x, y, width, height, "");
    }

    /**
     * uOffset and vOffset are ignored here; the game reads the texture region at those offsets.
     */
    public void blit(ResourceLocation texture, int x, int y, int uOffset, int vOffset, int width, int height) {
        record("sprite", texture.toString(), x, y, width, height, "");
    }

    public void fill(int minX, int minY, int maxX, int maxY, int color) {
        // Reversed corners give a negative width or height here, whereas the game swaps them
        // before filling.
        record("fill", "", minX, minY, maxX - minX, maxY - minY, "#" + Integer.toHexString(color));
    }

    public void renderTooltip(Font font, Component text, int mouseX, int mouseY) {
        renderComponentTooltip(font, List.of(text), mouseX, mouseY);
    }

    public void renderComponentTooltip(Font font, List<Component> lines, int mouseX, int mouseY) {
        String text = lines.stream().map(Component::getString).collect(Collectors.joining(" | "));
        record("tooltip", text, mouseX, mouseY, 0, 0, "");
    }
}
