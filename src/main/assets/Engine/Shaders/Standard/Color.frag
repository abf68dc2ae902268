// The colour pass: the texture and colour, lit by the ambient colour and by the light buffer the
// light passes added up (divided by u_screenOptions.z there), then fogged.
precision {PRECISION} float;
uniform sampler2D Texture;
uniform vec4 Color;
uniform vec4 u_ambientColor;
uniform sampler2D u_lightBuffer;
uniform vec3 u_screenOptions;
uniform vec4 u_fogColor;
uniform vec3 u_fogLengths;

varying vec2 v_TexCoord;
varying float v_ViewDistance;

void main() {
    vec4 albedo = texture2D(Texture, v_TexCoord) * Color;
    vec3 light = u_ambientColor.rgb;
    if (u_screenOptions.x > 0.0) {
        light += texture2D(u_lightBuffer, gl_FragCoord.xy / u_screenOptions.xy).rgb * u_screenOptions.z;
    }
    float fog = clamp((v_ViewDistance - u_fogLengths.x) / max(u_fogLengths.y - u_fogLengths.x, 0.001), 0.0, 1.0);
    if (u_fogLengths.z > 0.5) {
        fog = 1.0 - exp(-4.0 * fog);
    }
    gl_FragColor = vec4(mix(albedo.rgb * light, u_fogColor.rgb, fog * u_fogColor.a), albedo.a);
}
