/*
 * Uploads local files to the SDK server as objects and reports each file's address. The public
 * methods build an object key from the kind of upload and the uid, then pass the work to
 * ApiService.run; its callback turns a null result into code 1001 and an address into code 1000.
 * put does the work: it reads the whole file into memory, reporting progress after each chunk,
 * then posts the bytes with a sign over the key and the game id. Call initForUser first, because
 * every upload reads context and uid from it.
 */
package com.ld.sdk.account.api;

import android.content.Context;

import com.ld.sdk.account.api.result.ApiResponse;
import com.ld.sdk.account.imagecompress.oss.callback.OSSProgressCallback;
import com.ld.sdk.account.imagecompress.oss.model.PutObjectRequest;
import com.ld.sdk.account.listener.RequestCallback;
import com.ld.sdk.account.listener.UploadImageListListener;
import com.ld.sdk.account.listener.UploadImageListener;
import com.ld.sdk.charge.util.http.HttpClient;
import com.ld.sdk.charge.util.http.HttpRequest;
import com.ld.sdk.charge.util.http.HttpResponse;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Puts the user's files to the upload path of the SDK's server ("oss/" + object key), signed
 * over the key; the answer's data is the file's address.
 */
public class OssImageUploader {
    /**
     * One shared uploader per process; initForUser rebinds it to the current user.
     */
    private static OssImageUploader instance;
    private Context context;
    /**
     * Stays empty until initForUser runs, so an earlier avatar upload gets a key with no uid, such
     * as "appimg/avatar/.png".
     */
    private String uid = "";

    public static synchronized OssImageUploader getInstance() {
        if (instance == null) {
            instance = new OssImageUploader();
        }
        return instance;
    }

    /**
     * Overwrites the previous user's context and uid; uploads already running have built their
     * keys, but put reads the context when it runs.
     */
    public void initForUser(Context context, String uid) {
        this.context = context;
        this.uid = uid;
    }

    public void uploadArticleImage(String filePath, String index, OSSProgressCallback<PutObjectRequest> progress, UploadImageListener listener) {
        upload("appimg/article/" + uid + "_" + index, filePath, progress, listener);
    }

    public void uploadAvatarImage(String filePath, OSSProgressCallback<PutObjectRequest> progress, UploadImageListener listener) {
        // One key per user: a new avatar with the same extension reuses the old avatar's key.
        upload("appimg/avatar/" + uid, filePath, progress, listener);
    }

    public void uploadFeedbackImage(String filePath, OSSProgressCallback<PutObjectRequest> progress, UploadImageListener listener) {
        // The millisecond time keeps repeated feedback uploads from the same user under different
        // keys.
        upload("appimg/feedback/" + uid + "_" + System.currentTimeMillis(), filePath, progress, listener);
    }

    public void uploadFeedbackVideo(String filePath, OSSProgressCallback<PutObjectRequest> progress, UploadImageListener listener) {
        upload("appvideo/feedback/" + uid + "_" + System.currentTimeMillis(), filePath, progress, listener);
    }

    /**
     * The files are numbered from startIndex under dirPrefix; the listener gets all addresses, or
     * the first failure.
     */
    public void uploadImageList(final List<String> paths, final String startIndex, final String dirPrefix,
                                final OSSProgressCallback<PutObjectRequest> progress, final UploadImageListListener listener) {
        ApiService.getInstance(context).run("upload", new Callable<List<String>>() {
            @Override
            public List<String> call() throws Exception {
                List<String> urls = new ArrayList<>();
                // A non-numeric startIndex throws here, before any file is read or sent.
                int index = Integer.parseInt(startIndex);
                for (String path : paths) {
                    // Example: dirPrefix "appimg/article/", uid "42", startIndex "3" and paths
                    // a.jpg, b.png give the keys appimg/article/42_3.jpg, then
                    // appimg/article/42_4.png.
                    String url = put(dirPrefix + uid + "_" + index++ + extension(path), path, progress);
                    if (url == null) {
                        // The batch stops at the first failed file, and the addresses of files
                        // already sent are not reported.
                        return null;
                    }
                    urls.add(url);
                }
                return urls;
            }
        }, new RequestCallback<List<String>>() {
            @Override
            public void callback(List<String> urls) {
                // A null list means at least one file failed, so the listener gets 1001 and no
                // addresses.
                listener.callBack(urls == null ? 1001 : 1000, urls == null ? "上传失败" : "上传成功", urls);
            }
        });
    }

    private void upload(final String key, final String filePath, final OSSProgressCallback<PutObjectRequest> progress, final UploadImageListener listener) {
        ApiService.getInstance(context).run("upload", new Callable<String>() {
            @Override
            public String call() throws Exception {
                // The extension of the local file is appended to the key so that the stored object
                // keeps its type.
                return put(key + extension(filePath), filePath, progress);
            }
        }, new RequestCallback<String>() {
            @Override
            public void callback(String url) {
                listener.callBack(url == null ? 1001 : 1000, url == null ? "上传失败" : "上传成功", url);
            }
        });
    }

    private static String extension(String path) {
        int dot = path.lastIndexOf('.');
        // The dot has to come after the last slash: "/a/img.png" gives ".png", "/a.b/img" gives
        // "", and a path with no dot also gives "".
        return dot > path.lastIndexOf('/') ? path.substring(dot) : "";
    }

    /**
     * Reads the file with progress, then sends it; the file's address or null.
     */
    private String put(String key, String filePath, OSSProgressCallback<PutObjectRequest> progress) throws Exception {
        PutObjectRequest request = new PutObjectRequest(key, filePath);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = new FileInputStream(filePath)) {
            // Each progress report uses this value, taken before reading begins, as the total.
            long total = in.available();
            byte[] buffer = new byte[8192];
            // Reads 8192 bytes at a time. For a 20000-byte file, progress reports 8192, then
            // 16384, then 20000.
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
                if (progress != null) {
                    progress.onProgress(request, bytes.size(), total);
                }
            }
        }
        ApiService service = ApiService.getInstance(context);
        HttpRequest http = new HttpRequest(ApiConfig.getInstance().getBaseUrl() + "oss/" + key);
        http.setBody(bytes.toByteArray());
        // The sign is computed over the object key only, not over the file bytes.
        http.setSignHeader(service.getSignBody(key));
        http.addHeader("gameId", AccountMgr.getInstance().getGameId());
        HttpResponse response = HttpClient.execute(http);
        // A missing response gives null here, before anything is parsed.
        ApiResponse answer = response == null ? null : service.<ApiResponse>parse(response.getBody(), ApiResponse.class);
        // Only code 200 counts as success. A success whose data is null also returns null, so the
        // caller sees it as a failure.
        return answer != null && answer.isSuccess() ? (String) answer.data : null;
    }
}
