/*
 * Wraps another HTTP entity and forwards every metadata and content call to it. writeTo instead
 * sends the body through a ProgressOutputStream tied to an UploadTask, so the bytes written pass
 * through that stream. closeProgressStream lets the owner close the stream once the request is
 * done.
 */
package mobi.eldaren.network;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

class ProgressHttpEntity implements HttpEntity {

    private HttpEntity delegate;
    /**
     * Created on the first writeTo and reused by later calls, so it stays bound to the first
     * output stream passed in.
     */
    private ProgressOutputStream progressStream;

    public ProgressHttpEntity(UploadTask task, HttpEntity delegate) {
        this.task = task;
        this.delegate = delegate;
    }

    @Override
    public boolean isRepeatable() {
        return delegate.isRepeatable();
    }

    @Override
    public boolean isChunked() {
        return delegate.isChunked();
    }

    @Override
    public long getContentLength() {
        return delegate.getContentLength();
    }

    @Override
    public Header getContentType() {
        return delegate.getContentType();
    }

    @Override
    public Header getContentEncoding() {
        return delegate.getContentEncoding();
    }

    @Override
    public InputStream getContent() throws IOException {
       return delegate.getContent();
    }

    @Override
    public void writeTo(OutputStream outputstream) throws IOException {
        if (progressStream == null) {
            progressStream = new ProgressOutputStream(task, outputstream);
        }
        delegate.writeTo(progressStream);

    }

    @Override
    public boolean isStreaming() {
        return delegate.isStreaming();
    }

    @Override
    public void consumeContent() throws IOException {
        delegate.consumeContent();
    }

    /**
     * Closing is left to the caller, and UploadTask calls this after reading the response; an
     * IOException is only printed.
     */
    public void closeProgressStream() {
        try {
            if (progressStream != null) {
                progressStream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The task handed to the ProgressOutputStream created in writeTo.
     */
    final UploadTask task;
}
