/*
 * Holds the afterimage settings a model can carry: tint, base opacity and lifetime in ticks, with
 * chained setters that each return the same instance.
 */
package first.lyra.client.render;

public class AfterimageContext {

    public Color color = Color.WHITE;

    public float alpha = 0.35f;

    public int lifetime = 10;

    public AfterimageContext color(Color color) {
        this.color = color;
        return this;
    }

    public AfterimageContext alpha(float alpha) {
        this.alpha = alpha;
        return this;
    }

    public AfterimageContext lifetime(int lifetime) {
        this.lifetime = lifetime;
        return this;
    }
}
