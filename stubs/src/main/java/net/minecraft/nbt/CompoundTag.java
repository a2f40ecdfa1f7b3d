// Stand-in of the game for running the mod here.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

/** Named values, each kept with its tag id: ints, bytes (booleans), strings and child compounds. */
public class CompoundTag implements Tag {
    /**
     * Keeps insertion order, so getAllKeys and toString follow put order; the game's compound
     * keeps no key order.
     */
    private final Map<String, Object> values = new LinkedHashMap<>();

    @Override
    public byte getId() {
        return TAG_COMPOUND;
    }

    @Override
    public CompoundTag copy() {
        CompoundTag copy = new CompoundTag();
        this.values.forEach((key, value) -> copy.values.put(key, value instanceof Tag tag ? tag.copy() : value));
        return copy;
    }

    private static byte idOf(Object value) {
        if (value instanceof Tag tag) {
            return tag.getId();
        }
        if (value instanceof Byte) {
            return TAG_BYTE;
        }
        return value instanceof Integer ? TAG_INT : TAG_STRING;
    }

    public CompoundTag getCompound(String key) {
        return this.values.get(key) instanceof CompoundTag child ? child : new CompoundTag();
    }

    public Set<String> getAllKeys() {
        return this.values.keySet();
    }

    public boolean contains(String key) {
        return this.values.containsKey(key);
    }

    /**
     * Matches only the exact id, so the game's any-numeric id 99 never matches here.
     */
    public boolean contains(String key, int tagType) {
        Object value = this.values.get(key);
        return value != null && idOf(value) == tagType;
    }

    public int getInt(String key) {
        Object value = this.values.get(key);
        return value instanceof Integer number ? number : value instanceof Byte number ? number : 0;
    }

    public boolean getBoolean(String key) {
        return this.values.get(key) instanceof Byte value && value != 0;
    }

    public String getString(String key) {
        return this.values.get(key) instanceof String value ? value : "";
    }

    public void putInt(String key, int value) {
        this.values.put(key, value);
    }

    public void putBoolean(String key, boolean value) {
        this.values.put(key, (byte) (value ? 1 : 0));
    }

    public void putString(String key, String value) {
        this.values.put(key, value);
    }

    public @Nullable Tag put(String key, Tag value) {
        Object old = this.values.put(key, value);
        return old instanceof Tag tag ? tag : null;
    }

    public void remove(String key) {
        this.values.remove(key);
    }

    public boolean isEmpty() {
        return this.values.isEmpty();
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof CompoundTag tag && tag.values.equals(this.values);
    }

    @Override
    public int hashCode() {
        return this.values.hashCode();
    }

    @Override
    public String toString() {
        // Prints the map, not the game's SNBT text.
        return this.values.toString();
    }
}
