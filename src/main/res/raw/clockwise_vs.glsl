attribute vec4 Position;
attribute vec2 TextureCoord;
uniform mat4 WorldMatrix;
uniform mat4 Modelview;
varying vec2 vTexCoord;

void main() {
    vTexCoord = TextureCoord;
    gl_Position = Modelview * WorldMatrix * Position;
}
