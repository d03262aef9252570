precision mediump float;
uniform sampler2D Sampler;
uniform sampler2D Sampler2;
uniform float AniRatio;
varying vec2 vTexCoord;
uniform int Flag;

// Plus: the incoming slide shows in a cross growing from the centre (Flag 0), or round a cross of
// the outgoing one thinning to nothing (1).
void main() {
    vec2 uv = vTexCoord;
    float t = clamp(AniRatio, 0.0, 1.0);
    float m = Flag == 1 ? 1.0 - step(min(abs(uv.x - 0.5), abs(uv.y - 0.5)) * 2.0, 1.0 - t) : step(min(abs(uv.x - 0.5), abs(uv.y - 0.5)) * 2.0, t);
    gl_FragColor = mix(texture2D(Sampler, uv), texture2D(Sampler2, uv), m);
}
