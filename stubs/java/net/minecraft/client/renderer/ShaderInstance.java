// Stand-in for the game's ShaderInstance: compiles and links the program its JSON names; samplers and
// uniforms set on it are only recorded.
package net.minecraft.client.renderer;

import static org.lwjgl.opengl.GL20.*;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.shaders.Uniform;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceProvider;

import org.joml.Matrix4f;

public class ShaderInstance {
    public final Map<String, Uniform> uniforms = new HashMap<>();
    public final Map<String, Object> samplers = new HashMap<>();
    private final int program;

    /**
     * Reads assets/<ns>/shaders/core/<path>.json, whose "vertex" and "fragment" name sources (.vsh,
     * .fsh) beside it; a name without namespace takes the JSON's. Its "uniforms" entries' "name"s
     * become uniforms. Attribute i is bound to the format's i-th element name.
     */
    public ShaderInstance(ResourceProvider provider, ResourceLocation name, VertexFormat format) throws IOException {
        var namespace = name.getNamespace();
        JsonObject json;
        try (var in = open(provider, namespace, name.getPath() + ".json")) {
            json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new IOException("Bad shader JSON " + name, e);
        }
        if (json.has("uniforms")) {
            for (var uniform : json.getAsJsonArray("uniforms")) {
                // Only each entry's name is read here; the game also reads its type, count and
                // default values.
                uniforms.put(uniform.getAsJsonObject().get("name").getAsString(), new Uniform());
            }
        }
        int vertex = compile(GL_VERTEX_SHADER, source(provider, namespace, json, "vertex", ".vsh"));
        int fragment = compile(GL_FRAGMENT_SHADER, source(provider, namespace, json, "fragment", ".fsh"));
        program = glCreateProgram();
        glAttachShader(program, vertex);
        glAttachShader(program, fragment);
        var attributes = format.getElementAttributeNames();
        for (int i = 0; i < attributes.size(); i++) glBindAttribLocation(program, i, attributes.get(i));
        glLinkProgram(program);
        glDeleteShader(vertex);
        glDeleteShader(fragment);
        if (glGetProgrami(program, GL_LINK_STATUS) == 0) {
            var log = glGetProgramInfoLog(program);
            glDeleteProgram(program);
            throw new IOException("Could not link shader " + name + ": " + log);
        }
    }

    private static InputStream open(ResourceProvider provider, String namespace, String path) throws IOException {
        var location = ResourceLocation.fromNamespaceAndPath(namespace, "shaders/core/" + path);
        var resource = provider.getResource(location);
        if (resource.isEmpty()) throw new FileNotFoundException(location.toString());
        return resource.get().open();
    }

    private static String source(ResourceProvider provider, String namespace, JsonObject json, String key,
                                 String extension) throws IOException {
        if (!json.has(key)) throw new IOException("Shader JSON lacks \"" + key + "\"");
        var name = json.get(key).getAsString();
        int colon = name.indexOf(':');
        if (colon >= 0) {
            namespace = name.substring(0, colon);
            name = name.substring(colon + 1);
        }
        try (var in = open(provider, namespace, name + extension)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static int compile(int type, String source) throws IOException {
        int shader = glCreateShader(type);
        glShaderSource(shader, source);
        glCompileShader(shader);
        if (glGetShaderi(shader, GL_COMPILE_STATUS) == 0) {
            var log = glGetShaderInfoLog(shader);
            glDeleteShader(shader);
            throw new IOException("Could not compile shader: " + log);
        }
        return shader;
    }

    public int getId() {
        return program;
    }

    public void setSampler(String name, Object texture) {
        samplers.put(name, texture);
    }

    /** The uniform the JSON declares, or a recording one that belongs to nothing. */
    public Uniform safeGetUniform(String name) {
        var uniform = uniforms.get(name);
        return uniform != null ? uniform : new Uniform();
    }

    public void setDefaultUniforms(VertexFormat.Mode mode, Matrix4f modelView, Matrix4f projection, Window window) {
        // Only these three are set here; the game's version also fills others, such as the colour
        // modulator, fog and game time.
        safeGetUniform("ModelViewMat").set(modelView);
        safeGetUniform("ProjMat").set(projection);
        safeGetUniform("ScreenSize").set((float) window.getWidth(), (float) window.getHeight());
    }

    public void apply() {
        // Only switches the program here; the game's apply also binds the samplers' textures and
        // uploads changed uniforms.
        glUseProgram(program);
    }

    public void clear() {
        glUseProgram(0);
    }
}
