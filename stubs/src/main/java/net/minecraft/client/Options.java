// Stand-in of the game for running the mod here.
package net.minecraft.client;

public class Options {
    public final KeyMapping keyPlayerList = new KeyMapping("key.playerlist");
}
