package util;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Reads a file byte by byte and as little-endian ints, the byte order of the tile files.
 * Reading past the end throws EOFException.
 */
public class DataFileInputStream implements Closeable {
    private DataInputStream input;
    
    public DataFileInputStream(File file) throws FileNotFoundException{
        input=new DataInputStream(new BufferedInputStream(new FileInputStream(file)));
    }
    
    /**
     * One byte as 0..255.
     */
    public int read() throws IOException{
        return input.readUnsignedByte();
    }
    
    public byte readByte() throws IOException{
        return input.readByte();
    }
    
    /**
     * Four bytes, the least significant first, as Tmp.getIntOfByte4 reads them.
     */
    public int readInt() throws IOException{
        return Integer.reverseBytes(input.readInt());
    }
    
    public void close() throws IOException{
        input.close();
    }
}
