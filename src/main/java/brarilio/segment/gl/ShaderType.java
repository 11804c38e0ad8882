package brarilio.segment.gl;

/**
 * PLAIN copies the texture's colour; MASK keeps only what the texture's alpha marks.
 */
public enum ShaderType {
    MASK, PLAIN
}
