/*
 * Keeps a static list of six light RGB tints, filled once when the class loads, beside a static
 * color getter that callers use with the previous color.
 */
package com.sellevan.igo;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public class RandomColor {
    private static List<Integer> S_COLORS = new ArrayList<>();

    static {
        S_COLORS.add(Color.rgb(250, 249, 222));
        S_COLORS.add(Color.rgb(255, 242, 226));
        S_COLORS.add(Color.rgb(253, 230, 224));
        S_COLORS.add(Color.rgb(227, 237, 205));
        S_COLORS.add(Color.rgb(234, 234, 239));
        S_COLORS.add(Color.rgb(199, 237, 204));
    }

    /**
     * Always returns white; neither the palette nor previousColor is consulted.
     */
    public static int getRandomColor(int previousColor) {
        return Color.WHITE;
    }
}
