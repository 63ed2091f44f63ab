/*
 * Extends the Apache multipart entity so that writing it reports a running byte count. writeTo
 * wraps the destination in a CountingOutputStream, which forwards each write and then passes the
 * cumulative total to the ProgressListener. A new wrapper is made for each writeTo call, so the
 * count starts at zero on every write-out.
 */
package worker;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;

public class CustomMultiPartEntity extends MultipartEntity {
    private final ProgressListener listener;

    public CustomMultiPartEntity(final ProgressListener listener) {
        super();
        this.listener = listener;
    }

    public CustomMultiPartEntity(final HttpMultipartMode mode,final ProgressListener listener) {
        super(mode);
        this.listener = listener;
    }

    public CustomMultiPartEntity(HttpMultipartMode mode, String boundary, Charset charset, ProgressListener listener) {
        super(mode, boundary, charset);
        this.listener = listener;
    }

    @Override
    public void writeTo(OutputStream outputStream) throws IOException {
        super.writeTo(new CountingOutputStream(outputStream, this.listener));
    }

    public static class CountingOutputStream extends FilterOutputStream{
        private final ProgressListener listener;
        /**
         * Cumulative bytes written through this wrapper.
         */
        private long transferred;

        public CountingOutputStream(OutputStream out, ProgressListener listener) {
            super(out);
            this.listener = listener;
            transferred = 0;
        }

        /**
         * Overridden because FilterOutputStream by default sends a block through write(int) byte
         * by byte. Here the block is forwarded once and counted once; writes of 1024 and then 512
         * bytes report 1024, then 1536. The listener must not be null.
         */
        public void write(byte[] buffer, int off, int len) throws IOException{
            out.write(buffer,off,len);
            transferred+=len;
            listener.transferred(transferred);
        }

        @Override
        public void write(int oneByte) throws IOException {
            out.write(oneByte);
            transferred++;
            listener.transferred(transferred);
        }
    }

}
