/*
 * Holds the stream codecs shared by sync fields and payloads. Vectors are written as three
 * doubles, path nodes as a vector plus three float angles, and render keyframes as a partial tick
 * followed by a node. The single-keyframe codec stays private and is exposed only through the list
 * codec.
 */
package first.lyra.utils;

import first.lyra.common.attachmentEntity.PathNode;
import first.lyra.common.attachmentEntity.RenderKeyframe;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.phys.Vec3;

/**
 * All typed on RegistryFriendlyByteBuf, so they fit sync fields and payload codecs alike.
 */
public final class LyraStreamCodecs {
    /**
     * Reuses the fixed four-byte int codec; cast narrows it to the buffer type the other codecs
     * expect.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, Integer> INT = ByteBufCodecs.INT.cast();

    /**
     * Doubles, not floats: positions far from the origin would lose precision.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, Vec3> VEC_3 = StreamCodec.composite(
            ByteBufCodecs.DOUBLE, vec -> vec.x,
            ByteBufCodecs.DOUBLE, vec -> vec.y,
            ByteBufCodecs.DOUBLE, vec -> vec.z,
            Vec3::new
    );

    public static final StreamCodec<RegistryFriendlyByteBuf, PathNode> PATH_NODE = StreamCodec.composite(
            VEC_3, PathNode::pos,
            ByteBufCodecs.FLOAT, PathNode::yaw,
            ByteBufCodecs.FLOAT, PathNode::pitch,
            ByteBufCodecs.FLOAT, PathNode::roll,
            PathNode::new
    );

    /**
     * Each keyframe costs 4 bytes of partial tick plus 24 of position and 12 of angles, 40 bytes
     * in all.
     */
    private static final StreamCodec<RegistryFriendlyByteBuf, RenderKeyframe> RENDER_KEYFRAME = StreamCodec.composite(
            ByteBufCodecs.FLOAT, RenderKeyframe::partialTick,
            PATH_NODE, RenderKeyframe::node,
            RenderKeyframe::new
    );

    public static final StreamCodec<RegistryFriendlyByteBuf, List<RenderKeyframe>> RENDER_KEYFRAMES =
            RENDER_KEYFRAME.apply(ByteBufCodecs.list());
}
