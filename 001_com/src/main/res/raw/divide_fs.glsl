precision mediump float;
uniform sampler2D Sampler;
uniform sampler2D Sampler2;
uniform float AniRatio;
varying vec2 vTexCoord;
uniform int Flag;

// Split: the incoming slide opens from the vertical centre line outwards (from the horizontal one with Flag 1).
void main() {
    vec2 uv = vTexCoord;
    float t = clamp(AniRatio, 0.0, 1.0);
    float m = step(abs((Flag == 1 ? uv.y : uv.x) - 0.5) * 2.0, t);
    gl_FragColor = mix(texture2D(Sampler, uv), texture2D(Sampler2, uv), m);
}
