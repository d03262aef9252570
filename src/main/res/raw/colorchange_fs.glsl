precision mediump float;
uniform sampler2D Sampler;
uniform sampler2D Sampler2;
uniform float AniRatio;
varying vec2 vTexCoord;
uniform int Flag;

// Through black (through white with Flag 1): the outgoing slide turns to that colour over the first
// half, the incoming one comes out of it over the second.
void main() {
    float t = clamp(AniRatio, 0.0, 1.0);
    vec3 through = Flag == 1 ? vec3(1.0) : vec3(0.0);
    if (t < 0.5) {
        gl_FragColor = vec4(mix(texture2D(Sampler, vTexCoord).rgb, through, t * 2.0), 1.0);
    } else {
        gl_FragColor = vec4(mix(through, texture2D(Sampler2, vTexCoord).rgb, t * 2.0 - 1.0), 1.0);
    }
}
