package first.lyra.common.attachmentEntity;

import java.util.List;

/**
 * A path followed one node per server tick. keyframes.get(i) holds the frames within step i, the
 * step from node i to node i + 1.
 */
public class PlannedPath {
    private final List<PathNode> nodes;
    private final List<List<RenderKeyframe>> keyframes;
    private int index;

    public PlannedPath(List<PathNode> nodes) {
        this(nodes, List.of());
    }

    public PlannedPath(List<PathNode> nodes, List<List<RenderKeyframe>> keyframes) {
        this.nodes = List.copyOf(nodes);
        this.keyframes = List.copyOf(keyframes);
    }

    public List<PathNode> getNodes() {
        return nodes;
    }

    public int getCurrentIndex() {
        return index;
    }

    /**
     * Stays on the last node once there, so a finished path keeps returning its end.
     */
    public PathNode advance() {
        if (!isFinished()) index++;
        return nodes.get(index);
    }

    public boolean isFinished() {
        return index >= nodes.size() - 1;
    }

    public List<RenderKeyframe> getRenderKeyframes(int step) {
        return step < keyframes.size() ? keyframes.get(step) : List.of();
    }
}
