precision mediump float;
uniform sampler2D Sampler;
uniform sampler2D Sampler2;
uniform float AniRatio;
varying vec2 vTexCoord;

// Whirlpool: the picture turns about the centre, most at the centre and most at the middle of
// the transition, while the slides cross-fade.
void main() {
    float t = clamp(AniRatio, 0.0, 1.0);
    vec2 d = vTexCoord - vec2(0.5);
    float angle = (1.0 - clamp(length(d) * 2.0, 0.0, 1.0)) * sin(t * 3.14159265) * 6.0;
    float c = cos(angle);
    float s = sin(angle);
    vec2 uv = vec2(d.x * c - d.y * s, d.x * s + d.y * c) + vec2(0.5);
    gl_FragColor = mix(texture2D(Sampler, uv), texture2D(Sampler2, uv), t);
}
