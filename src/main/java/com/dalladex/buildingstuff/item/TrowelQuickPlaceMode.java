/*
 * Models the two rectangle shapes of a trowel's quick-place: a horizontal floor at the first
 * position's height, or a vertical wall whose plane follows the axis of the activation face. A
 * mode projects a target onto its plane, checks or clamps the span from the first position, and
 * lists each block of the rectangle between them. Each mode also carries a status translation key
 * and picks the face to place against, and a mode can be derived from a clicked face or restored
 * from a stored ordinal.
 */
package com.dalladex.buildingstuff.item;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

public enum TrowelQuickPlaceMode {
    FLOOR("status.donsbuildingstuff.quick_place.mode.floor"),
    WALL("status.donsbuildingstuff.quick_place.mode.wall");

    private final String statusTranslationKey;

    TrowelQuickPlaceMode(String statusTranslationKey) {
        this.statusTranslationKey = statusTranslationKey;
    }

    public String getStatusTranslationKey() {
        return this.statusTranslationKey;
    }

    /**
     * With exactly two constants, cycling is a plain swap.
     */
    public TrowelQuickPlaceMode next() {
        return this == FLOOR ? WALL : FLOOR;
    }

    /**
     * FLOOR keeps the first Y. WALL keeps the first X for an X-axis face, so it spans Y and Z; any
     * other face keeps the first Z. For example, with first (0,64,0), target (3,70,5) and face
     * EAST, the result is (0,70,5).
     */
    public BlockPos project(BlockPos firstPos, BlockPos targetPos, Direction activationFace) {
        return switch (this) {
            case FLOOR -> new BlockPos(targetPos.getX(), firstPos.getY(), targetPos.getZ());
            case WALL -> activationFace.getAxis() == Direction.Axis.X
                ? new BlockPos(firstPos.getX(), targetPos.getY(), targetPos.getZ())
                : new BlockPos(targetPos.getX(), targetPos.getY(), firstPos.getZ());
        };
    }

    /**
     * An over-long span yields an empty list rather than a trimmed one. A target passed through
     * clampToMaxSpan passes the check for any maxSpan of at least 1, and a maxSpan of 0 or less
     * always gives an empty list.
     */
    public List<BlockPos> collectPositions(BlockPos firstPos, BlockPos targetPos, Direction activationFace, int maxSpan) {
        BlockPos projectedPos = this.project(firstPos, targetPos, activationFace);
        if (!this.isWithinMaxSpan(firstPos, projectedPos, activationFace, maxSpan)) {
            return List.of();
        }

        List<BlockPos> positions = new ArrayList<>();
        switch (this) {
            case FLOOR -> {
                // Counts are inclusive. With first x=2 and projected x=-1, the width is 4 and
                // xStep is -1, so the loop visits x=2,1,0,-1.
                int width = Math.abs(projectedPos.getX() - firstPos.getX()) + 1;
                int depth = Math.abs(projectedPos.getZ() - firstPos.getZ()) + 1;
                int xStep = stepTowards(firstPos.getX(), projectedPos.getX());
                int zStep = stepTowards(firstPos.getZ(), projectedPos.getZ());
                // Rows run along Z in the outer loop and X in the inner loop, so the list starts
                // at firstPos and ends at the projected corner.
                for (int depthIndex = 0; depthIndex < depth; ++depthIndex) {
                    int z = firstPos.getZ() + depthIndex * zStep;
                    for (int widthIndex = 0; widthIndex < width; ++widthIndex) {
                        int x = firstPos.getX() + widthIndex * xStep;
                        positions.add(new BlockPos(x, firstPos.getY(), z));
                    }
                }
            }
            case WALL -> {
                int height = Math.abs(projectedPos.getY() - firstPos.getY()) + 1;
                int yStep = stepTowards(firstPos.getY(), projectedPos.getY());
                // This must match the axis choice in project and isWithinMaxSpan; an X-axis face
                // puts the wall in the Y-Z plane at the first X.
                if (activationFace.getAxis() == Direction.Axis.X) {
                    int width = Math.abs(projectedPos.getZ() - firstPos.getZ()) + 1;
                    int zStep = stepTowards(firstPos.getZ(), projectedPos.getZ());
                    for (int heightIndex = 0; heightIndex < height; ++heightIndex) {
                        int y = firstPos.getY() + heightIndex * yStep;
                        for (int widthIndex = 0; widthIndex < width; ++widthIndex) {
                            int z = firstPos.getZ() + widthIndex * zStep;
                            positions.add(new BlockPos(firstPos.getX(), y, z));
                        }
                    }
                } else {
                    // A Y-axis face also lands here, giving a wall in the X-Y plane at the first
                    // Z.
                    int width = Math.abs(projectedPos.getX() - firstPos.getX()) + 1;
                    int xStep = stepTowards(firstPos.getX(), projectedPos.getX());
                    for (int heightIndex = 0; heightIndex < height; ++heightIndex) {
                        int y = firstPos.getY() + heightIndex * yStep;
                        for (int widthIndex = 0; widthIndex < width; ++widthIndex) {
                            int x = firstPos.getX() + widthIndex * xStep;
                            positions.add(new BlockPos(x, y, firstPos.getZ()));
                        }
                    }
                }
            }
        }
        return positions;
    }

    /**
     * A face that does not fit the mode's plane falls back to UP or SOUTH; for example, WALL used
     * on a top face places against SOUTH.
     */
    public Direction getPlacementFace(Direction activationFace) {
        return switch (this) {
            case FLOOR -> activationFace.getAxis() == Direction.Axis.Y ? activationFace : Direction.UP;
            case WALL -> activationFace.getAxis().isHorizontal() ? activationFace : Direction.SOUTH;
        };
    }

    public static TrowelQuickPlaceMode fromFace(Direction face) {
        // A top or bottom face gives FLOOR, and any side face gives WALL.
        return face.getAxis() == Direction.Axis.Y ? FLOOR : WALL;
    }

    public static TrowelQuickPlaceMode fromOrdinal(int ordinal) {
        TrowelQuickPlaceMode[] values = values();
        // floorMod wraps any int, including negative ones, so -1 maps to WALL and 2 maps to FLOOR.
        return values[Math.floorMod(ordinal, values.length)];
    }

    /**
     * Projects and clamps in one step, so the result lies on the mode's plane and stays within
     * maxSpan of the first position on both of its axes.
     */
    public BlockPos clampToMaxSpan(BlockPos firstPos, BlockPos targetPos, Direction activationFace, int maxSpan) {
        return switch (this) {
            case FLOOR -> new BlockPos(
                clampAxis(targetPos.getX(), firstPos.getX(), maxSpan),
                firstPos.getY(),
                clampAxis(targetPos.getZ(), firstPos.getZ(), maxSpan)
            );
            case WALL -> activationFace.getAxis() == Direction.Axis.X
                ? new BlockPos(
                    firstPos.getX(),
                    clampAxis(targetPos.getY(), firstPos.getY(), maxSpan),
                    clampAxis(targetPos.getZ(), firstPos.getZ(), maxSpan)
                )
                : new BlockPos(
                    clampAxis(targetPos.getX(), firstPos.getX(), maxSpan),
                    clampAxis(targetPos.getY(), firstPos.getY(), maxSpan),
                    firstPos.getZ()
                );
        };
    }

    public boolean isWithinMaxSpan(BlockPos firstPos, BlockPos targetPos, Direction activationFace, int maxSpan) {
        return switch (this) {
            // The strict comparison makes maxSpan a block count that includes the first block. A
            // maxSpan of 5 allows an offset of up to 4.
            case FLOOR -> Math.abs(targetPos.getX() - firstPos.getX()) < maxSpan
                && Math.abs(targetPos.getZ() - firstPos.getZ()) < maxSpan;
            case WALL -> activationFace.getAxis() == Direction.Axis.X
                ? Math.abs(targetPos.getY() - firstPos.getY()) < maxSpan
                && Math.abs(targetPos.getZ() - firstPos.getZ()) < maxSpan
                : Math.abs(targetPos.getX() - firstPos.getX()) < maxSpan
                && Math.abs(targetPos.getY() - firstPos.getY()) < maxSpan;
        };
    }

    // Limits value so that at most maxSpan blocks (origin included) lie between origin and it.
    private static int clampAxis(int value, int origin, int maxSpan) {
        // For example, with origin 10 and maxSpan 5, a value of 17 has a delta of 7, which exceeds
        // 4 and clamps to 14; a value of 3 clamps to 6.
        int delta = value - origin;
        int maxDelta = maxSpan - 1;
        if (delta > maxDelta) {
            return origin + maxDelta;
        }
        if (delta < -maxDelta) {
            return origin - maxDelta;
        }
        return value;
    }

    // Direction from origin to target; 1 when they are equal so a single row still gets walked.
    private static int stepTowards(int origin, int target) {
        int step = Integer.compare(target, origin);
        // Equal coordinates give a step of 1, but the matching count is then 1, so only index 0 is
        // used.
        return step == 0 ? 1 : step;
    }
}
