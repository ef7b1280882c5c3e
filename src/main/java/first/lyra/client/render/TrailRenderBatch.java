/*
 * Defers trail drawing to one pass. collect routes the trail render type into a shared
 * BufferBuilder, while every other type goes to the given source. The first trail request captures
 * model-view, projection, vertex sorting and fog, and draw reapplies those captures, sorts quads
 * and draws. When shader transparency is on, draw uses the fabulous type with scene and cloud
 * textures, then restores the prior matrices, fog and state. close frees the storage.
 */
package first.lyra.client.render;

import com.mojang.blaze3d.shaders.FogShape;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.ByteBufferBuilder;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexSorting;

import net.minecraft.client.CloudStatus;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.ShaderInstance;

import org.joml.Matrix4f;

public final class TrailRenderBatch {
	private static ByteBufferBuilder storage;
	private static BufferBuilder vertices;
	private static ShaderInstance fabulousShader;
	private static final Matrix4f view = new Matrix4f();
	private static Matrix4f projection;
	private static VertexSorting sorting;
	private static Fog fog;

	public static void setFabulousShader(ShaderInstance shader) {
		fabulousShader = shader;
	}

	static ShaderInstance fabulousShader() {
		return fabulousShader;
	}

	public static MultiBufferSource collect(MultiBufferSource buffers) {
		// Render types are compared by identity.
		return type -> type == LyraRenderTypes.getTrail() ? trailBuffer() : buffers.getBuffer(type);
	}

	private static VertexConsumer trailBuffer() {
		// A null builder means nothing has been collected since the last draw. The capture happens
		// here so geometry is drawn with the matrices current when it was emitted.
		if (vertices == null) {
			var type = LyraRenderTypes.getTrail();
			// Storage is created once and reused across frames.
			if (storage == null) storage = new ByteBufferBuilder(type.bufferSize());
			vertices = new BufferBuilder(storage, type.mode(), type.format());
			view.set(RenderSystem.getModelViewMatrix());
			projection = RenderSystem.getProjectionMatrix();
			sorting = RenderSystem.getVertexSorting();
			fog = Fog.capture();
		}
		return vertices;
	}

	public static void draw() {
		if (vertices == null) return;
		var mesh = vertices.build();
		// Cleared before the null check so the next frame starts fresh even when build returns
		// null because nothing was written.
		vertices = null;
		if (mesh == null) return;
		// Sorted with the captured sorting so translucent quads blend in order.
		mesh.sortQuads(storage, sorting);

		var minecraft = Minecraft.getInstance();
		var main = minecraft.getMainRenderTarget();
		var scene = Minecraft.useShaderTransparency() ? minecraft.levelRenderer.getParticlesTarget() : null;
		var state = new RenderState();
		var previousProjection = RenderSystem.getProjectionMatrix();
		var previousSorting = RenderSystem.getVertexSorting();
		var previousFog = Fog.capture();
		main.bindWrite(true);
		RenderSystem.getModelViewStack().pushMatrix().set(view);
		RenderSystem.applyModelViewMatrix();
		RenderSystem.setProjectionMatrix(projection, sorting);
		fog.apply();

		// In this path depth testing is turned off, and scene and cloud depth are passed to the
		// shader as samplers.
		if (scene != null) {
			var clouds = minecraft.levelRenderer.getCloudsTarget();
			fabulousShader.setSampler("SceneDepth", scene.getDepthTextureId());
			fabulousShader.setSampler("CloudColor", clouds.getColorTextureId());
			fabulousShader.setSampler("CloudDepth", clouds.getDepthTextureId());
			fabulousShader.safeGetUniform("HasClouds")
					.set(minecraft.options.getCloudsType() != CloudStatus.OFF ? 1 : 0);
			RenderSystem.disableDepthTest();
			LyraRenderTypes.FABULOUS_TRAIL.draw(mesh);
		} else {
			LyraRenderTypes.getTrail().draw(mesh);
		}
		// Undone in reverse order of setup.
		previousFog.apply();
		RenderSystem.setProjectionMatrix(previousProjection, previousSorting);
		RenderSystem.getModelViewStack().popMatrix();
		RenderSystem.applyModelViewMatrix();
		state.restore();
	}

	public static void close() {
		if (storage == null) return;
		storage.close();
		storage = null;
		vertices = null;
	}

	/**
	 * The fog color array is cloned so later changes to RenderSystem's array cannot alter the
	 * capture.
	 */
	private record Fog(float start, float end, FogShape shape, float[] color) {
		private static Fog capture() {
			return new Fog(RenderSystem.getShaderFogStart(), RenderSystem.getShaderFogEnd(),
					RenderSystem.getShaderFogShape(), RenderSystem.getShaderFogColor().clone());
		}

		private void apply() {
			RenderSystem.setShaderFogStart(start);
			RenderSystem.setShaderFogEnd(end);
			RenderSystem.setShaderFogShape(shape);
			RenderSystem.setShaderFogColor(color[0], color[1], color[2], color[3]);
		}
	}
}
