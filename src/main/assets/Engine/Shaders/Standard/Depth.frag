// Depth and shadow passes: only the depth counts.
precision {PRECISION} float;

void main() {
    gl_FragColor = vec4(0.0, 0.0, 0.0, 1.0);
}
