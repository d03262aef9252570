precision mediump float;
uniform sampler2D Sampler;
uniform sampler2D Sampler2;
uniform float AniRatio;
varying vec2 vTexCoord;
uniform int Flag;

const float PI = 3.14159265;

// Angle of the point about the centre (v grows downwards), 0 at twelve o'clock (at six with Flag
// 1) growing clockwise, as a part of a turn.
float turn(vec2 uv) {
    vec2 d = Flag == 1 ? vec2(0.5) - uv : uv - vec2(0.5);
    float a = atan(d.x, -d.y);
    return a < 0.0 ? (a + 2.0 * PI) / (2.0 * PI) : a / (2.0 * PI);
}

// Wedge: the incoming slide is swept in both ways from twelve o'clock, meeting at six (from six,
// meeting at twelve, with Flag 1).
void main() {
    vec2 uv = vTexCoord;
    float t = clamp(AniRatio, 0.0, 1.0);
    float m = step(min(turn(uv), 1.0 - turn(uv)) * 2.0, t);
    gl_FragColor = mix(texture2D(Sampler, uv), texture2D(Sampler2, uv), m);
}
