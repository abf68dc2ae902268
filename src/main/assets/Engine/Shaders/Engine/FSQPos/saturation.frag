precision {PRECISION} float;
uniform sampler2D albedoTexture;
varying vec2 v_texCoord;
uniform float u_strength;

// Mixes from the grey of the same luminance (0) to the colour (1) and beyond.
void main() {
    vec4 color = texture2D(albedoTexture, v_texCoord);
    vec3 grey = vec3(dot(color.rgb, vec3(0.299, 0.587, 0.114)));
    gl_FragColor = vec4(mix(grey, color.rgb, u_strength), 1.0);
}
