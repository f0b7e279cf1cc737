package ru.jalvitia.konvent.util;

/**
 * Helpers for enums kept as ints, whose values start at 1.
 */
public final class IntEnums {

    public static int ordinal(int value) {
        return value - 1;
    }

    /**
     * The values of an enum of the given size, in order: 1 .. size.
     */
    public static int[] values(int size) {
        int[] values = new int[size];
        for (int i = 0; i < size; i++) {
            values[i] = i + 1;
        }
        return values;
    }
}
