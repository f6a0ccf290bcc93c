/*
 * Uploads one UploadRequest in the background. An optional photo file and optional text are sent
 * as a multipart POST to the request's URL, wrapped in ProgressHttpEntity so the written bytes
 * pass through a ProgressOutputStream tied to this task. The reply is read according to the
 * request's action, either as a Post or as a string with its quotes removed. On the UI thread the
 * result is broadcast locally; on success the image file is deleted and a toast may be shown.
 * Cancelling removes the notification for post uploads.
 */
package mobi.eldaren.network;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.Gson;

import java.io.File;
import java.nio.charset.Charset;

import mobi.eldaren.R;
import mobi.eldaren.TerenApp;
import mobi.eldaren.models.Post;
import mobi.eldaren.models.UploadRequest;
import mobi.eldaren.models.UploadResponse;
import mobi.eldaren.util.NetworkHelper;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MIME;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;

public class UploadTask extends AsyncTask<UploadRequest, Void, UploadResponse> {

    /**
     * Size of the image file, set in the background; it stays 0 when the request has no image.
     */
    long fileLength;
    /**
     * The request being sent, stored so the UI-thread callbacks can read its action, paths and
     * flags; it is null until the background step begins.
     */
    UploadRequest request;

    public UploadTask(UploadService service) {
        this.service = service;
    }


    @Override
    protected UploadResponse doInBackground(UploadRequest... requests) {
        return uploadInBackground(requests);
    }

    @Override
    protected void onPostExecute(UploadResponse response) {
        notifyUploaded(response);
    }

    protected UploadResponse uploadInBackground(UploadRequest... params) {
        // A task cancelled before it starts returns at once, and AsyncTask then calls onCancelled
        // instead of onPostExecute.
        if (isCancelled()) {
            return null;
        }
        // Only the first request is used.
        request = params[0];
        HttpClient client = new DefaultHttpClient();
        try {
            HttpPost post = new HttpPost(request.url);

            post.addHeader("session-id", TerenApp.getApp().getToken());
            post.addHeader("api-version", "1");
            MultipartEntityBuilder builder = MultipartEntityBuilder.create();
            builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
            builder.setBoundary("uB74BhUr3HBQzL8vAPHZOCIF8WjzMN6Z6");
            builder.setCharset(Charset.forName("UTF-8"));

            //Add image
            if (request.imgPath != null) {
                File file = new File(params[0].imgPath);
                FileBody fileBody = new FileBody(file);
                builder.addPart("photo", fileBody);
                fileLength = file.length();
            }
            if (request.message != null) {
                builder.addTextBody("text", request.message, ContentType.create("text/plain", MIME.UTF8_CHARSET));
            }

            // Every byte the multipart body writes goes through this wrapper's progress stream.
            ProgressHttpEntity entity = new ProgressHttpEntity(this, builder.build());
            post.setEntity(entity);

            HttpResponse httpResponse = client.execute(post);
            HttpEntity resEntity = httpResponse.getEntity();
            UploadResponse uploadResponse = new UploadResponse();
            // The status is stored whatever its value. The body below is parsed by action without
            // checking the status, and success is judged later by NetworkHelper.requestOk.
            uploadResponse.statusCode = httpResponse.getStatusLine().getStatusCode();
            // 1: post, 2: avatar, 3: photo
            if (request.action == UploadRequest.ACTION_POST) {
                String postString = IOUtils.toString(resEntity.getContent());
                uploadResponse.post = new Gson().fromJson(postString, Post.class);
            } else if (request.action == UploadRequest.ACTION_AVATAR) {
                uploadResponse.content = IOUtils.toString(resEntity.getContent());
                // Strips double quotes, so a reply that is a JSON string such as "name.jpg"
                // becomes name.jpg.
                uploadResponse.content = uploadResponse.content.replace("\"", "");
            } else if (request.action == UploadRequest.ACTION_COVER) {
                uploadResponse.content = IOUtils.toString(resEntity.getContent());
                uploadResponse.content = uploadResponse.content.replace("\"", "");
            }
            entity.closeProgressStream();

            return uploadResponse;

        } catch (Exception e) {
            // Any failure, a parse error included, returns null, which notifyUploaded reports as a
            // failure with status 400.
            e.printStackTrace();
        } finally {
            // Closes this client's connection whether or not the body was read.
            client.getConnectionManager().shutdown();
        }
        return null;
    }

    protected void notifyUploaded(UploadResponse response) {
        super.onPostExecute(response);
        // Nothing is broadcast for a cancelled task.
        if (!isCancelled()) {

            // Only post uploads have their notification cancelled here; avatar and cover uploads
            // leave it in place.
            if (request.action == UploadRequest.ACTION_POST) {
                UploadService.getNotificationManager(service).cancel(UploadService.getNotificationId(service));
            }
            Intent intent = new Intent("mobi.eldaren.postBroadcast");
            Bundle extras = new Bundle();
            // Success needs a response and a status that NetworkHelper.requestOk accepts.
            if (response != null && NetworkHelper.requestOk(response.statusCode)) {
                if (request.action == UploadRequest.ACTION_POST) {
                    extras.putParcelable("post", response.post);
                    extras.putBoolean("share", request.share);
                    extras.putString("action", "mobi.eldaren.postPublished");
                } else if (request.action == UploadRequest.ACTION_AVATAR) {
                    extras.putString("photo", response.content);
                    extras.putString("action", "mobi.eldaren.avatarPublished");
                } else if (request.action == UploadRequest.ACTION_COVER) {
                    extras.putString("photo", response.content);
                    extras.putString("action", "mobi.eldaren.postPublished");
                }
                // The local image is deleted only after a successful upload, so a failed upload
                // keeps the file.
                if (!TextUtils.isEmpty(request.imgPath)) {
                    UploadService.deleteFile(service, request.imgPath);
                }
                // The toast shows the avatar-uploaded string whatever the action, and only when
                // the request asks for it.
                if (request.notify) {
                    Toast.makeText(service, service.getString(R.string.avatar_uploaded), Toast.LENGTH_LONG).show();
                }
            } else {
                extras.putString("action", "mobi.eldaren.postPublishedFailed");
                // With no response, as after an exception, the status falls back to 400
                // (SC_BAD_REQUEST).
                extras.putInt("status", response != null ? response.statusCode : HttpStatus.SC_BAD_REQUEST);
            }
            intent.putExtras(extras);
            LocalBroadcastManager.getInstance(service).sendBroadcast(intent);
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        // request can still be null when the task is cancelled before the background step assigns
        // it.
        if (request != null && request.action == UploadRequest.ACTION_POST) {
            UploadService.getNotificationManager(service).cancel(UploadService.getNotificationId(service));
        }
    }

    final UploadService service;
}
