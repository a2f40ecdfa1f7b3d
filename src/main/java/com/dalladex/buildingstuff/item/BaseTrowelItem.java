/*
 * Implements shared trowel behaviour: blocks are drawn from a palette of configured inventory
 * stacks and picked by weight and an optional numbered order. A single use places one block. Where
 * the subclass allows replacement and a shovel or pickaxe is in the offhand, it instead swaps the
 * clicked block for a palette block and hands over the old block or its drops. Area quick place
 * builds a QuickPlaceTask that orders positions in distance waves, places a first batch at once
 * and queues the rest; each later placeNext call places the share due by that tick through
 * tryPlaceAt. Enchantments tune rate, refunds, update flags and drop collection, and creative
 * quick places can be undone.
 */
package com.dalladex.buildingstuff.item;

import com.dalladex.buildingstuff.config.ModFeatureConfig;
import com.dalladex.buildingstuff.event.ModTrowelQuickPlaceEvents;
import com.dalladex.buildingstuff.registry.ModEnchantments;
import com.dalladex.buildingstuff.registry.ModItemTags;
import com.dalladex.buildingstuff.util.PlayerInventoryInsertion;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.stream.IntStream;

import net.minecraft.ChatFormatting;
import net.minecraft.advancements.CriteriaTriggers;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.PickaxeItem;
import net.minecraft.world.item.ShovelItem;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.FenceBlock;
import net.minecraft.world.level.block.FenceGateBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.WallBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;

/**
 * Subclasses supply the palette through collectPlacementEntries, plus the tooltip key and the
 * repair item. They may widen behaviour through the protected hooks, whose defaults here turn off
 * replacement, the range bonus, the base refund chance and automatic drop collection.
 */
public abstract class BaseTrowelItem extends Item {
    /**
     * Keyed by player UUID, this holds the block states overwritten by that player's latest
     * creative quick place, in placement order. It is cleared when a new quick place starts and
     * consumed by undoLastQuickPlace. Being static, it is shared by every trowel instance and
     * every level.
     */
    private static final Map<UUID, List<UndoEntry>> CREATIVE_UNDO = new HashMap<>();
    /**
     * Base reach for quick place. getQuickPlaceMaxDistance raises it per Efficiency level only
     * when a subclass returns a non-zero range bonus.
     */
    public static final double QUICK_PLACE_MAX_DISTANCE = 24.0D;
    /**
     * Base placement rate. With Efficiency V, getQuickPlaceBlocksPerSecond turns it into 6 × 1.25
     * = 7.5 blocks per second.
     */
    public static final int QUICK_PLACE_BLOCKS_PER_SECOND = 6;
    /**
     * Lower and upper bounds into which getQuickPlaceDurationTicks clamps the spread of a large
     * quick place.
     */
    public static final int QUICK_PLACE_DURATION_TICKS = 40;
    public static final int QUICK_PLACE_MAX_DURATION_TICKS = 60;
    /**
     * Areas of this many positions or fewer are placed entirely in placeInitial, with a one-tick
     * duration.
     */
    public static final int QUICK_PLACE_INSTANT_THRESHOLD = 9;
    /**
     * Base largest span handed to the mode's position collection. Efficiency raises it the same
     * way as the distance.
     */
    public static final int QUICK_PLACE_MAX_SPAN = 15;
    /**
     * Order value meaning no numbered palette order is forced. Any value at or below it falls back
     * to the whole palette.
     */
    public static final int QUICK_PLACE_NO_ORDER = 0;
    /**
     * A rotation mode at or below this leaves placed states as the block chose them; higher modes
     * cycle through fixed orientations.
     */
    public static final int ROTATION_MODE_AUTO = 0;
    /**
     * Replacement selection values stored on the trowel. Only ALL disables the matching-format
     * preference, so MATCHING and any unknown value both prefer matching formats.
     */
    public static final int REPLACEMENT_SELECTION_MATCHING = 0;
    public static final int REPLACEMENT_SELECTION_ALL = 1;

    protected BaseTrowelItem(final Properties properties) {
        super(properties);
    }

    /**
     * Empty stacks are never selectable. Otherwise any block item or pickaxe qualifies, with the
     * pickaxe serving as a skip marker in the palette.
     */
    public static boolean isSelectableMaterial(final ItemStack stack) {
        return !stack.isEmpty() && isSelectableMaterialItem(stack.getItem());
    }

    public static boolean isSelectableMaterialItem(final Item item) {
        return item instanceof BlockItem || item instanceof PickaxeItem;
    }

    /**
     * A pickaxe drawn from the palette means a position is deliberately left as it is; callers
     * treat it as a success without placing anything.
     */
    public static boolean isSkipMaterial(final ItemStack stack) {
        return !stack.isEmpty() && stack.getItem() instanceof PickaxeItem;
    }

    /**
     * Only players with instant build may break blocks while holding the trowel. Returning false
     * for everyone else, together with a zero destroy speed, keeps the trowel from breaking blocks
     * for them.
     */
    @Override
    public boolean canAttackBlock(final BlockState state, final Level level, final BlockPos pos, final Player player) {
        return player.getAbilities().instabuild;
    }

    @Override
    public float getDestroySpeed(final ItemStack stack, final BlockState state) {
        return 0.0F;
    }

    @Override
    public void appendHoverText(
            final ItemStack stack,
            final TooltipContext context,
            final List<Component> tooltipComponents,
            final TooltipFlag tooltipFlag) {
        // Adds a single gold description line whose translation key comes from the subclass.
        tooltipComponents.add(Component.translatable(this.getDescriptionTranslationKey()).withStyle(ChatFormatting.GOLD));
    }

    /**
     * Control hints, each in dark grey. The palette editor line depends on the feature config, and
     * the replace line appears only for trowels whose supportsReplacementMode returns true.
     */
    public void appendDetailedHoverText(final ItemStack stack, final List<Component> tooltipComponents) {
        tooltipComponents.add(Component.translatable("tooltip.donsbuildingstuff.controls.place")
                .withStyle(ChatFormatting.DARK_GRAY));
        if (ModFeatureConfig.usePaletteEditor()) {
            tooltipComponents.add(Component.translatable("tooltip.donsbuildingstuff.controls.palette_editor")
                    .withStyle(ChatFormatting.DARK_GRAY));
        }
        if (this.supportsReplacementMode()) {
            tooltipComponents.add(Component.translatable("tooltip.donsbuildingstuff.controls.replace")
                    .withStyle(ChatFormatting.DARK_GRAY));
        }
        tooltipComponents.add(Component.translatable("tooltip.donsbuildingstuff.quick_place.1")
                .withStyle(ChatFormatting.DARK_GRAY));
        tooltipComponents.add(Component.translatable("tooltip.donsbuildingstuff.quick_place.2")
                .withStyle(ChatFormatting.DARK_GRAY));
    }

    /**
     * Returns the number of rotation modes for the first palette block: one automatic mode plus
     * the orientations applyPlacementRotation cycles through. Three axes give 4, two horizontal
     * axes give 3, four horizontal facings give 5 and six facings give 7. Anything else, including
     * air when nothing is selected, gets 5, because ROTATION_16 and the fallback rotation both
     * cycle four steps. The property checks run in the same order as in applyPlacementRotation, so
     * the count matches the branch that will be used.
     */
    public int getRotationModeCount(final Player player, final ItemStack trowelStack) {
        final BlockState previewState = this.getRotationPreviewState(player, trowelStack);

        if (previewState.hasProperty(BlockStateProperties.AXIS)) {
            return 4;
        }
        if (previewState.hasProperty(BlockStateProperties.HORIZONTAL_AXIS)) {
            return 3;
        }
        if (previewState.hasProperty(BlockStateProperties.HORIZONTAL_FACING)) {
            return 5;
        }
        if (previewState.hasProperty(BlockStateProperties.FACING)) {
            return 7;
        }
        return 5;
    }

    /**
     * Reads the stored rotation mode and labels it against the same preview state used for the
     * mode count.
     */
    public Component getRotationStatusLabel(final Player player, final ItemStack trowelStack) {
        return this.getRotationStatusLabel(this.getRotationPreviewState(player, trowelStack),
                TrowelSelectionData.getRotationMode(trowelStack));
    }

    @Override
    public boolean isValidRepairItem(final ItemStack stack, final ItemStack repairCandidate) {
        // Accepts the subclass's repair material in addition to whatever the base item accepts.
        return repairCandidate.is(this.getRepairMaterial()) || super.isValidRepairItem(stack, repairCandidate);
    }

    /**
     * Both enchantment hooks allow the same fixed set from isAllowedTrowelEnchantment, whatever
     * the stack.
     */
    public boolean supportsEnchantment(final ItemStack stack, final Holder<Enchantment> enchantment) {
        return isAllowedTrowelEnchantment(enchantment);
    }

    public boolean isPrimaryItemFor(final ItemStack stack, final Holder<Enchantment> enchantment) {
        return isAllowedTrowelEnchantment(enchantment);
    }

    /**
     * Handles single-click placement. The palette is collected on both sides, but all world
     * changes happen on the server. If replacement mode is active it takes over the click
     * entirely. Otherwise one weighted entry is used as if the player had used that material stack
     * on the clicked face.
     */
    @Override
    public InteractionResult useOn(final UseOnContext context) {
        final Player player = context.getPlayer();
        // Without a player there is no inventory to draw from, so the click is ignored.
        if (player == null) {
            return InteractionResult.PASS;
        }

        final List<PlacementEntry> entries = this.collectPlacementEntries(player, context.getItemInHand());
        if (entries.isEmpty()) {
            return InteractionResult.PASS;
        }

        // The client stops here with SUCCESS once materials exist. The server repeats the decision
        // and does the actual work.
        if (context.getLevel().isClientSide) {
            return InteractionResult.SUCCESS;
        }

        final ServerLevel serverLevel = (ServerLevel) context.getLevel();
        // Replacement needs the main hand and a shovel or pickaxe in the offhand; see
        // getReplacementMode.
        final ReplacementMode replacementMode = this.getReplacementMode(player, context.getHand());
        if (replacementMode != ReplacementMode.NONE) {
            final BlockState targetState = serverLevel.getBlockState(context.getClickedPos());
            // Single clicks never force a numbered order. The format preference decides whether
            // only blocks of the target's shape family qualify, and a null result means none do.
            final PlacementEntry replacementEntry = this.chooseReplacementEntry(
                    player.getRandom(),
                    context.getItemInHand(),
                    entries,
                    targetState,
                    QUICK_PLACE_NO_ORDER,
                    prefersMatchingReplacement(context.getItemInHand()));
            if (replacementEntry == null || replacementEntry.stack().isEmpty()) {
                return InteractionResult.PASS;
            }

            // A skip entry consumes nothing and places nothing, but it still counts as a placement
            // for onPlaced.
            if (isSkipEntry(replacementEntry)) {
                this.onPlaced(player, context.getItemInHand());
                return InteractionResult.SUCCESS;
            }

            final InteractionResult replacementResult = this.tryReplaceBlock(
                    serverLevel,
                    player,
                    context,
                    context.getItemInHand(),
                    replacementEntry,
                    replacementMode);
            // Durability, refunds and onPlaced follow only a replacement that actually changed the
            // block.
            if (replacementResult.consumesAction()) {
                this.applySuccessfulPlacementEffects(serverLevel, player, context.getItemInHand(), replacementEntry.stack());
                this.onPlaced(player, context.getItemInHand());
            }

            return replacementResult;
        }

        // Normal placement uses the overridable chooseEntry over the whole palette.
        final PlacementEntry chosenEntry = this.chooseEntry(player.getRandom(), context.getItemInHand(), entries);
        if (chosenEntry == null || chosenEntry.stack().isEmpty()) {
            return InteractionResult.PASS;
        }

        if (isSkipEntry(chosenEntry)) {
            this.onPlaced(player, context.getItemInHand());
            return InteractionResult.SUCCESS;
        }

        // Rebuilds the hit so that a null clicked face falls back to UP, giving the material stack
        // a face to place against.
        final BlockHitResult hitResult = new BlockHitResult(
                context.getClickLocation(),
                context.getClickedFace() == null ? Direction.UP : context.getClickedFace(),
                context.getClickedPos(),
                context.isInside());
        final boolean placesBlock = chosenEntry.stack().getItem() instanceof BlockItem;
        // The place context must be built before the material is used. Its clicked position is the
        // clicked block if that block is replaceable, or else its neighbour across the face, and
        // this is worked out from the world as it is now. After placement the clicked block would
        // no longer look replaceable, so placedPos would come out wrong.
        final BlockPlaceContext placeContext = new BlockPlaceContext(
                serverLevel, player, context.getHand(), chosenEntry.stack(), hitResult);
        // The material stack, not the trowel, performs the use, so that item's own logic carries
        // out the placement.
        final InteractionResult result = chosenEntry.stack().useOn(new UseOnContext(context.getLevel(), player,
                context.getHand(), chosenEntry.stack(), hitResult));
        if (result.consumesAction()) {
            // Rotation, the sound sent to the player, and durability and refunds apply only to
            // block items; onPlaced runs for any consuming result.
            if (placesBlock) {
                final BlockPos placedPos = placeContext.getClickedPos();
                this.applyPlacedBlockRotation(serverLevel, placedPos, player, context.getItemInHand());
                playPlacementSoundToPlayer(serverLevel, placedPos, player, serverLevel.getBlockState(placedPos));
                this.applySuccessfulPlacementEffects(serverLevel, player, context.getItemInHand(), chosenEntry.stack());
            }
            this.onPlaced(player, context.getItemInHand());
        }

        return result;
    }

    @Override
    public boolean onDroppedByPlayer(final ItemStack item, final Player player) {
        // Dropping the trowel wipes its stored palette selections. Returning true lets the drop go
        // ahead.
        TrowelSelectionData.clear(item);
        return true;
    }

    /**
     * Hook called after a successful single use, or once when a quick place finishes having placed
     * anything. It is empty here.
     */
    protected void onPlaced(final Player player, final ItemStack trowelStack) {
    }

    protected abstract String getDescriptionTranslationKey();

    protected abstract Item getRepairMaterial();

    protected final void appendConfiguredBlocksHoverText(final ItemStack stack, final List<Component> tooltipComponents) {
        // Counts configured palette keys rather than inventory matches, and adds nothing when none
        // are configured.
        final int configuredBlocks = TrowelSelectionData.getSelections(stack).size();
        if (configuredBlocks > 0) {
            tooltipComponents.add(Component.translatable("tooltip.donsbuildingstuff.configured_blocks", configuredBlocks)
                    .withStyle(ChatFormatting.DARK_GRAY));
        }
    }

    /**
     * Materials with this tag never get the Fortune refund in maybeRefundMaterial.
     */
    protected boolean isProtectedFromFortuneSaving(final ItemStack materialStack) {
        return materialStack.is(ModItemTags.NO_TROWEL_CONSERVATION);
    }

    /**
     * Both reach limits grow linearly with Efficiency, by the subclass's per-level bonus. With the
     * default bonus of zero they stay at 24 blocks and a span of 15.
     */
    public double getQuickPlaceMaxDistance(final ItemStack trowelStack, final RegistryAccess registryAccess) {
        return QUICK_PLACE_MAX_DISTANCE
                + (this.getQuickPlaceRangeBonusPerEfficiencyLevel()
                        * getEnchantmentLevel(trowelStack, registryAccess, Enchantments.EFFICIENCY));
    }

    public int getQuickPlaceMaxSpan(final ItemStack trowelStack, final RegistryAccess registryAccess) {
        return QUICK_PLACE_MAX_SPAN
                + (this.getQuickPlaceRangeBonusPerEfficiencyLevel()
                        * getEnchantmentLevel(trowelStack, registryAccess, Enchantments.EFFICIENCY));
    }

    /**
     * The rate rises by 5% per Efficiency level: level 3 gives 6 × 1.15 = 6.9 blocks per second.
     * Unlike range, this bonus applies to every trowel.
     */
    public double getQuickPlaceBlocksPerSecond(final ItemStack trowelStack, final RegistryAccess registryAccess) {
        final int efficiencyLevel = getEnchantmentLevel(trowelStack, registryAccess, Enchantments.EFFICIENCY);
        return QUICK_PLACE_BLOCKS_PER_SECOND * (1.0D + (0.05D * efficiencyLevel));
    }

    protected int getQuickPlaceRangeBonusPerEfficiencyLevel() {
        return 0;
    }

    /**
     * Final public read of the protected hook; subclasses change replacement support only through
     * supportsReplacementMode.
     */
    public final boolean isReplacementCapable() {
        return this.supportsReplacementMode();
    }

    protected boolean supportsReplacementMode() {
        return false;
    }

    /**
     * Starts an area quick place between two corners. For creative players the previous undo
     * record is discarded first, so undo reaches only the latest area. Positions come from the
     * mode, limited by the Efficiency-adjusted span, and an empty list places nothing and returns
     * false.
     */
    public boolean quickPlaceArea(
            final ServerLevel level,
            final Player player,
            final ItemStack trowelStack,
            final BlockPos firstPos,
            final BlockPos secondPos,
            final TrowelQuickPlaceMode mode,
            final Direction activationFace,
            int selectedOrder) {
        if (player.getAbilities().instabuild) {
            CREATIVE_UNDO.remove(player.getUUID());
        }

        final List<BlockPos> positions = mode.collectPositions(
                firstPos,
                secondPos,
                activationFace,
                this.getQuickPlaceMaxSpan(trowelStack, level.registryAccess()));
        if (positions.isEmpty()) {
            return false;
        }

        int checkerboardFirstOrder = QUICK_PLACE_NO_ORDER;
        int checkerboardSecondOrder = QUICK_PLACE_NO_ORDER;
        // Only the diamond trowel resolves checkerboard orders. With two or more usable orders,
        // the first two alternate and the first becomes selected. With one, the area falls back to
        // that single order; with none, no order is forced. A plain positive order is simply
        // recorded as the selection.
        if (this instanceof DiamondTrowelItem) {
            if (DiamondTrowelItem.isCheckerboardQuickPlaceOrder(selectedOrder)) {
                final List<Integer> checkerboardOrders = DiamondTrowelItem.getCheckerboardOrders(player, trowelStack);
                if (checkerboardOrders.size() >= 2) {
                    checkerboardFirstOrder = checkerboardOrders.get(0);
                    checkerboardSecondOrder = checkerboardOrders.get(1);
                    DiamondTrowelItem.selectOrder(player, trowelStack, checkerboardFirstOrder);
                } else if (!checkerboardOrders.isEmpty()) {
                    selectedOrder = checkerboardOrders.get(0);
                    DiamondTrowelItem.selectOrder(player, trowelStack, selectedOrder);
                } else {
                    selectedOrder = QUICK_PLACE_NO_ORDER;
                }
            } else if (selectedOrder > 0) {
                DiamondTrowelItem.selectOrder(player, trowelStack, selectedOrder);
            }
        }
        final Direction placementFace = mode.getPlacementFace(activationFace);
        final List<BlockPos> orderedPositions = orderQuickPlaceAnimation(positions, firstPos, player.getRandom());

        // Gradient pools are the numbered orders that have selections and are not collapsed, in
        // ascending order. A gradient needs at least two pools to blend between. With fewer, the
        // list is emptied and the per-position order falls back to the selected or checkerboard
        // order.
        final List<Integer> gradientOrders = TrowelSelectionData.isGradientEnabled(trowelStack)
                ? IntStream.rangeClosed(1, DiamondTrowelItem.MAX_ORDER)
                        .filter(order -> !TrowelSelectionData.getOrderSelections(trowelStack, order).isEmpty())
                        .filter(order -> !TrowelSelectionData.isOrderCollapsed(trowelStack, order))
                        .boxed()
                        .toList()
                : List.of();
        final List<Integer> effectiveGradientOrders = gradientOrders.size() < 2 ? List.of() : gradientOrders;

        // The first corner serves both as the origin for checkerboard parity and as the start of
        // the gradient; the second corner is the gradient's end.
        final QuickPlaceTask task = new QuickPlaceTask(
                level,
                this,
                player,
                trowelStack,
                placementFace,
                orderedPositions,
                firstPos,
                selectedOrder,
                checkerboardFirstOrder,
                checkerboardSecondOrder,
                firstPos,
                secondPos,
                mode,
                activationFace,
                effectiveGradientOrders,
                TrowelSelectionData.getGradientMode(trowelStack),
                TrowelSelectionData.getDitherMode(trowelStack));
        // The first batch is placed now. A task with positions left is handed to the quick place
        // event queue to continue on later ticks.
        final boolean placed = task.placeInitial(level);
        if (!task.isFinished()) {
            ModTrowelQuickPlaceEvents.enqueue(task);
        }

        // Also true when nothing landed in the first batch but positions remain queued, so the
        // activation still counts as handled.
        return placed || !task.isFinished();
    }

    /**
     * Overridable choice of entry for single clicks and unordered quick place. The default ignores
     * the trowel stack and picks by weight.
     */
    protected PlacementEntry chooseEntry(
            final RandomSource random,
            final ItemStack trowelStack,
            final List<PlacementEntry> entries) {
        return this.chooseWeightedEntry(random, entries);
    }

    /**
     * Weighted pick: roll in [0, total) and subtract weights in list order until the roll goes
     * negative. With weights 3 and 1 the total is 4. A roll of 2 becomes −1 at the first entry,
     * while a roll of 3 becomes 0 then −1 and picks the second. A non-positive total yields null,
     * which callers treat as nothing to place.
     */
    protected PlacementEntry chooseWeightedEntry(final RandomSource random, final List<PlacementEntry> entries) {
        final int totalWeight = entries.stream().mapToInt(PlacementEntry::weight).sum();
        if (totalWeight <= 0) {
            return null;
        }

        int roll = random.nextInt(totalWeight);
        for (final PlacementEntry entry : entries) {
            roll -= entry.weight();
            if (roll < 0) {
                return entry;
            }
        }

        // Reached only if the loop ends without the roll going negative, in which case the last
        // entry is used.
        return entries.get(entries.size() - 1);
    }

    /**
     * Matches configured palette keys against the inventory's items list, taking the first
     * selectable stack per key. When any numbered order has selections, those per-order maps are
     * used and each entry carries its order. Otherwise the flat selection map is used, with orders
     * looked up separately and defaulting to 0. Unweighted callers get weight 1 per entry. Entries
     * reference the live inventory stacks, with slot index −1.
     */
    protected static List<PlacementEntry> collectConfiguredInventoryEntries(
            final Player player,
            final ItemStack trowelStack,
            final boolean weighted) {
        final Inventory inventory = player.getInventory();
        // Order-based selections win outright; the flat map is then not read at all.
        final boolean hasOrderedWeights = IntStream.rangeClosed(1, DiamondTrowelItem.MAX_ORDER)
                .anyMatch(order -> !TrowelSelectionData.getOrderSelections(trowelStack, order).isEmpty());
        if (hasOrderedWeights) {
            final List<PlacementEntry> entries = new ArrayList<>();
            for (int order = 1; order <= DiamondTrowelItem.MAX_ORDER; order++) {
                for (final Map.Entry<String, Integer> entry : TrowelSelectionData.getOrderSelections(trowelStack, order).entrySet()) {
                    // The same stack can appear under several orders if its key is configured in
                    // each of them.
                    for (final ItemStack candidate : inventory.items) {
                        if (isSelectableMaterial(candidate) && TrowelSelectionData.getBlockKey(candidate).equals(entry.getKey())) {
                            entries.add(new PlacementEntry(-1, candidate,
                                    weighted ? entry.getValue() : 1, order));
                            break;
                        }
                    }
                }
            }
            return entries;
        }

        final Map<String, Integer> configuredWeights = TrowelSelectionData.getSelections(trowelStack);
        final List<PlacementEntry> entries = new ArrayList<>();
        final Map<String, Integer> orders = TrowelSelectionData.getOrders(trowelStack);
        for (final Map.Entry<String, Integer> entry : configuredWeights.entrySet()) {
            final String blockKey = entry.getKey();
            ItemStack matchingStack = ItemStack.EMPTY;
            for (final ItemStack candidate : inventory.items) {
                if (isSelectableMaterial(candidate) && TrowelSelectionData.getBlockKey(candidate).equals(blockKey)) {
                    matchingStack = candidate;
                    break;
                }
            }

            // Keys with no matching stack are left out. Because empty stacks are not selectable,
            // used-up materials drop out of the palette on the next collection.
            if (!matchingStack.isEmpty()) {
                final int weight = weighted ? entry.getValue() : 1;
                // In the flat branch, zero or negative configured weights exclude the key.
                if (weight <= 0) {
                    continue;
                }
                entries.add(new PlacementEntry(-1, matchingStack, weight,
                        orders.getOrDefault(blockKey, 0)));
            }
        }

        return entries;
    }

    protected abstract List<PlacementEntry> collectPlacementEntries(Player player, ItemStack trowelStack);

    /**
     * Orders quick place positions in waves of Manhattan distance from the first corner, so
     * placement spreads outward from where the drag began, with positions shuffled within each
     * wave. Two or fewer positions keep their given order.
     */
    private static List<BlockPos> orderQuickPlaceAnimation(
            final List<BlockPos> positions,
            final BlockPos origin,
            final RandomSource random) {
        if (positions.size() <= 2) {
            return new ArrayList<>(positions);
        }

        final Map<Integer, List<BlockPos>> waves = new HashMap<>();
        int maxWave = 0;
        for (final BlockPos pos : positions) {
            final int wave = Math.abs(pos.getX() - origin.getX())
                    + Math.abs(pos.getY() - origin.getY())
                    + Math.abs(pos.getZ() - origin.getZ());
            waves.computeIfAbsent(wave, ignored -> new ArrayList<>()).add(pos);
            maxWave = Math.max(maxWave, wave);
        }

        final List<BlockPos> ordered = new ArrayList<>(positions.size());
        // Walks every distance up to the largest, skipping waves with no positions. Example:
        // origin (0,0,0) with positions (1,0,0), (0,0,1) and (1,0,1) gives wave 1 with two
        // shuffled positions, followed by wave 2.
        for (int wave = 0; wave <= maxWave; wave++) {
            final List<BlockPos> band = waves.get(wave);
            if (band == null || band.isEmpty()) {
                continue;
            }

            // Sorting before shuffling gives each wave a fixed order, independent of how the mode
            // listed it. The shuffle result then depends only on the seed drawn from the player's
            // random source.
            band.sort(Comparator.comparingInt((BlockPos pos) -> pos.getY())
                    .thenComparingInt(pos -> pos.getZ())
                    .thenComparingInt(pos -> pos.getX()));
            if (band.size() > 1) {
                Collections.shuffle(band, new Random(random.nextLong()));
            }
            ordered.addAll(band);
        }

        return ordered;
    }

    /**
     * Places or replaces at one quick place position. The palette is recollected every time
     * because earlier positions may have used up stacks. Replacement mode always reads the main
     * hand. For creative players, the state before a successful change is recorded for undo;
     * effects then apply as for a single use.
     */
    private InteractionResult tryPlaceAt(
            final ServerLevel level,
            final Player player,
            final ItemStack trowelStack,
            final BlockPos targetPos,
            final Direction placementFace,
            final int quickPlaceOrder) {
        final List<PlacementEntry> entries = this.collectPlacementEntries(player, trowelStack);
        // An empty palette, such as after the last stack ran out mid-area, leaves this and later
        // positions untouched.
        if (entries.isEmpty()) {
            return InteractionResult.PASS;
        }

        final BlockState targetState = level.getBlockState(targetPos);
        final ReplacementMode replacementMode = this.getReplacementMode(player, InteractionHand.MAIN_HAND);
        final PlacementEntry chosenEntry = replacementMode != ReplacementMode.NONE
                ? this.chooseReplacementEntry(
                        player.getRandom(),
                        trowelStack,
                        entries,
                        targetState,
                        quickPlaceOrder,
                        prefersMatchingReplacement(trowelStack))
                : this.chooseQuickPlaceEntry(player.getRandom(), trowelStack, entries, quickPlaceOrder);
        if (chosenEntry == null || chosenEntry.stack().isEmpty()) {
            return InteractionResult.PASS;
        }

        // Skips report success without touching the block, recording undo or spending durability,
        // yet the task still counts them as placed.
        if (isSkipEntry(chosenEntry)) {
            return InteractionResult.SUCCESS;
        }

        final InteractionResult result = replacementMode != ReplacementMode.NONE
                ? this.tryReplaceBlockAt(level, player, trowelStack, chosenEntry, replacementMode, targetPos, placementFace)
                : this.tryPlaceNormallyAt(level, player, trowelStack, chosenEntry, targetPos, placementFace);

        if (result.consumesAction()) {
            // The target state was read before placement, so the undo record holds what was there
            // before.
            if (player.getAbilities().instabuild) {
                CREATIVE_UNDO.computeIfAbsent(player.getUUID(), ignored -> new ArrayList<>())
                        .add(new UndoEntry(targetPos.immutable(), targetState));
            }
            this.applySuccessfulPlacementEffects(level, player, trowelStack, chosenEntry.stack());
        }

        return result;
    }

    /**
     * Restores the recorded states of the player's last creative quick place with full updates.
     * Only creative players on a server level can undo, and the record is removed, so a second
     * call does nothing.
     */
    public static void undoLastQuickPlace(final Player player) {
        if (!player.getAbilities().instabuild || !(player.level() instanceof ServerLevel level)) {
            return;
        }

        final List<UndoEntry> changes = CREATIVE_UNDO.remove(player.getUUID());
        if (changes == null) {
            return;
        }

        for (final UndoEntry change : changes) {
            level.setBlock(change.pos(), change.state(), Block.UPDATE_ALL);
        }
    }

    /**
     * With a positive order, picks by weight among entries of that order. If no such entries
     * exist, or no order is given, it falls back to chooseEntry over the whole palette.
     */
    private PlacementEntry chooseQuickPlaceEntry(
            final RandomSource random,
            final ItemStack trowelStack,
            final List<PlacementEntry> entries,
            final int quickPlaceOrder) {
        if (quickPlaceOrder <= QUICK_PLACE_NO_ORDER) {
            return this.chooseEntry(random, trowelStack, entries);
        }

        final List<PlacementEntry> matchingEntries = entries.stream()
                .filter(entry -> entry.order() == quickPlaceOrder)
                .toList();
        if (matchingEntries.isEmpty()) {
            return this.chooseEntry(random, trowelStack, entries);
        }

        return this.chooseWeightedEntry(random, matchingEntries);
    }

    /**
     * First narrows the candidates to the requested order, if that order has entries. Then, if
     * preferred, it narrows them to entries of the target's replacement format. If the format
     * filter leaves nothing, the result is null, so no swap happens rather than a block of a
     * different shape being used. A forced order uses the plain weighted pick; otherwise
     * chooseEntry is used, which subclasses may override.
     */
    private PlacementEntry chooseReplacementEntry(
            final RandomSource random,
            final ItemStack trowelStack,
            final List<PlacementEntry> entries,
            final BlockState targetState,
            final int quickPlaceOrder,
            final boolean preferMatchingFormat) {
        List<PlacementEntry> candidateEntries = entries;
        boolean forcedOrder = false;
        if (quickPlaceOrder > QUICK_PLACE_NO_ORDER) {
            final List<PlacementEntry> matchingOrderEntries = entries.stream()
                    .filter(entry -> entry.order() == quickPlaceOrder)
                    .toList();
            if (!matchingOrderEntries.isEmpty()) {
                candidateEntries = matchingOrderEntries;
                forcedOrder = true;
            }
        }

        if (preferMatchingFormat) {
            final List<PlacementEntry> matchingFormatEntries = getMatchingReplacementEntries(candidateEntries, targetState);
            if (matchingFormatEntries.isEmpty()) {
                return null;
            }

            candidateEntries = matchingFormatEntries;
        }

        return forcedOrder
                ? this.chooseWeightedEntry(random, candidateEntries)
                : this.chooseEntry(random, trowelStack, candidateEntries);
    }

    /**
     * Picks the entries whose default state falls in the same ReplacementFormat as the target.
     * Column targets recognised by isCreateColumn are a special case: other such columns are
     * preferred, and failing that, full blocks.
     */
    private static List<PlacementEntry> getMatchingReplacementEntries(
            final List<PlacementEntry> entries,
            final BlockState targetState) {
        if (isCreateColumn(targetState)) {
            final List<PlacementEntry> columnEntries = entries.stream()
                    .filter(BaseTrowelItem::isCreateColumnEntry)
                    .toList();
            if (!columnEntries.isEmpty()) {
                return columnEntries;
            }

            return entries.stream()
                    .filter(entry -> matchesReplacementFormat(entry, ReplacementFormat.FULL))
                    .toList();
        }

        final ReplacementFormat targetFormat = ReplacementFormat.fromState(targetState);
        return entries.stream()
                .filter(entry -> matchesReplacementFormat(entry, targetFormat))
                .toList();
    }

    private static boolean isCreateColumnEntry(final PlacementEntry entry) {
        if (entry.stack().getItem() instanceof final BlockItem blockItem) {
            return isCreateColumn(blockItem.getBlock().defaultBlockState());
        }

        return false;
    }

    /**
     * Identifies these blocks by registry id alone: a namespace equal to the literal here and a
     * path containing "pillar".
     */
    private static boolean isCreateColumn(final BlockState state) {
        final ResourceLocation blockId = BuiltInRegistries.BLOCK.getKey(state.getBlock());
        return "create".equals(blockId.getNamespace()) && blockId.getPath().contains("pillar");
    }

    /**
     * Non-block items, such as pickaxe skip markers, never match a format, so they drop out
     * whenever matching is preferred.
     */
    private static boolean matchesReplacementFormat(final PlacementEntry entry, final ReplacementFormat targetFormat) {
        if (entry.stack().getItem() instanceof final BlockItem blockItem) {
            return ReplacementFormat.fromState(blockItem.getBlock().defaultBlockState()) == targetFormat;
        }

        return false;
    }

    /**
     * Normal quick place at an exact position. It handles only block items, and only when the
     * block already at the target can be replaced by this placement; otherwise PASS leaves the
     * position untouched.
     */
    private InteractionResult tryPlaceNormallyAt(
            final ServerLevel level,
            final Player player,
            final ItemStack trowelStack,
            final PlacementEntry chosenEntry,
            final BlockPos targetPos,
            final Direction placementFace) {
        final ItemStack placementStack = chosenEntry.stack();
        if (placementStack.getItem() instanceof final BlockItem blockItem) {
            // The targeted context makes the target position itself the place position, instead of
            // the neighbour across the face.
            final BlockHitResult hitResult = createTargetHitResult(targetPos, placementFace);
            final TargetedBlockPlaceContext placeContext = new TargetedBlockPlaceContext(
                    level,
                    player,
                    InteractionHand.MAIN_HAND,
                    placementStack,
                    hitResult);
            // canBeReplaced with this context asks whether the existing block, such as air or
            // another replaceable block, yields to this item.
            if (!level.getBlockState(targetPos).canBeReplaced(placeContext)) {
                return InteractionResult.PASS;
            }

            // After a successful place, the trowel's rotation is applied and the sound is sent
            // only to the player.
            final InteractionResult result = blockItem.place(placeContext);
            if (result.consumesAction()) {
                this.applyPlacedBlockRotation(level, targetPos, player, trowelStack);
                playPlacementSoundToPlayer(level, targetPos, player, level.getBlockState(targetPos));
            }

            return result;
        }

        return InteractionResult.PASS;
    }

    /**
     * Single-click replacement targets the clicked block itself, with UP standing in for a missing
     * face.
     */
    private InteractionResult tryReplaceBlock(
            final ServerLevel level,
            final Player player,
            final UseOnContext context,
            final ItemStack trowelStack,
            final PlacementEntry chosenEntry,
            final ReplacementMode replacementMode) {
        return this.tryReplaceBlockAt(level, player, trowelStack, chosenEntry, replacementMode,
                context.getClickedPos(), context.getClickedFace() == null ? Direction.UP : context.getClickedFace());
    }

    /**
     * Swaps the block at the target for the chosen palette block. Air and blocks already of the
     * chosen type are left alone. The offhand tool decides eligibility and drops. The new state
     * must survive at the position and must not collide with the player. Drops are worked out
     * before the swap because they need the old state and block entity.
     */
    private InteractionResult tryReplaceBlockAt(
            final ServerLevel level,
            final Player player,
            final ItemStack trowelStack,
            final PlacementEntry chosenEntry,
            final ReplacementMode replacementMode,
            final BlockPos targetPos,
            final Direction placementFace) {
        final ItemStack replacementStack = chosenEntry.stack();
        if (!(replacementStack.getItem() instanceof final BlockItem blockItem)) {
            return InteractionResult.PASS;
        }

        final BlockState targetState = level.getBlockState(targetPos);
        if (targetState.isAir() || targetState.is(blockItem.getBlock())) {
            return InteractionResult.PASS;
        }

        final ItemStack offhandTool = player.getOffhandItem();
        if (!this.canReplaceBlock(level, player, targetPos, targetState, offhandTool, replacementMode)) {
            return InteractionResult.PASS;
        }

        final BlockHitResult hitResult = createTargetHitResult(targetPos, placementFace);
        final BlockPlaceContext placeContext = new TargetedBlockPlaceContext(
                level,
                player,
                InteractionHand.MAIN_HAND,
                replacementStack,
                hitResult);
        final BlockState replacementState = this.createReplacementState(targetState, blockItem, placeContext, trowelStack, level, targetPos);
        // The new state must exist, survive at the position and fit without overlapping the
        // player.
        if (replacementState == null
                || !replacementState.canSurvive(level, targetPos)
                || !level.isUnobstructed(replacementState, targetPos, CollisionContext.of(player))) {
            return InteractionResult.PASS;
        }

        final BlockEntity blockEntity = level.getBlockEntity(targetPos);
        // Pickaxe mode gives the loot the old block yields with the offhand tool. Shovel mode uses
        // no loot and hands over the block itself after the swap.
        final List<ItemStack> drops = replacementMode == ReplacementMode.PICKAXE
                ? Block.getDrops(targetState, level, targetPos, blockEntity, player, offhandTool)
                : List.of();
        // A pickaxe swap that would yield no drops is refused, so the old block is never removed
        // for nothing.
        if (replacementMode == ReplacementMode.PICKAXE && drops.isEmpty()) {
            return InteractionResult.PASS;
        }

        // Careful replacement skips neighbour updates and only syncs clients
        final int placementFlags = this.shouldUseCarefulReplacement(trowelStack, level.registryAccess()) ? 18 : Block.UPDATE_ALL_IMMEDIATE;
        // If the level rejects the change, no drops are given and nothing is consumed.
        if (!level.setBlock(targetPos, replacementState, placementFlags)) {
            return InteractionResult.PASS;
        }

        // Shovel mode returns the old block as one item of itself; this is skipped for blocks with
        // no item form.
        if (replacementMode == ReplacementMode.SHOVEL) {
            if (targetState.getBlock().asItem() != Items.AIR) {
                this.giveReplacementDrop(level, player, trowelStack, targetPos, new ItemStack(targetState.getBlock()));
            }
        } else {
            for (final ItemStack drop : drops) {
                this.giveReplacementDrop(level, player, trowelStack, targetPos, drop);
            }
        }

        // Completes what a normal placement would do: copies block-entity data from the stack,
        // runs the block's placement hook, fires the placed-block advancement trigger, plays the
        // sound and emits a game event. It then takes one item from the palette stack.
        BlockItem.updateCustomBlockEntityTag(level, player, targetPos, replacementStack);
        replacementState.getBlock().setPlacedBy(level, targetPos, replacementState, player, replacementStack);
        if (player instanceof final ServerPlayer serverPlayer) {
            CriteriaTriggers.PLACED_BLOCK.trigger(serverPlayer, targetPos, replacementStack);
        }

        playPlacementSound(level, targetPos, player, replacementState);
        level.gameEvent(GameEvent.BLOCK_PLACE, targetPos, GameEvent.Context.of(player, replacementState));
        replacementStack.consume(1, player);
        return InteractionResult.SUCCESS;
    }

    /**
     * Builds the new state from the block's own placement logic. When old and new share a format,
     * the old state's shared properties carry over, so a top slab stays a top slab and stairs keep
     * their facing and shape. Otherwise the trowel's rotation mode is applied. Null means the
     * block refuses placement here.
     */
    private BlockState createReplacementState(
            final BlockState targetState,
            final BlockItem blockItem,
            final BlockPlaceContext placeContext,
            final ItemStack trowelStack,
            final ServerLevel level,
            final BlockPos targetPos) {
        final BlockState placementState = blockItem.getBlock().getStateForPlacement(placeContext);
        if (placementState == null) {
            return null;
        }

        final ReplacementFormat targetFormat = ReplacementFormat.fromState(targetState);
        if (targetFormat == ReplacementFormat.fromState(placementState)) {
            return copySharedProperties(targetState, placementState);
        }

        return this.applyPlacementRotation(placementState, trowelStack, level, targetPos);
    }

    /**
     * Copies every property present on both states from the source onto the target state, one at a
     * time.
     */
    private static BlockState copySharedProperties(final BlockState sourceState, final BlockState targetState) {
        BlockState copiedState = targetState;
        for (final Property<?> property : sourceState.getProperties()) {
            if (!targetState.hasProperty(property)) {
                continue;
            }

            copiedState = copyPropertyValue(sourceState, copiedState, property);
        }

        return copiedState;
    }

    /**
     * A separate generic method so that the property and its value share one type parameter, which
     * setValue needs.
     */
    private static <T extends Comparable<T>> BlockState copyPropertyValue(
            final BlockState sourceState,
            final BlockState targetState,
            final Property<T> property) {
        return targetState.setValue(property, sourceState.getValue(property));
    }

    /**
     * Creative players neither get refunds nor wear the trowel. Otherwise a refund may be rolled
     * first, then the trowel takes one point of damage through the main-hand slot.
     */
    private void applySuccessfulPlacementEffects(
            final ServerLevel level,
            final Player player,
            final ItemStack trowelStack,
            final ItemStack materialStack) {
        if (player.getAbilities().instabuild) {
            return;
        }

        this.maybeRefundMaterial(level, trowelStack, materialStack);

        trowelStack.hurtAndBreak(1, player, EquipmentSlot.MAINHAND);
    }

    /**
     * The refund chance is the subclass base plus a per-level amount times Fortune, capped at
     * level 3. With the defaults, Fortune III gives 0 + 0.05 × 3 = 0.15. On success the material
     * stack grows by one, but never past its maximum stack size. A zero chance or an excluded
     * material skips the roll.
     */
    private void maybeRefundMaterial(
            final ServerLevel level,
            final ItemStack trowelStack,
            final ItemStack materialStack) {
        if (materialStack.isEmpty() || this.isProtectedFromFortuneSaving(materialStack)) {
            return;
        }

        final int fortuneLevel = Math.min(3, getEnchantmentLevel(trowelStack, level.registryAccess(), Enchantments.FORTUNE));
        final float conservationChance = this.getBaseConservationChance(trowelStack)
                + (this.getFortuneConservationChancePerLevel(trowelStack) * fortuneLevel);
        if (conservationChance <= 0.0F) {
            return;
        }

        if (level.getRandom().nextFloat() < Math.min(1.0F, conservationChance)
                && materialStack.getCount() < materialStack.getMaxStackSize()) {
            materialStack.grow(1);
        }
    }

    protected float getBaseConservationChance(final ItemStack trowelStack) {
        return 0.0F;
    }

    protected float getFortuneConservationChancePerLevel(final ItemStack trowelStack) {
        return 0.05F;
    }

    /**
     * Spreads large quick places at the Efficiency-adjusted rate, with the rate floored at 1 so
     * the division stays bounded. Example: 30 positions at 6 per second need ceil(600 / 6) = 100
     * ticks, clamped to 60, while 12 positions need 40 ticks, exactly the lower bound.
     */
    protected int getQuickPlaceDurationTicks(
            final ItemStack trowelStack,
            final RegistryAccess registryAccess,
            final int totalPositions) {
        final double blocksPerSecond = Math.max(1.0D, this.getQuickPlaceBlocksPerSecond(trowelStack, registryAccess));
        final int computedTicks = Mth.ceil((totalPositions * 20.0D) / blocksPerSecond);
        return Mth.clamp(computedTicks, QUICK_PLACE_DURATION_TICKS, QUICK_PLACE_MAX_DURATION_TICKS);
    }

    /**
     * Hook for trowels that always pull replacement drops into the inventory; otherwise only the
     * attraction enchantment does so.
     */
    protected boolean shouldAutoCollectReplacementDrops(final ItemStack trowelStack) {
        return false;
    }

    /**
     * Silk Touch on the trowel switches replacement to the reduced update flags used in
     * tryReplaceBlockAt.
     */
    protected boolean shouldUseCarefulReplacement(final ItemStack trowelStack, final RegistryAccess registryAccess) {
        return getEnchantmentLevel(trowelStack, registryAccess, Enchantments.SILK_TOUCH) > 0;
    }

    public static boolean prefersMatchingReplacement(final ItemStack trowelStack) {
        return TrowelSelectionData.getReplacementSelectionMode(trowelStack) != REPLACEMENT_SELECTION_ALL;
    }

    /**
     * Replacement needs a trowel that supports it and the main hand. The offhand then decides,
     * with a shovel checked before a pickaxe; any other offhand item means plain placement.
     */
    private ReplacementMode getReplacementMode(final Player player, final InteractionHand hand) {
        if (!this.supportsReplacementMode() || hand != InteractionHand.MAIN_HAND) {
            return ReplacementMode.NONE;
        }

        final Item offhandItem = player.getOffhandItem().getItem();
        if (offhandItem instanceof ShovelItem) {
            return ReplacementMode.SHOVEL;
        }
        if (offhandItem instanceof PickaxeItem) {
            return ReplacementMode.PICKAXE;
        }

        return ReplacementMode.NONE;
    }

    /**
     * Shovel mode is limited to natural terrain blocks. Pickaxe mode accepts any block whose loot
     * with the offhand tool is not empty.
     */
    private boolean canReplaceBlock(
            final ServerLevel level,
            final Player player,
            final BlockPos targetPos,
            final BlockState targetState,
            final ItemStack offhandTool,
            final ReplacementMode replacementMode) {
        if (replacementMode == ReplacementMode.SHOVEL) {
            return isNaturalReplacementTarget(targetState);
        }

        return !Block.getDrops(targetState, level, targetPos, level.getBlockEntity(targetPos), player, offhandTool).isEmpty();
    }

    /**
     * Terrain set for shovel replacement: the overworld stone, nether stone and dirt tags, plus
     * listed surface, sand, gravel, cobblestone and nether soil blocks.
     */
    private static boolean isNaturalReplacementTarget(final BlockState state) {
        return state.is(BlockTags.BASE_STONE_OVERWORLD)
                || state.is(BlockTags.BASE_STONE_NETHER)
                || state.is(BlockTags.DIRT)
                || state.is(Blocks.GRASS_BLOCK)
                || state.is(Blocks.PODZOL)
                || state.is(Blocks.MYCELIUM)
                || state.is(Blocks.DIRT_PATH)
                || state.is(Blocks.CLAY)
                || state.is(Blocks.GRAVEL)
                || state.is(Blocks.SAND)
                || state.is(Blocks.RED_SAND)
                || state.is(Blocks.SANDSTONE)
                || state.is(Blocks.RED_SANDSTONE)
                || state.is(Blocks.END_STONE)
                || state.is(Blocks.COBBLESTONE)
                || state.is(Blocks.MOSSY_COBBLESTONE)
                || state.is(Blocks.COBBLED_DEEPSLATE)
                || state.is(Blocks.SOUL_SAND)
                || state.is(Blocks.SOUL_SOIL)
                || state.is(Blocks.CRIMSON_NYLIUM)
                || state.is(Blocks.WARPED_NYLIUM);
    }

    /**
     * Delivers one drop. Without auto-collection or the attraction enchantment, the drop is popped
     * into the world at the position. With either, it goes into the inventory outside the hotbar,
     * and whatever does not fit is popped at the position instead.
     */
    private void giveReplacementDrop(
            final ServerLevel level,
            final Player player,
            final ItemStack trowelStack,
            final BlockPos targetPos,
            final ItemStack drop) {
        if (drop.isEmpty()) {
            return;
        }

        if (!this.shouldAutoCollectReplacementDrops(trowelStack)
                && getEnchantmentLevel(trowelStack, level.registryAccess(), ModEnchantments.ATTRACTION) <= 0) {
            Block.popResource(level, targetPos, drop);
            return;
        }

        final ItemStack remainder = PlayerInventoryInsertion.insertOutsideHotbar(player, drop);
        if (remainder.isEmpty()) {
            return;
        }

        Block.popResource(level, targetPos, remainder);
    }

    /**
     * Re-reads the placed state and applies the rotation mode. Block states are shared instances,
     * so an unchanged result is the same object and no update is made. A rotated state that cannot
     * survive or would collide with the player is also dropped, leaving the automatic orientation.
     */
    private void applyPlacedBlockRotation(
            final ServerLevel level,
            final BlockPos targetPos,
            final Player player,
            final ItemStack trowelStack) {
        final BlockState currentState = level.getBlockState(targetPos);
        final BlockState rotatedState = this.applyPlacementRotation(currentState, trowelStack, level, targetPos);
        if (rotatedState == currentState
                || !rotatedState.canSurvive(level, targetPos)
                || !level.isUnobstructed(rotatedState, targetPos, CollisionContext.of(player))) {
            return;
        }

        level.setBlock(targetPos, rotatedState, Block.UPDATE_ALL_IMMEDIATE);
    }

    /**
     * Maps the rotation mode onto the first orientation property the state has. Mode 1 is the
     * first option of each cycle, and the cycle wraps: with AXIS, modes 1, 2, 3 and 4 give X, Y, Z
     * and X. ROTATION_16 moves in quarter turns, mapping modes 1 to 4 onto 0, 4, 8 and 12. States
     * with none of these properties are turned by the block's own rotate method. Null and
     * automatic mode pass through unchanged.
     */
    private BlockState applyPlacementRotation(
            final BlockState state,
            final ItemStack trowelStack,
            final ServerLevel level,
            final BlockPos targetPos) {
        if (state == null) {
            return null;
        }

        final int rotationMode = TrowelSelectionData.getRotationMode(trowelStack);
        if (rotationMode <= ROTATION_MODE_AUTO) {
            return state;
        }

        if (state.hasProperty(BlockStateProperties.AXIS)) {
            final Direction.Axis axis = switch (Math.floorMod(rotationMode - 1, 3)) {
                case 0 -> Direction.Axis.X;
                case 1 -> Direction.Axis.Y;
                default -> Direction.Axis.Z;
            };
            return state.setValue(BlockStateProperties.AXIS, axis);
        }

        if (state.hasProperty(BlockStateProperties.HORIZONTAL_AXIS)) {
            final Direction.Axis axis = Math.floorMod(rotationMode - 1, 2) == 0
                    ? Direction.Axis.X
                    : Direction.Axis.Z;
            return state.setValue(BlockStateProperties.HORIZONTAL_AXIS, axis);
        }

        if (state.hasProperty(BlockStateProperties.HORIZONTAL_FACING)) {
            final Direction facing = switch (Math.floorMod(rotationMode - 1, 4)) {
                case 0 -> Direction.NORTH;
                case 1 -> Direction.EAST;
                case 2 -> Direction.SOUTH;
                default -> Direction.WEST;
            };
            return state.setValue(BlockStateProperties.HORIZONTAL_FACING, facing);
        }

        if (state.hasProperty(BlockStateProperties.FACING)) {
            final Direction facing = switch (Math.floorMod(rotationMode - 1, 6)) {
                case 0 -> Direction.NORTH;
                case 1 -> Direction.EAST;
                case 2 -> Direction.SOUTH;
                case 3 -> Direction.WEST;
                case 4 -> Direction.UP;
                default -> Direction.DOWN;
            };
            return state.setValue(BlockStateProperties.FACING, facing);
        }

        if (state.hasProperty(BlockStateProperties.ROTATION_16)) {
            return state.setValue(BlockStateProperties.ROTATION_16, Math.floorMod((rotationMode - 1) * 4, 16));
        }

        final Rotation rotation = switch (Math.floorMod(rotationMode - 1, 4)) {
            case 0 -> Rotation.NONE;
            case 1 -> Rotation.CLOCKWISE_90;
            case 2 -> Rotation.CLOCKWISE_180;
            default -> Rotation.COUNTERCLOCKWISE_90;
        };
        return state.getBlock().rotate(state, level, targetPos, rotation);
    }

    /**
     * Label for the current mode. It uses the same property order and modulo cycles as
     * applyPlacementRotation, so the label matches what will be placed. Horizontal facing cycles
     * through four values, so the up and down labels only appear for full FACING.
     */
    private Component getRotationStatusLabel(final BlockState previewState, final int rotationMode) {
        if (rotationMode <= ROTATION_MODE_AUTO) {
            return Component.translatable("status.donsbuildingstuff.rotation.auto");
        }

        if (previewState.hasProperty(BlockStateProperties.AXIS)) {
            return switch (Math.floorMod(rotationMode - 1, 3)) {
                case 0 -> Component.translatable("status.donsbuildingstuff.rotation.x_axis");
                case 1 -> Component.translatable("status.donsbuildingstuff.rotation.y_axis");
                default -> Component.translatable("status.donsbuildingstuff.rotation.z_axis");
            };
        }

        if (previewState.hasProperty(BlockStateProperties.HORIZONTAL_AXIS)) {
            return Math.floorMod(rotationMode - 1, 2) == 0
                    ? Component.translatable("status.donsbuildingstuff.rotation.x_axis")
                    : Component.translatable("status.donsbuildingstuff.rotation.z_axis");
        }

        if (previewState.hasProperty(BlockStateProperties.HORIZONTAL_FACING)
                || previewState.hasProperty(BlockStateProperties.FACING)) {
            return switch (Math.floorMod(rotationMode - 1, previewState.hasProperty(BlockStateProperties.FACING) ? 6 : 4)) {
                case 0 -> Component.translatable("status.donsbuildingstuff.rotation.north");
                case 1 -> Component.translatable("status.donsbuildingstuff.rotation.east");
                case 2 -> Component.translatable("status.donsbuildingstuff.rotation.south");
                case 3 -> Component.translatable("status.donsbuildingstuff.rotation.west");
                case 4 -> Component.translatable("status.donsbuildingstuff.rotation.up");
                default -> Component.translatable("status.donsbuildingstuff.rotation.down");
            };
        }

        return switch (Math.floorMod(rotationMode - 1, 4)) {
            case 0 -> Component.translatable("status.donsbuildingstuff.rotation.turn_0");
            case 1 -> Component.translatable("status.donsbuildingstuff.rotation.turn_90");
            case 2 -> Component.translatable("status.donsbuildingstuff.rotation.turn_180");
            default -> Component.translatable("status.donsbuildingstuff.rotation.turn_270");
        };
    }

    /**
     * The first block item in the palette stands in for what will be placed. With none, air is
     * used, which has no orientation properties.
     */
    private BlockState getRotationPreviewState(final Player player, final ItemStack trowelStack) {
        final List<PlacementEntry> entries = this.collectPlacementEntries(player, trowelStack);
        for (final PlacementEntry entry : entries) {
            if (entry.stack().getItem() instanceof final BlockItem blockItem) {
                return blockItem.getBlock().defaultBlockState();
            }
        }

        return Blocks.AIR.defaultBlockState();
    }

    /**
     * Plays the placement sound to everyone. The player gets a direct packet, and level.playSound
     * with that player passed as source plays it for others nearby while skipping that player.
     */
    public static void playPlacementSound(final ServerLevel level, final BlockPos pos, final Player player, final BlockState state) {
        final SoundType soundType = state.getSoundType(level, pos, player);
        // With a sound type of volume 1 and pitch 1, this plays at volume 1 and pitch 0.8.
        final float volume = (soundType.getVolume() + 1.0F) / 2.0F;
        final float pitch = soundType.getPitch() * 0.8F;

        playPlacementSoundToPlayer(level, pos, player, state);
        level.playSound(player, pos, soundType.getPlaceSound(), SoundSource.BLOCKS, volume, pitch);
    }

    private static void playPlacementSoundToPlayer(
            final ServerLevel level,
            final BlockPos pos,
            final Player player,
            final BlockState state) {
        // Only server players have a connection to send through; any other player gets nothing
        // here.
        if (!(player instanceof final ServerPlayer serverPlayer)) {
            return;
        }

        final SoundType soundType = state.getSoundType(level, pos, player);
        final float volume = (soundType.getVolume() + 1.0F) / 2.0F;
        final float pitch = soundType.getPitch() * 0.8F;
        sendPlacementSound(serverPlayer, soundType.getPlaceSound(), pos, volume, pitch);
    }

    private static void sendPlacementSound(
            final ServerPlayer serverPlayer,
            final SoundEvent sound,
            final BlockPos pos,
            final float volume,
            final float pitch) {
        // Centres the sound on the block and passes a fresh seed drawn from the player's random
        // source.
        serverPlayer.connection.send(new ClientboundSoundPacket(
                BuiltInRegistries.SOUND_EVENT.wrapAsHolder(sound),
                SoundSource.BLOCKS,
                pos.getX() + 0.5D,
                pos.getY() + 0.5D,
                pos.getZ() + 0.5D,
                volume,
                pitch,
                serverPlayer.getRandom().nextLong()));
    }

    /**
     * Hit at the block centre, marked as not inside, on the given face.
     */
    private static BlockHitResult createTargetHitResult(final BlockPos targetPos, final Direction face) {
        return new BlockHitResult(Vec3.atCenterOf(targetPos), face, targetPos, false);
    }

    private static boolean isSkipEntry(final PlacementEntry entry) {
        return isSkipMaterial(entry.stack());
    }

    /**
     * Only Efficiency, Silk Touch, Fortune, Unbreaking, Mending and the attraction enchantment are
     * accepted.
     */
    private static boolean isAllowedTrowelEnchantment(final Holder<Enchantment> enchantment) {
        return enchantment.is(Enchantments.EFFICIENCY)
                || enchantment.is(Enchantments.SILK_TOUCH)
                || enchantment.is(Enchantments.FORTUNE)
                || enchantment.is(Enchantments.UNBREAKING)
                || enchantment.is(Enchantments.MENDING)
                || enchantment.is(ModEnchantments.ATTRACTION);
    }

    /**
     * Looks the enchantment up in the given registry access, and the lookups throw if the key is
     * not registered. An enchantment absent from the stack gives level 0.
     */
    protected static int getEnchantmentLevel(
            final ItemStack stack,
            final RegistryAccess registryAccess,
            final ResourceKey<Enchantment> enchantmentKey) {
        final Holder<Enchantment> enchantment = registryAccess.lookupOrThrow(Registries.ENCHANTMENT).getOrThrow(enchantmentKey);
        return stack.getEnchantmentLevel(enchantment);
    }

    /**
     * One palette candidate: the live inventory stack, its weight for the random pick, and its
     * numbered order, which is 0 when it has none. Entries built in this class use −1 for the slot
     * index.
     */
    public record PlacementEntry(int slotIndex, ItemStack stack, int weight, int order) {
    }

    /**
     * NONE means normal placement; SHOVEL and PICKAXE follow the offhand tool.
     */
    private enum ReplacementMode {
        NONE,
        SHOVEL,
        PICKAXE
    }

    /**
     * A position and the state it held before a creative quick place changed it.
     */
    private record UndoEntry(BlockPos pos, BlockState state) {
    }

    /**
     * Shape families used to match replacement blocks to the block they replace.
     */
    private enum ReplacementFormat {
        FULL,
        SLAB,
        STAIRS,
        WALL,
        FENCE,
        FENCE_GATE,
        TRAPDOOR,
        AXIS,
        HORIZONTAL_FACING,
        FACING;

        /**
         * Checks run from the most specific shapes to the generic orientation properties. Stairs,
         * fence gates and trapdoors also carry a horizontal facing, so checking them first keeps
         * them out of HORIZONTAL_FACING. Anything without these properties counts as FULL.
         */
        private static ReplacementFormat fromState(final BlockState state) {
            if (state.hasProperty(BlockStateProperties.STAIRS_SHAPE)) {
                return STAIRS;
            }
            if (state.hasProperty(BlockStateProperties.SLAB_TYPE)) {
                return SLAB;
            }
            if (state.getBlock() instanceof WallBlock) {
                return WALL;
            }
            if (state.getBlock() instanceof FenceGateBlock) {
                return FENCE_GATE;
            }
            if (state.getBlock() instanceof FenceBlock) {
                return FENCE;
            }
            if (state.getBlock() instanceof TrapDoorBlock) {
                return TRAPDOOR;
            }
            if (state.getBlock() instanceof RotatedPillarBlock || state.hasProperty(BlockStateProperties.AXIS)) {
                return AXIS;
            }
            if (state.hasProperty(BlockStateProperties.HORIZONTAL_FACING)) {
                return HORIZONTAL_FACING;
            }
            if (state.hasProperty(BlockStateProperties.FACING)) {
                return FACING;
            }
            return FULL;
        }
    }

    /**
     * A place context whose place position is always the hit block itself.
     */
    private static final class TargetedBlockPlaceContext extends BlockPlaceContext {
        private TargetedBlockPlaceContext(
                final ServerLevel level,
                final Player player,
                final InteractionHand hand,
                final ItemStack itemStack,
                final BlockHitResult hitResult) {
            super(level, player, hand, itemStack, hitResult);
            // Marks the clicked block as the one to replace, so getClickedPos returns the target
            // instead of its neighbour.
            this.replaceClicked = true;
        }
    }

    /**
     * Paced area placement. Positions are taken from the front of the ordered list, and the number
     * processed by a given tick is total × elapsed / duration. The area therefore finishes by the
     * last tick whatever its size. processedPositions counts attempts, whether or not they
     * succeed.
     */
    public static final class QuickPlaceTask {
        private final ServerLevel level;
        private final BaseTrowelItem trowelItem;
        private final Player player;
        private final ItemStack trowelStack;
        private final Direction placementFace;
        private final List<BlockPos> pendingPositions;
        private final BlockPos originPos;
        private final int selectedOrder;
        private final int checkerboardFirstOrder;
        private final int checkerboardSecondOrder;
        private final BlockPos gradientStart;
        private final BlockPos gradientEnd;
        private final TrowelQuickPlaceMode gradientPlane;
        private final Direction gradientFace;
        private final List<Integer> gradientOrders;
        private final int gradientMode;
        private final int ditherMode;
        private final int totalPositions;
        private final int totalDurationTicks;
        /**
         * How many positions placeInitial processes: all of them for small areas, otherwise one
         * tick's share.
         */
        private final int initialTargetProcessed;
        private int processedPositions;
        private int elapsedTicks;
        private boolean placedAny;
        private boolean finished;

        public QuickPlaceTask(
                final ServerLevel level,
                final BaseTrowelItem trowelItem,
                final Player player,
                final ItemStack trowelStack,
                final Direction placementFace,
                final List<BlockPos> pendingPositions,
                final BlockPos originPos,
                final int selectedOrder,
                final int checkerboardFirstOrder,
                final int checkerboardSecondOrder,
                final BlockPos gradientStart,
                final BlockPos gradientEnd,
                final TrowelQuickPlaceMode gradientPlane,
                final Direction gradientFace,
                final List<Integer> gradientOrders,
                final int gradientMode,
                final int ditherMode) {
            this.level = level;
            this.trowelItem = trowelItem;
            this.player = player;
            this.trowelStack = trowelStack;
            this.placementFace = placementFace;
            // The list is copied because the task removes positions as it goes.
            this.pendingPositions = new ArrayList<>(pendingPositions);
            this.originPos = originPos;
            this.selectedOrder = selectedOrder;
            this.checkerboardFirstOrder = checkerboardFirstOrder;
            this.checkerboardSecondOrder = checkerboardSecondOrder;
            this.gradientStart = gradientStart;
            this.gradientEnd = gradientEnd;
            this.gradientPlane = gradientPlane;
            this.gradientFace = gradientFace;
            this.gradientOrders = gradientOrders;
            this.gradientMode = gradientMode;
            this.ditherMode = ditherMode;
            this.totalPositions = pendingPositions.size();
            // Areas of up to nine positions are placed in one step. Larger areas are spread out:
            // 30 positions over 60 ticks give an initial batch of ceil(30 / 60) = 1.
            if (this.totalPositions <= QUICK_PLACE_INSTANT_THRESHOLD) {
                this.totalDurationTicks = 1;
                this.initialTargetProcessed = this.totalPositions;
            } else {
                this.totalDurationTicks = Math.max(1,
                        trowelItem.getQuickPlaceDurationTicks(trowelStack, level.registryAccess(), this.totalPositions));
                // At least one position per step, even when the duration is longer than the area.
                this.initialTargetProcessed = Math.max(1, Mth.ceil((double) this.totalPositions / this.totalDurationTicks));
            }
        }

        /**
         * Refuses to run once finished, or in any level other than the one the task was created
         * for.
         */
        public boolean placeInitial(final ServerLevel currentLevel) {
            if (this.finished || currentLevel != this.level) {
                return false;
            }

            return this.processUntil(currentLevel, this.initialTargetProcessed);
        }

        /**
         * Advances one tick. The target count is floored, so some ticks place nothing. With 30
         * positions over 60 ticks, the target reaches 1 at tick 2 (already covered by the initial
         * batch), 2 at tick 4, and 30 at tick 60. Returns true only when this tick placed
         * something.
         */
        public boolean placeNext(final ServerLevel currentLevel) {
            if (this.finished || currentLevel != this.level) {
                return false;
            }

            if (this.pendingPositions.isEmpty()) {
                this.finish();
                return false;
            }

            this.elapsedTicks++;
            final int targetProcessed = Mth.floor((double) this.elapsedTicks * this.totalPositions / this.totalDurationTicks);
            if (targetProcessed <= this.processedPositions) {
                return false;
            }

            return this.processUntil(currentLevel, targetProcessed);
        }

        public boolean isFinished() {
            return this.finished;
        }

        public ServerLevel getLevel() {
            return this.level;
        }

        /**
         * Processes positions until the target count is reached or the list ends. Each position's
         * order is resolved from the gradient, selected order or checkerboard before placing. The
         * task finishes when the list runs out.
         */
        private boolean processUntil(final ServerLevel currentLevel, final int targetProcessed) {
            boolean placedThisStep = false;
            while (!this.pendingPositions.isEmpty() && this.processedPositions < targetProcessed) {
                final BlockPos nextPos = this.pendingPositions.remove(0);
                this.processedPositions++;
                final InteractionResult result = this.trowelItem.tryPlaceAt(currentLevel, this.player, this.trowelStack,
                        nextPos, this.placementFace, this.resolveQuickPlaceOrder(nextPos));
                if (result.consumesAction()) {
                    this.placedAny = true;
                    placedThisStep = true;
                }
            }

            if (this.pendingPositions.isEmpty()) {
                this.finish();
            }

            return placedThisStep;
        }

        /**
         * Order resolution runs in this priority: gradient pools first, then no order, a plain
         * selected order, or the checkerboard. If only the first checkerboard order is usable it
         * applies everywhere; if neither is usable, no order is forced.
         */
        private int resolveQuickPlaceOrder(final BlockPos pos) {
            if (!this.gradientOrders.isEmpty()) {
                return this.gradientOrders.get(this.resolveGradientPool(pos));
            }

            if (this.selectedOrder <= QUICK_PLACE_NO_ORDER) {
                return QUICK_PLACE_NO_ORDER;
            }

            if (!DiamondTrowelItem.isCheckerboardQuickPlaceOrder(this.selectedOrder)) {
                return this.selectedOrder;
            }

            if (this.checkerboardFirstOrder <= QUICK_PLACE_NO_ORDER || this.checkerboardSecondOrder <= QUICK_PLACE_NO_ORDER) {
                return this.checkerboardFirstOrder > QUICK_PLACE_NO_ORDER ? this.checkerboardFirstOrder : QUICK_PLACE_NO_ORDER;
            }

            // Parity of the offset from the first corner, using floorMod so negative offsets count
            // as odd the same way. Offset (1,0,1) sums to 2 and takes the first order; (−1,0,0)
            // sums to 1 and takes the second.
            final int parity = Math.floorMod(pos.getX() - this.originPos.getX(), 2)
                    + Math.floorMod(pos.getY() - this.originPos.getY(), 2)
                    + Math.floorMod(pos.getZ() - this.originPos.getZ(), 2);
            return (parity & 1) == 0 ? this.checkerboardFirstOrder : this.checkerboardSecondOrder;
        }

        /**
         * Maps a position to a gradient pool index. The area's plane gives two axes, A and B: X
         * and Z on floors, Y and Z on walls facing along X, and Y and X otherwise. Progress from
         * start to end is measured along B, along A, or by projecting the offset onto the
         * start-to-end diagonal.
         */
        private int resolveGradientPool(final BlockPos pos) {
            int deltaA;
            int deltaB;
            int endA;
            int endB;
            if (this.gradientPlane == TrowelQuickPlaceMode.FLOOR) {
                deltaA = pos.getX() - this.gradientStart.getX();
                deltaB = pos.getZ() - this.gradientStart.getZ();
                endA = this.gradientEnd.getX() - this.gradientStart.getX();
                endB = this.gradientEnd.getZ() - this.gradientStart.getZ();
            } else if (this.gradientFace.getAxis() == Direction.Axis.X) {
                deltaA = pos.getY() - this.gradientStart.getY();
                deltaB = pos.getZ() - this.gradientStart.getZ();
                endA = this.gradientEnd.getY() - this.gradientStart.getY();
                endB = this.gradientEnd.getZ() - this.gradientStart.getZ();
            } else {
                deltaA = pos.getY() - this.gradientStart.getY();
                deltaB = pos.getX() - this.gradientStart.getX();
                endA = this.gradientEnd.getY() - this.gradientStart.getY();
                endB = this.gradientEnd.getX() - this.gradientStart.getX();
            }

            final double progress;
            if (this.gradientMode == RollerPaletteData.GradientMode.HORIZONTAL.ordinal()) {
                progress = endB == 0 ? 0.0 : (double) deltaB / endB;
            } else if (this.gradientMode == RollerPaletteData.GradientMode.VERTICAL.ordinal()) {
                progress = endA == 0 ? 0.0 : (double) deltaA / endA;
            } else {
                // Diagonal progress is the dot product of offset and span, divided by the span's
                // squared length; a zero span gives progress 0.
                final double length = endA * endA + endB * endB;
                progress = length == 0.0 ? 0.0 : (deltaA * endA + deltaB * endB) / length;
            }

            // Progress is scaled across the pools, and a dither threshold picks between the two
            // neighbouring pools. Example: pools [1, 3, 4] with progress 0.75 give scaled 1.5,
            // lower 1 and upper 2. Smooth dithering has threshold 0.5, and since the blend of 0.5
            // is not above it, index 1 (order 3) is kept. Progress 1 lands exactly on the last
            // pool.
            final double scaled = Math.clamp(progress, 0.0D, 1.0D) * (this.gradientOrders.size() - 1);
            final int lower = (int) Math.floor(scaled);
            final int upper = Math.min(this.gradientOrders.size() - 1, lower + 1);
            if (lower == upper) {
                return lower;
            }

            final double blend = scaled - lower;
            // The threshold is a fixed half, a fresh random value, an alternating 0 or 1 pattern
            // by position, or position-derived steps of sixteenths, sixty-fourths or quarters for
            // the remaining modes.
            final double threshold = switch (RollerPaletteData.DitherMode.values()[this.ditherMode]) {
                case SMOOTH -> 0.5D;
                case RANDOMIZED -> this.level.random.nextDouble();
                case CHECKERBOARD -> Math.floorMod(deltaA + deltaB, 2) == 0 ? 0.0D : 1.0D;
                case BAYER_4 -> Math.floorMod(deltaA * 3 + deltaB * 5, 16) / 16.0D;
                case BAYER_8 -> Math.floorMod(deltaA * 5 + deltaB * 3, 64) / 64.0D;
                default -> Math.floorMod(deltaA * 2 + deltaB * 3, 4) / 4.0D;
            };
            return blend > threshold ? upper : lower;
        }

        /**
         * Safe to call repeatedly. onPlaced fires once per task, and only if some position
         * succeeded, counting skips as successes.
         */
        public void finish() {
            if (this.finished) {
                return;
            }

            this.finished = true;
            if (this.placedAny) {
                this.trowelItem.onPlaced(this.player, this.trowelStack);
            }
        }
    }
}
