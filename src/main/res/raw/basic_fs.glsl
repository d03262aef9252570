precision mediump float;
uniform sampler2D Sampler;
uniform float TextureAlpha;
varying vec2 vTexCoord;

// The texture, its alpha times TextureAlpha.
void main() {
    vec4 color = texture2D(Sampler, vTexCoord);
    gl_FragColor = vec4(color.rgb, color.a * TextureAlpha);
}
