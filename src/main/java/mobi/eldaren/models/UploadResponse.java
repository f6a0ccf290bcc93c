/*
 * Holds an upload's status code, raw content text and the resulting Post.
 */
package mobi.eldaren.models;

public class UploadResponse {
    public int statusCode;
    public String content;
    public Post post;
}
