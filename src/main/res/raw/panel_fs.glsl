precision mediump float;
uniform sampler2D Sampler;
uniform float TextureAlpha;
uniform int UseTextureAlpha;
uniform int ShadowOn;
uniform int UseDarkness;
uniform float Darkness;
varying vec2 vTexCoord;

// A panel of a slide: darkened by Darkness when UseDarkness is set, faded by TextureAlpha when
// UseTextureAlpha is set; with ShadowOn it draws its shadow, black at half its alpha.
void main() {
    vec4 color = texture2D(Sampler, vTexCoord);
    float alpha = UseTextureAlpha != 0 ? color.a * TextureAlpha : color.a;
    if (ShadowOn != 0) {
        gl_FragColor = vec4(0.0, 0.0, 0.0, alpha * 0.5);
        return;
    }
    vec3 rgb = UseDarkness != 0 ? color.rgb * (1.0 - Darkness) : color.rgb;
    gl_FragColor = vec4(rgb, alpha);
}
