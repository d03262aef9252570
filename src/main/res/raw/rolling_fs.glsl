precision mediump float;
uniform sampler2D Sampler;
uniform float Ratio;
uniform int Page;
varying vec2 vTexCoord;
varying float vShade;
varying float vX;

// Page 1 shows only where page 0 has been turned away (right of the fold); the turned-back flap
// of page 0 is darkened by its shade.
void main() {
    if (Page == 1 && vX < 1.0 - 2.0 * Ratio) {
        discard;
    }
    vec4 color = texture2D(Sampler, vTexCoord);
    gl_FragColor = vec4(color.rgb * (1.0 - vShade), color.a);
}
