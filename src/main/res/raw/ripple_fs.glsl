precision mediump float;
uniform sampler2D Sampler;
uniform sampler2D Sampler2;
uniform float AniRatio;
varying vec2 vTexCoord;

// Ripple: rings spread from the centre and shake the picture while the slides cross-fade; the
// shaking dies away at both ends.
void main() {
    float t = clamp(AniRatio, 0.0, 1.0);
    vec2 d = vTexCoord - vec2(0.5);
    float dist = length(d);
    float amount = sin(dist * 40.0 - t * 30.0) * 0.02 * sin(t * 3.14159265);
    vec2 uv = vTexCoord + (dist > 0.0 ? d / dist * amount : vec2(0.0));
    gl_FragColor = mix(texture2D(Sampler, uv), texture2D(Sampler2, uv), t);
}
