/*
 * Defines ten integer color codes numbered 0 through 9, and one mutable static counter per color.
 * The counters are volatile, so a write from one thread is seen by reads on other threads. Nothing
 * in this class changes or reads them.
 */
package net.prisavel.dragcar2d;

public class Blocks2DColors {
    /**
     * The codes run consecutively from 0 with no gaps, so each can serve directly as an index into
     * a ten-slot array.
     */
    public static final int RED900 = 0;
    public static final int PINK900 = 1;
    public static final int DEEPPURPLE900 = 2;
    public static final int BLUE900 = 3;
    public static final int GREEN900 = 4;
    public static final int LIME900 = 5;
    public static final int YELLOW500 = 6;
    public static final int ORANGE900 = 7;
    public static final int BROWN900 = 8;
    public static final int BLACK900 = 9;

    /**
     * Every counter starts at zero. Volatile does not make a compound update such as ++ atomic.
     */
    public static volatile int redList = 0;
    public static volatile int pinkList = 0;
    public static volatile int deeppurpleList = 0;
    public static volatile int blueList = 0;
    public static volatile int greenList = 0;
    public static volatile int limeList = 0;
    public static volatile int yellowList = 0;
    public static volatile int orangeList = 0;
    public static volatile int brownList = 0;
    public static volatile int blackList = 0;
}
