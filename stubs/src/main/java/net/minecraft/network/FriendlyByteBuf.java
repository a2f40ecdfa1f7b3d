// Stand-in of the game for running the mod here.
package net.minecraft.network;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import net.minecraft.core.BlockPos;

/** Bytes written in order and read back in the same order. */
public class FriendlyByteBuf {
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private byte[] data = new byte[0];
    private int readIndex;

    private int readByte() {
        if (this.data.length != this.out.size()) {
            this.data = this.out.toByteArray();
        }
        if (this.readIndex >= this.data.length) {
            throw new IndexOutOfBoundsException("Read past the end of the buffer");
        }
        return this.data[this.readIndex++] & 0xFF;
    }

    public int readVarInt() {
        int value = 0;
        for (int shift = 0; shift < 35; shift += 7) {
            int b = this.readByte();
            value |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) {
                return value;
            }
        }
        throw new IllegalStateException("VarInt too big");
    }

    public FriendlyByteBuf writeVarInt(int value) {
        int rest = value;
        while ((rest & ~0x7F) != 0) {
            this.out.write((rest & 0x7F) | 0x80);
            rest >>>= 7;
        }
        this.out.write(rest);
        return this;
    }

    public boolean readBoolean() {
        return this.readByte() != 0;
    }

    public FriendlyByteBuf writeBoolean(boolean value) {
        this.out.write(value ? 1 : 0);
        return this;
    }

    public BlockPos readBlockPos() {
        return new BlockPos(this.readVarInt(), this.readVarInt(), this.readVarInt());
    }

    public FriendlyByteBuf writeBlockPos(BlockPos pos) {
        // Writes three VarInts, where the game packs the position into one long, so byte counts
        // differ from the game's.
        return this.writeVarInt(pos.getX()).writeVarInt(pos.getY()).writeVarInt(pos.getZ());
    }

    public String readUtf(int maxLength) {
        int length = this.readVarInt();
        byte[] bytes = new byte[length];
        for (int i = 0; i < length; i++) {
            bytes[i] = (byte) this.readByte();
        }
        String text = new String(bytes, StandardCharsets.UTF_8);
        if (text.length() > maxLength) {
            // Throws IllegalStateException here; the game throws a decoder exception and also
            // rejects byte lengths over three per allowed character.
            throw new IllegalStateException("String longer than " + maxLength);
        }
        return text;
    }

    public FriendlyByteBuf writeUtf(String s, int maxLength) {
        if (s.length() > maxLength) {
            throw new IllegalStateException("String longer than " + maxLength);
        }
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        this.writeVarInt(bytes.length);
        this.out.write(bytes, 0, bytes.length);
        return this;
    }
}
