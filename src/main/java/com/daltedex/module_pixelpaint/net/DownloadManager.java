/*
 * Downloads a pack's catalogue and archives one after another on RxJava's io scheduler and hands
 * the local paths back on the main thread. downLoadZip wraps download in a Single, so any
 * IOException thrown along the way reaches the error consumer instead of the success one. download
 * first checks the pack and resolves the folder, then fetches the json before any archive, then
 * the non-empty archive URLs in list order. Each fetch streams into a sibling .part file and moves
 * it onto the final name only once the body is complete.
 */
package com.daltedex.module_pixelpaint.net;

import android.content.Context;
import android.text.TextUtils;

import com.daltedex.android.http.DaltedexHttp;
import com.daltedex.dialer.base.baseutil.BaseUtil;
import com.daltedex.module_pixelpaint.bean.ResourceData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads a material pack (the catalogue json and each archive of zip_list, absolute URLs) into
 * <external files dir>/download/ through DaltedexHttp's client on a worker thread. The callback
 * runs on the main thread: onSuccess with the archives' paths in zip_list order and the json's
 * path, or onError on any failure (also when the pack names no json).
 */
public class DownloadManager {
    /**
     * Folder under the external files dir, or under the cache dir when there is none, that
     * receives every file of every pack.
     */
    private static final String DOWNLOAD_DIR = "download";

    public interface DownloadCallBack {
        void onSuccess(Set<String> zipPaths, String jsonPath);

        void onError();
    }

    /**
     * Carries both outputs of download through the Single to the success callback.
     */
    private static class Result {
        final Set<String> zipPaths;
        final String jsonPath;

        Result(Set<String> zipPaths, String jsonPath) {
            this.zipPaths = zipPaths;
            this.jsonPath = jsonPath;
        }
    }

    public DownloadManager() {
    }

    /**
     * Returns at once without keeping the subscription. A null callBack still lets the download
     * run; its result is then dropped.
     */
    public void downLoadZip(final ResourceData data, final DownloadCallBack callBack) {
        // Read on the calling thread and captured by the worker.
        final Context context = BaseUtil.getAppContext();
        Single.fromCallable(new Callable<Result>() {
            @Override
            public Result call() throws Exception {
                return download(context, data);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Result>() {
                    @Override
                    public void accept(Result result) {
                        if (callBack != null) {
                            callBack.onSuccess(result.zipPaths, result.jsonPath);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        if (callBack != null) {
                            callBack.onError();
                        }
                    }
                });
    }

    /**
     * Fetching the json first means a bad catalogue URL fails the pack before any archive is
     * downloaded. A failure partway through leaves the files fetched before it on disk.
     */
    private static Result download(Context context, ResourceData data) throws IOException {
        if (data == null || TextUtils.isEmpty(data.json)) {
            throw new IOException("no catalogue in the pack");
        }
        File dir = downloadDir(context);
        // Fixed name, so each pack replaces the previous catalogue.
        File json = fetch(data.json, new File(dir, "material_data_source.json"));
        // LinkedHashSet keeps the zip_list order that onSuccess promises.
        Set<String> zipPaths = new LinkedHashSet<>();
        List<String> zipList = data.zip_list;
        if (zipList != null) {
            // Counts only non-empty URLs and prefixes each file name with the count, so
            // .../a/pack.zip and .../b/pack.zip become 0_pack.zip and 1_pack.zip instead of one
            // overwriting the other.
            int index = 0;
            for (String url : zipList) {
                if (TextUtils.isEmpty(url)) {
                    continue;
                }
                File zip = fetch(url, new File(dir, index + "_" + fileName(url, "pack.zip")));
                zipPaths.add(zip.getAbsolutePath());
                index++;
            }
        }
        return new Result(zipPaths, json.getAbsolutePath());
    }

    /**
     * An existing folder is reused. A failed mkdirs becomes an IOException, so the pack fails
     * before anything is fetched.
     */
    private static File downloadDir(Context context) throws IOException {
        if (context == null) {
            throw new IOException("no app context");
        }
        File base = context.getExternalFilesDir(null);
        if (base == null) {
            base = context.getCacheDir();
        }
        File dir = new File(base, DOWNLOAD_DIR);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        return dir;
    }

    private static String fileName(String url, String def) {
        HttpUrl parsed = HttpUrl.parse(url);
        if (parsed == null) {
            return def;
        }
        List<String> segments = parsed.pathSegments();
        String last = segments.isEmpty() ? "" : segments.get(segments.size() - 1);
        // Keep only characters that are safe in a file name.
        last = last.replaceAll("[^A-Za-z0-9._-]", "_");
        return TextUtils.isEmpty(last) ? def : last;
    }

    /**
     * GETs url into target, writing to a temporary file first so a broken transfer leaves no
     * partial file under the final name.
     */
    private static File fetch(String url, File target) throws IOException {
        HttpUrl httpUrl = HttpUrl.parse(url);
        if (httpUrl == null) {
            throw new IOException("bad url: " + url);
        }
        Request request = new Request.Builder().url(httpUrl).get().build();
        // The temp file sits in the same folder as the target, so the final step is a rename
        // within one folder.
        File temp = new File(target.getPath() + ".part");
        // try-with-resources closes the response and its body even when the status check throws.
        try (Response response = DaltedexHttp.getOkHttpClient().newCall(request).execute()) {
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                throw new IOException("HTTP " + response.code() + " for " + url);
            }
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(temp)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            }
        } catch (IOException e) {
            // Removes any partial temp file before rethrowing, including the case where a non-2xx
            // status stopped things before the temp was created.
            temp.delete();
            throw e;
        }
        // A file from an earlier download under the same name is removed before the rename.
        if (target.exists() && !target.delete()) {
            temp.delete();
            throw new IOException("cannot replace " + target);
        }
        if (!temp.renameTo(target)) {
            temp.delete();
            throw new IOException("cannot move " + temp + " to " + target);
        }
        return target;
    }
}
