#version 330 core
// Composites a model from its atlas slot with the model's alpha, at the model's own depth, adding
// the dynamic lights to it when there are any.
uniform sampler2D ModelColor; // premultiplied
uniform sampler2D ModelDepth;
uniform vec2 ScreenSize;
uniform mat4 InverseProjection;
uniform float FogStart;
uniform float FogEnd;
uniform int LyraEnabled;
in vec2 atlasPixel;
in vec2 alphaAmbient;
in vec4 tint;
out vec4 fragColor;

// Lights as LyraLights uploads them (view space): per light 5 texels of a row of LyraLightData,
// per 64-pixel screen tile a count texel then up to 32 light indices in LyraLightTiles, and per
// shadow-casting light a 128x128 octahedral map of free distance / range in LyraVisibility.
uniform sampler2D LyraLightData;
uniform sampler2D LyraLightTiles;
uniform sampler2D LyraVisibility;
uniform ivec2 LyraTileCount;
uniform mat4 LyraViewInverse;

vec2 octEncode(vec3 d) {
    d /= abs(d.x) + abs(d.y) + abs(d.z);
    return d.z >= 0.0 ? d.xy : (1.0 - abs(d.yx)) * vec2(d.x >= 0.0 ? 1.0 : -1.0, d.y >= 0.0 ? 1.0 : -1.0);
}

// Light i reaching view-space point p; n is the surface normal, or zero for none.
vec3 lyraLight(int i, vec3 p, vec3 n) {
    vec4 a = texelFetch(LyraLightData, ivec2(0, i), 0); // position, range
    vec4 b = texelFetch(LyraLightData, ivec2(1, i), 0); // colour * intensity, spotlight
    vec4 c = texelFetch(LyraLightData, ivec2(2, i), 0); // direction, cos outer
    vec4 d = texelFetch(LyraLightData, ivec2(3, i), 0); // cos inner, shadows, source radius, volumetric
    float start = texelFetch(LyraLightData, ivec2(4, i), 0).x;
    vec3 l = a.xyz - p;
    float dist = max(length(l), 1.0e-4);
    l /= dist;
    // Full strength within startRadius, falling to zero at range.
    float f = clamp((a.w - dist) / max(a.w - start, 1.0e-4), 0.0, 1.0);
    float light = f * f;
    // A larger source wraps further round the surface.
    float wrap = d.z / dist;
    if (n != vec3(0.0)) light *= max((dot(n, l) + wrap) / (1.0 + wrap), 0.0);
    if (b.w > 0.5) light *= smoothstep(c.w, d.x, dot(-l, c.xyz));
    if (d.y > 0.5 && light > 0.0) {
        vec2 uv = clamp(octEncode(mat3(LyraViewInverse) * -l) * 0.5 + 0.5, 0.0, 1.0) * 127.0 + 0.5;
        float free = texture(LyraVisibility, (vec2(i % 8, i / 8) * 128.0 + uv) / vec2(textureSize(LyraVisibility, 0))).r;
        if (dist > free * a.w + 0.5) light = 0.0;
    }
    return b.rgb * light;
}

ivec2 lyraTile() {
    return clamp(ivec2(gl_FragCoord.xy) / 64, ivec2(0), LyraTileCount - 1);
}

int lyraTileLight(ivec2 tile, int j) {
    return int(texelFetch(LyraLightTiles, ivec2(tile.x * 33 + j, tile.y), 0).r);
}

vec3 lyraLights(vec3 p, vec3 n) {
    ivec2 tile = lyraTile();
    vec3 sum = vec3(0.0);
    for (int j = 1; j <= lyraTileLight(tile, 0); j++) sum += lyraLight(lyraTileLight(tile, j), p, n);
    return sum;
}

void main() {
    ivec2 texel = ivec2(atlasPixel);
    vec4 color = texelFetch(ModelColor, texel, 0);
    float depth = texelFetch(ModelDepth, texel, 0).r;
    vec4 v = InverseProjection * vec4(gl_FragCoord.xy / ScreenSize * 2.0 - 1.0, depth * 2.0 - 1.0, 1.0);
    vec3 p = v.xyz / v.w;
    vec3 n = cross(dFdx(p), dFdy(p));
    n /= max(length(n), 1.0e-12);
    if (color.a <= 0.0) discard;
    vec3 rgb = color.rgb / color.a * tint.rgb;
    if (LyraEnabled != 0) {
        // The model is already lit by its light; dividing by that ambient gives its own colour.
        float fog = clamp((length(p) - FogStart) / max(FogEnd - FogStart, 1.0e-4), 0.0, 1.0);
        rgb += rgb / alphaAmbient.y * lyraLights(p, n) * (1.0 - fog);
    }
    gl_FragDepth = depth;
    fragColor = vec4(rgb, color.a * alphaAmbient.x * tint.a);
}
