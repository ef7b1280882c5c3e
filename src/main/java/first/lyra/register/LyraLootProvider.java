/*
 * Loot provider for a given mod id that adds no pools, because loot() is empty.
 */
package first.lyra.register;

import first.lyra.provider.LyraAbstractLootProvider;

public class LyraLootProvider extends LyraAbstractLootProvider {
    public LyraLootProvider(String modid) {
        super(modid);
    }

    @Override
    public void loot() {
    }
}
