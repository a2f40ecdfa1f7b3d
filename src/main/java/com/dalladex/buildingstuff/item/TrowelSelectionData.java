/*
 * Keeps a trowel's material palette and its interface settings in the stack's custom data
 * component, all under one root compound. Readers go through getRoot, which works on a copy and
 * returns an empty compound when nothing is stored, so a read never changes the stack. Writers go
 * through CustomData.update, rebuild the chain of compounds they need, and mostly drop zero values
 * and empty compounds, so a missing key means the default. Weights are kept in two forms: a flat
 * id-to-weight map beside an id-to-order map, and a per-order map of compounds. The per-order
 * writers first move flat entries that carry an order into the per-order form, and any change to
 * flat weights or orders resets the sequence index.
 */
package com.dalladex.buildingstuff.item;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

public final class TrowelSelectionData {
    /**
     * Every other key names a child of this one compound, so clear can drop the whole trowel state
     * by removing this key alone.
     */
    private static final String ROOT_KEY = "donsbuildingstuff_trowel";
    private static final String WEIGHTS_KEY = "weights";
    private static final String ORDERS_KEY = "orders";
    private static final String SEQUENCE_INDEX_KEY = "sequence_index";
    private static final String ROTATION_MODE_KEY = "rotation_mode";
    private static final String REPLACEMENT_SELECTION_MODE_KEY = "replacement_selection_mode";
    private static final String GRADIENT_MODE_KEY = "gradient_mode";
    private static final String DITHER_MODE_KEY = "dither_mode";
    /**
     * Child compound whose keys are order numbers written as decimal strings, each holding the
     * boolean true; an order that is not collapsed has no entry.
     */
    private static final String COLLAPSED_ORDERS_KEY = "collapsed_orders";
    private static final String MIX_MODE_KEY = "mix_mode";
    /**
     * Child compound that maps decimal order strings to display names; a blank name is stored as
     * no entry.
     */
    private static final String ORDER_NAMES_KEY = "order_names";
    private static final String GRADIENT_ENABLED_KEY = "gradient_enabled";
    /**
     * Child compound keyed by decimal order string; each value is a compound of item id to weight
     * for that order, and it takes precedence over the flat weights and orders maps.
     */
    private static final String ORDERED_WEIGHTS_KEY = "ordered_weights";
    /**
     * Child compound that maps a window name to a compound holding int "x" and "y".
     */
    private static final String WINDOW_POSITIONS_KEY = "window_positions";

    private TrowelSelectionData() {
    }

    /**
     * Returns a sorted map holding only stored entries that are ints, parse as ids present in the
     * item registry, pass BaseTrowelItem.isSelectableMaterialItem and are positive; anything else
     * in the tag is skipped without being removed.
     */
    public static Map<String, Integer> getSelections(ItemStack stack) {
        CompoundTag root = getRoot(stack);
        Map<String, Integer> selections = new TreeMap<>();

        if (!root.contains(WEIGHTS_KEY, Tag.TAG_COMPOUND)) {
            return selections;
        }

        CompoundTag weights = root.getCompound(WEIGHTS_KEY);
        for (String key : weights.getAllKeys()) {
            if (!weights.contains(key, Tag.TAG_INT)) {
                continue;
            }

            ResourceLocation blockId = ResourceLocation.tryParse(key);
            if (blockId == null || !BuiltInRegistries.ITEM.containsKey(blockId)) {
                continue;
            }
            Item item = BuiltInRegistries.ITEM.get(blockId);
            if (!BaseTrowelItem.isSelectableMaterialItem(item)) {
                continue;
            }

            // Negative stored values clamp to 0 and are then dropped, so callers never see a
            // weight below 1.
            int weight = Math.max(0, weights.getInt(key));
            if (weight > 0) {
                selections.put(key, weight);
            }
        }

        return selections;
    }

    /**
     * Same filtering as getSelections, applied to the flat id-to-order map; order 0 and negative
     * orders are left out of the result.
     */
    public static Map<String, Integer> getOrders(ItemStack stack) {
        CompoundTag root = getRoot(stack);
        Map<String, Integer> orders = new TreeMap<>();
        if (!root.contains(ORDERS_KEY, Tag.TAG_COMPOUND)) {
            return orders;
        }

        CompoundTag orderTag = root.getCompound(ORDERS_KEY);
        for (String key : orderTag.getAllKeys()) {
            if (!orderTag.contains(key, Tag.TAG_INT)) {
                continue;
            }

            ResourceLocation blockId = ResourceLocation.tryParse(key);
            if (blockId == null || !BuiltInRegistries.ITEM.containsKey(blockId)) {
                continue;
            }
            Item item = BuiltInRegistries.ITEM.get(blockId);
            if (!BaseTrowelItem.isSelectableMaterialItem(item)) {
                continue;
            }

            int order = Math.max(0, orderTag.getInt(key));
            if (order > 0) {
                orders.put(key, order);
            }
        }

        return orders;
    }

    /**
     * Weight 0 or less deletes the id from both flat maps, so an unselected material also loses
     * its order. No check is made that blockKey is a valid id.
     */
    public static void setWeight(ItemStack stack, String blockKey, int weight) {
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> {
            CompoundTag root = tag.contains(ROOT_KEY, Tag.TAG_COMPOUND)
                    ? tag.getCompound(ROOT_KEY)
                    : new CompoundTag();
            CompoundTag weights = root.contains(WEIGHTS_KEY, Tag.TAG_COMPOUND)
                    ? root.getCompound(WEIGHTS_KEY)
                    : new CompoundTag();
            CompoundTag orders = root.contains(ORDERS_KEY, Tag.TAG_COMPOUND)
                    ? root.getCompound(ORDERS_KEY)
                    : new CompoundTag();

            if (weight > 0) {
                weights.putInt(blockKey, weight);
            } else {
                weights.remove(blockKey);
                orders.remove(blockKey);
            }

            if (weights.isEmpty()) {
                root.remove(WEIGHTS_KEY);
            } else {
                root.put(WEIGHTS_KEY, weights);
            }
            if (orders.isEmpty()) {
                root.remove(ORDERS_KEY);
            } else {
                root.put(ORDERS_KEY, orders);
            }
            // Any change to the flat weights resets the sequence position, because the index would
            // otherwise point into a different set of entries.
            root.remove(SEQUENCE_INDEX_KEY);

            if (root.isEmpty()) {
                tag.remove(ROOT_KEY);
            } else {
                tag.put(ROOT_KEY, root);
            }
        });
    }

    public static int getWeight(ItemStack stack, ItemStack blockStack) {
        return getSelections(stack).getOrDefault(getBlockKey(blockStack), 0);
    }

    public static int getOrder(ItemStack stack, ItemStack blockStack) {
        return getOrders(stack).getOrDefault(getBlockKey(blockStack), 0);
    }

    /**
     * Builds the map in two passes. First come flat selections whose flat order equals the given
     * order. Then the per-order compound is laid over them, so its values win. For example, flat
     * stone weight 2 at order 1 together with per-order {"1": {stone: 5}} yields stone 5.
     */
    public static Map<String, Integer> getOrderSelections(ItemStack stack, int order) {
        Map<String, Integer> selections = new TreeMap<>();
        if (order <= 0) {
            return selections;
        }

        CompoundTag root = getRoot(stack);
        // getCompound returns an empty compound when the key is absent, so a stack with no
        // per-order data simply skips the second pass.
        CompoundTag ordered = root.getCompound(ORDERED_WEIGHTS_KEY);
        CompoundTag entries = ordered.getCompound(Integer.toString(order));
        for (Map.Entry<String, Integer> entry : getSelections(stack).entrySet()) {
            if (getOrders(stack).getOrDefault(entry.getKey(), 0) == order) {
                selections.put(entry.getKey(), entry.getValue());
            }
        }
        for (String key : entries.getAllKeys()) {
            ResourceLocation id = ResourceLocation.tryParse(key);
            // Per-order entries are only checked for a registered id and a positive int; they are
            // not passed through isSelectableMaterialItem the way the flat selections are.
            if (id != null && BuiltInRegistries.ITEM.containsKey(id) && entries.getInt(key) > 0) {
                selections.put(key, entries.getInt(key));
            }
        }
        return selections;
    }

    public static int getOrderWeight(ItemStack stack, ItemStack material, int order) {
        return getOrderSelections(stack, order).getOrDefault(getBlockKey(material), 0);
    }

    /**
     * An order of 0 or less is ignored. Migration runs before the write, so legacy flat entries
     * for this order are carried over and are not shadowed or lost. Weight 0 or less removes the
     * id from this order only.
     */
    public static void setOrderWeight(ItemStack stack, String blockKey, int order, int weight) {
        if (order <= 0) {
            return;
        }
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> {
            CompoundTag root = tag.contains(ROOT_KEY, Tag.TAG_COMPOUND)
                    ? tag.getCompound(ROOT_KEY)
                    : new CompoundTag();
            CompoundTag ordered = migrateLegacyOrders(root);
            CompoundTag entries = ordered.contains(Integer.toString(order), Tag.TAG_COMPOUND)
                    ? ordered.getCompound(Integer.toString(order))
                    : new CompoundTag();
            if (weight > 0) {
                entries.putInt(blockKey, weight);
            } else {
                entries.remove(blockKey);
            }
            if (entries.isEmpty()) {
                ordered.remove(Integer.toString(order));
            } else {
                ordered.put(Integer.toString(order), entries);
            }
            if (ordered.isEmpty()) {
                root.remove(ORDERED_WEIGHTS_KEY);
            } else {
                root.put(ORDERED_WEIGHTS_KEY, ordered);
            }
            // The root is written back even when it has become empty, unlike setWeight.
            tag.put(ROOT_KEY, root);
        });
    }

    /**
     * Drops every per-order weight for this order after migrating the legacy entries. Its name and
     * collapsed flag are left in place.
     */
    public static void clearOrder(ItemStack stack, int order) {
        if (order <= 0) {
            return;
        }
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> {
            CompoundTag root = tag.contains(ROOT_KEY, Tag.TAG_COMPOUND)
                    ? tag.getCompound(ROOT_KEY)
                    : new CompoundTag();
            CompoundTag ordered = migrateLegacyOrders(root);
            ordered.remove(Integer.toString(order));
            if (ordered.isEmpty()) {
                root.remove(ORDERED_WEIGHTS_KEY);
            } else {
                root.put(ORDERED_WEIGHTS_KEY, ordered);
            }
            tag.put(ROOT_KEY, root);
        });
    }

    /**
     * Returns true when the material was turned on. The current weight comes from the filtered
     * selections, so an invalid stored entry reads as 0 and toggling sets it to 1. Turning a
     * material off also drops its flat order.
     */
    public static boolean toggle(ItemStack stack, ItemStack blockStack) {
        String blockKey = getBlockKey(blockStack);
        int currentWeight = getSelections(stack).getOrDefault(blockKey, 0);
        setWeight(stack, blockKey, currentWeight > 0 ? 0 : 1);
        return currentWeight == 0;
    }

    /**
     * The result is capped at maxWeight, so 5 with max 5 stays 5. A maxWeight of 0 or less gives a
     * non-positive value, which removes the entry.
     */
    public static int increment(ItemStack stack, ItemStack blockStack, int maxWeight) {
        String blockKey = getBlockKey(blockStack);
        int nextWeight = Math.min(maxWeight, getSelections(stack).getOrDefault(blockKey, 0) + 1);
        setWeight(stack, blockKey, nextWeight);
        return nextWeight;
    }

    /**
     * Going from 1 to 0 removes the weight and the flat order together, through setWeight.
     */
    public static int decrement(ItemStack stack, ItemStack blockStack) {
        String blockKey = getBlockKey(blockStack);
        int nextWeight = Math.max(0, getSelections(stack).getOrDefault(blockKey, 0) - 1);
        setWeight(stack, blockKey, nextWeight);
        return nextWeight;
    }

    /**
     * Order 0 or less removes the id from the flat orders map. The flat weight is left as it is,
     * so the material stays selected with no order.
     */
    public static void setOrder(ItemStack stack, String blockKey, int order) {
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> {
            CompoundTag root = tag.contains(ROOT_KEY, Tag.TAG_COMPOUND)
                    ? tag.getCompound(ROOT_KEY)
                    : new CompoundTag();
            CompoundTag orders = root.contains(ORDERS_KEY, Tag.TAG_COMPOUND)
                    ? root.getCompound(ORDERS_KEY)
                    : new CompoundTag();

            if (order > 0) {
                orders.putInt(blockKey, order);
            } else {
                orders.remove(blockKey);
            }

            if (orders.isEmpty()) {
                root.remove(ORDERS_KEY);
            } else {
                root.put(ORDERS_KEY, orders);
            }
            // The sequence index is cleared for the same reason as in setWeight: the cycle it
            // points into has changed.
            root.remove(SEQUENCE_INDEX_KEY);

            if (root.isEmpty()) {
                tag.remove(ROOT_KEY);
            } else {
                tag.put(ROOT_KEY, root);
            }
        });
    }

    public static int incrementOrder(ItemStack stack, ItemStack blockStack, int maxOrder) {
        String blockKey = getBlockKey(blockStack);
        // Capped at maxOrder, so a material already at the cap keeps its order.
        int nextOrder = Math.min(maxOrder, getOrders(stack).getOrDefault(blockKey, 0) + 1);
        setOrder(stack, blockKey, nextOrder);
        return nextOrder;
    }

    public static int decrementOrder(ItemStack stack, ItemStack blockStack) {
        String blockKey = getBlockKey(blockStack);
        // Reaching 0 removes the flat order, and the material becomes unordered.
        int nextOrder = Math.max(0, getOrders(stack).getOrDefault(blockKey, 0) - 1);
        setOrder(stack, blockKey, nextOrder);
        return nextOrder;
    }

    public static int getSequenceIndex(ItemStack stack) {
        CompoundTag root = getRoot(stack);
        // A missing key or a negative stored value both read as 0.
        return root.contains(SEQUENCE_INDEX_KEY, Tag.TAG_INT)
                ? Math.max(0, root.getInt(SEQUENCE_INDEX_KEY))
                : 0;
    }

    public static int getRotationMode(ItemStack stack) {
        CompoundTag root = getRoot(stack);
        return root.contains(ROTATION_MODE_KEY, Tag.TAG_INT)
                ? Math.max(0, root.getInt(ROTATION_MODE_KEY))
                : 0;
    }

    public static int getReplacementSelectionMode(ItemStack stack) {
        CompoundTag root = getRoot(stack);
        // Only a stored 1 reads as 1; any other value, or no value, reads as 0.
        return root.contains(REPLACEMENT_SELECTION_MODE_KEY, Tag.TAG_INT)
                && root.getInt(REPLACEMENT_SELECTION_MODE_KEY) == 1 ? 1 : 0;
    }

    public static void setSequenceIndex(ItemStack stack, int index) {
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> {
            CompoundTag root = tag.contains(ROOT_KEY, Tag.TAG_COMPOUND)
                    ? tag.getCompound(ROOT_KEY)
                    : new CompoundTag();

            // Indexes of 0 or less are stored as no key, which getSequenceIndex reads back as 0.
            if (index > 0) {
                root.putInt(SEQUENCE_INDEX_KEY, index);
            } else {
                root.remove(SEQUENCE_INDEX_KEY);
            }

            if (root.isEmpty()) {
                tag.remove(ROOT_KEY);
            } else {
                tag.put(ROOT_KEY, root);
            }
        });
    }

    public static void setRotationMode(ItemStack stack, int rotationMode) {
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> {
            CompoundTag root = tag.contains(ROOT_KEY, Tag.TAG_COMPOUND)
                    ? tag.getCompound(ROOT_KEY)
                    : new CompoundTag();
            // Only positive modes are stored; 0 or a negative mode clears the key, so it reads
            // back as 0.
            if (rotationMode > 0) {
                root.putInt(ROTATION_MODE_KEY, rotationMode);
            } else {
                root.remove(ROTATION_MODE_KEY);
            }
            if (root.isEmpty()) {
                tag.remove(ROOT_KEY);
            } else {
                tag.put(ROOT_KEY, root);
            }
        });
    }

    public static void setReplacementSelectionMode(ItemStack stack, int replacementSelectionMode) {
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> {
            CompoundTag root = tag.contains(ROOT_KEY, Tag.TAG_COMPOUND)
                    ? tag.getCompound(ROOT_KEY)
                    : new CompoundTag();
            // Values other than 1 are stored as no key, matching the reader, which knows only 0
            // and 1.
            if (replacementSelectionMode == 1) {
                root.putInt(REPLACEMENT_SELECTION_MODE_KEY, replacementSelectionMode);
            } else {
                root.remove(REPLACEMENT_SELECTION_MODE_KEY);
            }
            if (root.isEmpty()) {
                tag.remove(ROOT_KEY);
            } else {
                tag.put(ROOT_KEY, root);
            }
        });
    }

    public static int getGradientMode(ItemStack stack) {
        // A missing key reads as 0. floorMod wraps any stored value into the range of the enum's
        // constants; with n constants, a stored -1 reads as n-1.
        return Math.floorMod(getRoot(stack).getInt(GRADIENT_MODE_KEY), RollerPaletteData.GradientMode.values().length);
    }

    public static void setGradientMode(ItemStack stack, int mode) {
        // The mode is wrapped before it is stored. Mode 0 then removes the key through setSetting.
        setSetting(stack, GRADIENT_MODE_KEY, Math.floorMod(mode, RollerPaletteData.GradientMode.values().length));
    }

    public static int getDitherMode(ItemStack stack) {
        return Math.floorMod(getRoot(stack).getInt(DITHER_MODE_KEY), RollerPaletteData.DitherMode.values().length);
    }

    public static void setDitherMode(ItemStack stack, int mode) {
        setSetting(stack, DITHER_MODE_KEY, Math.floorMod(mode, RollerPaletteData.DitherMode.values().length));
    }

    public static boolean isOrderCollapsed(ItemStack stack, int order) {
        // Orders of 0 or less always read as expanded.
        return order > 0 && getRoot(stack).getCompound(COLLAPSED_ORDERS_KEY).getBoolean(Integer.toString(order));
    }

    /**
     * Only the value true is stored; collapsing nothing and then expanding leaves no trace of the
     * order in the collapsed map.
     */
    public static void setOrderCollapsed(ItemStack stack, int order, boolean collapsed) {
        if (order <= 0) {
            return;
        }
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> {
            CompoundTag root = tag.contains(ROOT_KEY, Tag.TAG_COMPOUND)
                    ? tag.getCompound(ROOT_KEY)
                    : new CompoundTag();
            CompoundTag collapsedOrders = root.contains(COLLAPSED_ORDERS_KEY, Tag.TAG_COMPOUND)
                    ? root.getCompound(COLLAPSED_ORDERS_KEY)
                    : new CompoundTag();
            String key = Integer.toString(order);
            if (collapsed) {
                collapsedOrders.putBoolean(key, true);
            } else {
                collapsedOrders.remove(key);
            }
            if (collapsedOrders.isEmpty()) {
                root.remove(COLLAPSED_ORDERS_KEY);
            } else {
                root.put(COLLAPSED_ORDERS_KEY, collapsedOrders);
            }
            tag.put(ROOT_KEY, root);
        });
    }

    public static boolean isMixMode(ItemStack stack) {
        // getBoolean reads a missing key as false, which setMixMode relies on when it removes the
        // key on disable.
        return getRoot(stack).getBoolean(MIX_MODE_KEY);
    }

    public static void setMixMode(ItemStack stack, boolean enabled) {
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> {
            CompoundTag root = tag.contains(ROOT_KEY, Tag.TAG_COMPOUND)
                    ? tag.getCompound(ROOT_KEY)
                    : new CompoundTag();
            if (enabled) {
                root.putBoolean(MIX_MODE_KEY, true);
            } else {
                root.remove(MIX_MODE_KEY);
            }
            tag.put(ROOT_KEY, root);
        });
    }

    public static String getOrderName(ItemStack stack, int order) {
        if (order <= 0) {
            return "";
        }
        // Returns an empty string when the order has no name.
        return getRoot(stack).getCompound(ORDER_NAMES_KEY).getString(Integer.toString(order));
    }

    /**
     * A blank name deletes the entry, so getOrderName then returns an empty string. name must not
     * be null, because isBlank is called on it.
     */
    public static void setOrderName(ItemStack stack, int order, String name) {
        if (order <= 0) {
            return;
        }
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> {
            CompoundTag root = tag.contains(ROOT_KEY, Tag.TAG_COMPOUND)
                    ? tag.getCompound(ROOT_KEY)
                    : new CompoundTag();
            CompoundTag names = root.contains(ORDER_NAMES_KEY, Tag.TAG_COMPOUND)
                    ? root.getCompound(ORDER_NAMES_KEY)
                    : new CompoundTag();
            String key = Integer.toString(order);
            if (name.isBlank()) {
                names.remove(key);
            } else {
                names.putString(key, name);
            }
            if (names.isEmpty()) {
                root.remove(ORDER_NAMES_KEY);
            } else {
                root.put(ORDER_NAMES_KEY, names);
            }
            tag.put(ROOT_KEY, root);
        });
    }

    public static WindowPosition getWindowPosition(ItemStack stack, String window) {
        // Chained getCompound calls yield empty compounds when a level is absent, so an unknown
        // window falls through to null.
        CompoundTag position = getRoot(stack).getCompound(WINDOW_POSITIONS_KEY).getCompound(window);
        // Both coordinates must be stored ints; otherwise the result is null, and callers must
        // handle that.
        return position.contains("x", Tag.TAG_INT) && position.contains("y", Tag.TAG_INT)
                ? new WindowPosition(position.getInt("x"), position.getInt("y"))
                : null;
    }

    public static void setWindowPosition(ItemStack stack, String window, int x, int y) {
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> {
            CompoundTag root = tag.contains(ROOT_KEY, Tag.TAG_COMPOUND)
                    ? tag.getCompound(ROOT_KEY)
                    : new CompoundTag();
            CompoundTag positions = root.contains(WINDOW_POSITIONS_KEY, Tag.TAG_COMPOUND)
                    ? root.getCompound(WINDOW_POSITIONS_KEY)
                    : new CompoundTag();
            // The whole position compound is replaced, so x and y are always written as a pair.
            CompoundTag position = new CompoundTag();
            position.putInt("x", x);
            position.putInt("y", y);
            positions.put(window, position);
            root.put(WINDOW_POSITIONS_KEY, positions);
            tag.put(ROOT_KEY, root);
        });
    }

    public static boolean isGradientEnabled(ItemStack stack) {
        // Any non-zero stored int counts as enabled, and a missing key reads as 0.
        return getRoot(stack).getInt(GRADIENT_ENABLED_KEY) != 0;
    }

    public static void setGradientEnabled(ItemStack stack, boolean enabled) {
        setSetting(stack, GRADIENT_ENABLED_KEY, enabled ? 1 : 0);
    }

    /**
     * Removes all trowel state at once, including names, window positions and modes. Other custom
     * data on the stack is not touched.
     */
    public static void clear(ItemStack stack) {
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> tag.remove(ROOT_KEY));
    }

    /**
     * Shared writer for int settings whose default is 0. Storing 0 removes the key, so getInt's
     * default for a missing key matches it, and an empty root is removed as well.
     */
    private static void setSetting(ItemStack stack, String key, int value) {
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> {
            CompoundTag root = tag.contains(ROOT_KEY, Tag.TAG_COMPOUND)
                    ? tag.getCompound(ROOT_KEY)
                    : new CompoundTag();
            if (value == 0) {
                root.remove(key);
            } else {
                root.putInt(key, value);
            }
            if (root.isEmpty()) {
                tag.remove(ROOT_KEY);
            } else {
                tag.put(ROOT_KEY, root);
            }
        });
    }

    // Moves ordered entries from the flat weight/order tags into per-order compounds, then drops them from the flat
    // tags; unordered weights stay.
    private static CompoundTag migrateLegacyOrders(CompoundTag root) {
        // Existing per-order data is kept, and legacy entries are merged into it.
        CompoundTag ordered = root.contains(ORDERED_WEIGHTS_KEY, Tag.TAG_COMPOUND)
                ? root.getCompound(ORDERED_WEIGHTS_KEY)
                : new CompoundTag();
        // When these keys exist, getCompound returns the live child tags, so the removals below
        // change root itself; when they are absent, the fresh empty compounds are harmless.
        CompoundTag weights = root.getCompound(WEIGHTS_KEY);
        CompoundTag orders = root.getCompound(ORDERS_KEY);
        for (String key : weights.getAllKeys()) {
            int order = orders.getInt(key);
            int weight = weights.getInt(key);
            if (order <= 0 || weight <= 0) {
                continue;
            }
            String orderKey = Integer.toString(order);
            CompoundTag entries = ordered.contains(orderKey, Tag.TAG_COMPOUND)
                    ? ordered.getCompound(orderKey)
                    : new CompoundTag();
            // A per-order value that is already present wins over the legacy flat weight. For
            // example, weights {stone: 3, dirt: 2} with orders {stone: 2} produce {"2": {stone:
            // 3}} and leave weights {dirt: 2}.
            if (!entries.contains(key, Tag.TAG_INT)) {
                entries.putInt(key, weight);
            }
            ordered.put(orderKey, entries);
        }
        // Every id that has a flat order is removed from the flat weights, even those skipped
        // above because their order or weight was not positive.
        orders.getAllKeys().forEach(weights::remove);
        if (weights.isEmpty()) {
            root.remove(WEIGHTS_KEY);
        }
        root.remove(ORDERS_KEY);
        // The caller must put the returned compound back under ORDERED_WEIGHTS_KEY; this method
        // does not attach it to root.
        return ordered;
    }

    /**
     * The loop walks a copied tag, so the setWeight calls inside it do not change the set being
     * iterated. Stored ids missing from validSelections are zeroed, which also drops their flat
     * order. Each valid entry is then written again, and values of 0 or less are removed. The
     * returned copy keeps the input's iteration order.
     */
    public static Map<String, Integer> prune(ItemStack stack, Map<String, Integer> validSelections) {
        for (String key : getRoot(stack).getCompound(WEIGHTS_KEY).getAllKeys()) {
            if (!validSelections.containsKey(key)) {
                setWeight(stack, key, 0);
            }
        }
        for (Map.Entry<String, Integer> entry : validSelections.entrySet()) {
            setWeight(stack, entry.getKey(), entry.getValue());
        }
        return new LinkedHashMap<>(validSelections);
    }

    public static String getBlockKey(ItemStack blockStack) {
        // Gives the registry id string of the stack's item, the same form used as keys in every
        // compound above.
        return BuiltInRegistries.ITEM.getKey(blockStack.getItem()).toString();
    }

    private static CompoundTag getRoot(ItemStack stack) {
        CustomData data = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        // Working on a copy keeps reads from changing the stack; the result of a read is never
        // written back.
        CompoundTag tag = data.copyTag();
        if (!tag.contains(ROOT_KEY, Tag.TAG_COMPOUND)) {
            return new CompoundTag();
        }
        return tag.getCompound(ROOT_KEY);
    }

    /**
     * Saved screen coordinates for one named window.
     */
    public record WindowPosition(int x, int y) {
    }
}
