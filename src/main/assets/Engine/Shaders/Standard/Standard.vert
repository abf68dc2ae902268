// The vertex shader of every pass of the Standard shaders. The joints move the vertex while
// u_skeleton is 1 (a skinned draw).
uniform mat4 u_PMatrix;
uniform mat4 u_VMatrix;
uniform mat4 u_MMatrix;
uniform mat4 u_lightSpaceMatrix;
uniform float u_skeleton;
uniform mat4 u_jointTransforms[40];

attribute vec3 a_Position;
attribute vec2 a_TexCoord;
attribute vec3 a_Normal;
attribute vec3 a_Joints;
attribute vec3 a_Weights;

varying vec2 v_TexCoord;
varying vec3 v_Normal;
varying vec3 v_WorldPos;
varying vec4 v_ShadowCoord;
varying float v_ViewDistance;

void main() {
    vec4 position = vec4(a_Position, 1.0);
    vec4 normal = vec4(a_Normal, 0.0);
    if (u_skeleton > 0.5) {
        mat4 skin = u_jointTransforms[int(a_Joints.x)] * a_Weights.x
                  + u_jointTransforms[int(a_Joints.y)] * a_Weights.y
                  + u_jointTransforms[int(a_Joints.z)] * a_Weights.z;
        position = skin * position;
        normal = skin * normal;
    }
    vec4 world = u_MMatrix * position;
    vec4 view = u_VMatrix * world;
    v_TexCoord = a_TexCoord;
    v_Normal = (u_MMatrix * normal).xyz;
    v_WorldPos = world.xyz;
    v_ShadowCoord = u_lightSpaceMatrix * world;
    v_ViewDistance = length(view.xyz);
    gl_Position = u_PMatrix * view;
}
