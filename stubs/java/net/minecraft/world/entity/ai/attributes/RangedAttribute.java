// Stand-in for the game's RangedAttribute: values are kept within min and max.
package net.minecraft.world.entity.ai.attributes;

public class RangedAttribute extends Attribute {
    private final double minValue, maxValue;

    public RangedAttribute(String descriptionId, double defaultValue, double minValue, double maxValue) {
        super(descriptionId, defaultValue);
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    // NaN reads as the minimum.
    @Override
    public double sanitizeValue(double value) {
        return Double.isNaN(value) ? minValue : Math.clamp(value, minValue, maxValue);
    }
}
