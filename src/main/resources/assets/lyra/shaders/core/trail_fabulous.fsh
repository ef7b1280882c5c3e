#version 330 core
// Fabulous path: depth testing is off, so the trail is tested here against the scene depth, and
// fades where clouds lie in front of it.
uniform sampler2D Sampler0;
uniform sampler2D SceneDepth;
uniform sampler2D CloudColor;
uniform sampler2D CloudDepth;
uniform int HasClouds;
uniform vec4 ColorModulator;
uniform float FogStart;
uniform float FogEnd;
uniform vec4 FogColor;

in float vertexDistance;
in vec4 vertexColor;
in vec2 texCoord0;
out vec4 fragColor;

void main() {
    ivec2 pixel = ivec2(gl_FragCoord.xy);
    if (gl_FragCoord.z > texelFetch(SceneDepth, pixel, 0).r) discard;
    vec4 color = texture(Sampler0, texCoord0) * vertexColor * ColorModulator;
    if (HasClouds != 0 && texelFetch(CloudDepth, pixel, 0).r < gl_FragCoord.z)
        color.a *= 1.0 - texelFetch(CloudColor, pixel, 0).a;
    if (color.a < 0.004) discard;
    float fog = vertexDistance <= FogStart ? 0.0 : clamp((vertexDistance - FogStart) / (FogEnd - FogStart), 0.0, 1.0);
    fragColor = vec4(mix(color.rgb, FogColor.rgb, fog * FogColor.a), color.a);
}
