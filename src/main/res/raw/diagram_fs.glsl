precision mediump float;
uniform sampler2D Sampler;
uniform sampler2D Sampler2;
uniform float AniRatio;
varying vec2 vTexCoord;
uniform int Flag;

// Diamond: the incoming slide shows in a diamond growing from the centre (Flag 0), or round a
// diamond of the outgoing one shrinking to the centre (1).
void main() {
    vec2 uv = vTexCoord;
    float t = clamp(AniRatio, 0.0, 1.0);
    float m = Flag == 1 ? 1.0 - step(abs(uv.x - 0.5) + abs(uv.y - 0.5), 1.0 - t) : step(abs(uv.x - 0.5) + abs(uv.y - 0.5), t);
    gl_FragColor = mix(texture2D(Sampler, uv), texture2D(Sampler2, uv), m);
}
