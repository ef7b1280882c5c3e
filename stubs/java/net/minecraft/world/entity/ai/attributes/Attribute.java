// Stand-in for the game's Attribute: a number with a default.
package net.minecraft.world.entity.ai.attributes;

public class Attribute {
    private final double defaultValue;

    // The description id only names the attribute for display.
    protected Attribute(String descriptionId, double defaultValue) {
        this.defaultValue = defaultValue;
    }

    public double getDefaultValue() {
        return defaultValue;
    }

    // One integrated game: nothing to sync to.
    public Attribute setSyncable(boolean syncable) {
        return this;
    }

    public double sanitizeValue(double value) {
        return value;
    }
}
