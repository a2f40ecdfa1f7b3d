/*
 * Keeps a paint roller's dye palette inside the stack's custom data component under one root
 * compound. The root holds per-dye weights and order groups keyed by item registry id, plus
 * gradient and dither mode indexes, collapsed and named order groups, and remembered window
 * positions. Reads work on a copy from getRoot, and writes go through CustomData.update. A dye
 * without a positive weight is not part of the palette, so clearing a weight also clears its
 * order, while raising the order of an unweighted dye first gives it weight 1. getEntries turns
 * the stored maps into sorted records, and pruneUnavailableDyes removes dyes the player no longer
 * carries.
 */
package com.dalladex.buildingstuff.item;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.DyeItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

public final class RollerPaletteData {
   /**
    * Highest order group; incrementOrder clamps to it, and order 0 is stored by removing the key.
    */
   public static final int MAX_ORDER = 9;
   private static final String ROOT_KEY = "donsbuildingstuff_roller_palette";
   private static final String WEIGHTS_KEY = "weights";
   private static final String ORDERS_KEY = "orders";
   private static final String GRADIENT_MODE_KEY = "gradient_mode";
   private static final String DITHER_MODE_KEY = "dither_mode";
   private static final String COLLAPSED_ORDERS_KEY = "collapsed_orders";
   private static final String ORDER_NAMES_KEY = "order_names";
   private static final String WINDOW_POSITIONS_KEY = "window_positions";

   private RollerPaletteData() {
   }

   public static List<Entry> getEntries(ItemStack rollerStack) {
      CompoundTag root = getRoot(rollerStack);
      CompoundTag weights = root.getCompound(WEIGHTS_KEY);
      CompoundTag orders = root.getCompound(ORDERS_KEY);
      List<Entry> entries = new ArrayList<>();

      // Keys that fail to parse, are unregistered, are not dyes, or hold a weight of zero or less
      // are skipped. A missing order reads as 0.
      for (String key : weights.getAllKeys()) {
         ResourceLocation id = ResourceLocation.tryParse(key);
         if (id != null && BuiltInRegistries.ITEM.containsKey(id)) {
            Item item = BuiltInRegistries.ITEM.get(id);
            if (item instanceof DyeItem dyeItem) {
               int weight = Math.max(0, weights.getInt(key));
               if (weight > 0) {
                  entries.add(new Entry(item, dyeItem, weight, Math.max(0, orders.getInt(key))));
               }
            }
         }
      }

      // Sorts by order group, then by the item's string form, so the result is deterministic;
      // ungrouped order-0 dyes come first.
      entries.sort(
         Comparator.<Entry>comparingInt(Entry::order)
            .thenComparing(entry -> entry.item().toString())
      );
      return entries;
   }

   public static int getWeight(ItemStack rollerStack, ItemStack dyeStack) {
      return getWeight(rollerStack, dyeStack.getItem());
   }

   public static int getOrder(ItemStack rollerStack, ItemStack dyeStack) {
      return getOrder(rollerStack, dyeStack.getItem());
   }

   public static void incrementWeight(ItemStack rollerStack, ItemStack dyeStack) {
      if (dyeStack.getItem() instanceof DyeItem) {
         int currentWeight = getWeight(rollerStack, dyeStack);
         // Saturates at Integer.MAX_VALUE rather than wrapping negative, which setWeight would
         // treat as removal.
         setWeight(rollerStack, dyeStack.getItem(), currentWeight == Integer.MAX_VALUE ? currentWeight : currentWeight + 1);
      }
   }

   public static void decrementWeight(ItemStack rollerStack, ItemStack dyeStack) {
      if (dyeStack.getItem() instanceof DyeItem) {
         // Going from weight 1 to 0 removes the dye together with its order.
         setWeight(rollerStack, dyeStack.getItem(), Math.max(0, getWeight(rollerStack, dyeStack) - 1));
      }
   }

   public static void incrementOrder(ItemStack rollerStack, ItemStack dyeStack) {
      if (dyeStack.getItem() instanceof DyeItem) {
         // getEntries lists only weighted dyes, so an unweighted dye gets weight 1 before its
         // order is raised. For example, an absent dye ends up with weight 1 and order 1.
         if (getWeight(rollerStack, dyeStack) == 0) {
            setWeight(rollerStack, dyeStack.getItem(), 1);
         }

         // Clamped at MAX_ORDER, so a dye already at order 9 stays at 9.
         setOrder(rollerStack, dyeStack.getItem(), Math.min(MAX_ORDER, getOrder(rollerStack, dyeStack) + 1));
      }
   }

   public static void decrementOrder(ItemStack rollerStack, ItemStack dyeStack) {
      if (dyeStack.getItem() instanceof DyeItem) {
         // Reaching 0 removes the order key through setOrder.
         setOrder(rollerStack, dyeStack.getItem(), Math.max(0, getOrder(rollerStack, dyeStack) - 1));
      }
   }

   public static int getGradientMode(ItemStack rollerStack) {
      // floorMod wraps any stored int into the three gradient indexes, so 3 reads as 0 and -1
      // reads as 2.
      return Math.floorMod(getRoot(rollerStack).getInt(GRADIENT_MODE_KEY), GradientMode.values().length);
   }

   public static void setGradientMode(ItemStack rollerStack, int mode) {
      // Callers can cycle by passing mode + 1 past the end, and it wraps to 0. A result of 0 is
      // stored as an absent key by updateSettings.
      updateSettings(rollerStack, GRADIENT_MODE_KEY, Math.floorMod(mode, GradientMode.values().length));
   }

   public static int getDitherMode(ItemStack rollerStack) {
      // Wraps into the six dither indexes, so 6 reads as 0 and -1 reads as 5.
      return Math.floorMod(getRoot(rollerStack).getInt(DITHER_MODE_KEY), DitherMode.values().length);
   }

   public static void setDitherMode(ItemStack rollerStack, int mode) {
      updateSettings(rollerStack, DITHER_MODE_KEY, Math.floorMod(mode, DitherMode.values().length));
   }

   public static boolean isOrderCollapsed(ItemStack rollerStack, int order) {
      // Order 0 is never collapsed, and a missing flag reads as false.
      return order > 0 && getRoot(rollerStack).getCompound(COLLAPSED_ORDERS_KEY).getBoolean(Integer.toString(order));
   }

   public static void setOrderCollapsed(ItemStack rollerStack, int order, boolean collapsed) {
      if (order <= 0) {
         return;
      }

      CustomData.update(DataComponents.CUSTOM_DATA, rollerStack, tag -> {
         CompoundTag root = tag.contains(ROOT_KEY, Tag.TAG_COMPOUND)
            ? tag.getCompound(ROOT_KEY)
            : new CompoundTag();
         CompoundTag collapsedOrders = root.contains(COLLAPSED_ORDERS_KEY, Tag.TAG_COMPOUND) ? root.getCompound(COLLAPSED_ORDERS_KEY) : new CompoundTag();
         String key = Integer.toString(order);
         if (collapsed) {
            collapsedOrders.putBoolean(key, true);
         } else {
            collapsedOrders.remove(key);
         }

         // Drops the sub-compound once no group is collapsed.
         if (collapsedOrders.isEmpty()) {
            root.remove(COLLAPSED_ORDERS_KEY);
         } else {
            root.put(COLLAPSED_ORDERS_KEY, collapsedOrders);
         }

         tag.put(ROOT_KEY, root);
      });
   }

   public static String getOrderName(ItemStack rollerStack, int order) {
      // Both order 0 and a group with no stored name yield the empty string.
      return order <= 0 ? "" : getRoot(rollerStack).getCompound(ORDER_NAMES_KEY).getString(Integer.toString(order));
   }

   public static void setOrderName(ItemStack rollerStack, int order, String name) {
      if (order <= 0) {
         return;
      }

      CustomData.update(DataComponents.CUSTOM_DATA, rollerStack, tag -> {
         CompoundTag root = tag.contains(ROOT_KEY, Tag.TAG_COMPOUND)
            ? tag.getCompound(ROOT_KEY)
            : new CompoundTag();
         CompoundTag names = root.contains(ORDER_NAMES_KEY, Tag.TAG_COMPOUND) ? root.getCompound(ORDER_NAMES_KEY) : new CompoundTag();
         String key = Integer.toString(order);
         // Whitespace-only names delete the entry instead of being stored.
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

   public static WindowPosition getWindowPosition(ItemStack rollerStack, String window) {
      // A missing window or missing positions compound reads as empty.
      CompoundTag position = getRoot(rollerStack).getCompound(WINDOW_POSITIONS_KEY).getCompound(window);
      // Both coordinates must be present
      return position.contains("x", Tag.TAG_INT) && position.contains("y", Tag.TAG_INT)
         ? new WindowPosition(position.getInt("x"), position.getInt("y"))
         : null;
   }

   public static void setWindowPosition(ItemStack rollerStack, String window, int x, int y) {
      CustomData.update(DataComponents.CUSTOM_DATA, rollerStack, tag -> {
         CompoundTag root = tag.contains(ROOT_KEY, Tag.TAG_COMPOUND)
            ? tag.getCompound(ROOT_KEY)
            : new CompoundTag();
         CompoundTag positions = root.contains(WINDOW_POSITIONS_KEY, Tag.TAG_COMPOUND) ? root.getCompound(WINDOW_POSITIONS_KEY) : new CompoundTag();
         CompoundTag position = new CompoundTag();
         position.putInt("x", x);
         position.putInt("y", y);
         // Replaces any earlier position for this window name, and the coordinates are stored
         // unchecked.
         positions.put(window, position);
         root.put(WINDOW_POSITIONS_KEY, positions);
         tag.put(ROOT_KEY, root);
      });
   }

   // Drops palette entries for dyes the player no longer carries in the main inventory
   public static boolean pruneUnavailableDyes(ItemStack rollerStack, Player player) {
      // Only the main inventory list is scanned; this set collects dye item types, not counts.
      Set<Item> availableDyes = new HashSet<>();

      for (ItemStack stack : player.getInventory().items) {
         if (stack.getItem() instanceof DyeItem && !stack.isEmpty()) {
            availableDyes.add(stack.getItem());
         }
      }

      CompoundTag root = getRoot(rollerStack);
      CompoundTag weights = root.getCompound(WEIGHTS_KEY);
      boolean changed = false;

      // weights is a detached copy from getRoot. Each removal writes straight to the stack while
      // this loop walks a snapshot of its keys.
      for (String key : new ArrayList<>(weights.getAllKeys())) {
         ResourceLocation id = ResourceLocation.tryParse(key);
         // Registered non-dye items can never be in availableDyes, so their keys are removed too.
         if (id == null || !BuiltInRegistries.ITEM.containsKey(id) || !availableDyes.contains(BuiltInRegistries.ITEM.get(id))) {
            // Registered items go through setWeight(0), which also clears the order. Unparsable or
            // unregistered keys are removed by their raw string from both maps.
            Item dye = id == null || !BuiltInRegistries.ITEM.containsKey(id) ? null : BuiltInRegistries.ITEM.get(id);
            if (dye != null) {
               setWeight(rollerStack, dye, 0);
            } else {
               update(rollerStack, (storedWeights, storedOrders) -> {
                  storedWeights.remove(key);
                  storedOrders.remove(key);
               });
            }

            changed = true;
         }
      }

      // True when at least one key was removed.
      return changed;
   }

   private static int getWeight(ItemStack rollerStack, Item dye) {
      // A dye with no stored weight reads as 0.
      return getRoot(rollerStack).getCompound(WEIGHTS_KEY).getInt(getKey(dye));
   }

   private static int getOrder(ItemStack rollerStack, Item dye) {
      return getRoot(rollerStack).getCompound(ORDERS_KEY).getInt(getKey(dye));
   }

   public static void setWeight(ItemStack rollerStack, Item dye, int weight) {
      update(rollerStack, (weights, orders) -> {
         String key = getKey(dye);
         // Zero or negative weights remove the dye and its order, keeping the rule that only
         // weighted dyes have orders.
         if (weight > 0) {
            weights.putInt(key, weight);
         } else {
            weights.remove(key);
            orders.remove(key);
         }
      });
   }

   public static void setOrder(ItemStack rollerStack, Item dye, int order) {
      update(rollerStack, (weights, orders) -> {
         String key = getKey(dye);
         if (order > 0) {
            orders.putInt(key, order);
         } else {
            orders.remove(key);
         }
      });
   }

   /**
    * Loads or creates the weights and orders compounds, lets the callback edit them, and writes
    * them back. Empty compounds are deleted at each level, so a cleared palette leaves no root key
    * on the stack.
    */
   private static void update(ItemStack rollerStack, PaletteUpdate update) {
      CustomData.update(DataComponents.CUSTOM_DATA, rollerStack, tag -> {
         CompoundTag root = tag.contains(ROOT_KEY, Tag.TAG_COMPOUND)
            ? tag.getCompound(ROOT_KEY)
            : new CompoundTag();
         CompoundTag weights = root.contains(WEIGHTS_KEY, Tag.TAG_COMPOUND) ? root.getCompound(WEIGHTS_KEY) : new CompoundTag();
         CompoundTag orders = root.contains(ORDERS_KEY, Tag.TAG_COMPOUND) ? root.getCompound(ORDERS_KEY) : new CompoundTag();
         update.apply(weights, orders);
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

         if (root.isEmpty()) {
            tag.remove(ROOT_KEY);
         } else {
            tag.put(ROOT_KEY, root);
         }
      });
   }

   private static void updateSettings(ItemStack rollerStack, String key, int value) {
      CustomData.update(DataComponents.CUSTOM_DATA, rollerStack, tag -> {
         CompoundTag root = tag.contains(ROOT_KEY, Tag.TAG_COMPOUND)
            ? tag.getCompound(ROOT_KEY)
            : new CompoundTag();
         // 0 is the default index, so it is kept as an absent key and a roller on default settings
         // can drop its root entirely.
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

   // Returns a copy of the palette compound, or an empty one if absent
   private static CompoundTag getRoot(ItemStack rollerStack) {
      // copyTag returns a copy, so changes to the returned compound do not reach the stack.
      CompoundTag tag = rollerStack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
      return tag.contains(ROOT_KEY, Tag.TAG_COMPOUND) ? tag.getCompound(ROOT_KEY) : new CompoundTag();
   }

   private static String getKey(Item item) {
      // Produces the namespace:path form that ResourceLocation.tryParse reads back in getEntries
      // and pruneUnavailableDyes.
      return BuiltInRegistries.ITEM.getKey(item).toString();
   }

   /**
    * A weighted palette dye; weight is always positive when built by getEntries, and order 0 means
    * ungrouped.
    */
   public record Entry(Item item, DyeItem dyeItem, int weight, int order) {
   }

   @FunctionalInterface
   private interface PaletteUpdate {
      void apply(CompoundTag weights, CompoundTag orders);
   }

   /**
    * Stored dither modes are indexes into these constants, so reordering or adding constants
    * changes what saved indexes mean.
    */
   public enum DitherMode {
      BAYER_2,
      BAYER_4,
      BAYER_8,
      SMOOTH,
      RANDOMIZED,
      CHECKERBOARD
   }

   /**
    * Stored gradient modes are indexes into these constants, and the count bounds the floorMod
    * wrap.
    */
   public enum GradientMode {
      HORIZONTAL,
      VERTICAL,
      A_TO_B
   }

   public record WindowPosition(int x, int y) {
   }
}
