precision mediump float;
uniform sampler2D Sampler;
uniform sampler2D Sampler2;
uniform float AniRatio;
varying vec2 vTexCoord;

// Wave: the picture waves sideways, most at the middle of the transition, while the slides
// cross-fade.
void main() {
    float t = clamp(AniRatio, 0.0, 1.0);
    vec2 uv = vTexCoord + vec2(sin(vTexCoord.y * 20.0 + t * 10.0) * 0.03 * sin(t * 3.14159265), 0.0);
    gl_FragColor = mix(texture2D(Sampler, uv), texture2D(Sampler2, uv), t);
}
