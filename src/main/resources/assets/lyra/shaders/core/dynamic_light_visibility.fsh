#version 330 core
// Per shadow-casting light, a 128x128 octahedral map (eight lights a row) of how far each
// direction from the light stays free, as a fraction of its range, marched through the voxels.
uniform sampler2D LyraLightData;
uniform usampler2D LyraVoxelPages; // per window section: 0 unbuilt, 1 empty, 2 solid, 3+ tile slot
uniform usampler2D LyraVoxelBlocks; // per block of a tile, one bit per solid octant
uniform int LyraLightCount;
uniform mat4 LyraViewInverse;
uniform vec3 LyraVoxelOffset;
in vec2 texCoord;
out vec4 fragColor;

// v in blocks from the corner of the 32x16x32-section window.
bool solid(vec3 v) {
    ivec3 b = ivec3(floor(v));
    if (any(lessThan(b, ivec3(0))) || any(greaterThanEqual(b, ivec3(512, 256, 512)))) return false;
    ivec3 s = b >> 4;
    int index = s.x + 32 * (s.z + 32 * s.y);
    uint page = texelFetch(LyraVoxelPages, ivec2(index & 127, index >> 7), 0).r;
    if (page < 3u) return page == 2u;
    int slot = int(page) - 3;
    b &= 15;
    ivec2 texel = ivec2((slot & 63) * 64 + b.x + 16 * (b.y & 3), (slot >> 6) * 64 + b.z + 16 * (b.y >> 2));
    int mask = int(texelFetch(LyraVoxelBlocks, texel, 0).r);
    ivec3 o = ivec3(step(0.5, fract(v)));
    return ((mask >> (o.x | o.y << 1 | o.z << 2)) & 1) != 0;
}

vec3 octDecode(vec2 p) {
    vec3 n = vec3(p, 1.0 - abs(p.x) - abs(p.y));
    float t = max(-n.z, 0.0);
    n.xy += vec2(n.x >= 0.0 ? -t : t, n.y >= 0.0 ? -t : t);
    return normalize(n);
}

void main() {
    ivec2 tile = ivec2(gl_FragCoord.xy) / 128;
    int i = tile.x + 8 * tile.y;
    fragColor = vec4(1.0);
    if (i >= LyraLightCount || texelFetch(LyraLightData, ivec2(3, i), 0).y < 0.5) return;
    vec4 a = texelFetch(LyraLightData, ivec2(0, i), 0);
    vec3 origin = (LyraViewInverse * vec4(a.xyz, 1.0)).xyz + LyraVoxelOffset;
    vec3 dir = octDecode((mod(gl_FragCoord.xy, 128.0) - 0.5) / 127.0 * 2.0 - 1.0);
    for (int s = 1; s <= 64; s++) {
        if (solid(origin + dir * (a.w * float(s) / 64.0))) {
            fragColor = vec4(float(s) / 64.0);
            return;
        }
    }
}
