/*
 * Applies a path entity's render node to a PoseStack at a partial tick: translate moves from the
 * synced entity's position to the node's, and the rotate methods apply the node's full quaternion,
 * its roll alone, or its pitch and roll as negative-axis rotations.
 */
package first.lyra.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import first.lyra.common.entity.IPathEntity;

public class EntityPathRender {

    public static void translate(IPathEntity entity, PoseStack pose, float alpha) {
        var node = entity.getRenderNode(alpha).pos();
        var sync = entity.getSyncEntity().getPosition(alpha);
        var offset = node.subtract(sync);
        pose.translate(offset.x, offset.y, offset.z);
    }

    public static void rotate(IPathEntity entity, PoseStack pose, float alpha) {
        var rotation = entity.getRenderNode(alpha).toQuaternion();
        pose.mulPose(rotation);
    }

    public static void roll(IPathEntity entity, PoseStack pose, float alpha) {
        var node = entity.getRenderNode(alpha);
        pose.mulPose(Axis.ZP.rotationDegrees(node.roll()));
    }

    public static void rotateLiving(IPathEntity entity, PoseStack pose, float alpha) {
        var node = entity.getRenderNode(alpha);
        pose.mulPose(Axis.XN.rotationDegrees(node.pitch()));
        pose.mulPose(Axis.ZN.rotationDegrees(node.roll()));
    }
}
