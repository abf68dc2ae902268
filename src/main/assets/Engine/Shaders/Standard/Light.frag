// The light pass: one light's share (diffuse and specular, its shadow), divided by u_pixelLights
// so that all lights add up within the light buffer.
precision {PRECISION} float;
uniform vec3 u_lights;
uniform vec3 u_lightDirection;
uniform vec4 u_lightType;
uniform vec3 u_lightColors;
uniform float u_lightDiameter;
uniform float u_lightIntensity;
uniform sampler2D u_shadowMap;
uniform vec4 u_lightShadowConfig;
uniform float u_pixelLights;
uniform mat4 u_inverse_VMatrix;

varying vec2 v_TexCoord;
varying vec3 v_Normal;
varying vec3 v_WorldPos;
varying vec4 v_ShadowCoord;

float shadow(vec3 normal, vec3 toLight) {
    if (u_lightShadowConfig.w < 0.5) return 1.0;
    vec3 coord = v_ShadowCoord.xyz / v_ShadowCoord.w * 0.5 + 0.5;
    if (coord.x < 0.0 || coord.x > 1.0 || coord.y < 0.0 || coord.y > 1.0 || coord.z > 1.0) return 1.0;
    float bias = max(u_lightShadowConfig.y * (1.0 - dot(normal, toLight)), u_lightShadowConfig.x);
    float lit = 0.0;
    if (u_lightShadowConfig.z > 0.0) {
        for (int x = -1; x <= 1; x++) {
            for (int y = -1; y <= 1; y++) {
                float depth = texture2D(u_shadowMap, coord.xy + vec2(float(x), float(y)) * u_lightShadowConfig.z).r;
                lit += coord.z - bias > depth ? 0.0 : 1.0;
            }
        }
        lit /= 9.0;
    } else {
        lit = coord.z - bias > texture2D(u_shadowMap, coord.xy).r ? 0.0 : 1.0;
    }
    return mix(1.0, lit, u_lightType.w);
}

void main() {
    vec3 normal = normalize(v_Normal);
    // Type: Sun 0, Point 1, Spot 2, Directional 3. u_lightDirection points to the light.
    int type = int(u_lightType.x + 0.5);
    vec3 toLight = normalize(u_lightDirection);
    float attenuation = 1.0;
    if (type == 1 || type == 2) {
        vec3 offset = u_lights - v_WorldPos;
        float distance = length(offset);
        toLight = offset / max(distance, 0.0001);
        attenuation = clamp(1.0 - distance / max(u_lightDiameter, 0.0001), 0.0, 1.0);
        if (type == 2) {
            // The cone edges come as angles whose sine is the cosine of the half cone.
            float cone = dot(toLight, normalize(u_lightDirection));
            float inner = sin(u_lightType.y);
            float outer = sin(u_lightType.z);
            attenuation *= clamp((cone - outer) / max(inner - outer, 0.0001), 0.0, 1.0);
        }
    }
    float diffuse = max(dot(normal, toLight), 0.0);
    vec3 toEye = normalize(u_inverse_VMatrix[3].xyz - v_WorldPos);
    float specular = diffuse > 0.0 ? pow(max(dot(normal, normalize(toLight + toEye)), 0.0), 32.0) * 0.5 : 0.0;
    vec3 light = u_lightColors * u_lightIntensity * attenuation * shadow(normal, toLight) * (diffuse + specular);
    gl_FragColor = vec4(light / max(u_pixelLights, 1.0), 1.0);
}
