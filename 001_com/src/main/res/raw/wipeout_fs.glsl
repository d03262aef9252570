precision mediump float;
uniform sampler2D Sampler;
uniform sampler2D Sampler2;
uniform float AniRatio;
varying vec2 vTexCoord;
uniform int Flag;

// Wipe: the incoming slide covers the outgoing one from the left edge (from the right with Flag 1).
void main() {
    vec2 uv = vTexCoord;
    float t = clamp(AniRatio, 0.0, 1.0);
    float m = step(Flag == 1 ? 1.0 - uv.x : uv.x, t);
    gl_FragColor = mix(texture2D(Sampler, uv), texture2D(Sampler2, uv), m);
}
