#version 330 core
uniform sampler2D Source;
in vec2 texCoord;
out vec4 fragColor;

// Source is premultiplied; the caller blends with ONE, ONE_MINUS_SRC_ALPHA.
void main() {
    fragColor = texture(Source, texCoord);
}
