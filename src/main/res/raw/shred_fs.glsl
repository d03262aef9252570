precision mediump float;
uniform sampler2D Sampler;
uniform sampler2D Sampler2;
uniform float AniRatio;
varying vec2 vTexCoord;
uniform int Flag;

// Shred: the incoming slide comes in strip by strip, each strip growing down or up in turn
// (with Flag 1 the strips lie across, growing right or left).
void main() {
    vec2 uv = vTexCoord;
    float t = clamp(AniRatio, 0.0, 1.0);
    float m = Flag == 1 ? step(mod(floor(uv.y * 20.0), 2.0) == 0.0 ? uv.x : 1.0 - uv.x, t) : step(mod(floor(uv.x * 20.0), 2.0) == 0.0 ? uv.y : 1.0 - uv.y, t);
    gl_FragColor = mix(texture2D(Sampler, uv), texture2D(Sampler2, uv), m);
}
