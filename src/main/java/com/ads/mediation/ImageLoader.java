/*
 * Downloads images off the calling thread and shows them in ImageView targets. display records the
 * view under its url in viewMap, then a pool task downloads the image, downsamples it to the
 * view's size and posts it to resultHandler as a message with code 1. ResultHandler passes it to
 * the singleton's deliverResult, which looks the url up again and sets the bitmap only if the view
 * is still mapped and still alive. viewMap is the state both ends share, so a view receives only
 * the image of the url it last asked for.
 */
package com.ads.mediation;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ImageLoader {
    /**
     * CPU数
     */
    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();

    /**
     * 核心线程数 = CPU数 + 1
     */
    private static final int CORE_POOL_SIZE = CPU_COUNT + 1;

    /**
     * 最大线程数 = CPU数 * 2 + 1
     */
    private static final int MAX_POOL_SIZE = CPU_COUNT * 2 + 1;

    /**
     * 线程无任务存活时间（秒）
     */
    private static final long KEEP_ALIVE_SECONDS = 10;

    private static ImageLoader instance;

    /**
     * Maps each url to the one view waiting for it. The weak reference lets a view be garbage
     * collected while its download runs; deliverResult then gets null and skips it.
     */
    private HashMap<String, WeakReference<ImageView>> viewMap = new HashMap<>();

    private ImageLoader() {
    }

    public static ImageLoader getInstance() {
        if (instance == null) {
            synchronized (ImageLoader.class) {
                if (instance == null) {
                    instance = new ImageLoader();
                }
            }
        }

        return instance;
    }

    /**
     * Names pool threads ImageLoader#1, #2 and so on, and the atomic counter keeps names distinct
     * when threads are created at the same time. With 4 processors the executor gets 5 core
     * threads and a maximum of 9.
     */
    private static final ThreadFactory threadFactory = new ThreadFactory() {
        /**
         * 计数器 ：只能原子递增 + 线程安全
         */
        private final AtomicInteger counter = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            //ImageLoader的子线程
            return new Thread(r, "ImageLoader#" + counter.getAndIncrement());
        }
    };

    /**
     * 线程池：拿来执行异步任务！
     */
    public static final Executor executor = new ThreadPoolExecutor(
            CORE_POOL_SIZE,
            MAX_POOL_SIZE,
            KEEP_ALIVE_SECONDS,
            TimeUnit.SECONDS,
            //任务队列：无界
            new LinkedBlockingQueue<Runnable>(),
            threadFactory
    );

    public static class BitmapResizer {
        private static final String TAG = "ImageResizer";

        /**
         * Copies the whole stream into memory because the image is decoded twice: once with
         * inJustDecodeBounds to read its dimensions, then again with the computed sample size. The
         * read loop stops when read returns 0 or -1. BitmapFactory returns null for bytes it
         * cannot decode.
         */
        public Bitmap decodeSampledBitmap(InputStream inputStream, int reqWidth, int reqHeight) throws IOException {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            for (int len = 0; (len = inputStream.read(buffer)) > 0; ) {
                outputStream.write(buffer, 0, len);
            }

            byte[] bytes = outputStream.toByteArray();

            BitmapFactory.Options options = new BitmapFactory.Options();
            // 不返回bitmap，只返回图片宽高
            options.inJustDecodeBounds = true;

            BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
            // 通过option得到采样率
            options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
            // 返回bitmap
            options.inJustDecodeBounds = false;

            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
        }

        /**
         * Doubles the sample size while halving the image once more still leaves both sides at
         * least the requested size. Example: a 2000x1000 image for a 300x200 view gives halves of
         * 1000x500. Size 2 passes (500>=200, 1000>=300), size 4 passes (250, 500), and size 8
         * fails (125<200), so 4 is returned and the decode is 500x250. A requested width or height
         * of 0 returns 1, which means a full-size decode.
         */
        public int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
            if (reqWidth == 0 || reqHeight == 0) {
                return 1;
            }

            final int height = options.outHeight;
            final int width = options.outWidth;
            int inSampleSize = 1;

            if (height > reqHeight || width > reqWidth) {
                final int halfHeight = height / 2;
                final int halfWidth = width / 2;

                while ((halfHeight / inSampleSize) >= reqHeight
                        && (halfWidth / inSampleSize) >= reqWidth) {
                    inSampleSize *= 2;
                }
            }

            return inSampleSize;
        }

    }

    public void display(final ImageView view, final String url) {
        // 在线程池执行耗时获取图片操作
        final int width = view.getWidth();
        final int height = view.getHeight();
        // An earlier url of this view no longer shows in it when its download completes.
        for (Iterator<WeakReference<ImageView>> it = viewMap.values().iterator(); it.hasNext(); ) {
            if (it.next().get() == view) it.remove();
        }
        // Keyed by url, so when two views request the same url only the later one is kept and
        // receives the bitmap.
        viewMap.put(url, new WeakReference<ImageView>(view));

        executor.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = downloadBitmap(url, width, height);

                // 消息类型 1：图片加载结果
                resultHandler.obtainMessage(1,
                        new LoadBitmapResult(url, bitmap)).sendToTarget();
            }
        });
    }

    /**
     * Returns null on any IOException, such as a malformed url or a connection or read failure.
     * The finally block disconnects and closes the stream on both paths. A null bitmap is ignored
     * at delivery, so the view keeps its current image.
     */
    private Bitmap downloadBitmap(String urlString, int width, int height) {
        Bitmap bitmap;
        HttpURLConnection conn = null;
        BufferedInputStream in = null;
        try {
            URL url = new URL(urlString);
            conn = (HttpURLConnection) url.openConnection();
            in = new BufferedInputStream(conn.getInputStream(), 8 * 1024);
            BitmapResizer resizer = new BitmapResizer();
            bitmap = resizer.decodeSampledBitmap(in, width, height);
            return bitmap;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * 将运行在线程池的结果返回主线程，显示位图
     */
    private static Handler resultHandler = new ResultHandler();

    /**
     * 执行异步展示图片操作
     */
    private void deliverResult(Object result) {
        // The view is looked up by url at delivery time. A view that has since been given another
        // url was removed from this entry, so it is left alone.
        if (result instanceof LoadBitmapResult) {
            LoadBitmapResult bitmapResult = (LoadBitmapResult) result;

            if (bitmapResult.bitmap != null && viewMap.get(bitmapResult.url) != null) {
                ImageView imageView = viewMap.get(bitmapResult.url).get();
                if (imageView != null) {
                    imageView.setImageBitmap(bitmapResult.bitmap);
                }
            }
        }
    }

    /**
     * Pairs the bitmap with its url so the delivering side can find the matching view in viewMap.
     */
    static class LoadBitmapResult {
        /**
         * 图片url地址
         */
        private String url;

        /**
         * 加载到的bitmap
         */
        private Bitmap bitmap;

        public LoadBitmapResult(String url, Bitmap bitmap) {
            this.url = url;
            this.bitmap = bitmap;
        }

        public String getUrl() {
            return url;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }

        @Override
        public String toString() {
            return "LoadBitmapResult{" +
                    "url='" + url + '\'' +
                    ", mBitmap=" + bitmap +
                    '}';
        }
    }

    /**
     * A Handler built with no Looper argument binds to the Looper of the thread that initialises
     * ImageLoader, and deliverResult runs on that thread. Only message code 1 is handled; any
     * other message is dropped.
     */
    static class ResultHandler extends Handler {

        private ResultHandler() {
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    instance.deliverResult(msg.obj);
                    break;
            }
        }
    }
}
