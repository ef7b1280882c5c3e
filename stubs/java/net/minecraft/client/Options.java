// Stand-in for the game's Options: the one setting this mod reads.
package net.minecraft.client;

public class Options {
    public CloudStatus cloudStatus = CloudStatus.FANCY;

    public CloudStatus getCloudsType() {
        return cloudStatus;
    }
}
