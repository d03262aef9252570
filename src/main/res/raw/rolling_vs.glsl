attribute vec4 Position;
attribute vec3 TextureCoord;
uniform mat4 WorldMatrix;
uniform mat4 Modelview;
uniform float Ratio;
uniform int Page;
varying vec2 vTexCoord;
varying float vShade;
varying float vX;

// Page turn. The plane is cut in strips; TextureCoord carries u, v and the strip's shade. Ratio
// moves the fold line from the right edge (0) to the left (1). Page 0, the page being turned, has
// the part past the fold laid back over itself, shaded; page 1 lies flat under it.
void main() {
    vTexCoord = TextureCoord.xy;
    vX = Position.x;
    vShade = 0.0;
    vec4 p = Position;
    float fold = 1.0 - 2.0 * Ratio;
    if (Page == 0 && p.x > fold) {
        p.x = fold - (p.x - fold);
        p.z += 0.01;
        vShade = TextureCoord.z;
    }
    gl_Position = Modelview * WorldMatrix * p;
}
