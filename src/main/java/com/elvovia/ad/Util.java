package com.elvovia.ad;

public final class Util {
    // The ints are R8-style enums: 1-based, with 0 standing for null.
    public static int ordinal(int value) {
        if (value == 0) {
            throw new NullPointerException();
        }
        return value - 1;
    }
}
