#version 330 core
uniform sampler2D Source;
uniform vec2 TexelSize;
in vec2 texCoord;
out vec4 fragColor;

// Four bilinear taps one source texel off each diagonal: a 4x4 box around the sample point.
void main() {
    vec3 sum = texture(Source, texCoord + TexelSize * vec2(-1.0, -1.0)).rgb
             + texture(Source, texCoord + TexelSize * vec2(1.0, -1.0)).rgb
             + texture(Source, texCoord + TexelSize * vec2(-1.0, 1.0)).rgb
             + texture(Source, texCoord + TexelSize * vec2(1.0, 1.0)).rgb;
    fragColor = vec4(sum * 0.25, 1.0);
}
