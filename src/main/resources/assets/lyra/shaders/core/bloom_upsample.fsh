#version 330 core
uniform sampler2D Source;
in vec2 texCoord;
out vec4 fragColor;

// 3x3 tent over the smaller level; added onto the larger one by the caller's additive blend.
void main() {
    vec2 texel = 1.0 / vec2(textureSize(Source, 0));
    vec3 sum = vec3(0.0);
    for (int x = -1; x <= 1; x++)
        for (int y = -1; y <= 1; y++)
            sum += texture(Source, texCoord + texel * vec2(x, y)).rgb * float((2 - abs(x)) * (2 - abs(y)));
    fragColor = vec4(sum / 16.0, 1.0);
}
