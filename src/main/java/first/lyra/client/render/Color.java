package first.lyra.client.render;

/**
 * An ARGB colour packed as the game packs vertex colours: alpha in the top byte.
 */
public record Color(int argb) {
    public static final Color WHITE = new Color(0xFFFFFFFF);

    public float getAlphaFloat() {
        return (argb >>> 24) / 255f;
    }

    public int argbInt() {
        return argb;
    }
}
