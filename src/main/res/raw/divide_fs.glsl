precision mediump float;
uniform sampler2D Sampler;
uniform sampler2D Sampler2;
uniform float AniRatio;
varying vec2 vTexCoord;
uniform int Flag;

// Split: the incoming slide opens from the vertical centre line outwards (Flag 0), from the
// horizontal one (1), or closes in from the left and right edges (2).
void main() {
    vec2 uv = vTexCoord;
    float t = clamp(AniRatio, 0.0, 1.0);
    float m = Flag == 2 ? step(1.0 - abs(uv.x - 0.5) * 2.0, t) : step(abs((Flag == 1 ? uv.y : uv.x) - 0.5) * 2.0, t);
    gl_FragColor = mix(texture2D(Sampler, uv), texture2D(Sampler2, uv), m);
}
