package co.melnoria.e57.io.block;

/**
 * A run of bytes: the first size() bytes of its buffer.
 */
public interface DataBlock {

    byte[] getBuffer();

    int size();
}
