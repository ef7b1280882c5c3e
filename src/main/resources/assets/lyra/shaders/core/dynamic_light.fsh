#version 330 core
// Final composite onto the main target: the scene lit by the irradiance (faded by fog) plus the
// volumetric light.
uniform sampler2D SceneColor;
uniform sampler2D SceneDepth;
uniform sampler2D VolumeLight;
uniform sampler2D Irradiance;
uniform vec2 ScreenSize;
uniform mat4 InverseProjection;
uniform float FogStart;
uniform float FogEnd;
in vec2 texCoord;
out vec4 fragColor;

void main() {
    ivec2 pixel = ivec2(gl_FragCoord.xy);
    vec4 scene = texelFetch(SceneColor, pixel, 0);
    float depth = texelFetch(SceneDepth, pixel, 0).r;
    vec4 v = InverseProjection * vec4(gl_FragCoord.xy / ScreenSize * 2.0 - 1.0, depth * 2.0 - 1.0, 1.0);
    float fade = depth >= 1.0 ? 0.0 : 1.0 - clamp((length(v.xyz / v.w) - FogStart) / max(FogEnd - FogStart, 1.0e-4), 0.0, 1.0);
    vec3 irradiance = texture(Irradiance, texCoord).rgb * fade;
    fragColor = vec4(scene.rgb + scene.rgb * irradiance + texture(VolumeLight, texCoord).rgb, scene.a);
}
