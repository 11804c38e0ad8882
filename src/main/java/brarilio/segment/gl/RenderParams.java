package brarilio.segment.gl;

/**
 * What a GlRenderer draws with: the shader type.
 */
public class RenderParams {

    final ShaderType shaderType;

    public RenderParams(ShaderType shaderType) {
        this.shaderType = shaderType;
    }
}
