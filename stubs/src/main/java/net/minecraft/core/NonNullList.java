// Stand-in of the game for running the mod here.
package net.minecraft.core;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class NonNullList<E> extends AbstractList<E> {
    private final List<E> list;
    private final E defaultValue;

    private NonNullList(List<E> list, E defaultValue) {
        this.list = list;
        this.defaultValue = defaultValue;
    }

    /**
     * Unlike the game, which rejects a null default here, this stub accepts one and fills the list
     * with nulls.
     */
    public static <E> NonNullList<E> withSize(int size, E defaultValue) {
        List<E> list = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            list.add(defaultValue);
        }
        return new NonNullList<>(list, defaultValue);
    }

    public static <E> NonNullList<E> create() {
        return new NonNullList<>(new ArrayList<>(), null);
    }

    @Override
    public E get(int index) {
        return this.list.get(index);
    }

    @Override
    public E set(int index, E value) {
        return this.list.set(index, Objects.requireNonNull(value));
    }

    @Override
    public void add(int index, E value) {
        this.list.add(index, Objects.requireNonNull(value));
    }

    @Override
    public E remove(int index) {
        return this.list.remove(index);
    }

    @Override
    public int size() {
        return this.list.size();
    }

    @Override
    public void clear() {
        if (this.defaultValue == null) {
            this.list.clear();
            return;
        }
        for (int i = 0; i < this.list.size(); i++) {
            this.list.set(i, this.defaultValue);
        }
    }
}
