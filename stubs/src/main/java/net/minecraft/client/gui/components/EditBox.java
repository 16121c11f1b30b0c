// Stand-in for Minecraft's EditBox: a text field that takes typed characters up to its maximum length.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private static final int KEY_BACKSPACE = 259;
    private String value = "";
    private Component hint;
    private Consumer<String> responder;
    private boolean bordered = true;
    private int textColor = 0xE0E0E0;
    private int maxLength = 32;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
    }

    public void setHint(Component hint) {
        this.hint = hint;
    }

    public void setValue(String value) {
        this.value = value.length() > maxLength ? value.substring(0, maxLength) : value;
        if (responder != null) responder.accept(this.value);
    }

    public String getValue() {
        return value;
    }

    public void setResponder(Consumer<String> responder) {
        this.responder = responder;
    }

    public void setBordered(boolean bordered) {
        this.bordered = bordered;
    }

    public void setTextColor(int color) {
        this.textColor = color;
    }

    public void setMaxLength(int maxLength) {
        // The current value is not cut to the new limit here; the game truncates it at once.
        this.maxLength = maxLength;
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        return isMouseOver(mouseX, mouseY);
    }

    @Override
    public boolean charTyped(char c, int modifiers) {
        // Any character is accepted here, focused or not. The game's field ignores typing when it
        // cannot take input and drops characters not allowed in chat.
        if (value.length() >= maxLength) return false;
        setValue(value + c);
        return true;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (keyCode != KEY_BACKSPACE || value.isEmpty()) return false;
        // Always removes the last character; the game's field deletes at its cursor, which is not
        // tracked here.
        setValue(value.substring(0, value.length() - 1));
        return true;
    }

    /** The hint shows while the field is empty and not focused. */
    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        int textX = bordered ? x + 4 : x;
        int textY = bordered ? y + (height - 8) / 2 : y;
        boolean showHint = value.isEmpty() && !isFocused() && hint != null;
        String text = showHint ? hint.getString() : value;
        graphics.record("field", text, textX, textY, width, height,
                (showHint ? "hint" : "#" + Integer.toHexString(textColor)) + (isFocused() ? " focused" : ""));
    }
}
