#version 330 core
uniform sampler2D Source;
uniform sampler2D Bloom;
uniform float Strength;
in vec2 texCoord;
out vec4 fragColor;

void main() {
    vec4 color = texture(Source, texCoord);
    fragColor = vec4(color.rgb + texture(Bloom, texCoord).rgb * Strength, color.a);
}
