/*
 * Implements a roller item that repaints blocks already in the world with dye colours from a
 * palette stored on the stack, instead of placing blocks. applyDyeArea collects the positions
 * between two corners and picks a palette entry for each one from a gradient progress and a dither
 * threshold. It then resolves the recoloured block state and checks the player's dye supply before
 * queuing a RecolorTask with ModGradientRollerEvents.enqueue. The task paints up to twelve targets
 * per paintNext call and takes one dye for each run of four blocks painted in a colour.
 * Recolouring tries a DyeColor state property first, then colour-named sibling ids in the same
 * namespace, then a cached registry scan.
 */
package com.dalladex.buildingstuff.item;

import com.dalladex.buildingstuff.config.ModFeatureConfig;
import com.dalladex.buildingstuff.event.ModGradientRollerEvents;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ClickAction;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.DyeItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.gameevent.GameEvent;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

/**
 * The Gradient Roller is a dye-paint tool rather than a normal block-placing tool.
 * It keeps the placement shell from BaseTrowelItem, but selection
 * recolors the blocks already selected instead of placing blocks.
 */
public class GradientRollerItem extends BaseTrowelItem {
    /**
     * Span floor for getGradientMaxSpan: a player carrying no other trowel, or only narrower ones,
     * still gets a span of 7.
     */
    public static final int BASE_MAX_SPAN = 7;
    /**
     * One dye covers this many blocks; getDyeCost uses it to check supply up front, and
     * RecolorTask uses it to charge one dye at the first, fifth, ninth and later blocks of each
     * colour.
     */
    public static final int BLOCKS_PER_DYE = 4;
    // Longest names first, so an id ending in "_light_gray" is not read as gray
    private static final List<DyeColor> COLOURS_LONGEST_NAME_FIRST = Arrays.stream(DyeColor.values())
            .sorted(Comparator.comparingInt((DyeColor color) -> color.getSerializedName().length()).reversed())
            .toList();
    /**
     * Per-block colour variant maps built by discoverColourVariants; a map is stored once per
     * source block, empty ones included, and none is ever removed, so each block's registry scan
     * runs at most once.
     */
    private static final Map<Block, Map<DyeColor, Block>> DISCOVERED_COLOUR_VARIANTS =
            new HashMap<>();

    public GradientRollerItem(Item.Properties properties) {
        super(properties);
    }

    /**
     * Returns no entries, so the inherited placement path has nothing to place with this item.
     */
    @Override
    protected List<PlacementEntry> collectPlacementEntries(Player player, ItemStack trowelStack) {
        return List.of();
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        // Passing lets right-clicks on a block fall through without acting; recolouring is done by
        // applyDyeArea.
        return InteractionResult.PASS;
    }

    @Override
    protected String getDescriptionTranslationKey() {
        return "tooltip.donsbuildingstuff.gradient_roller.short";
    }

    @Override
    protected Item getRepairMaterial() {
        return Items.AIR;
    }

    @Override
    public int getEnchantmentValue() {
        return 18;
    }

    @Override
    public void appendDetailedHoverText(ItemStack stack, List<Component> tooltipLines) {
        // Adds the palette as one grey line only when it has entries, then always adds five dark
        // grey control hint lines.
        List<RollerPaletteData.Entry> palette = RollerPaletteData.getEntries(stack);
        if (!palette.isEmpty()) {
            Component list = Component.empty();
            for (int i = 0; i < palette.size(); i++) {
                RollerPaletteData.Entry entry = palette.get(i);
                // Component has no append, so each step copies into a MutableComponent; entries
                // (red, weight 3, order 0) and (blue, weight 2, order 1) read as the red dye name
                // ×3, then the blue dye name ×2 [1], and order 0 gets no bracket.
                if (i > 0) list = list.copy().append(", ");
                list = list.copy().append(entry.dyeItem().getName(entry.item().getDefaultInstance()))
                        .append(" ×").append(Integer.toString(entry.weight()))
                        .append(entry.order() > 0 ? " [" + entry.order() + "]" : "");
            }
            tooltipLines.add(Component.translatable("tooltip.donsbuildingstuff.gradient_roller.palette", list).withStyle(ChatFormatting.GRAY));
        }
        tooltipLines.add(Component.translatable("tooltip.donsbuildingstuff.gradient_roller.controls.use").withStyle(ChatFormatting.DARK_GRAY));
        tooltipLines.add(Component.translatable("tooltip.donsbuildingstuff.controls.palette_editor").withStyle(ChatFormatting.DARK_GRAY));
        tooltipLines.add(Component.translatable("tooltip.donsbuildingstuff.gradient_roller.controls.selection").withStyle(ChatFormatting.DARK_GRAY));
        tooltipLines.add(Component.translatable("tooltip.donsbuildingstuff.gradient_roller.controls.palette").withStyle(ChatFormatting.DARK_GRAY));
        tooltipLines.add(Component.translatable("tooltip.donsbuildingstuff.gradient_roller.controls.modes").withStyle(ChatFormatting.DARK_GRAY));
    }

    @Override
    public boolean overrideStackedOnOther(ItemStack roller, Slot slot, ClickAction action, Player player) {
        // Returning true marks the click as handled, so dropping the roller onto a dye slot does
        // not swap the stacks; this happens only under the old trowel mechanics setting, and
        // nothing else is done here.
        return ModFeatureConfig.useOldTrowelMechanics() && slot.getItem().getItem() instanceof DyeItem;
    }

    // Widest span of any other trowel the player carries, at least the base span
    public int getGradientMaxSpan(Player player) {
        // Scans main inventory and offhand but not armour; rollers and non-trowels count as 0, so
        // carrying a trowel with span 11 gives 11, and carrying none gives 7.
        int maxSpan = BASE_MAX_SPAN;
        RegistryAccess registryAccess = player.level().registryAccess();
        for (ItemStack stack : player.getInventory().items) {
            maxSpan = Math.max(maxSpan, getTrowelSpan(stack, registryAccess));
        }
        for (ItemStack stack : player.getInventory().offhand) {
            maxSpan = Math.max(maxSpan, getTrowelSpan(stack, registryAccess));
        }
        return maxSpan;
    }

    public Component getGradientModeLabel(ItemStack stack) {
        // The stack stores the mode as an index into GradientMode.values(), and the constant picks
        // the translation key.
        return switch (RollerPaletteData.GradientMode.values()[RollerPaletteData.getGradientMode(stack)]) {
            case HORIZONTAL -> Component.translatable("status.donsbuildingstuff.gradient.mode.horizontal");
            case VERTICAL -> Component.translatable("status.donsbuildingstuff.gradient.mode.vertical");
            case A_TO_B -> Component.translatable("status.donsbuildingstuff.gradient.mode.a_to_b");
        };
    }

    public Component getDitherModeLabel(ItemStack stack) {
        // Same index scheme as the gradient mode, here into DitherMode.values().
        return switch (RollerPaletteData.DitherMode.values()[RollerPaletteData.getDitherMode(stack)]) {
            case BAYER_2 -> Component.translatable("status.donsbuildingstuff.gradient.dither.2x2");
            case BAYER_4 -> Component.translatable("status.donsbuildingstuff.gradient.dither.4x4");
            case BAYER_8 -> Component.translatable("status.donsbuildingstuff.gradient.dither.8x8");
            case SMOOTH -> Component.translatable("status.donsbuildingstuff.gradient.dither.smooth");
            case RANDOMIZED -> Component.translatable("status.donsbuildingstuff.gradient.dither.randomized");
            case CHECKERBOARD -> Component.translatable("status.donsbuildingstuff.gradient.dither.checkerboard");
        };
    }

    /**
     * Plans a recolour for every position between start and end, then queues the work; returns
     * false when nothing could be planned, otherwise whether the first batch changed a block.
     */
    public boolean applyDyeArea(ServerLevel level, Player player, BlockPos start, BlockPos end, TrowelQuickPlaceMode mode, Direction face) {
        List<BlockPos> positions = mode.collectPositions(start, end, face, getGradientMaxSpan(player));
        if (positions.isEmpty()) return false;

        // Palette and modes come from the main-hand stack, so the roller must be held there when
        // this runs.
        ItemStack roller = player.getMainHandItem();
        List<List<RollerPaletteData.Entry>> pools =
                getColourPools(roller, RollerPaletteData.getEntries(roller));
        if (pools.isEmpty()) return false;

        List<RecolorTarget> targets = new ArrayList<>();
        // Blocks planned so far per dye item, so the supply check below covers the whole plan and
        // not just one block.
        Map<Item, Integer> used = new HashMap<>();
        for (BlockPos pos : positions) {
            RollerPaletteData.Entry chosen = choosePaletteEntry(
                    player,
                    pools,
                    start,
                    end,
                    mode,
                    face,
                    pos,
                    RollerPaletteData.GradientMode.values()[
                            RollerPaletteData.getGradientMode(roller)],
                    RollerPaletteData.DitherMode.values()[
                            RollerPaletteData.getDitherMode(roller)]);
            // Null when the chosen pool's weights sum to zero or less; the block is left as it is.
            if (chosen == null) continue;

            int targetCount = used.getOrDefault(chosen.item(), 0) + 1;
            // Survival players need enough dye for every block planned with this colour: the fifth
            // red block needs getDyeCost(5) = 2 red dyes, so with one red dye it and later red
            // blocks are skipped while other colours go on.
            if (!player.getAbilities().instabuild && getDyeCost(targetCount) > countDyes(player, chosen.item())) {
                continue;
            }

            BlockState current = level.getBlockState(pos);
            // Null means the block has no variant in the chosen colour; the survival check keeps a
            // recoloured state that could not stand here from being set.
            BlockState painted = resolveRecoloredState(current, chosen.dyeItem().getDyeColor());
            if (painted == null || !painted.canSurvive(level, pos)) continue;

            targets.add(new RecolorTarget(pos, painted, chosen.item()));
            // Counted only once the target is accepted, so skipped blocks never raise the dye
            // needed for later ones.
            used.merge(chosen.item(), 1, Integer::sum);
        }

        if (targets.isEmpty()) return false;
        // The task is queued before the first batch runs, so later ticks pick up whatever the
        // first call leaves; the return value reflects only that first batch.
        RecolorTask task = new RecolorTask(level, player, targets);
        ModGradientRollerEvents.enqueue(task);
        return task.paintNext();   // first batch this tick; the rest on later ticks
    }

    /**
     * Ceiling of painted / BLOCKS_PER_DYE: 0 gives 0, 1 to 4 give 1, 5 gives 2, 9 gives 3.
     */
    public static int getDyeCost(int painted) {
        return painted <= 0 ? 0 : Math.max(1, (painted + BLOCKS_PER_DYE - 1) / BLOCKS_PER_DYE);
    }


    /**
     * A queued paint session: recolours its targets a batch at a time and keeps
     * track of how many blocks it has already painted with each dye.
     */
    public static final class RecolorTask {
        /**
         * Targets examined per paintNext call; skipped targets count toward it as well.
         */
        private static final int BLOCKS_PER_TICK = 12;

        private final ServerLevel level;
        private final Player player;
        private final List<RecolorTarget> targets;
        /**
         * Blocks actually painted per dye item; its value modulo BLOCKS_PER_DYE decides when the
         * next dye is taken.
         */
        private final Map<Item, Integer> paintedByDye = new HashMap<>();
        /**
         * Position in targets; it moves past every examined target, painted or not, so no target
         * is tried twice.
         */
        private int nextTargetIndex;
        /**
         * Set once all targets are examined; later calls return false at once.
         */
        private boolean finished;

        private RecolorTask(ServerLevel level, Player player, List<RecolorTarget> targets) {
            this.level = level;
            this.player = player;
            this.targets = targets;
        }

        public ServerLevel getLevel() {
            return level;
        }

        public boolean isFinished() {
            return finished;
        }

        /** Paints up to {@link #BLOCKS_PER_TICK} queued blocks; returns whether anything changed. */
        public boolean paintNext() {
            if (finished) return false;
            boolean changed = false;
            int painted = 0;
            while (nextTargetIndex < targets.size() && painted < BLOCKS_PER_TICK) {
                RecolorTarget target = this.targets.get(nextTargetIndex++);
                painted++;
                // Count before this block: at 0, 4, 8 and so on a fresh dye must be taken, at 1 to
                // 3 the previous dye still covers it; if none can be taken the target is dropped.
                int paintedCount = this.paintedByDye.getOrDefault(target.dye(), 0);
                if (!this.player.getAbilities().instabuild) {
                    // Each dye is good for BLOCKS_PER_DYE blocks, consumed when
                    // a new set of blocks starts being painted.
                    if (paintedCount % BLOCKS_PER_DYE == 0
                            && !consumeDyesIfAvailable(this.player, target.dye(), 1)) {
                        continue;
                    }
                }
                // If setBlock reports no change, the dye taken for this block goes back (only when
                // the count was a multiple of four) and the count stays, so the next block of that
                // colour takes a dye again.
                if (this.level.setBlock(target.pos(), target.state(), Block.UPDATE_ALL_IMMEDIATE)) {
                    this.level.gameEvent(this.player, GameEvent.BLOCK_PLACE, target.pos());
                    spawnRecolorParticles(this.level, target.pos(), ((DyeItem) target.dye()).getDyeColor());
                    playRecolorSound(this.level, this.player, target.pos(), target.state());
                    this.paintedByDye.merge(target.dye(), 1, Integer::sum);
                    changed = true;
                } else if (!this.player.getAbilities().instabuild && paintedCount % BLOCKS_PER_DYE == 0) {
                    restoreDye(this.player, target.dye());
                }
            }
            // After the last target, marks the inventory changed and syncs the open menu so the
            // used dyes show for the player.
            if (nextTargetIndex >= targets.size()) {
                finished = true;
                this.player.getInventory().setChanged();
                this.player.containerMenu.broadcastChanges();
            }
            return changed;
        }

        /** Consume {@code count} of {@code dye} only if all of it is present. */
        private static boolean consumeDyesIfAvailable(Player player, Item dye, int count) {
            // All or nothing: nothing is removed when fewer than count are present.
            if (countDyes(player, dye) < count) return false;
            consumeDyes(player, dye, count);
            return true;
        }

        /** Give back one dye when the block could not be recolored. */
        private static void restoreDye(Player player, Item dye) {
            // Adds to the first non-full stack of that dye in the main inventory; otherwise passes
            // a new single item to Inventory.add.
            for (ItemStack stack : player.getInventory().items) {
                if (stack.is(dye) && stack.getCount() < stack.getMaxStackSize()) {
                    stack.grow(1);
                    return;
                }
            }
            player.getInventory().add(new ItemStack(dye));
        }
    }

    private static List<List<RollerPaletteData.Entry>> getColourPools(
            ItemStack roller,
            List<RollerPaletteData.Entry> entries
    ) {
        // Distinct positive orders in ascending order become the gradient stops: orders 2, 1, 2
        // and 0 give stops [1, 2].
        List<Integer> orders = entries.stream()
                .map(RollerPaletteData.Entry::order)
                .filter(order -> order > 0)
                .distinct()
                .sorted()
                .toList();
        // With no ordered entries the whole palette is one pool; an empty palette gives no pools,
        // and applyDyeArea then stops.
        if (orders.isEmpty()) return entries.isEmpty() ? List.of() : List.of(entries);

        List<List<RollerPaletteData.Entry>> pools = new ArrayList<>();
        for (int order : orders) {
            // Orders that RollerPaletteData reports as collapsed are left out; once any order is
            // set, entries with order 0 belong to no pool.
            if (RollerPaletteData.isOrderCollapsed(roller, order)) continue;
            List<RollerPaletteData.Entry> pool = entries.stream()
                    .filter(entry -> entry.order() == order)
                    .toList();
            if (!pool.isEmpty()) pools.add(pool);
        }
        return pools;
    }

    private static RollerPaletteData.Entry choosePaletteEntry(
            Player player,
            List<List<RollerPaletteData.Entry>> pools,
            BlockPos start,
            BlockPos end,
            TrowelQuickPlaceMode mode,
            Direction face,
            BlockPos current,
            RollerPaletteData.GradientMode gradientMode,
            RollerPaletteData.DitherMode ditherMode
    ) {
        // Maps the block to plane offsets, turns them into a 0-to-1 progress, picks the pool for
        // that progress with dithering, then draws one entry from that pool by weight.
        PlaneCoordinates coords = PlaneCoordinates.from(mode, face, start, end, current);
        double progress = resolveProgress(coords, gradientMode);
        int poolIndex = selectPoolIndex(player, pools.size(), progress, coords.a(), coords.b(), ditherMode);
        List<RollerPaletteData.Entry> pool = pools.get(poolIndex);
        int totalWeight = pool.stream().mapToInt(RollerPaletteData.Entry::weight).sum();
        if (totalWeight <= 0) return null;
        // Weighted draw: with weights 3 and 1, rolls 0 to 2 pick the first entry and roll 3 picks
        // the second.
        int roll = player.getRandom().nextInt(totalWeight);
        for (RollerPaletteData.Entry entry : pool) {
            roll -= entry.weight();
            if (roll < 0) return entry;
        }
        return pool.getLast();
    }

    private static double resolveProgress(
            PlaneCoordinates coords,
            RollerPaletteData.GradientMode gradientMode
    ) {
        // Horizontal follows the plane's a axis and vertical its b axis; in floor mode b is the Z
        // offset.
        if (gradientMode == RollerPaletteData.GradientMode.HORIZONTAL) {
            return normalizedProgress(coords.a(), coords.endA());
        }
        if (gradientMode == RollerPaletteData.GradientMode.VERTICAL) {
            return normalizedProgress(coords.b(), coords.endB());
        }

        // A_TO_B projects the block offset onto the start-to-end vector: end (4, 2) and block (2,
        // 1) give dot 10 over length squared 20, so 0.5; start equal to end gives 0.
        double lengthSquared = coords.endA() * coords.endA() + coords.endB() * coords.endB();
        if (lengthSquared <= 0) return 0.0D;
        double dot = coords.a() * coords.endA() + coords.b() * coords.endB();
        return Math.clamp(dot / lengthSquared, 0.0D, 1.0D);
    }

    private static double normalizedProgress(int value, int end) {
        // Division keeps the sign, so a drag toward negative coordinates still runs from 0 to 1:
        // value -2 with end -4 gives 0.5, and end 0 gives 0.
        return end == 0 ? 0.0D : Math.clamp((double) value / end, 0.0D, 1.0D);
    }

    private static int selectPoolIndex(
            Player player,
            int poolCount,
            double progress,
            int x,
            int y,
            RollerPaletteData.DitherMode ditherMode
    ) {
        if (poolCount <= 1) return 0;

        // Progress is spread across the gaps between pools: with three pools, 0.6 scales to 1.2,
        // placing the block between pools 1 and 2 with fraction 0.2.
        double scaled = Math.clamp(progress, 0.0D, 1.0D) * (poolCount - 1);
        int lower = (int) Math.floor(scaled);
        int upper = Math.min(poolCount - 1, lower + 1);
        // Progress 1.0 lands exactly on the last pool and needs no dithering.
        if (lower == upper) return lower;

        double fraction = scaled - lower;
        // The upper pool wins where the fraction beats a per-cell threshold: with fraction 0.2,
        // smooth (0.5) picks the lower pool, while the 2x2 Bayer cell at (0, 0) with threshold 0
        // picks the upper one. Checkerboard cells alternate between thresholds 0 and 1, so every
        // other cell takes the upper pool whenever the fraction is above zero. BAYER_2 is the
        // default for any mode not listed.
        double threshold = switch (ditherMode) {
            case BAYER_4 -> bayerThreshold(BAYER_4, x, y);
            case BAYER_8 -> bayerThreshold(BAYER_8, x, y);
            case SMOOTH -> 0.5D;
            case RANDOMIZED -> player.getRandom().nextDouble();
            case CHECKERBOARD -> Math.floorMod(x + y, 2) == 0 ? 0.0D : 1.0D;
            default -> bayerThreshold(BAYER_2, x, y);
        };
        return fraction > threshold ? upper : lower;
    }

    private static double bayerThreshold(int[][] matrix, int x, int y) {
        int size = matrix.length;
        // floorMod wraps negative offsets into the matrix, and cell value over size squared gives
        // a threshold in [0, 1): BAYER_4 at x = 1, y = 0 gives 8/16 = 0.5.
        int value = matrix[Math.floorMod(y, size)][Math.floorMod(x, size)];
        return (double) value / (size * size);
    }

    /**
     * Ordered-dither matrices indexed [y][x]; BAYER_2 and BAYER_4 each hold every value from 0 to
     * size squared minus 1 exactly once.
     */
    private static final int[][] BAYER_2 = {
            {0, 2},
            {3, 1},
    };
    private static final int[][] BAYER_4 = {
            {0, 8, 2, 10},
            {12, 4, 14, 6},
            {3, 11, 1, 9},
            {15, 7, 13, 5},
    };
    private static final int[][] BAYER_8 = {
            {0, 48, 12, 60, 3, 51, 15, 63},
            {32, 16, 44, 28, 35, 19, 47, 31},
            {8, 56, 4, 52, 11, 59, 7, 55},
            {40, 24, 36, 20, 43, 27, 39, 23},
            {2, 50, 14, 62, 1, 49, 13, 61},
            {34, 18, 46, 30, 33, 17, 45, 29},
            {10, 58, 6, 54, 9, 57, 5, 53},
            {42, 26, 38, 22, 41, 25, 37, 21},
    };

    /**
     * Offsets of the current block (a, b) and of the end corner (endA, endB) from the start
     * corner, measured in the plane of the selection.
     */
    private record PlaneCoordinates(int a, int b, int endA, int endB) {
        private static PlaneCoordinates from(
                TrowelQuickPlaceMode mode,
                Direction face,
                BlockPos start,
                BlockPos end,
                BlockPos current
        ) {
            // Floor mode uses X and Z; wall mode uses Z and Y when the clicked face points along
            // X, otherwise X and Y.
            return switch (mode) {
                case FLOOR -> new PlaneCoordinates(
                        current.getX() - start.getX(), current.getZ() - start.getZ(),
                        end.getX() - start.getX(), end.getZ() - start.getZ()
                );
                case WALL -> face.getAxis() == Direction.Axis.X
                        ? new PlaneCoordinates(
                        current.getZ() - start.getZ(), current.getY() - start.getY(),
                        end.getZ() - start.getZ(), end.getY() - start.getY()
                )
                        : new PlaneCoordinates(
                        current.getX() - start.getX(), current.getY() - start.getY(),
                        end.getX() - start.getX(), end.getY() - start.getY()
                );
            };
        }
    }

    /**
     * One planned recolour: the position, the state to set, and the dye item charged for it.
     */
    private record RecolorTarget(BlockPos pos, BlockState state, Item dye) {}

    // Recolouring
    @Nullable
    public static BlockState resolveRecoloredState(BlockState state, DyeColor targetColour) {
        // Tries three ways in turn: a DyeColor state property, colour-named ids built from the
        // block's own id, then a registry scan of same-family blocks; returns null when all fail.
        BlockState propertyBasedState = recolorStateProperty(state, targetColour);
        if (propertyBasedState != null) return propertyBasedState;

        ResourceLocation sourceId = BuiltInRegistries.BLOCK.getKey(state.getBlock());
        String colourFamily = getColourFamily(sourceId.getPath());
        String targetName = targetColour.getSerializedName();

        // For white_wool and red the family is wool, so the candidates are red_wool, wool_red,
        // dyed_red_wool and wool_dyed_red, all in the source namespace.
        for (String variantPath : getColorVariantPaths(colourFamily, targetName)) {
            Optional<Block> variant = BuiltInRegistries.BLOCK.getOptional(
                    ResourceLocation.fromNamespaceAndPath(sourceId.getNamespace(), variantPath));
            // Missing ids, and the block itself when it already has the target colour, are skipped
            // so the next pattern gets a chance.
            if (variant.isEmpty() || variant.get() == state.getBlock()) continue;

            // Carries over shared properties such as facing, so the recoloured block keeps its
            // orientation.
            BlockState recolored = copySharedProperties(state, variant.get().defaultBlockState());
            if (!recolored.isAir()) return recolored;
        }

        // Dynamic fallback check
        Block variant = getDiscoveredColourVariant(state.getBlock(), targetColour);
        // The scan map also lists the source block under its own colour, so that match is turned
        // away here.
        if (variant != null && variant != state.getBlock()) {
            return copySharedProperties(state, variant.defaultBlockState());
        }

        return null;
    }

    /**
     * Total count of {@code dye} across the player's main inventory.
     */
    private static int countDyes(Player player, Item dye) {
        // Counts the main inventory only; dye in the offhand is not counted.
        return player.getInventory().items.stream()
                .filter(stack -> stack.is(dye))
                .mapToInt(ItemStack::getCount)
                .sum();
    }

    /**
     * Removes up to {@code amount} of {@code dye} from the player's main inventory.
     */
    private static void consumeDyes(Player player, Item dye, int amount) {
        // Takes from stacks in slot order until the amount is met; if less is present, it takes
        // what there is.
        int remaining = amount;
        for (ItemStack stack : player.getInventory().items) {
            if (!stack.is(dye)) continue;
            int consumed = Math.min(remaining, stack.getCount());
            stack.shrink(consumed);
            remaining -= consumed;
            if (remaining == 0) return;
        }
    }

    private static List<String> getColorVariantPaths(String colourFamily, String targetName) {
        // Order matters: resolveRecoloredState uses the first of these ids that is registered.
        return List.of(
                targetName + "_" + colourFamily,
                colourFamily + "_" + targetName,
                "dyed_" + targetName + "_" + colourFamily,
                colourFamily + "_dyed_" + targetName
        );
    }

    private static String getColourFamily(String blockId) {
        // Strips an optional dyed_ prefix, then the first colour name found as prefix or suffix:
        // dyed_blue_glass gives glass, and an id with no colour name comes back as it is.
        String family = blockId;
        if (family.startsWith("dyed_")) {
            family = family.substring("dyed_".length());
        }

        for (DyeColor color : COLOURS_LONGEST_NAME_FIRST) {
            String serializedName = color.getSerializedName();
            String prefix = serializedName + "_";
            if (family.startsWith(prefix)) {
                return family.substring(prefix.length());
            }

            String suffix = "_" + serializedName;
            if (family.endsWith(suffix)) {
                return family.substring(0, family.length() - suffix.length());
            }
        }

        return family;
    }

    @Nullable
    private static Block getDiscoveredColourVariant(Block sourceBlock, DyeColor targetColour) {
        // computeIfAbsent runs the scan only on the first request for a block; later calls reuse
        // the stored map.
        Map<DyeColor, Block> variants = DISCOVERED_COLOUR_VARIANTS.computeIfAbsent(
                sourceBlock,
                GradientRollerItem::discoverColourVariants);
        return variants.get(targetColour);
    }

    private static Map<DyeColor, Block> discoverColourVariants(Block sourceBlock) {
        ResourceLocation sourceId = BuiltInRegistries.BLOCK.getKey(sourceBlock);
        String colourFamily = getColourFamily(sourceId.getPath());
        Map<DyeColor, Block> variants = new EnumMap<>(DyeColor.class);

        // Walks every registered block; a candidate joins when it shares the namespace and family
        // and carries a colour name, and a later block of the same colour replaces an earlier one.
        for (Block candidate : BuiltInRegistries.BLOCK) {
            ResourceLocation candidateId = BuiltInRegistries.BLOCK.getKey(candidate);
            if (!sourceId.getNamespace().equals(candidateId.getNamespace())) continue;
            if (!colourFamily.equals(getColourFamily(candidateId.getPath()))) continue;

            DyeColor candidateColor = getColourFromPath(candidateId.getPath());
            if (candidateColor != null) {
                variants.put(candidateColor, candidate);
            }
        }

        return variants;
    }

    @Nullable
    private static DyeColor getColourFromPath(String blockId) {
        String path = blockId;
        if (path.startsWith("dyed_")) {
            path = path.substring("dyed_".length());
        }

        for (DyeColor color : COLOURS_LONGEST_NAME_FIRST) {
            String name = color.getSerializedName();
            // Same rules and order as getColourFamily, so dyed_light_blue_glass reads as light
            // blue.
            if (path.startsWith(name + "_") || path.endsWith("_" + name)) {
                return color;
            }
        }

        return null;
    }

    @Nullable
    private static BlockState recolorStateProperty(BlockState state, DyeColor targetColour) {
        // Takes the first property whose current value is a DyeColor and sets it to the target
        // colour, even when that is already its value.
        for (Property<?> property : state.getProperties()) {
            if (state.getValue(property) instanceof DyeColor) {
                return setDyeColorProperty(state, property, targetColour);
            }
        }
        return null;
    }

    // Only called for properties whose value is a DyeColor
    @SuppressWarnings("unchecked")
    private static BlockState setDyeColorProperty(BlockState state, Property<?> property, DyeColor targetColour) {
        // A Property<?> cannot take a value, so it is cast to Property<DyeColor> for setValue.
        return state.setValue((Property<DyeColor>) property, targetColour);
    }

    private static BlockState copySharedProperties(BlockState source, BlockState target) {
        BlockState copied = target;
        // Only properties present on both states are copied; the rest keep the target's defaults.
        for (Property<?> property : source.getProperties()) {
            if (copied.hasProperty(property)) {
                copied = copyProperty(source, copied, property);
            }
        }
        return copied;
    }

    private static <T extends Comparable<T>> BlockState copyProperty(BlockState source, BlockState target, Property<T> property) {
        // Binding the property's type to T lets the value read from source be set on target
        // without a cast.
        return target.setValue(property, source.getValue(property));
    }

    private static void playRecolorSound(ServerLevel level, Player player, BlockPos pos, BlockState state) {
        SoundType sound = state.getSoundType(level, pos, player);
        // A null player sends the sound to everyone nearby, the painter included; volume is
        // averaged with 1 (0.5 becomes 0.75) and pitch drops to 80 percent.
        level.playSound(
                null,
                pos,
                sound.getPlaceSound(),
                SoundSource.BLOCKS,
                (sound.getVolume() + 1.0F) / 2.0F,
                sound.getPitch() * 0.8F
        );
    }

    private static void spawnRecolorParticles(ServerLevel level, BlockPos pos, DyeColor dyeColor) {
        // Unpacks the 0xRRGGBB diffuse colour into channels from 0 to 1, so a channel of 255
        // becomes 1.0.
        int color = dyeColor.getTextureDiffuseColor();
        Vector3f rgb = new Vector3f(
                ((color >> 16) & 0xFF) / 255.0F,
                ((color >> 8) & 0xFF) / 255.0F,
                (color & 0xFF) / 255.0F
        );
        DustParticleOptions particle = new DustParticleOptions(rgb, 1.1F);
        // Eight dust particles around the block centre, spread 0.34 on each axis.
        level.sendParticles(
                particle,
                pos.getX() + 0.5D,
                pos.getY() + 0.5D,
                pos.getZ() + 0.5D,
                8,
                0.34D,
                0.34D,
                0.34D,
                0.045D
        );
    }

    private static int getTrowelSpan(ItemStack stack, RegistryAccess registryAccess) {
        // Non-trowels and rollers give 0, so only other trowel items can raise the roller's span.
        if (!(stack.getItem() instanceof BaseTrowelItem trowel) || stack.getItem() instanceof GradientRollerItem) {
            return 0;
        }
        return trowel.getQuickPlaceMaxSpan(stack, registryAccess);
    }
}
