#version 330 core
uniform sampler2D Source;
uniform float Threshold;
in vec2 texCoord;
out vec4 fragColor;

// Keeps only the part of each pixel's brightness that lies above Threshold.
void main() {
    vec3 color = texture(Source, texCoord).rgb;
    float brightness = max(color.r, max(color.g, color.b));
    fragColor = vec4(color * (max(brightness - Threshold, 0.0) / max(brightness, 1.0e-4)), 1.0);
}
