/*
 * Draws lightweight particles as GPU instances. add queues spawns; tick expires old particles and
 * moves queued ones into batches; render re-uploads each changed batch and issues one instanced
 * draw per batch. Batches are keyed by center and edge color, a 256-block region and a 4096-tick
 * epoch, so per-instance positions and birth times are stored relative to the key and stay small
 * as floats. Each sprite set's UV rectangles live in a buffer texture that the shader reads by
 * frame index. All state is static; setShader must come before render, and clear releases the GL
 * objects and resets the clock.
 */
package first.lyra.client.render;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.VertexFormat;

import first.lyra.common.particle.genericParticle.GenericParticleOptions;
import first.lyra.mixin.ParticleSpriteSetAccessor;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.util.Mth;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.lwjgl.opengl.ARBInstancedArrays;
import org.lwjgl.opengl.GL;
import org.lwjgl.opengl.GL33;
import org.lwjgl.system.MemoryUtil;

public final class GenericParticleRenderer {
	/**
	 * Insertion order of this map is the draw order of batches.
	 */
	private static final Map<Key, Batch> batches = new LinkedHashMap<>();
	private static final List<Pending> pending = new ArrayList<>();
	private static final Map<SpriteSet, SpriteFrames> spriteFrames = new LinkedHashMap<>();
	private static final Random random = new Random();
	private static ShaderInstance shader;
	/**
	 * Counts ticks since the last clear and stamps each particle's birth.
	 */
	private static long clock;

	public static void setShader(ShaderInstance value) {
		shader = value;
	}

	public static void add(double x, double y, double z, double vx, double vy, double vz, SpriteSet sprites,
						   GenericParticleOptions options) {
		// The roll is a random starting angle in [0, 2π).
		pending.add(new Pending(x, y, z, vx, vy, vz, sprites, options, random.nextFloat() * Mth.TWO_PI));
	}

	public static void tick() {
		clock++;
		// An explicit iterator lets empty batches be removed while looping; the local name shadows
		// the field.
		for (Iterator<Batch> batches = GenericParticleRenderer.batches.values().iterator(); batches.hasNext(); ) {
			var batch = batches.next();
			// A particle born at 100 with lifetime 20 is removed at clock 121, when its age 21
			// exceeds 20; removal marks the batch for re-upload.
			if (batch.particles.removeIf(particle ->
					clock - particle.birth > particle.particle.options.lifetime())) batch.dirty = true;
			// An emptied batch frees its GL objects before it is dropped.
			if (batch.particles.isEmpty()) {
				batch.close();
				batches.remove();
			}
		}
		// Queued particles are added after expiry, so new ones always survive their first tick.
		for (var particle : pending) {
			var options = particle.options;
			// Alpha bits are masked off. Region uses floor division, so x = -10 maps to -1 and x =
			// 300 maps to 1. The epoch is integer division, so clock 5000 gives epoch 1, and a
			// later epoch starts a new batch even at the same place and colors.
			var key = new Key(options.centerColor() & 0xFFFFFF, options.edgeColor() & 0xFFFFFF,
					Mth.floor(particle.x / 256.0D), Mth.floor(particle.y / 256.0D), Mth.floor(particle.z / 256.0D),
					clock / 4096L);
			var batch = batches.computeIfAbsent(key, Batch::new);
			batch.particles.add(new Instance(particle, clock));
			// The batch draws with the sprite set of the last particle added, even if earlier ones
			// used another set.
			batch.sprites = particle.sprites;
			batch.dirty = true;
		}
		pending.clear();
	}

	public static void render(RenderLevelStageEvent event) {
		// Returns before any GL state is touched.
		if (shader == null || batches.isEmpty()) return;
		var state = new RenderState();
		var minecraft = Minecraft.getInstance();
		var camera = event.getCamera().getPosition();
		var rotation = event.getCamera().rotation();
		float partialTick = event.getPartialTick().getGameTimeDeltaPartialTick(false);

		RenderSystem.enableDepthTest();
		RenderSystem.depthMask(true);
		RenderSystem.enableBlend();
		RenderSystem.defaultBlendFunc();
		RenderSystem.disableCull();
		// The buffer-texture binding is per texture unit, so unit 2 is made active just long
		// enough to read it and then the previous unit is restored.
		int activeTexture = GL33.glGetInteger(GL33.GL_ACTIVE_TEXTURE);
		GL33.glActiveTexture(GL33.GL_TEXTURE2);
		int previousBufferTexture = GL33.glGetInteger(GL33.GL_TEXTURE_BINDING_BUFFER);
		GL33.glActiveTexture(activeTexture);
		// Slots 0 and 2 are saved because the particle atlas and the light layer replace them
		// below.
		int previousTexture = RenderSystem.getShaderTexture(0);
		int previousLight = RenderSystem.getShaderTexture(2);
		minecraft.gameRenderer.lightTexture().turnOnLightLayer();
		RenderSystem.setShaderTexture(0, TextureAtlas.LOCATION_PARTICLES);
		shader.setDefaultUniforms(VertexFormat.Mode.TRIANGLES, RenderSystem.getModelViewMatrix(),
				RenderSystem.getProjectionMatrix(), minecraft.getWindow());
		shader.safeGetUniform("CameraRotation").set(rotation.x, rotation.y, rotation.z, rotation.w);
		for (var batch : batches.values()) {
			batch.upload();
			var key = batch.key;
			// Sprite frame data is built once per sprite set on first use and kept until clear.
			var frames = spriteFrames.computeIfAbsent(batch.sprites, SpriteFrames::new);
			// Region corner minus camera is done in double before the cast; key.x = 2 with camera
			// x = 520.5 gives 512 - 520.5 = -8.5.
			shader.safeGetUniform("Origin").set((float) (key.x * 256.0D - camera.x),
					(float) (key.y * 256.0D - camera.y), (float) (key.z * 256.0D - camera.z));
			// Ticks since the batch epoch began, which matches the birth offsets written in
			// upload.
			shader.safeGetUniform("Time").set(clock - key.epoch * 4096L, partialTick);
			shader.safeGetUniform("FrameCount").set(frames.count);
			// Unpacks 0xRRGGBB into 0..1 floats; 0xFF8000 becomes 1.0, about 0.502 and 0.0.
			shader.safeGetUniform("CenterColor").set((key.center >> 16 & 255) / 255.0F,
					(key.center >> 8 & 255) / 255.0F, (key.center & 255) / 255.0F);
			shader.safeGetUniform("EdgeColor").set((key.edge >> 16 & 255) / 255.0F,
					(key.edge >> 8 & 255) / 255.0F, (key.edge & 255) / 255.0F);
			// apply binds the program, which the raw glUniform1i below needs, because it writes to
			// the program in use.
			shader.apply();
			GL33.glActiveTexture(GL33.GL_TEXTURE2);
			GL33.glBindTexture(GL33.GL_TEXTURE_BUFFER, frames.texture);
			GL33.glUniform1i(GL33.glGetUniformLocation(shader.getId(), "SpriteFrames"), 2);
			GL33.glActiveTexture(activeTexture);
			GL33.glBindVertexArray(batch.vao);
			// Twelve vertices make four triangles per instance; only per-instance attributes are
			// bound, so vertex positions come from the shader.
			GL33.glDrawArraysInstanced(GL33.GL_TRIANGLES, 0, 12, batch.particles.size());
		}
		shader.clear();
		GL33.glActiveTexture(GL33.GL_TEXTURE2);
		GL33.glBindTexture(GL33.GL_TEXTURE_BUFFER, previousBufferTexture);
		GL33.glActiveTexture(activeTexture);
		RenderSystem.setShaderTexture(0, previousTexture);
		RenderSystem.setShaderTexture(2, previousLight);
		state.restore();
	}

	/**
	 * Must run with the GL context current, since it deletes GL objects.
	 */
	public static void clear() {
		for (var batch : batches.values()) batch.close();
		batches.clear();
		for (var frames : spriteFrames.values()) {
			GL33.glDeleteTextures(frames.texture);
			GL33.glDeleteBuffers(frames.buffer);
		}
		spriteFrames.clear();
		pending.clear();
		clock = 0;
	}

	private record Key(int center, int edge, int x, int y, int z, long epoch) {
	}

	private record Pending(double x, double y, double z, double vx, double vy, double vz, SpriteSet sprites,
						   GenericParticleOptions options, float roll) {
	}

	private record Instance(Pending particle, long birth) {
	}

	/**
	 * Packs each sprite's UV rectangle into four floats (16 bytes), read as an RGBA32F buffer
	 * texture so texel n holds frame n.
	 */
	private static final class SpriteFrames {
		private final int buffer, texture, count;

		private SpriteFrames(SpriteSet sprites) {
			var frames = ((ParticleSpriteSetAccessor) sprites).lyra$getSprites();
			this.count = frames.size();
			var data = MemoryUtil.memAlloc(this.count * 16);
			for (var sprite : frames) data.putFloat(sprite.getU0()).putFloat(sprite.getV0())
					.putFloat(sprite.getU1()).putFloat(sprite.getV1());
			data.flip();
			// The current bindings are saved here and restored below so outer GL state is left as
			// it was.
			int previousBuffer = GL33.glGetInteger(GL33.GL_TEXTURE_BUFFER);
			int previousTexture = GL33.glGetInteger(GL33.GL_TEXTURE_BINDING_BUFFER);
			this.buffer = GL33.glGenBuffers();
			GL33.glBindBuffer(GL33.GL_TEXTURE_BUFFER, buffer);
			GL33.glBufferData(GL33.GL_TEXTURE_BUFFER, data, GL33.GL_STATIC_DRAW);
			this.texture = GL33.glGenTextures();
			GL33.glBindTexture(GL33.GL_TEXTURE_BUFFER, this.texture);
			GL33.glTexBuffer(GL33.GL_TEXTURE_BUFFER, GL33.GL_RGBA32F, this.buffer);
			GL33.glBindTexture(GL33.GL_TEXTURE_BUFFER, previousTexture);
			GL33.glBindBuffer(GL33.GL_TEXTURE_BUFFER, previousBuffer);
			// Freed only after glBufferData has copied the data to the GPU.
			MemoryUtil.memFree(data);
		}
	}

	private static final class Batch {
		private final Key key;
		private final List<Instance> particles = new ArrayList<>();
		private SpriteSet sprites;
		/**
		 * A vao of 0 means the GL objects are not created yet; capacity is the GPU buffer size in
		 * bytes.
		 */
		private int vao, buffer, capacity;
		/**
		 * CPU copy of the last uploaded bytes, sized to capacity, used to skip an unchanged
		 * prefix.
		 */
		private ByteBuffer previous;
		private boolean dirty;

		private Batch(Key key) {
			this.key = key;
		}

		private void upload() {
			if (!dirty) return;
			// Three vec4 attributes per instance at offsets 0, 16 and 32 with a stride of 48;
			// locations come from the shader current at first upload.
			if (vao == 0) {
				vao = GL33.glGenVertexArrays();
				buffer = GL33.glGenBuffers();
				GL33.glBindVertexArray(vao);
				GL33.glBindBuffer(GL33.GL_ARRAY_BUFFER, buffer);
				String[] names = {"InstancePosition", "InstanceVelocity", "InstanceProperties"};
				for (int i = 0; i < names.length; i++) {
					int location = GL33.glGetAttribLocation(shader.getId(), names[i]);
					GL33.glEnableVertexAttribArray(location);
					GL33.glVertexAttribPointer(location, 4, GL33.GL_FLOAT, false, 48, i * 16L);
					// A divisor of 1 advances these attributes once per instance; the ARB
					// extension covers contexts below 3.3.
					if (GL.getCapabilities().OpenGL33) GL33.glVertexAttribDivisor(location, 1);
					else ARBInstancedArrays.glVertexAttribDivisorARB(location, 1);
				}
			}
			// Twelve floats (48 bytes) per instance.
			int bytes = this.particles.size() * 48;
			var data = MemoryUtil.memAlloc(bytes);
			for (var instance : this.particles) {
				var particle = instance.particle;
				var options = particle.options;
				// Birth is stored relative to the epoch start, so birth 5000 in epoch 1 becomes
				// 904.
				data.putFloat((float) (particle.x - key.x * 256.0D));
				data.putFloat((float) (particle.y - key.y * 256.0D));
				data.putFloat((float) (particle.z - key.z * 256.0D));
				data.putFloat(instance.birth - key.epoch * 4096L);
				data.putFloat((float) particle.vx).putFloat((float) particle.vy).putFloat((float) particle.vz)
						.putFloat(options.friction());
				data.putFloat(options.scale()).putFloat(options.lifetime())
						.putFloat(options.spinSpeed()).putFloat(particle.roll);
			}
			data.flip();
			// Only re-upload from the first byte that differs from the previous upload.
			GL33.glBindBuffer(GL33.GL_ARRAY_BUFFER, buffer);
			if (capacity < bytes) {
				// At least 3072 bytes (64 instances), otherwise doubling; capacity 3072 with 70
				// instances (3360 bytes) becomes 6144. The fresh storage is undefined, so
				// everything is written from offset 0.
				capacity = Math.max(bytes, Math.max(3 * 1024, capacity * 2));
				GL33.glBufferData(GL33.GL_ARRAY_BUFFER, capacity, GL33.GL_DYNAMIC_DRAW);
				if (previous != null) MemoryUtil.memFree(previous);
				previous = MemoryUtil.memAlloc(capacity);
				GL33.glBufferSubData(GL33.GL_ARRAY_BUFFER, 0, data);
			} else {
				// mismatch returns the first differing byte or -1; -1 means the shared prefix is
				// equal. For example, appending one instance to 480 bytes gives first = 480, and
				// only the last 48 bytes are sent.
				int common = Math.min(previous.limit(), bytes);
				int first = data.slice(0, common).mismatch(previous.slice(0, common));
				if (first < 0) first = common;
				if (first < bytes) {
					// Rounds down to a float boundary, for example 37 to 36.
					first &= -4;
					GL33.glBufferSubData(GL33.GL_ARRAY_BUFFER, first,
							data.slice(first, bytes - first));
				}
			}
			// previous always has capacity bytes, which is at least bytes, so the new data fits.
			previous.clear();
			previous.put(data).flip();
			MemoryUtil.memFree(data);
			dirty = false;
		}

		/**
		 * GL objects are deleted only if upload created them.
		 */
		private void close() {
			if (vao != 0) {
				GL33.glDeleteVertexArrays(vao);
				GL33.glDeleteBuffers(buffer);
			}
			if (previous != null) MemoryUtil.memFree(previous);
		}
	}
}
