precision mediump float;
uniform sampler2D Sampler;
uniform sampler2D Sampler2;
uniform float AniRatio;
varying vec2 vTexCoord;
uniform int Flag;

// Roll: the incoming slide rolls in from the top (from the bottom with Flag 1) and pushes the
// outgoing one out.
void main() {
    float t = clamp(AniRatio, 0.0, 1.0);
    float y = Flag == 1 ? vTexCoord.y - t : vTexCoord.y + t;
    if (y >= 0.0 && y <= 1.0) {
        gl_FragColor = texture2D(Sampler, vec2(vTexCoord.x, y));
    } else {
        gl_FragColor = texture2D(Sampler2, vec2(vTexCoord.x, y - sign(y)));
    }
}
