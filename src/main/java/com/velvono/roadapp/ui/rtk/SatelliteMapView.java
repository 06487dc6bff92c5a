/*
 * Draws a Web Mercator tile map with a GPS marker and a text overlay, and handles pinch-zoom and
 * drag gestures. Gestures change the shared state: an integer tile zoom level, a fractional
 * zoomFactor inside that level, and a pixel pan offset. onDraw reads the same state to place tiles
 * and the marker. Tiles come from a MapTileProvider, whose load callback triggers a redraw.
 * setCenter sets the geographic anchor and clears the pan.
 */
package com.velvono.roadapp.ui.rtk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import java.util.Locale;

/**
 * 卫星地图视图 — 瓦片地图 + GPS点标记
 *
 * 支持：
 * - GPS定位点
 * - 双指缩放（超过2倍/低于0.5倍时切换zoom级别）
 * - 单指拖动
 */
public class SatelliteMapView extends View {
    private static final int TILE_SIZE = 256;

    private final Paint tilePaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pointRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bgPaint = new Paint();

    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    // 地图中心（经纬度）与zoom级别
    private double centerLat = 30.0;
    private double centerLon = 114.0;
    /**
     * onScale keeps this between 3 and 19.
     */
    private int zoom = 15;

    // GPS状态
    private double gpsLat = Double.NaN;
    /**
     * NaN in either coordinate means no fix has arrived yet. Drawing, centering and the info text
     * all check for it.
     */
    private double gpsLon = Double.NaN;

    // 当前zoom级别内的视觉缩放倍数
    private float zoomFactor = 1.0f;

    // 屏幕像素平移量
    private float panX = 0.0f;
    /**
     * Screen offset of the center point from the middle of the view, in screen pixels after
     * scaling.
     */
    private float panY = 0.0f;

    // 瓦片提供者
    private MapTileProvider tileProvider;

    public SatelliteMapView(Context context) {
        super(context);
        init(context);
    }

    public SatelliteMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SatelliteMapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        bgPaint.setColor(0xFFE8EAED);

        pointPaint.setColor(0xFF1A73E8);
        pointPaint.setStyle(Paint.Style.FILL);

        pointRingPaint.setColor(0xFFFFFFFF);
        pointRingPaint.setStyle(Paint.Style.STROKE);
        pointRingPaint.setStrokeWidth(6);

        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(28);
        textPaint.setAntiAlias(true);

        // 缩放手势
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                float focusX = detector.getFocusX();
                float focusY = detector.getFocusY();

                // 以手势焦点为中心缩放平移量
                panX = (panX - (focusX - getWidth() / 2f)) * factor + (focusX - getWidth() / 2f);
                panY = (panY - (focusY - getHeight() / 2f)) * factor + (focusY - getHeight() / 2f);
                zoomFactor *= factor;

                // Swaps visual scale for a tile level. At zoom 15, a zoomFactor of 2.2 becomes
                // zoom 16 with a factor of 1.1. Pixel coordinates double at each level, so the
                // on-screen scale is unchanged. At the limits the factor is clamped instead.
                if (zoomFactor > 2.0f) {
                    if (zoom < 19) {
                        zoom++;
                        zoomFactor /= 2.0f;
                    } else {
                        zoomFactor = 2.0f;
                    }
                } else if (zoomFactor < 0.5f) {
                    if (zoom > 3) {
                        zoom--;
                        zoomFactor *= 2.0f;
                    } else {
                        zoomFactor = 0.5f;
                    }
                }

                postInvalidate();
                return true;
            }
        });

        // 拖动手势
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // The distances are the previous position minus the current one, so subtracting
                // them moves the map with the finger.
                panX -= distanceX;
                panY -= distanceY;
                postInvalidate();
                return true;
            }
        });
    }

    // ========== 公开API ==========

    public void setTileProvider(MapTileProvider provider) {
        this.tileProvider = provider;
        if (provider != null) {
            // Lets tiles that finish loading later repaint the view.
            provider.setOnTileLoadedCallback(this::postInvalidate);
        }
        postInvalidate();
    }

    public void setCenter(double lat, double lon) {
        centerLat = lat;
        centerLon = lon;
        // Clears the pan so the new center sits in the middle of the view. zoom and zoomFactor are
        // left unchanged.
        panX = 0.0f;
        panY = 0.0f;
        postInvalidate();
    }

    public void setGpsLocation(double lat, double lon) {
        gpsLat = lat;
        gpsLon = lon;
        postInvalidate();
    }

    public void centerOnGps() {
        if (!Double.isNaN(gpsLat) && !Double.isNaN(gpsLon)) {
            setCenter(gpsLat, gpsLon);
        }
    }

    public int getZoom() {
        return zoom;
    }

    // ========== 触摸 ==========

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Both detectors see every event so that pinch and drag can work together. Returning true
        // keeps the rest of the gesture coming to this view.
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        return true;
    }

    /**
     * 经纬度转Mercator像素坐标
     */
    private static double[] lonLatToPixel(double lon, double lat, int zoom) {
        // The world is n = 2^zoom tiles wide, that is n*256 pixels. At zoom 1, longitude 0 maps to
        // x=256 and latitude 0 maps to y=256, the middle of the world.
        double n = 1 << zoom;
        double latRad = Math.toRadians(lat);
        return new double[]{(lon + 180.0) / 360.0 * n * TILE_SIZE,
                (1.0 - Math.log(Math.tan(latRad) + 1.0 / Math.cos(latRad)) / Math.PI) / 2.0 * n * TILE_SIZE};
    }

    // ========== 绘制 ==========

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int w = getWidth();
        int h = getHeight();
        // There is nothing to draw before layout gives the view a size.
        if (w == 0 || h == 0) return;

        canvas.drawRect(0, 0, w, h, bgPaint);

        if (tileProvider == null || !tileProvider.isEnabled()) {
            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setColor(0xFF888888);
            canvas.drawText("请选择地图类型", w / 2f, h / 2f, textPaint);
            // Restores the shared paint's color for later draws.
            textPaint.setColor(Color.BLACK);
            return;
        }

        drawTiles(canvas, w, h);
        drawGpsPoint(canvas, w, h);
        drawInfoText(canvas, w, h);
    }

    /**
     * 绘制当前zoom级别下可见的瓦片
     */
    private void drawTiles(Canvas canvas, int w, int h) {
        // Screen x maps to world pixel centerPx[0] + (x - drawCx) / zoomFactor. Evaluating this at
        // the view edges 0 and w gives the first and last visible tile columns, and the same is
        // done for rows.
        double[] centerPx = lonLatToPixel(centerLon, centerLat, zoom);
        float drawCx = w / 2f + panX;
        float drawCy = h / 2f + panY;

        int startTx = (int) Math.floor((centerPx[0] - drawCx / zoomFactor) / TILE_SIZE);
        int startTy = (int) Math.floor((centerPx[1] - drawCy / zoomFactor) / TILE_SIZE);
        int endTx = (int) Math.floor((centerPx[0] + (w - drawCx) / zoomFactor) / TILE_SIZE);
        int endTy = (int) Math.floor((centerPx[1] + (h - drawCy) / zoomFactor) / TILE_SIZE);

        // 限制瓦片数量，防止极端缩放导致瓦片过多
        // The limit follows the view size at the smallest zoomFactor of 0.5.
        int maxTx = (int) Math.ceil(w * 2.0 / TILE_SIZE) + 1;
        int maxTy = (int) Math.ceil(h * 2.0 / TILE_SIZE) + 1;
        if (endTx - startTx + 1 > maxTx) endTx = startTx + maxTx - 1;
        if (endTy - startTy + 1 > maxTy) endTy = startTy + maxTy - 1;

        int n = 1 << zoom;
        float scaledTileSize = zoomFactor * TILE_SIZE;

        for (int tx = startTx; tx <= endTx; tx++) {
            for (int ty = startTy; ty <= endTy; ty++) {
                // Tile indices outside the world are skipped rather than wrapped.
                if (tx < 0 || ty < 0 || tx >= n || ty >= n) continue;

                Bitmap tile = tileProvider.getTile(tx, ty, zoom);
                // A missing tile leaves the background showing. The load callback repaints once
                // the tile arrives.
                if (tile == null) continue;

                // This is the inverse of the visible-range mapping. The tile's world pixel origin
                // is scaled by zoomFactor and shifted to drawCx.
                float left = (float) ((tx * (double) TILE_SIZE - centerPx[0]) * zoomFactor + drawCx);
                float top = (float) ((ty * (double) TILE_SIZE - centerPx[1]) * zoomFactor + drawCy);
                canvas.drawBitmap(tile, null,
                        new RectF(left, top, left + scaledTileSize, top + scaledTileSize), tilePaint);
            }
        }
    }

    private void drawGpsPoint(Canvas canvas, int w, int h) {
        if (Double.isNaN(gpsLat) || Double.isNaN(gpsLon)) return;

        double[] centerPx = lonLatToPixel(centerLon, centerLat, zoom);
        double[] gpsPx = lonLatToPixel(gpsLon, gpsLat, zoom);

        float drawCx = w / 2f + panX;
        float drawCy = h / 2f + panY;

        // This uses the same world-to-screen mapping as the tiles, so the marker stays aligned
        // with them during pan and zoom.
        float gpsScreenX = (float) ((gpsPx[0] - centerPx[0]) * zoomFactor + drawCx);
        float gpsScreenY = (float) ((gpsPx[1] - centerPx[1]) * zoomFactor + drawCy);
        // The white ring is drawn first. With a stroke width of 6 it spans radius 15–21, and the
        // filled 12px dot on top leaves a white gap around it.
        canvas.drawCircle(gpsScreenX, gpsScreenY, 18, pointRingPaint);
        canvas.drawCircle(gpsScreenX, gpsScreenY, 12, pointPaint);
    }

    private void drawInfoText(Canvas canvas, int w, int h) {
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setColor(Color.BLACK);
        // textPaint is shared with the placeholder message, so alignment, color and size are reset
        // here. The size of 24 replaces the 28 set in init.
        textPaint.setTextSize(24);

        // onDraw has already returned if the provider is null, so this fallback is not reached
        // from there.
        String typeName = tileProvider != null ? tileProvider.getMapType().displayName : "无";
        canvas.drawText("地图: " + typeName + "  zoom=" + zoom, 12, 30, textPaint);

        canvas.drawText(String.format(Locale.US, "中心: %.6f, %.6f", centerLat, centerLon),
                12, 60, textPaint);

        if (!Double.isNaN(gpsLat) && !Double.isNaN(gpsLon)) {
            canvas.drawText(String.format(Locale.US, "GPS: %.6f, %.6f", gpsLat, gpsLon),
                    12, 90, textPaint);
        } else {
            // Shown until setGpsLocation supplies coordinates that are not NaN.
            canvas.drawText("GPS: 等待定位...", 12, 90, textPaint);
        }
    }
}
