package com;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class StreamToFileWriter {
    InputStream input;
    String outputPath;

    public StreamToFileWriter(InputStream input, String outputPath) {
        this.input = input;
        this.outputPath = outputPath;
    }

    /**
     * Copies until read() returns -1, then flushes; the file is closed however the copy ends. The input stream is never
     * closed here and stays the caller's to close.
     */
    public final void copy() throws IOException {
        int read;
        OutputStream bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(new File(this.outputPath)));
        byte[] buffer = new byte[1024];
        try {
            while (true) {
                // A read of 0 bytes is written as nothing and the loop keeps going; only a
                // negative count ends it.
                read = this.input.read(buffer);
                if (read >= 0) {
                    bufferedOutputStream.write(buffer, 0, read);
                } else {
                    bufferedOutputStream.flush();
                    return;
                }
            }
        } finally {
            // A failed read or write closes the file too.
            bufferedOutputStream.close();
        }
    }
}
