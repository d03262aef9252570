precision mediump float;
uniform sampler2D Sampler;
uniform sampler2D Sampler2;
uniform float AniRatio;
varying vec2 vTexCoord;

// Through black: the outgoing slide darkens over the first half, the incoming one brightens over
// the second.
void main() {
    float t = clamp(AniRatio, 0.0, 1.0);
    if (t < 0.5) {
        gl_FragColor = vec4(texture2D(Sampler, vTexCoord).rgb * (1.0 - t * 2.0), 1.0);
    } else {
        gl_FragColor = vec4(texture2D(Sampler2, vTexCoord).rgb * (t * 2.0 - 1.0), 1.0);
    }
}
