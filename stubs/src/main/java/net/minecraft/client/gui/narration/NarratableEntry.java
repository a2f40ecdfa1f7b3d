// Stand-in of the game for running the mod here.
package net.minecraft.client.gui.narration;

public interface NarratableEntry {
}
