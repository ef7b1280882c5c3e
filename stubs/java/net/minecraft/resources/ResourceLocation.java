// Stand-in for the game's ResourceLocation: a namespace:path id.
package net.minecraft.resources;

import com.mojang.serialization.Codec;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

public record ResourceLocation(String namespace, String path) {
    public static final Codec<ResourceLocation> CODEC = Codec.STRING.xmap(ResourceLocation::parse, ResourceLocation::toString);
    public static final StreamCodec<ByteBuf, ResourceLocation> STREAM_CODEC = ByteBufCodecs.STRING_UTF8.map(ResourceLocation::parse, ResourceLocation::toString);

    public static ResourceLocation fromNamespaceAndPath(String namespace, String path) {
        return new ResourceLocation(namespace, path);
    }

    public static ResourceLocation withDefaultNamespace(String path) {
        return new ResourceLocation("minecraft", path);
    }

    // No colon means the minecraft namespace.
    public static ResourceLocation parse(String id) {
        int colon = id.indexOf(':');
        // No validation, unlike the game's, which throws on bad characters; here a leading colon
        // gives an empty namespace, not minecraft.
        return colon < 0 ? withDefaultNamespace(id) : new ResourceLocation(id.substring(0, colon), id.substring(colon + 1));
    }

    public String getNamespace() {
        return namespace;
    }

    public String getPath() {
        return path;
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
