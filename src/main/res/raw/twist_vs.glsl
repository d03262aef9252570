attribute vec4 Position;
attribute vec2 TextureCoord;
uniform mat4 WorldMatrix;
uniform mat4 Modelview;
uniform float AniRatio;
uniform int Flag;
varying vec2 vTexCoord;

// Turns each row of the plane about the vertical axis, the top row first (the bottom row with
// Flag 1), so the plane twists over and shows its back at the end.
void main() {
    vTexCoord = TextureCoord;
    float row = Flag == 1 ? 1.0 - TextureCoord.y : TextureCoord.y;
    float t = clamp(AniRatio * 2.0 - row, 0.0, 1.0);
    float angle = t * 3.14159265;
    vec4 p = Position;
    float c = cos(angle);
    float s = sin(angle);
    p.xz = vec2(p.x * c - p.z * s, p.x * s + p.z * c);
    gl_Position = Modelview * WorldMatrix * p;
}
