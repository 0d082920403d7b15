package com.ralnevel.android.ui.parallax;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.AbsListView;

/**
 * Helpers for the collapsing picture headers.
 */
public class ParallaxUtil {

    /**
     * How far a page has scrolled. A list is expected to start with a spacer row as tall as the
     * header: once that row is gone the header height is returned. Without a list (view null)
     * scrollPosition is the answer.
     */
    public static int getScrollY(AbsListView view, int headerHeight, int scrollPosition, int firstVisibleItem) {
        if (view == null) {
            return scrollPosition;
        }
        View first = view.getChildAt(0);
        if (first == null) {
            return 0;
        }
        return firstVisibleItem >= 1 ? headerHeight : -first.getTop();
    }

    /**
     * A blurred copy of the bitmap: two box-blur passes (rows, then columns) of the given radius
     * in px.
     */
    public static Bitmap fastblur(Context context, Bitmap source, int radius) {
        Bitmap bitmap = source.copy(Bitmap.Config.ARGB_8888, true);
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        if (radius < 1 || w == 0 || h == 0) {
            return bitmap;
        }
        int[] pixels = new int[w * h], pass = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        blurLines(pixels, pass, w, h, radius, 1, w);
        blurLines(pass, pixels, h, w, radius, w, 1);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /**
     * Averages each pixel with its neighbours within radius along its line; pixel i of line l
     * is at l * lineStride + i * step.
     */
    private static void blurLines(int[] in, int[] out, int length, int lines, int radius, int step, int lineStride) {
        for (int l = 0; l < lines; l++) {
            int base = l * lineStride;
            for (int i = 0; i < length; i++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                for (int j = Math.max(0, i - radius); j <= Math.min(length - 1, i + radius); j++, n++) {
                    int p = in[base + j * step];
                    a += p >>> 24;
                    r += (p >> 16) & 0xFF;
                    g += (p >> 8) & 0xFF;
                    b += p & 0xFF;
                }
                out[base + i * step] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | b / n;
            }
        }
    }
}
