package co.melnoria.e57.io;

import co.melnoria.e57.io.block.DataBlock;

import java.io.ByteArrayOutputStream;

/**
 * A ByteArrayOutputStream whose buffer can be read without a copy.
 */
public class ExposedByteArrayOutputStream extends ByteArrayOutputStream implements DataBlock {

    @Override
    public byte[] getBuffer() {
        return buf;
    }
}
