/*
 * Mutable static values shared across the app, each starting at zero.
 */
package com.valdevia.dinosaurdots.utils;

public class Constants {
    public static int SCREEN_WIDTH = 0;
    public static int SCREEN_HEIGHT = 0;
    public static int CATEGORY_POSITION = 0;
}
