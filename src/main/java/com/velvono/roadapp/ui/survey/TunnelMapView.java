/*
 * Draws a tunnel cross-section as an Android View: design and measured contours, a road line, axis
 * lines, capture dots, wall strips, the current point, a target point and a station label. Public
 * setters store the data and call postInvalidate; setContour, setRoadSurface and showGlobalView
 * also recompute the data bounds. Each onDraw calls computeScale to fit the padded bounds into the
 * view with one uniform scale. toScreenX/toScreenY then apply the shared zoomFactor and pan, and
 * the gesture detectors change only those two values. A single tap outside a pinch goes to
 * handleTap, which hit-tests wall segments before capture points and reports through the
 * listeners.
 */
package com.velvono.roadapp.ui.survey;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.velvono.roadapp.data.DisplayFormatter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * 隧道断面矢量图。
 *
 * <ul>
 *   <li>横坐标为偏距, 纵坐标为高程;</li>
 *   <li>绘制设计轮廓(红, 闭合)/实测轮廓(绿, 虚线, 闭合)/中线/路面线;</li>
 *   <li>绘制可采集点 (capturePoints) 与直墙连段;</li>
 *   <li>绘制外部传入的「当前点」红色十字;</li>
 *   <li>绘制外部传入的「目标点」高亮;</li>
 *   <li>顶部标桩号;</li>
 *   <li>支持双指缩放、单指拖动、点击地图 → 通过 {@link OnCaptureListener} 回调
 *       通知外部最近的采集点或直墙连段上的投影点, 未命中时通过 {@link OnCancelListener} 回调。</li>
 * </ul>
 *
 * <p>坐标映射:
 * <ul>
 *   <li>{@code screenX = (offsetX + 偏距 * scaleX) * zoomFactor + panX}</li>
 *   <li>{@code screenY = (offsetY - 高程 * scaleY) * zoomFactor + panY}</li>
 * </ul>
 * 缩放遵循 {@code uniform = min(availW/rangeX, availH/rangeY)}。
 */
public class TunnelMapView extends View {

    // ───── 状态 ─────
    private List<double[]> stdContour = new ArrayList<>();
    /** 实测轮廓。 */
    private List<double[]> offsetContour = new ArrayList<>();
    /** 路面高程线（连续点集）。 */
    private List<double[]> roadSurfacePts = new ArrayList<>();
    /** 隧道横向定位轴；未设置时中线按 0 绘制。 */
    private double tunnelAxisX = Double.NaN;
    /** 隧道高度定位轴；未设置时中线按 0 绘制。 */
    private double tunnelCenterY = Double.NaN;
    /**
     * True only when setTunnelCenter got two non-NaN values. It decides whether the axis lines,
     * the station label and the offset readouts use the axis or 0.
     */
    private boolean hasTunnelCenter = false;
    /** 可采集点, 实时覆盖。 */
    private List<double[]> capturePoints = new ArrayList<>();
    /** 直墙连段 (double[]{类型, x1, y1, x2, y2}), 绘制为半透明白色长条。 */
    private List<double[]> straightWallSegments = new ArrayList<>();
    /** 目标点。 */
    private double targetOffset = Double.NaN;
    /**
     * hasTarget is true only when both target values are non-NaN. clearTargetPoint resets all
     * three.
     */
    private double targetElev = Double.NaN;
    private boolean hasTarget = false;
    /** 当前点。 */
    private double currentOffset = Double.NaN;
    /**
     * A NaN in either value hides the crosshair. computeBounds also reads these values, but
     * setCurrentPoint does not call it, so the bounds only follow at the next bounds refresh.
     */
    private double currentElev = Double.NaN;
    /** 桩号。 */
    private double station = Double.NaN;

    /**
     * NaN hides the orange radial-difference line under the crosshair.
     */
    private double radialDiff = Double.NaN;

    /** 缩放状态。 */
    private boolean isScaling = false;

    /** 采集点击回调。 */
    public interface OnCaptureListener {
        /**
         * segIdx is seg[0] of the hit wall segment, or CAPTURE_NONE when a plain capture point was
         * hit. offset and elev are in data units, not pixels.
         */
        void onCapture(int segIdx, double offset, double elev);
    }
    public interface OnCancelListener {
        void onCancel();
    }
    /**
     * handleTap also uses CAPTURE_NONE to mean no segment was hit, so a wall segment whose type is
     * 0 falls through to the capture-point test.
     */
    public static final int CAPTURE_NONE = 0;
    public static final int CAPTURE_BOTTOM = 1;
    public static final int CAPTURE_SIDE_LEFT = 2;
    public static final int CAPTURE_SIDE_RIGHT = 3;

    /**
     * If captureListener is null, handleTap returns at once and taps do nothing, not even the
     * cancel callback.
     */
    private OnCaptureListener captureListener;
    private OnCancelListener cancelListener;


    // ───── 画笔 ─────
    private final Paint stdPaint     = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint offsetPaint  = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint centerPaint  = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pointPaint   = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint crossPaint   = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint    = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint capturePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint targetPaint  = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint targetRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint roadPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint roadCenterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint captureLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    // 缩放与拖拽偏移
    private float scaleX = 1.0f, scaleY = 1.0f;
    /**
     * Base translation set by computeScale. Screen coordinates add zoomFactor and pan on top of
     * it.
     */
    private float offsetX = 0, offsetY = 0;
    /**
     * onScale keeps this within 0.2 to 10. showGlobalView resets it to 1.
     */
    private float zoomFactor = 1.0f;
    private float panX = 0, panY = 0;

    // 全域偏距/高程范围 (米)
    private float minX, maxX, minY, maxY;
    private float rawMinX, rawMaxX, rawMinY, rawMaxY;
    /**
     * Pixel margin on each side of the view that computeScale leaves free.
     */
    private float padding = 60;

    public TunnelMapView(Context c) { super(c); init(c); }
    public TunnelMapView(Context c, AttributeSet a) { super(c, a); init(c); }
    public TunnelMapView(Context c, AttributeSet a, int s) { super(c, a, s); init(c); }

    private void init(Context context) {
        stdPaint.setColor(0xFFF44336); stdPaint.setStrokeWidth(4f); stdPaint.setStyle(Paint.Style.STROKE);
        offsetPaint.setColor(0xFF00E676); offsetPaint.setStrokeWidth(3f); offsetPaint.setStyle(Paint.Style.STROKE);
        offsetPaint.setPathEffect(new DashPathEffect(new float[]{10, 8}, 0));
        centerPaint.setColor(0xFFFF9800); centerPaint.setStrokeWidth(2f); centerPaint.setStyle(Paint.Style.STROKE);
        centerPaint.setPathEffect(new DashPathEffect(new float[]{8, 4}, 0));

        pointPaint.setColor(0xFFFF0000); pointPaint.setStyle(Paint.Style.FILL);
        crossPaint.setColor(0xFFFF0000); crossPaint.setStrokeWidth(3f); crossPaint.setStyle(Paint.Style.STROKE);
        textPaint.setAntiAlias(true);

        capturePaint.setColor(0x55FFFFFF); capturePaint.setStyle(Paint.Style.FILL);

        // 目标点青色系
        targetPaint.setColor(0xFF00BCD4); targetPaint.setStyle(Paint.Style.FILL);
        targetRingPaint.setColor(0xFF00BCD4); targetRingPaint.setStyle(Paint.Style.STROKE); targetRingPaint.setStrokeWidth(3f);

        // 路面只画线，不做颜色填充
        roadPaint.setColor(0xFFFFB300); roadPaint.setStrokeWidth(3f); roadPaint.setStyle(Paint.Style.STROKE);
        captureLinePaint.setColor(0x66FFFFFF); captureLinePaint.setStrokeWidth(10f); captureLinePaint.setStyle(Paint.Style.STROKE);
        roadCenterPaint.setColor(0xFFFFFFFF); roadCenterPaint.setStrokeWidth(2f); roadCenterPaint.setStyle(Paint.Style.STROKE);
        roadCenterPaint.setPathEffect(new DashPathEffect(new float[]{6, 4}, 0));

        // Pinch zoom keeps the point under the fingers fixed and sets isScaling so taps made
        // during a pinch are ignored.
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                isScaling = true;
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                isScaling = false;
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                float fx = detector.getFocusX(), fy = detector.getFocusY();
                // 钳制缩放倍率
                if (zoomFactor * factor > 10f) factor = 10f / zoomFactor;
                else if (zoomFactor * factor < 0.2f) factor = 0.2f / zoomFactor;
                // Screen = base*zoom + pan, so scaling about fx gives newPan = fx + (pan -
                // fx)*factor. With fx=100, panX=0 and factor 2, panX becomes -100, and the point
                // at 100 (base 100) maps to 200-100=100.
                panX = fx + (panX - fx) * factor;
                panY = fy + (panY - fy) * factor;
                zoomFactor *= factor;
                postInvalidate(); return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distX, float distY) {
                // distX/distY are previous minus current position, so subtracting them moves the
                // content with the finger.
                panX -= distX; panY -= distY;
                postInvalidate(); return true;
            }
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (!isScaling) handleTap(e.getX(), e.getY());
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Both detectors see every event. Returning true keeps later events of the gesture coming
        // to this view.
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        return true; // 强制接收
    }

    /** 识别距离点击点最近的采集点 / 直墙连段, 由外部监听器决策联动逻辑。 */
    private void handleTap(float tapX, float tapY) {
        if (captureListener == null) return;
        double foundOffset = Double.NaN, foundElev = Double.NaN;
        int foundSeg = CAPTURE_NONE;

        // 识别直墙连段 (最小距离 40px)
        if (!straightWallSegments.isEmpty()) {
            // Compares squared pixel distances, so minD starts at 40² = 1600.
            double threshold = 40.0;
            double minD = threshold * threshold;
            for (double[] seg : straightWallSegments) {
                int idx = (int) seg[0];
                // Projects in screen space, so the 40 px tolerance stays the same at every zoom
                // level.
                double[] proj = projectPointToSegmentScreen(toScreenX(seg[1]), toScreenY(seg[2]), toScreenX(seg[3]), toScreenY(seg[4]), tapX, tapY);
                double d2 = (proj[0] - tapX) * (proj[0] - tapX) + (proj[1] - tapY) * (proj[1] - tapY);
                if (d2 < minD) {
                    minD = d2;
                    // The projected pixel is turned back into data units, so the result can be any
                    // point along the segment, not just an end point.
                    foundOffset = fromScreenX((float) proj[0], (float) proj[1]);
                    foundElev = fromScreenY((float) proj[0], (float) proj[1]);
                    foundSeg = idx;
                }
            }
            // A wall segment hit wins even when a capture point is closer to the tap.
            if (foundSeg != CAPTURE_NONE) {
                captureListener.onCapture(foundSeg, foundOffset, foundElev);
                return;
            }
        }

        // 识别普通采集点 (命中半径 40px)
        if (capturePoints.isEmpty()) {
            if (cancelListener != null) cancelListener.onCancel();
            return;
        }
        foundOffset = Double.NaN;
        foundElev = Double.NaN;
        double threshold = 40.0;
        // Here the distance is plain, not squared, so the limit is 40 px, and the nearest point
        // under it wins.
        double minD = threshold;
        for (double[] pt : capturePoints) {
            double d = (float) Math.hypot(tapX - toScreenX(pt[0]), tapY - toScreenY(pt[1]));
            if (d < minD) { minD = d; foundOffset = pt[0]; foundElev = pt[1]; }
        }
        // The offset is still NaN only when no point lay within 40 px.
        if (!Double.isNaN(foundOffset)) {
            captureListener.onCapture(CAPTURE_NONE, foundOffset, foundElev);
        } else {
            if (cancelListener != null) cancelListener.onCancel();
        }
    }

    /** 将屏幕坐标投影到两点组成的线段上，返回投影点的屏幕坐标。 */
    private double[] projectPointToSegmentScreen(float ax, float ay, float bx, float by, float px, float py) {
        // Clamps t to 0..1 so the result stays on the segment. For A(0,0), B(10,0) and P(15,5), t
        // = 150/100 = 1.5, which clamps to 1 and gives (10,0).
        double dx = bx - ax, dy = by - ay;
        double lenSq = dx * dx + dy * dy;
        // A segment of near-zero length returns its start point, which avoids dividing by zero.
        if (lenSq < 1e-9) return new double[]{ax, ay};
        double t = ((px - ax) * dx + (py - ay) * dy) / lenSq;
        t = Math.max(0, Math.min(1, t));
        return new double[]{ax + t * dx, ay + t * dy};
    }

    /** 从屏幕X反算偏距(米)。 */
    private double fromScreenX(float sx, float sy) {
        // Inverse of toScreenX with the current zoom, pan and base scale. It returns 0 before
        // computeScale has set a scale.
        if (scaleX == 0) return 0.0;
        return ((sx - panX) / zoomFactor - offsetX) / scaleX;
    }
    /** 从屏幕Y反算高程(米)。 */
    private double fromScreenY(float sx, float sy) {
        // Inverse of toScreenY. Pixel Y grows downward, so it is subtracted from offsetY.
        if (scaleY == 0) return 0.0;
        return (offsetY - (sy - panY) / zoomFactor) / scaleY;
    }

    // ────────────────────── 对外 API ──────────────────────

    /** 设置轮廓数据(各 double[]{offset, elev})。 */
    public void setContour(List<double[]> std, List<double[]> offset) {
        // A null argument becomes an empty list. Both contours feed computeBounds, so the fitted
        // view changes with them.
        this.stdContour    = std != null ? std : new ArrayList<>();
        this.offsetContour = offset != null ? offset : new ArrayList<>();
        computeBounds(); postInvalidate();
    }

    /** 设置可采集点。 */
    public void setCapturePoints(List<double[]> pts) {
        // Capture points are not part of the bounds, so a point outside the contours and road line
        // can fall off-screen.
        this.capturePoints = pts != null ? pts : new ArrayList<>();
        postInvalidate();
    }

    /**
     * Each entry is {type, x1, y1, x2, y2}. The type goes back to the listener as segIdx when the
     * segment is tapped.
     */
    public void setStraightWallSegments(List<double[]> segs) {
        this.straightWallSegments = segs != null ? segs : new ArrayList<>();
        postInvalidate();
    }

    /**
     * Road points take part in the bounds, so the fit is recomputed.
     */
    public void setRoadSurface(List<double[]> pts) {
        this.roadSurfacePts = pts != null ? pts : new ArrayList<>();
        computeBounds();
        postInvalidate();
    }

    /**
     * Both values must be non-NaN for the axis to be used. Otherwise the drawing falls back to
     * offset 0 and elevation 0.
     */
    public void setTunnelCenter(double axisX, double centerY) {
        this.tunnelAxisX = axisX;
        this.tunnelCenterY = centerY;
        this.hasTunnelCenter = !Double.isNaN(axisX) && !Double.isNaN(centerY);
        postInvalidate();
    }

    /** 绑定采集点击回调。 */
    public void setOnCaptureListener(OnCaptureListener l) {
        this.captureListener = l;
    }

    public void setOnCancelListener(OnCancelListener l) {
        this.cancelListener = l;
    }

    /** 设置目标点 (纯显示, 不参与点击识别)。 */
    public void setTargetPoint(double offset, double elev) {
        // Display only. A NaN in either value hides the marker.
        this.hasTarget = !Double.isNaN(offset) && !Double.isNaN(elev);
        this.targetOffset = offset;
        this.targetElev = elev;
        postInvalidate();
    }

    public void clearTargetPoint() {
        this.hasTarget = false;
        this.targetOffset = Double.NaN;
        this.targetElev = Double.NaN;
        postInvalidate();
    }

    /**
     * Does not call computeBounds, so a current point far outside the data can end up off-screen
     * until the next refresh.
     */
    public void setCurrentPoint(double offset, double elev, double radialDiff) {
        this.currentOffset = offset;
        this.currentElev = elev;
        this.radialDiff = radialDiff;
        postInvalidate();
    }

    public void setStationLabel(double station) {
        this.station = station;
        postInvalidate();
    }

    /** 重置视角并显示全局。 */
    public void showGlobalView() {
        // Clears zoom and pan and refits the bounds, which brings back the fitted view of
        // computeScale.
        zoomFactor = 1.0f; panX = 0; panY = 0;
        computeBounds();
        postInvalidate();
    }

    /** 将视图中心对准指定偏距/高程。 */
    public void centerOnPoint(double offset, double elev) {
        // Does nothing before layout. computeScale runs first so toScreenX/Y use the current size,
        // then only the pan moves and the zoom stays.
        int w = getWidth(), h = getHeight();
        if (w == 0 || h == 0) return;
        computeScale(w, h);
        panX += w / 2f - toScreenX(offset);
        panY += h / 2f - toScreenY(elev);
        postInvalidate();
    }

    // ────────────────────── 私有辅助 ──────────────────────

    /** 计算数据范围。 */
    private void computeBounds() {
        // Infinities mark "nothing seen yet". onDraw tests rawMinX against +infinity to decide how
        // far the axis lines reach.
        rawMinX = Float.POSITIVE_INFINITY; rawMaxX = Float.NEGATIVE_INFINITY;
        rawMinY = Float.POSITIVE_INFINITY; rawMaxY = Float.NEGATIVE_INFINITY;
        boolean any = false;
        List<double[]>[] lists = new List[]{stdContour, offsetContour};
        for (List<double[]> list : lists) {
            for (double[] p : list) {
                float x = (float) p[0], y = (float) p[1];
                if (x < rawMinX) rawMinX = x; if (x > rawMaxX) rawMaxX = x;
                if (y < rawMinY) rawMinY = y; if (y > rawMaxY) rawMaxY = y;
                any = true;
            }
        }
        for (double[] p : roadSurfacePts) {
            float x = (float) p[0], y = (float) p[1];
            if (x < rawMinX) rawMinX = x; if (x > rawMaxX) rawMaxX = x;
            if (y < rawMinY) rawMinY = y; if (y > rawMaxY) rawMaxY = y;
            any = true;
        }
        // The current offset and elevation are each added to the bounds separately, so one of them
        // can count without the other.
        if (!Double.isNaN(currentOffset)) {
            float x = (float) currentOffset;
            if (x < rawMinX) rawMinX = x; if (x > rawMaxX) rawMaxX = x;
            any = true;
        }
        if (!Double.isNaN(currentElev)) {
            float y = (float) currentElev;
            if (y < rawMinY) rawMinY = y; if (y > rawMaxY) rawMaxY = y;
            any = true;
        }
        // Adds a 2 m margin. Raw X from -5 to 5 becomes -7 to 7.
        if (any) {
            minX = rawMinX - 2f; maxX = rawMaxX + 2f;
            minY = rawMinY - 2f; maxY = rawMaxY + 2f;
        } else {
            // With no data at all, the view shows a fixed ±10 m square.
            minX = -10; maxX = 10; minY = -10; maxY = 10;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth(), h = getHeight();
        // Before layout the size is 0, and computeScale would produce a negative scale.
        if (w == 0 || h == 0) return;
        canvas.drawColor(0xFF000000); // 全黑背景

        // With no contours only the placeholder is drawn, even if road points, a current point or
        // a target were set.
        if (stdContour.isEmpty() && offsetContour.isEmpty()) {
            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setColor(0xFFFFFFFF); textPaint.setTextSize(22);
            canvas.drawText("等待数据...", w / 2f, h / 2f, textPaint);
            return;
        }
        computeScale(w, h);
        // 中线：有定位轴时按定位轴画, 否则按 0 画；有数据范围时只画到范围外 5 米。
        if (rawMinX != Float.POSITIVE_INFINITY) {
            float centerZeroX = hasTunnelCenter ? toScreenX(tunnelAxisX) : toScreenX(0);
            float centerZeroY = hasTunnelCenter ? toScreenY(tunnelCenterY) : toScreenY(0);
            canvas.drawLine(centerZeroX, toScreenY(rawMaxY + 5), centerZeroX, toScreenY(rawMinY - 5), centerPaint);
            canvas.drawLine(toScreenX(rawMinX - 5), centerZeroY, toScreenX(rawMaxX + 5), centerZeroY, centerPaint);
        } else {
            float centerZeroX = hasTunnelCenter ? toScreenX(tunnelAxisX) : toScreenX(0);
            float centerZeroY = hasTunnelCenter ? toScreenY(tunnelCenterY) : toScreenY(0);
            canvas.drawLine(centerZeroX, 0, centerZeroX, h, centerPaint);
            canvas.drawLine(0, centerZeroY, w, centerZeroY, centerPaint);
        }

        // 路面线：只画线，不在内部填充颜色。
        if (!roadSurfacePts.isEmpty()) drawOpenPolyline(canvas, roadSurfacePts, roadPaint);
        // 中心虚线：仅在有数据范围时显示。
        if (rawMinX != Float.POSITIVE_INFINITY) {
            // This dashed line always sits at offset 0 and ignores tunnelAxisX, so it can differ
            // from the orange axis line.
            float cx = toScreenX(0);
            canvas.drawLine(cx, toScreenY(rawMaxY + 5), cx, toScreenY(rawMinY - 5), roadCenterPaint);
        }

        if (!stdContour.isEmpty())    drawPolyline(canvas, stdContour,    stdPaint);     // 设计(红)
        if (!offsetContour.isEmpty()) drawPolyline(canvas, offsetContour, offsetPaint); // 实测(绿)

        // 桩号标签
        if (!Double.isNaN(station)) {
            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setColor(0xFFFFEB3B); textPaint.setTextSize(36);
            // The label follows the axis X but sits at a fixed 34 px from the top, so horizontal
            // panning moves it and vertical panning does not.
            float stX = hasTunnelCenter ? toScreenX(tunnelAxisX) : toScreenX(0);
            canvas.drawText("桩号 " + formatStation(station), stX, 34, textPaint);
        }

        // Drawing order sets the stacking: the dots and strips first, then the crosshair, with the
        // target drawn on top.
        drawCaptureDots(canvas);
        drawCurrentPoint(canvas);
        drawTargetPoint(canvas);
    }

    /** 绘制轮廓折线 (闭合)。 */
    private void drawPolyline(Canvas canvas, List<double[]> pts, Paint paint) {
        // Fewer than two points cannot make a line, so nothing is drawn.
        if (pts.size() < 2) return;
        Path path = new Path();
        for (int i = 0; i < pts.size(); i++) {
            float sx = toScreenX(pts.get(i)[0]), sy = toScreenY(pts.get(i)[1]);
            if (i == 0) path.moveTo(sx, sy); else path.lineTo(sx, sy);
        }
        // close() joins the last point back to the first, which makes the contour a ring.
        path.close();
        canvas.drawPath(path, paint);
    }

    /** 绘制非闭合折线；用于路面高程线，避免把首尾两端连线。 */
    private void drawOpenPolyline(Canvas canvas, List<double[]> pts, Paint paint) {
        if (pts.size() < 2) return;
        Path path = new Path();
        for (int i = 0; i < pts.size(); i++) {
            float sx = toScreenX(pts.get(i)[0]), sy = toScreenY(pts.get(i)[1]);
            if (i == 0) path.moveTo(sx, sy); else path.lineTo(sx, sy);
        }
        canvas.drawPath(path, paint);
    }

    /** 绘制可采集点 (半透明白色实心). */
    private void drawCaptureDots(Canvas canvas) {
        for (double[] p : capturePoints) {
            // The 5 px radius does not change with zoom.
            canvas.drawCircle(toScreenX(p[0]), toScreenY(p[1]), 5f, capturePaint);
        }
        // 绘制直墙连段半透明长条
        for (double[] seg : straightWallSegments) {
            canvas.drawLine(toScreenX(seg[1]), toScreenY(seg[2]), toScreenX(seg[3]), toScreenY(seg[4]), captureLinePaint);
        }
    }

    /** 在当前点画红色十字线、空心圆圈和信息文字。 */
    private void drawCurrentPoint(Canvas canvas) {
        // Both coordinates are needed. A single NaN hides the whole marker.
        if (Double.isNaN(currentOffset) || Double.isNaN(currentElev)) return;
        float sx = toScreenX(currentOffset), sy = toScreenY(currentElev);
        // 红色十字线
        float len = 25f;
        canvas.drawLine(sx - len, sy, sx + len, sy, crossPaint);
        canvas.drawLine(sx, sy - len, sx, sy + len, crossPaint);
        // 空心圆圈
        canvas.drawCircle(sx, sy, 25f, crossPaint);
        canvas.drawCircle(sx, sy, 4f, pointPaint);
        // 偏距/径向差文字
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setTextSize(40);

        float tx = sx + len + 10f, ty = sy - 25f;
        textPaint.setColor(0xFFFF0000);
        // With an axis set, the offset is shown relative to it rather than as the raw coordinate.
        double displayOffset = hasTunnelCenter ? currentOffset - tunnelAxisX : currentOffset;
        canvas.drawText("偏距:" + DisplayFormatter.distM(getContext(), displayOffset), tx, ty - 15f, textPaint);
        if (!Double.isNaN(radialDiff)) {
            textPaint.setColor(0xFFFF9800);
            canvas.drawText("径向差:" + DisplayFormatter.coordSM(getContext(), radialDiff), tx, sy + len + 50f, textPaint);
        }
    }

    /** 绘制目标点高亮：以目标点为中心的实心圆 + 圆环 + 附加文字. */
    private void drawTargetPoint(Canvas canvas) {
        if (!hasTarget) return;
        float sx = toScreenX(targetOffset), sy = toScreenY(targetElev);
        float radius = 25f;
        // Fill and ring use the same cyan, so the ring mainly adds its stroke width to the edge.
        canvas.drawCircle(sx, sy, radius, targetPaint);
        canvas.drawCircle(sx, sy, radius, targetRingPaint);
        // 有定位轴时显示相对定位轴的偏距与高度
        double dispOffset = hasTunnelCenter ? targetOffset - tunnelAxisX : targetOffset;
        // With an axis set, the height is shown relative to tunnelCenterY.
        double dispElev = hasTunnelCenter ? targetElev - tunnelCenterY : targetElev;
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setTextSize(40);
        textPaint.setColor(0xFF00BCD4);
        String label = "目标 偏距 " + DisplayFormatter.distM(getContext(), dispOffset)
                + "  中心高 " + DisplayFormatter.coordS(getContext(), dispElev);
        canvas.drawText(label, sx + radius + 10f, sy - 20f, textPaint);
    }

    /** 根据视图尺寸计算缩放和偏移. */
    private void computeScale(int w, int h) {
        // Minimum ranges of 1 m and 0.5 m keep the scale from blowing up on flat or single-point
        // data.
        float rw = maxX - minX, rh = maxY - minY;
        if (rw < 1f) rw = 1f; if (rh < 0.5f) rh = 0.5f;
        // Uses one scale on both axes so shapes keep their proportions. With w=1000, h=800 and 20
        // m ranges, that is min(880/20, 680/20) = 34 px per metre.
        float uniform = Math.min((w - padding * 2) / rw, (h - padding * 2) / rh);
        scaleX = uniform; scaleY = uniform;
        // Puts the middle of the range at the view centre. Y adds the midpoint because elevation
        // is flipped against pixel Y.
        offsetX = w / 2f - (minX + maxX) / 2f * uniform;
        offsetY = h / 2f + (minY + maxY) / 2f * uniform;
    }

    /** 偏距→屏幕X. */
    private float toScreenX(double offset) {
        // The zoom multiplies the base-mapped value before pan is added, which matches the focus
        // math in onScale.
        return (float) (offset * scaleX + offsetX) * zoomFactor + panX;
    }
    /** 高程→屏幕Y (注意 canvas Y 向下). */
    private float toScreenY(double elev) {
        return (offsetY - (float) (elev * scaleY)) * zoomFactor + panY;
    }

    private String formatStation(double st) {
        // Splits metres into K kilometre + metre. 12345.6 gives "K12+345.600". For -250, (int)
        // truncates to 0 and the remainder is -250, so the next line moves it to K-1+750.
        int k = (int) (st / 1000.0);
        double meter = st % 1000.0;
        if (meter < 0) { k--; meter += 1000.0; }
        // Near-whole metres use the integer form. 999.9999999 rounds to 1000, which carries over
        // to "K1+000".
        if (Math.abs(meter - Math.round(meter)) < 1e-6) {
            long rm = Math.round(meter);
            if (rm >= 1000) { k += 1; rm -= 1000; }
            return String.format(Locale.US, "K%d+%03d", k, (int) rm);
        }
        // Rounds to millimetres and carries any 1000 this produces. %07.3f zero-pads, so 5.25
        // prints as "005.250".
        meter = Math.round(meter * 1000) / 1000.0;
        if (meter >= 1000) { k++; meter -= 1000; }
        return String.format(Locale.US, "K%d+%07.3f", k, meter);
    }
}
