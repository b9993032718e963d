precision mediump float;
varying vec2 vTextureCo;
varying vec2 vTexel;
uniform sampler2D uTexture;

// 5x5 Gaussian kernel (1 4 6 4 1 in each direction, sum 256), two pixels apart
void main() {
    float w[5];
    w[0] = 1.0; w[1] = 4.0; w[2] = 6.0; w[3] = 4.0; w[4] = 1.0;
    vec4 sum = vec4(0.0);
    for (int i = 0; i < 5; i++) {
        for (int j = 0; j < 5; j++) {
            vec2 offset = vec2(float(i - 2), float(j - 2)) * 2.0 * vTexel;
            sum += texture2D(uTexture, vTextureCo + offset) * w[i] * w[j];
        }
    }
    gl_FragColor = sum / 256.0;
}
