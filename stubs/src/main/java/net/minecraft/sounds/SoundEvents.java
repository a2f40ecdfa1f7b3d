// Stand-in of the game for running the mod here.
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public final class SoundEvents {
    public static final SoundEvent BARREL_OPEN = register("block.barrel.open");
    public static final SoundEvent BARREL_CLOSE = register("block.barrel.close");
    public static final SoundEvent ITEM_PICKUP = register("entity.item.pickup");
    public static final SoundEvent BOOK_PAGE_TURN = register("item.book.page_turn");
    public static final SoundEvent WOOD_HIT = register("block.wood.hit");
    public static final SoundEvent WOOL_HIT = register("block.wool.hit");
    public static final SoundEvent WOOL_PLACE = register("block.wool.place");
    public static final SoundEvent WOOD_PLACE = register("block.wood.place");
    public static final SoundEvent STONE_PLACE = register("block.stone.place");
    public static final SoundEvent LEVER_CLICK = register("block.lever.click");
    public static final Holder.Reference<SoundEvent> NOTE_BLOCK_HAT = reference("block.note_block.hat");
    public static final Holder.Reference<SoundEvent> NOTE_BLOCK_BASS = reference("block.note_block.bass");

    private SoundEvents() {
    }

    private static SoundEvent register(String name) {
        ResourceLocation id = ResourceLocation.withDefaultNamespace(name);
        return BuiltInRegistries.register(BuiltInRegistries.SOUND_EVENT, id, SoundEvent.createVariableRangeEvent(id));
    }

    private static Holder.Reference<SoundEvent> reference(String name) {
        return (Holder.Reference<SoundEvent>) BuiltInRegistries.SOUND_EVENT.wrapAsHolder(register(name));
    }
}
