precision mediump float;
uniform sampler2D Sampler;
uniform float AniRatio;
varying vec2 vTexCoord;

// The slide behind an appearing one, fading out as AniRatio goes from 0 to 1.
void main() {
    vec4 color = texture2D(Sampler, vTexCoord);
    gl_FragColor = vec4(color.rgb, color.a * (1.0 - clamp(AniRatio, 0.0, 1.0)));
}
