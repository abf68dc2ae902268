precision {PRECISION} float;
uniform sampler2D albedoTexture;
varying vec2 v_texCoord;
uniform float u_strength;

// Adds u_strength to each channel.
void main() {
    vec4 color = texture2D(albedoTexture, v_texCoord);
    gl_FragColor = vec4(color.rgb + u_strength, 1.0);
}
