#version 330 core
uniform sampler2D Sampler0; // particle atlas
uniform sampler2D Sampler2; // lightmap
in vec2 texCoord;
in vec4 vertexColor;
out vec4 fragColor;

void main() {
    // Particles glow: lit as at full block and sky light.
    vec4 color = texture(Sampler0, texCoord) * vertexColor * texture(Sampler2, vec2(15.5 / 16.0));
    if (color.a < 0.004) discard;
    fragColor = color;
}
