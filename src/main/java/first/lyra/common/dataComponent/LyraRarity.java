package first.lyra.common.dataComponent;

/**
 * An entry of the lyra:rarity registry. It carries no data: its id is what stacks store, and its
 * look comes from the renderer bound to it in RarityTextRenderers.
 */
public class LyraRarity {
}
