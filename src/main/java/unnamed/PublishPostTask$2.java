package unnamed;

import java.io.InputStream;

import org.apache.http.entity.mime.content.InputStreamBody;

final class PublishPostTask$2 extends InputStreamBody {

    final PublishPostTask task;
    final long contentLength;

    PublishPostTask$2(PublishPostTask task1, InputStream inputstream, String mimeType, String fileName, long contentLength1) {
        super(inputstream, mimeType, fileName);
        task = task1;
        contentLength = contentLength1;
    }

    /**
     * Reports the length given at construction, so the multipart size is known up front.
     */
    public long getContentLength() {
        return contentLength;
    }
}
