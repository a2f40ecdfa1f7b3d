// Stand-in of the game for running the mod here.
package dev.ryanhcode.sable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.jetbrains.annotations.Nullable;

import net.minecraft.core.Position;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** Finds the sub-level holding a local position and measures distances in the world through sub-level poses. */
public final class SableHelper {
    private final Map<Level, List<SubLevel>> subLevels = new WeakHashMap<>();

    /** Places a sub-level in the given levels (a world's server and client level). */
    public void place(SubLevel subLevel, Level... levels) {
        for (Level level : levels) {
            this.subLevels.computeIfAbsent(level, ignored -> new ArrayList<>()).add(subLevel);
        }
    }

    public @Nullable SubLevel getContaining(Level level, Position pos) {
        for (SubLevel subLevel : this.subLevels.getOrDefault(level, List.of())) {
            if (subLevel.contains(pos)) {
                return subLevel;
            }
        }
        return null;
    }

    public double distanceSquaredWithSubLevels(Level level, Position first, Position second) {
        return this.toWorld(level, first).distanceToSqr(this.toWorld(level, second));
    }

    private Vec3 toWorld(Level level, Position pos) {
        Vec3 vec = new Vec3(pos.x(), pos.y(), pos.z());
        SubLevel subLevel = this.getContaining(level, pos);
        return subLevel == null ? vec : subLevel.renderPose().transformPosition(vec);
    }
}
