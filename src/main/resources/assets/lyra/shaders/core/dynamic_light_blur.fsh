#version 330 core
// One axis of a separable blur along BlurDirection that keeps to pixels of similar depth.
// Sky pixels take SkyDepth; a negative one leaves them out.
uniform sampler2D LightBuffer;
uniform sampler2D SceneDepth;
uniform vec2 ScreenSize;
uniform mat4 InverseProjection;
uniform float SkyDepth;
uniform vec2 BlurDirection;
in vec2 texCoord;
out vec4 fragColor;

float linearDepth(vec2 pixel) {
    float depth = texelFetch(SceneDepth, ivec2(pixel), 0).r;
    if (depth >= 1.0) return SkyDepth;
    vec4 v = InverseProjection * vec4(pixel / ScreenSize * 2.0 - 1.0, depth * 2.0 - 1.0, 1.0);
    return -v.z / v.w;
}

void main() {
    float center = linearDepth(gl_FragCoord.xy);
    vec4 sum = vec4(0.0);
    float total = 0.0;
    for (int k = -4; k <= 4; k++) {
        vec2 pixel = clamp(gl_FragCoord.xy + BlurDirection * float(k), vec2(0.5), ScreenSize - 0.5);
        float depth = linearDepth(pixel);
        float w = depth < 0.0 ? 0.0 : exp(-float(k * k) / 8.0) / (1.0 + abs(depth - center) * 4.0 / max(center, 1.0));
        sum += texture(LightBuffer, pixel / ScreenSize) * w;
        total += w;
    }
    fragColor = center < 0.0 ? vec4(0.0) : sum / max(total, 1.0e-4);
}
