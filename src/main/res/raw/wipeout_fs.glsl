precision mediump float;
uniform sampler2D Sampler;
uniform sampler2D Sampler2;
uniform float AniRatio;
varying vec2 vTexCoord;
uniform int Flag;

// Wipe: the incoming slide covers the outgoing one from the left edge (Flag 0), the right (1), the
// top (2) or the bottom (3).
void main() {
    vec2 uv = vTexCoord;
    float t = clamp(AniRatio, 0.0, 1.0);
    float m = step(Flag == 0 ? uv.x : Flag == 1 ? 1.0 - uv.x : Flag == 2 ? uv.y : 1.0 - uv.y, t);
    gl_FragColor = mix(texture2D(Sampler, uv), texture2D(Sampler2, uv), m);
}
