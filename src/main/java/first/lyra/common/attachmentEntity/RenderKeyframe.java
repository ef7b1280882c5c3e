/*
 * Pairs a 0..1 partial-tick time with a path node, and samples a time-ordered list of such pairs
 * by interpolating between the two frames that bracket the requested time.
 */
package first.lyra.common.attachmentEntity;

import java.util.List;

/**
 * 单层内插值采样点。{@code partialTick} 为 0..1。
 */
public record RenderKeyframe(float partialTick, PathNode node) {
    /**
     * Needs a non-empty list sorted by time; a time past the last frame returns that frame's node.
     * With frames at 0 and 0.5, partialTick 0.25 gives t = 0.25 / 0.5 = 0.5.
     */
    public static PathNode interpolate(List<RenderKeyframe> keyframes, float partialTick) {
        RenderKeyframe previous = keyframes.getFirst();
        for (int i = 1; i < keyframes.size(); i++) {
            RenderKeyframe next = keyframes.get(i);
            if (partialTick <= next.partialTick) {
                var frameSpan = next.partialTick - previous.partialTick;
                // Two frames at the same time: the later one holds, rather than 0 / 0.
                var t = frameSpan > 0 ? (partialTick - previous.partialTick) / frameSpan : 1;
                return previous.node.lerp(next.node, t);
            }
            previous = next;
        }
        return previous.node;
    }
}
