// Stand-in for the game's RenderSystem: state setters are one GL call each; matrices, fog, shader and
// shader textures are only recorded.
package com.mojang.blaze3d.systems;

import static org.lwjgl.opengl.GL11.*;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.platform.TextureUtil;
import com.mojang.blaze3d.shaders.FogShape;
import com.mojang.blaze3d.vertex.VertexSorting;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix4f;
import org.joml.Matrix4fStack;
import org.lwjgl.opengl.GL14;

/**
 * Unlike the game, whose setters assert the render thread and go through GlStateManager's cached
 * state, each setter here issues its GL call directly with no check, so a repeated call reaches
 * the driver every time.
 */
public class RenderSystem {
    private static final Matrix4fStack modelViewStack = new Matrix4fStack(16);
    private static final int[] shaderTextures = new int[12];
    // One GL texture name per texture location, made when first named.
    private static final Map<ResourceLocation, Integer> textures = new HashMap<>();
    private static Matrix4f modelViewMatrix = new Matrix4f();
    private static Matrix4f projectionMatrix = new Matrix4f();
    private static VertexSorting vertexSorting = VertexSorting.DISTANCE_TO_ORIGIN;
    private static ShaderInstance shader;
    private static float fogStart, fogEnd = 1;
    private static FogShape fogShape = FogShape.SPHERE;
    private static float[] fogColor = {0, 0, 0, 0};
    private static Thread renderThread;

    /** The start calls this on the thread that owns the GL context. */
    public static void initRenderThread() {
        renderThread = Thread.currentThread();
    }

    public static boolean isOnRenderThread() {
        return Thread.currentThread() == renderThread;
    }

    public static void enableBlend() {
        glEnable(GL_BLEND);
    }

    public static void disableBlend() {
        glDisable(GL_BLEND);
    }

    public static void enableCull() {
        glEnable(GL_CULL_FACE);
    }

    public static void disableCull() {
        glDisable(GL_CULL_FACE);
    }

    public static void enableDepthTest() {
        glEnable(GL_DEPTH_TEST);
    }

    public static void disableDepthTest() {
        glDisable(GL_DEPTH_TEST);
    }

    public static void enableScissor(int x, int y, int width, int height) {
        glEnable(GL_SCISSOR_TEST);
        glScissor(x, y, width, height);
    }

    public static void disableScissor() {
        glDisable(GL_SCISSOR_TEST);
    }

    public static void depthFunc(int function) {
        glDepthFunc(function);
    }

    public static void depthMask(boolean mask) {
        glDepthMask(mask);
    }

    public static void colorMask(boolean red, boolean green, boolean blue, boolean alpha) {
        glColorMask(red, green, blue, alpha);
    }

    public static void blendEquation(int equation) {
        GL14.glBlendEquation(equation);
    }

    public static void blendFunc(int source, int destination) {
        glBlendFunc(source, destination);
    }

    public static void blendFuncSeparate(int sourceRgb, int destinationRgb, int sourceAlpha, int destinationAlpha) {
        GL14.glBlendFuncSeparate(sourceRgb, destinationRgb, sourceAlpha, destinationAlpha);
    }

    public static void blendFuncSeparate(GlStateManager.SourceFactor sourceRgb, GlStateManager.DestFactor destinationRgb,
                                         GlStateManager.SourceFactor sourceAlpha, GlStateManager.DestFactor destinationAlpha) {
        blendFuncSeparate(sourceRgb.value, destinationRgb.value, sourceAlpha.value, destinationAlpha.value);
    }

    public static void defaultBlendFunc() {
        blendFuncSeparate(GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA, GL_ONE, GL_ZERO);
    }

    public static void viewport(int x, int y, int width, int height) {
        glViewport(x, y, width, height);
    }

    public static void clearColor(float red, float green, float blue, float alpha) {
        glClearColor(red, green, blue, alpha);
    }

    public static void clearDepth(double depth) {
        glClearDepth(depth);
    }

    /**
     * The onOsx flag is ignored here; the game checks for GL errors after the clear when it is
     * set.
     */
    public static void clear(int mask, boolean onOsx) {
        glClear(mask);
    }

    /**
     * Reports GL_MAX_TEXTURE_SIZE as it is, where the game probes proxy textures downward from it
     * to find a size the driver accepts.
     */
    public static int maxSupportedTextureSize() {
        return glGetInteger(GL_MAX_TEXTURE_SIZE);
    }

    public static Matrix4fStack getModelViewStack() {
        return modelViewStack;
    }

    /** Copies the stack's top into the model-view matrix. */
    public static void applyModelViewMatrix() {
        modelViewMatrix = new Matrix4f(modelViewStack);
    }

    public static Matrix4f getModelViewMatrix() {
        return modelViewMatrix;
    }

    // Replaced rather than changed in place, so a reference taken earlier keeps its value.
    public static void setProjectionMatrix(Matrix4f projection, VertexSorting sorting) {
        projectionMatrix = new Matrix4f(projection);
        vertexSorting = sorting;
    }

    public static Matrix4f getProjectionMatrix() {
        return projectionMatrix;
    }

    public static VertexSorting getVertexSorting() {
        return vertexSorting;
    }

    public static void setShader(Supplier<ShaderInstance> supplier) {
        shader = supplier.get();
    }

    public static ShaderInstance getShader() {
        return shader;
    }

    public static void setShaderTexture(int unit, int texture) {
        shaderTextures[unit] = texture;
    }

    public static void setShaderTexture(int unit, ResourceLocation texture) {
        // Unlike the game, which asks its texture manager for the loaded texture's id, this makes
        // one empty texture name per location and never loads an image into it.
        setShaderTexture(unit, textures.computeIfAbsent(texture, location -> TextureUtil.generateTextureId()));
    }

    public static int getShaderTexture(int unit) {
        return shaderTextures[unit];
    }

    public static float getShaderFogStart() {
        return fogStart;
    }

    public static void setShaderFogStart(float start) {
        fogStart = start;
    }

    public static float getShaderFogEnd() {
        return fogEnd;
    }

    public static void setShaderFogEnd(float end) {
        fogEnd = end;
    }

    public static FogShape getShaderFogShape() {
        return fogShape;
    }

    public static void setShaderFogShape(FogShape shape) {
        fogShape = shape;
    }

    public static float[] getShaderFogColor() {
        return fogColor;
    }

    public static void setShaderFogColor(float red, float green, float blue, float alpha) {
        fogColor = new float[]{red, green, blue, alpha};
    }
}
