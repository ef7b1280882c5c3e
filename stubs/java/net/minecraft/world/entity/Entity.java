// Stand-in for the game's Entity: id, level, position, rotation, tick count and attachments.
package net.minecraft.world.entity;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.RegistryAccess;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.attachment.IAttachmentHolder;

public abstract class Entity implements IAttachmentHolder {
    private static final AtomicInteger COUNTER = new AtomicInteger();

    private final Map<AttachmentType<?>, Object> attachments = new HashMap<>();
    private final EntityType<?> type;
    private final Level level;
    private int id = COUNTER.incrementAndGet();
    private Vec3 position = Vec3.ZERO;
    private float yRot, xRot;
    public double xo, yo, zo, xOld, yOld, zOld;
    public float yRotO, xRotO;
    public int tickCount;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
    }

    // Read and written by IAttachmentHolder's default methods.
    @Override
    public Map<AttachmentType<?>, Object> attachmentMap() {
        return attachments;
    }

    public EntityType<?> getType() {
        return type;
    }

    public Level level() {
        return level;
    }

    public RegistryAccess registryAccess() {
        return level.registryAccess();
    }

    public int getId() {
        return id;
    }

    // A client counterpart takes its server entity's id.
    public void setId(int id) {
        this.id = id;
    }

    public void discard() {
        level.entities.remove(id);
    }

    // The level's per-tick bookkeeping is folded in here: last tick's values, then the count.
    public void tick() {
        setOldPosAndRot();
        tickCount++;
    }

    public Vec3 position() {
        return position;
    }

    public Vec3 getPosition(float partialTick) {
        return new Vec3(Mth.lerp(partialTick, xo, position.x), Mth.lerp(partialTick, yo, position.y), Mth.lerp(partialTick, zo, position.z));
    }

    public void setPos(Vec3 position) {
        // Only the vector is stored; the game's setPos also moves the bounding box and updates the
        // block and chunk position.
        this.position = position;
    }

    public float getYRot() {
        return yRot;
    }

    public void setYRot(float yRot) {
        // Any float is kept; the game's setter refuses non-finite rotations.
        this.yRot = yRot;
    }

    public float getXRot() {
        return xRot;
    }

    public void setXRot(float xRot) {
        this.xRot = xRot;
    }

    public void setOldPosAndRot() {
        xo = xOld = position.x;
        yo = yOld = position.y;
        zo = zOld = position.z;
        yRotO = yRot;
        xRotO = xRot;
    }
}
