attribute vec4 aVertexCo;
attribute vec2 aTextureCo;
uniform mat4 uVertexMatrix;
uniform mat4 uTextureMatrix;
uniform float uWidth;
uniform float uHeight;
varying vec2 vTextureCo;
varying vec2 vTexel;

void main() {
    gl_Position = uVertexMatrix * aVertexCo;
    vTextureCo = (uTextureMatrix * vec4(aTextureCo, 0.0, 1.0)).xy;
    // one pixel of the layer, in texture units
    vTexel = vec2(1.0 / uWidth, 1.0 / uHeight);
}
