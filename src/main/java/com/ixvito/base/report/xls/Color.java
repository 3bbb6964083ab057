/*
 * Groups fifteen named integer colour codes as public static final constants in a final class with
 * no state or methods, so a changed value reaches callers only after they are recompiled.
 */
package com.ixvito.base.report.xls;

public final class Color {
    public static final int BLACK = 0x08;
    public static final int WHITE = 0x09;
    public static final int RED = 0x0A;
    public static final int GREEN = 0x11;
    public static final int BLUE = 0x0C;
    public static final int YELLOW = 0x0D;
    public static final int GRAY = 0x17;
    public static final int AQUA = 0x31;
    public static final int LIME = 0x32;
    public static final int MAROON = 0x19;
    public static final int NAVY = 0x12;
    public static final int OLIVE = 0x3B;
    public static final int ORANGE = 0x35;
    public static final int PURPLE = 0x14;
    public static final int TEAL = 0x15;
}
