#version 330 core
// Fullscreen passes draw a quad covering clip space from -1 to 1 (EffectPipeline.drawFullscreenQuad).
in vec3 Position;
out vec2 texCoord;

void main() {
    gl_Position = vec4(Position.xy, 0.0, 1.0);
    texCoord = Position.xy * 0.5 + 0.5;
}
