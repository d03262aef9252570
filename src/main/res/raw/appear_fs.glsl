precision mediump float;
uniform sampler2D Sampler;
uniform float AniRatio;
varying vec2 vTexCoord;

// The slide fades in as AniRatio goes from 0 to 1.
void main() {
    vec4 color = texture2D(Sampler, vTexCoord);
    gl_FragColor = vec4(color.rgb, color.a * clamp(AniRatio, 0.0, 1.0));
}
