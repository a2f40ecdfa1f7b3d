// Stand-in of the game for running the mod here.
package net.minecraft.core.particles;

public interface ParticleOptions {
}
