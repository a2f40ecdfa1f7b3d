// Stand-in of the game for running the mod here.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentHolder;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.ItemLike;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;

/** An item, a count, its damage, its enchantments (stored ones on books) and its data components. */
public final class ItemStack implements DataComponentHolder {
    public static final ItemStack EMPTY = new ItemStack((ItemLike) null);
    private final Item item;
    private int count;
    private int damage;
    /**
     * Enchantments and damage are plain fields, not data components, so component lookups never
     * see them.
     */
    private final Map<Holder<Enchantment>, Integer> enchantments = new LinkedHashMap<>();
    private final Map<Holder<Enchantment>, Integer> storedEnchantments = new LinkedHashMap<>();
    private final Map<DataComponentType<?>, Object> components = new HashMap<>();

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    public ItemStack(ItemLike item, int count) {
        this.item = item == null ? null : item.asItem();
        this.count = count;
    }

    public boolean isEmpty() {
        return this.item == null || this.item == Items.AIR || this.count <= 0;
    }

    public ItemStack copy() {
        return this.copyWithCount(this.count);
    }

    public ItemStack copyWithCount(int count) {
        if (this.isEmpty()) {
            return EMPTY;
        }
        ItemStack copy = new ItemStack(this.item, count);
        copy.damage = this.damage;
        copy.enchantments.putAll(this.enchantments);
        copy.storedEnchantments.putAll(this.storedEnchantments);
        copy.components.putAll(this.components);
        return copy;
    }

    public Item getItem() {
        return this.isEmpty() ? Items.AIR : this.item;
    }

    public boolean is(Item item) {
        return this.getItem() == item;
    }

    public boolean is(TagKey<Item> tag) {
        return tag.contains(BuiltInRegistries.ITEM.getKey(this.getItem()));
    }

    public InteractionResult useOn(UseOnContext context) {
        return this.getItem().useOn(context);
    }

    public int getCount() {
        return this.isEmpty() ? 0 : this.count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getMaxStackSize() {
        return this.getItem().maxStackSize;
    }

    public int getMaxDamage() {
        return this.getItem().maxDamage;
    }

    public Rarity getRarity() {
        return this.getItem().rarity;
    }

    public boolean isFireResistant() {
        return this.getItem().fireResistant;
    }

    public void grow(int n) {
        this.count += n;
    }

    public void shrink(int n) {
        this.count -= n;
    }

    public int getDamageValue() {
        return this.damage;
    }

    public void setDamageValue(int damage) {
        this.damage = damage;
    }

    /** Damages a damageable stack, each point kept off by Unbreaking's chance; none in creative; breaks at max. */
    public void hurtAndBreak(int amount, LivingEntity entity, EquipmentSlot slot) {
        // The game also skips unbreakable stacks and client levels, and takes Unbreaking's effect
        // from enchantment data rather than this fixed roll.
        if (this.getMaxDamage() <= 0 || entity instanceof Player player && player.getAbilities().instabuild) {
            return;
        }
        int unbreaking = this.enchantmentLevel(Enchantments.UNBREAKING);
        int taken = 0;
        for (int i = 0; i < amount; i++) {
            if (unbreaking <= 0 || entity.getRandom().nextInt(unbreaking + 1) == 0) {
                taken++;
            }
        }
        this.damage += taken;
        if (this.damage >= this.getMaxDamage()) {
            this.shrink(1);
            this.damage = 0;
        }
    }

    public void consume(int amount, @Nullable LivingEntity entity) {
        if (!(entity instanceof Player player) || !player.getAbilities().instabuild) {
            this.shrink(amount);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getOrDefault(DataComponentType<? extends T> type, T defaultValue) {
        // Sees only components set on this stack; the game falls back to the item's default
        // components.
        Object value = this.components.get(type);
        return value == null ? defaultValue : (T) value;
    }

    public <T> void set(DataComponentType<T> type, T value) {
        // Returns nothing; the game returns the previous value.
        this.components.put(type, value);
    }

    public void remove(DataComponentType<?> type) {
        this.components.remove(type);
    }

    public void enchant(Holder<Enchantment> enchantment, int level) {
        // Overwrites the level; the game keeps the higher of the old and new levels.
        this.enchantments.put(enchantment, level);
    }

    public int getEnchantmentLevel(Holder<Enchantment> enchantment) {
        return this.enchantments.getOrDefault(enchantment, 0);
    }

    private int enchantmentLevel(ResourceKey<Enchantment> key) {
        for (Map.Entry<Holder<Enchantment>, Integer> entry : this.enchantments.entrySet()) {
            if (entry.getKey().is(key)) {
                return entry.getValue();
            }
        }
        return 0;
    }

    public void storeEnchantment(Holder<Enchantment> enchantment, int level) {
        this.storedEnchantments.put(enchantment, level);
    }

    public Map<Holder<Enchantment>, Integer> getStoredEnchantments() {
        return this.storedEnchantments;
    }

    public Component getHoverName() {
        return this.getItem().getName(this);
    }

    public List<Component> getTooltipLines(Item.TooltipContext context, @Nullable Player player, TooltipFlag flag) {
        List<Component> lines = new ArrayList<>();
        lines.add(this.getHoverName());
        // The game also adds enchantment, attribute and other component lines before the event
        // fires.
        this.getItem().appendHoverText(this, context, lines, flag);
        NeoForge.EVENT_BUS.post(new ItemTooltipEvent(this, player, lines, flag, context));
        return lines;
    }

    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        return a.getItem() == b.getItem() && a.damage == b.damage && a.enchantments.equals(b.enchantments)
                && a.storedEnchantments.equals(b.storedEnchantments) && a.components.equals(b.components);
    }

    @Override
    public String toString() {
        return this.getCount() + " " + this.getItem();
    }
}
