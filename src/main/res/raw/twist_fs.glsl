precision mediump float;
uniform sampler2D Sampler;
uniform sampler2D Sampler2;
varying vec2 vTexCoord;

// The outgoing slide on the front faces, the incoming one (mirrored back) on the back faces.
void main() {
    if (gl_FrontFacing) {
        gl_FragColor = texture2D(Sampler, vTexCoord);
    } else {
        gl_FragColor = texture2D(Sampler2, vec2(1.0 - vTexCoord.x, vTexCoord.y));
    }
}
