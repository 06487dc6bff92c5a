/*
 * Turns a map type and tile x, y, zoom into a bitmap. getTile answers from an in-memory LRU cache
 * keyed by type, zoom, x and y; on a miss it returns null while a four-thread pool downloads the
 * tile from the type's URL template. A decoded tile is cached, and the registered callback is
 * posted to the main thread so the view redraws and asks again. Static helpers convert longitude
 * and latitude to tile indices and back with Web Mercator formulas.
 */
package com.velvono.roadapp.ui.rtk;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 在线地图瓦片服务
 * -----------------------------------------------------------
 * 支持百度/Google/天地图等多种在线地图，
 * 通过经纬度和缩放级别计算瓦片索引，从网络加载瓦片图像。
 * 瓦片采用 Web Mercator（EPSG:3857）投影。
 *
 * 使用方式：
 *   MapTileProvider provider = new MapTileProvider();
 *   provider.setMapType(MapType.BAIDU_SATELLITE);
 *   Bitmap tile = provider.getTile(x, y, z);
 */
public class MapTileProvider {

    /** 地图类型 */
    public enum MapType {
        /**
         * With NONE, getTile returns null and no download starts.
         */
        NONE("无"),
        BAIDU_MAP("百度地图"),
        BAIDU_SATELLITE("百度卫星图"),
        GOOGLE_MAP("谷歌地图"),
        GOOGLE_SATELLITE("谷歌卫星图"),
        TIANDI_MAP("天地图"),
        TIANDI_SATELLITE("天地图卫星图"),
        OSM_MAP("OSM地图");

        public final String displayName;
        MapType(String name) { this.displayName = name; }
    }

    /** 当前地图类型 */
    private MapType currentType = MapType.NONE;

    /** 瓦片缓存：key="type/z/x/y"，容量以KB计 */
    private final LruCache<String, Bitmap> tileCache = new LruCache<String, Bitmap>(10240) {
        @Override
        protected int sizeOf(String key, Bitmap bitmap) {
            // Sizes are in kilobytes to match the 10240 capacity. A 256 × 256 tile at 4 bytes per
            // pixel counts 256, so about 40 such tiles fit before the least recently used are
            // evicted.
            return bitmap.getByteCount() / 1024;
        }
    };
    /**
     * At most four tiles are fetched at once.
     */
    private final ExecutorService downloadExecutor = Executors.newFixedThreadPool(4);
    /**
     * This handler delivers the loaded-tile callback on the UI thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** 瓦片加载完成回调（在主线程执行，用于通知View重绘） */
    private Runnable onTileLoadedCallback;

    /** 设置瓦片加载完成回调 */
    public void setOnTileLoadedCallback(Runnable callback) {
        this.onTileLoadedCallback = callback;
    }

    /** 设置地图类型 */
    public void setMapType(MapType type) {
        // The cache is kept; keys include the type name, so tiles of different types never
        // collide.
        this.currentType = type;
    }

    public MapType getMapType() {
        return currentType;
    }

    public boolean isEnabled() {
        return currentType != MapType.NONE;
    }

    /**
     * 获取地图类型对应的瓦片URL模板，{x},{y},{z},{s} 待替换
     */
    public static String getTileUrlTemplate(MapType type) {
        // downloadTileAsync fills the placeholders. Templates without {s} ignore the subdomain
        // value.
        switch (type) {
            case BAIDU_MAP:
                return "http://online1.map.bdimg.com/tile/?qt=satepc&u=x={x};y={y};z={z};styles=pl;";
            case BAIDU_SATELLITE:
                return "http://shangetu1.map.bdimg.com/it/u=x={x};y={y};z={z};styles=pl;";
            case GOOGLE_MAP:
                return "https://mt{s}.google.com/vt/lyrs=m&x={x}&y={y}&z={z}";
            case GOOGLE_SATELLITE:
                return "https://mt{s}.google.com/vt/lyrs=s,h&x={x}&y={y}&z={z}";
            case TIANDI_MAP:
                return "http://t{s}.tianditu.gov.cn/vec_w/wmts?service=wmts&request=GetTile&version=1.0.0&LAYER=vec&tileMatrixSet=w&TileMatrix={z}&TileRow={y}&TileCol={x}&style=default&format=tiles&tk=YOUR_TIANDITU_KEY";
            case TIANDI_SATELLITE:
                return "http://t{s}.tianditu.gov.cn/img_w/wmts?service=wmts&request=GetTile&version=1.0.0&LAYER=img&tileMatrixSet=w&TileMatrix={z}&TileRow={y}&TileCol={x}&style=default&format=tiles&tk=YOUR_TIANDITU_KEY";
            case OSM_MAP:
                return "https://tile.openstreetmap.org/{z}/{x}/{y}.png";
            default:
                return null;
        }
    }

    /**
     * 获取瓦片图像（可能触发异步加载）
     * @return 已缓存的Bitmap，或null（异步加载中）
     */
    public Bitmap getTile(int x, int y, int z) {
        if (currentType == MapType.NONE) return null;

        // For example, OSM_MAP at zoom 15, x 26970, y 12410 gives OSM_MAP/15/26970/12410.
        String key = currentType.name() + "/" + z + "/" + x + "/" + y;
        Bitmap cached = tileCache.get(key);
        if (cached != null) return cached;

        // 异步加载
        downloadTileAsync(x, y, z, key);
        // null means not loaded yet; the caller draws again once the callback fires.
        return null;
    }

    private void downloadTileAsync(final int x, final int y, final int z, final String key) {
        downloadExecutor.submit(() -> {
            try {
                // The type is recovered from the key, not from currentType. A request made before
                // setMapType changes therefore still fetches and stores its own type's tile.
                String urlTemplate = getTileUrlTemplate(MapType.valueOf(key.substring(0, key.indexOf('/'))));
                if (urlTemplate == null) return;

                // 处理子域名轮转
                String url = urlTemplate
                        .replace("{x}", String.valueOf(x))
                        .replace("{y}", String.valueOf(y))
                        .replace("{z}", String.valueOf(z))
                        .replace("{s}", String.valueOf((x + y) % 4));

                // The subdomain index is (x + y) mod 4; for example, x 5, y 2 gives 3. Five-second
                // connect and read timeouts bound how long a pool thread waits.
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                try {
                    conn.setConnectTimeout(5000);
                    conn.setReadTimeout(5000);
                    conn.setRequestProperty("User-Agent", "Mozilla/5.0");
                    conn.connect();

                    // Only status 200 bodies are decoded. Other codes, or data that fails to
                    // decode, leave the tile uncached, so a later getTile tries again.
                    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        try (InputStream is = conn.getInputStream()) {
                            Bitmap bitmap = BitmapFactory.decodeStream(is);
                            if (bitmap != null) {
                                tileCache.put(key, bitmap);
                                // Reading the field once keeps the null check and the post on the
                                // same callback.
                                Runnable callback = onTileLoadedCallback;
                                if (callback != null) {
                                    mainHandler.post(callback);
                                }
                            }
                        }
                    }
                } finally {
                    // The connection is released whether decoding succeeded or an IOException was
                    // thrown.
                    conn.disconnect();
                }
            } catch (IOException e) {
                // 加载失败时忽略
            }
        });
    }

    /**
     * 经纬度转瓦片坐标
     * @return int[]{x, y}
     */
    public static int[] lonLatToTile(double lon, double lat, int zoom) {
        // Example: zoom 1, lon 0, lat 0 gives n 2 and x = floor(0.5 · 2) = 1. y = (1 − ln(tan 0 +
        // 1/cos 0)/π)/2 · 2 = 1, so the tile is (1, 1).
        int n = 1 << zoom;
        int x = (int) Math.floor((lon + 180.0) / 360.0 * n);
        double latRad = Math.toRadians(lat);
        int y = (int) Math.floor(
                (1.0 - Math.log(Math.tan(latRad) + 1.0 / Math.cos(latRad)) / Math.PI) / 2.0 * n);
        return new int[]{x, y};
    }

    /**
     * 瓦片坐标转经纬度
     * @return double[]{lon, lat}
     */
    public static double[] tileToLonLat(int x, int y, int zoom) {
        int n = 1 << zoom;
        // This gives the tile's north-west corner; tile (1, 1) at zoom 1 gives lon 0, lat
        // atan(sinh 0) = 0.
        double lon = x / (double) n * 360.0 - 180.0;
        double latRad = Math.atan(Math.sinh(Math.PI * (1.0 - 2.0 * y / (double) n)));
        double lat = Math.toDegrees(latRad);
        return new double[]{lon, lat};
    }

    /** 清除缓存 */
    public void clearCache() {
        // Downloads still running store their tiles when they finish.
        tileCache.evictAll();
    }
}
