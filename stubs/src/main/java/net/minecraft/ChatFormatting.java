// Stand-in for Minecraft's ChatFormatting: the text styles the mod uses.
package net.minecraft;

public enum ChatFormatting {
    GRAY, DARK_GRAY, GOLD, BOLD, YELLOW, GREEN, RED, ITALIC
}
