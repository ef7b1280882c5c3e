#version 330 core
// No per-vertex buffer is bound: each instance's 12 vertices (four triangles fanned around the
// centre) are built here from gl_VertexID. Instance layout as GenericParticleRenderer.Batch uploads it.
in vec3 Position;
layout(location = 1) in vec4 InstancePosition;   // xyz: position in the region, w: birth tick in the epoch
layout(location = 2) in vec4 InstanceVelocity;   // xyz: velocity per tick, w: friction
layout(location = 3) in vec4 InstanceProperties; // scale, lifetime, spin speed, starting roll

uniform mat4 ModelViewMat;
uniform mat4 ProjMat;
uniform vec4 CameraRotation;
uniform vec3 Origin;
uniform vec2 Time; // ticks since the epoch began, partial tick
uniform int FrameCount;
uniform vec3 CenterColor;
uniform vec3 EdgeColor;
uniform samplerBuffer SpriteFrames; // one (u0, v0, u1, v1) texel per frame

out vec2 texCoord;
out vec4 vertexColor;

const vec2 CORNERS[4] = vec2[](vec2(-1.0, -1.0), vec2(1.0, -1.0), vec2(1.0, 1.0), vec2(-1.0, 1.0));

void main() {
    int corner = gl_VertexID % 3;
    vec2 c = corner == 0 ? vec2(0.0) : CORNERS[(gl_VertexID / 3 + corner - 1) % 4];

    float age = Time.x + Time.y - InstancePosition.w;
    float life = clamp(age / max(InstanceProperties.y, 1.0), 0.0, 1.0);
    // Moved by velocity, then slowed by friction, once a tick: v * (1 + f + ... + f^(age-1)).
    float f = clamp(InstanceVelocity.w, 0.0, 1.0);
    float travel = f > 0.9999 ? age : (1.0 - pow(max(f, 1.0e-6), age)) / (1.0 - f);
    float roll = InstanceProperties.w + InstanceProperties.z * age;
    // Scale 1 gives a quad 0.2 blocks wide.
    vec3 o = vec3(mat2(cos(roll), sin(roll), -sin(roll), cos(roll)) * c * InstanceProperties.x * 0.1, 0.0);
    o += 2.0 * cross(CameraRotation.xyz, cross(CameraRotation.xyz, o) + CameraRotation.w * o);
    vec3 position = Origin + InstancePosition.xyz + InstanceVelocity.xyz * travel + o;
    gl_Position = ProjMat * ModelViewMat * vec4(position, 1.0);

    // Frames advance over the lifetime, as the game's sprite sets do by age.
    vec4 uv = texelFetch(SpriteFrames, clamp(int(life * float(FrameCount)), 0, max(FrameCount - 1, 0)));
    texCoord = vec2(mix(uv.x, uv.z, c.x * 0.5 + 0.5), mix(uv.w, uv.y, c.y * 0.5 + 0.5));
    vertexColor = vec4(corner == 0 ? CenterColor : EdgeColor, 1.0 - life);
}
