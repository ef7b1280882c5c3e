package first.lyra.client.render.model;

import first.lyra.client.render.model.json.JsonModelRenderOptions;

import net.minecraft.resources.ResourceLocation;

public final class LyraModelRenderer {

    private LyraModelRenderer() {
    }

    /**
     * A model in the game's block-model JSON format, at assets/<namespace>/models/<path>.json.
     */
    public static JsonModelRenderOptions json(ResourceLocation id) {
        return new JsonModelRenderOptions(id);
    }
}
