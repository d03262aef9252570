precision mediump float;
uniform sampler2D Sampler;
uniform sampler2D Sampler2;
uniform float AniRatio;
varying vec2 vTexCoord;
uniform int Flag;

float hash(vec2 p) {
    return fract(sin(dot(p, vec2(12.9898, 78.233))) * 43758.5453);
}

// Centre of the hexagonal cell holding the point (cells 0.1 wide, 0.2 with Flag 1).
vec2 cell(vec2 uv) {
    vec2 size = vec2(0.1, 0.1732) * (Flag == 1 ? 2.0 : 1.0);
    vec2 a = floor(uv / size) * size + size * 0.5;
    vec2 b = floor((uv - size * 0.5) / size) * size + size;
    return length(uv - a) < length(uv - b) ? a : b;
}

// Honeycomb: the incoming slide shows cell by cell, each cell at its own time.
void main() {
    vec2 uv = vTexCoord;
    float t = clamp(AniRatio, 0.0, 1.0);
    float m = step(hash(cell(uv)), t);
    gl_FragColor = mix(texture2D(Sampler, uv), texture2D(Sampler2, uv), m);
}
