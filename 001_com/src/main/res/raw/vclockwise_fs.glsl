precision mediump float;
uniform sampler2D Sampler;
uniform sampler2D Sampler2;
uniform float AniRatio;
varying vec2 vTexCoord;

const float PI = 3.14159265;

// Angle of the point about the centre, 0 at twelve o'clock growing clockwise, as a part of a turn.
float turn(vec2 uv) {
    vec2 d = uv - vec2(0.5);
    float a = atan(d.x, d.y);
    return a < 0.0 ? (a + 2.0 * PI) / (2.0 * PI) : a / (2.0 * PI);
}

// Wedge: the incoming slide is swept in both ways from twelve o'clock, meeting at six.
void main() {
    vec2 uv = vTexCoord;
    float t = clamp(AniRatio, 0.0, 1.0);
    float m = step(min(turn(uv), 1.0 - turn(uv)) * 2.0, t);
    gl_FragColor = mix(texture2D(Sampler, uv), texture2D(Sampler2, uv), m);
}
