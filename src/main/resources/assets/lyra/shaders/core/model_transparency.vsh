#version 330 core
// One quad per model: Position is the screen rect in NDC, UV0 (alpha, ambient light), Color the
// tint, UV2 the matching atlas pixel.
in vec3 Position;
in vec2 UV0;
in vec4 Color;
in ivec2 UV2;
out vec2 atlasPixel;
out vec2 alphaAmbient;
out vec4 tint;

void main() {
    gl_Position = vec4(Position.xy, 0.0, 1.0);
    atlasPixel = vec2(UV2);
    alphaAmbient = UV0;
    tint = Color;
}
