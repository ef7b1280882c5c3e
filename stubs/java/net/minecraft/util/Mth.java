// Stand-in for the game's Mth: the maths helpers this mod calls.
package net.minecraft.util;

public class Mth {
    public static final float TWO_PI = (float) (Math.PI * 2);

    public static int floor(double value) {
        int i = (int) value;
        return value < i ? i - 1 : i;
    }

    public static double frac(double value) {
        return value - Math.floor(value);
    }

    public static int sign(double value) {
        return value == 0 ? 0 : value > 0 ? 1 : -1;
    }

    public static float lerp(float delta, float start, float end) {
        return start + delta * (end - start);
    }

    public static double lerp(double delta, double start, double end) {
        return start + delta * (end - start);
    }

    // Hue, saturation and value in 0..1 to 0xRRGGBB (no alpha); hue wraps.
    public static int hsvToRgb(float hue, float saturation, float value) {
        float h = (hue - (float) Math.floor(hue)) * 6f;
        int sector = (int) h % 6;
        float f = h - (int) h;
        float p = value * (1f - saturation);
        float q = value * (1f - f * saturation);
        float t = value * (1f - (1f - f) * saturation);
        float[] rgb = switch (sector) {
            case 0 -> new float[]{value, t, p};
            case 1 -> new float[]{q, value, p};
            case 2 -> new float[]{p, value, t};
            case 3 -> new float[]{p, q, value};
            case 4 -> new float[]{t, p, value};
            default -> new float[]{value, p, q};
        };
        int color = 0;
        for (float channel : rgb) color = color << 8 | Math.clamp((int) (channel * 255f), 0, 255);
        return color;
    }
}
