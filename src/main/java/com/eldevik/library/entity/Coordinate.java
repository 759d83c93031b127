package com.eldevik.library.entity;

/**
 * A point of a line graph in pixels, measured from the bottom-left corner of the plot with y
 * growing upward (see LineGraphViewModel and LineGraphView).
 */
public class Coordinate {
    public int x;
    public int y;
}
