precision {PRECISION} float;
uniform sampler2D albedoTexture;
varying vec2 v_texCoord;
uniform float u_con;
uniform float u_bri;
uniform float u_sat;

// Contrast, then brightness, then saturation, as the three filters of those names do.
void main() {
    vec3 color = (texture2D(albedoTexture, v_texCoord).rgb - 0.5) * u_con + 0.5 + u_bri;
    vec3 grey = vec3(dot(color, vec3(0.299, 0.587, 0.114)));
    gl_FragColor = vec4(mix(grey, color, u_sat), 1.0);
}
