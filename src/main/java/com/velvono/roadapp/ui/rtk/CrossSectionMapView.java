/*
 * Draws a road cross-section on a black canvas: pavement profile polylines, slope polylines and
 * their labels, a dashed centreline with the station, capture dots, the tracked current point and
 * a selected target. Setters store the given lists and request a redraw; setSubgradeData and
 * setSlopeData also rerun computeBounds, which fixes a 40 m by 40 m world window around the
 * pavement's mid elevation. Each onDraw calls computeScale to map that window to pixels, and
 * toScreenX/toScreenY then apply the gesture-driven zoomFactor and pan. Taps go through handleTap,
 * which picks the nearest capture point within 40 px and reports it through the capture or cancel
 * listener; the cyan target marker moves only when setTargetPoint, setCapturePoints or
 * clearTargetPoint is called.
 */
package com.velvono.roadapp.ui.rtk;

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

import com.velvono.roadapp.data.AppSettings;
import com.velvono.roadapp.data.DisplayFormatter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 横断面展示视图（支持缩放、拖动、点按抓取点）。
 *
 * - 坐标系：offset=横向偏移(左负右正)，elev=高程
 * - 单位：米
 * - 触控：双指缩放、单指拖拽、点按抓取点
 */
public class CrossSectionMapView extends View {

    /** 捕获到横断面点时的回调 */
    public interface OnCaptureListener {
        /**
         * Receives the stored coordinates of the capture point that was hit, not the raw tap
         * position.
         */
        void onCapture(double offset, double elev);
    }

    /**
     * While this is null, handleTap returns at once, so taps fire neither a capture nor a cancel.
     */
    private OnCaptureListener captureListener;

    /** 取消抓取回调 */
    public interface OnCancelListener {
        /**
         * Fired when a tap lands more than 40 px from every capture point, and only if a capture
         * listener is also set.
         */
        void onCancel();
    }

    private OnCancelListener cancelListener;

    // ---- 左侧路面/面层轮廓 [offset, elev] ----
    private List<double[]> leftSubgrade = new ArrayList<>();

    // ---- 右侧路面/面层轮廓 [offset, elev] ----
    private List<double[]> rightSubgrade = new ArrayList<>();

    // ---- 中央分隔带宽度（0=无，>0=显示分隔带标签） ----
    private double medianWidth = 0;

    // ---- 左边坡折线 [offset, elev] ----
    private List<double[]> leftSlope = new ArrayList<>();

    // ---- 右边坡折线 [offset, elev] ----
    private List<double[]> rightSlope = new ArrayList<>();

    // 平台标签（左右分开）[x, y, 距离]
    private List<double[]> leftSlopePlatformLabels = new ArrayList<>();
    /**
     * Each entry is [offset, elev, value]; the third element is the number printed, the first two
     * only place it.
     */
    private List<double[]> rightSlopePlatformLabels = new ArrayList<>();
    // 坡面标签 [x1, y1, x2, y2, 数值, 坡率]
    private List<double[]> leftSlopeFaceLabels = new ArrayList<>();
    /**
     * Each entry is [x1, y1, x2, y2, value, ratio]; the two ends give the face direction and the
     * midpoint.
     */
    private List<double[]> rightSlopeFaceLabels = new ArrayList<>();

    // ---- 当前点 ----
    private double currentOffset = Double.NaN;
    /**
     * Both currentOffset and currentElev must be non-NaN for drawCurrentPoint to draw anything.
     */
    private double currentElev   = Double.NaN;
    /**
     * Third and last reference for the height difference, used only when there is no target and no
     * design elevation.
     */
    private double centerElev    = Double.NaN;
    /**
     * NaN makes the centreline show the placeholder word instead of a K+ station.
     */
    private double currentStation = Double.NaN;
    /** 捕获点列表 [offset, elev] */
    private List<double[]> capturePoints = new ArrayList<>();
    /** 当前目标点在 capturePoints 中的索引（-1 表示未选中） */
    private int capturedCaptureIndex = -1;

    /**
     * Set by handleTap on a hit, reset to -1 by a missed tap (when a cancel listener exists) or by
     * clearTargetPoint.
     */
    public int getCapturedCaptureIndex() { return capturedCaptureIndex; }
    /**
     * Keeps the given list itself, so later changes by the caller show up on the next draw. An
     * active target follows the index, not the coordinates: if the target was index 2 and the new
     * list has a different point at index 2, the cyan circle jumps to that point; if the index is
     * now out of range, the target stays where it was.
     */
    public void setCapturePoints(List<double[]> pts) {
        capturePoints = (pts != null) ? pts : new ArrayList<>();
        // 如果有已选目标，同步更新其坐标
        if (hasTarget && capturedCaptureIndex >= 0 && capturedCaptureIndex < capturePoints.size()) {
            double[] p = capturePoints.get(capturedCaptureIndex);
            // setTargetPoint recomputes hasTarget, so a NaN coordinate in the new point clears the
            // target.
            setTargetPoint(p[0], p[1]);
        }
        postInvalidate();
    }

    /**
     * handleTap does nothing while this is unset.
     */
    public void setOnCaptureListener(OnCaptureListener l) { this.captureListener = l; }

    /** 设置取消抓取监听 */
    public void setOnCancelListener(OnCancelListener l) { this.cancelListener = l; }

    // ---- 目标点（选中的抓取点，青色圆圈标记）----
    private double targetOffset = Double.NaN;
    /**
     * Both target coordinates stay NaN whenever hasTarget is false.
     */
    private double targetElev   = Double.NaN;
    /**
     * True only after setTargetPoint receives two non-NaN values; it switches the current-point
     * lines, distance text and height difference to target mode.
     */
    private boolean hasTarget   = false;

    // ---- 缩放手势状态（缩放中忽略点按）----
    private boolean isScaling = false;

    // ---- 高程差所需字段 ----
    private double designElev  = Double.NaN;
    /**
     * Printed as the horizontal distance only while no target is set.
     */
    private double slopeDistance = Double.NaN;

    // ---- 坐标变换 ----
    private float minOffset, maxOffset, minElev, maxElev;
    /**
     * computeScale always assigns the same value to both, so metres are equally long on both axes
     * and circles stay round.
     */
    private float scaleX = 1.0f, scaleY = 1.0f;
    /**
     * Pixel translation that puts the middle of the world window at the view centre, before zoom
     * and pan are applied.
     */
    private float offsetX = 0f, offsetY = 0f;
    /**
     * Kept within 0.2 to 10 by onScale; reset to 1 by showGlobalView.
     */
    private float zoomFactor = 1.0f;
    /**
     * Pixel shift added after zooming; changed by drag, pinch focus correction and centerOnPoint.
     */
    private float panX = 0f, panY = 0f;
    /**
     * Pixel margin kept on each side when the world window is fitted to the view.
     */
    private float padding = 60f;

    // ---- 中心线（路面面层范围） ----
    private float pavementMinElev, pavementMaxElev;
    /**
     * All four start at 0, so the centreline test in onDraw fails until computeBounds has run;
     * after that top minus bottom is the pavement height plus 25 m, never zero.
     */
    private float centerLineTopElev, centerLineBottomElev;

    // ---- 挖/填状态 ----
    private boolean isCutState = false;

    // ---- 画笔 ----
    /** 路面/面层轮廓画笔（浅蓝色） */
    private final Paint subgradePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** 边坡线画笔（绿色） */
    private final Paint slopePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Orange dashed centreline: 8 px dash, 4 px gap.
     */
    private final Paint centerLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint crossPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint groundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Low alpha keeps the dots faint under lines and text drawn later.
     */
    private final Paint capturePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** 目标点圆圈填充/描边画笔 */
    private final Paint targetPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Outline drawn over the filled disk of the same radius, so the circle edge stays visible.
     */
    private final Paint targetRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    // ---- 绘制文字缩放（从 AppSettings 读入）----
    private float annotTextScale = 1.0f;
    /**
     * followTextScale sizes the current-point text; annotTextScale sizes the pavement labels and
     * target text.
     */
    private float followTextScale = 1.0f;

    // ---- 手势 ----
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    /**
     * Every constructor calls init, so the gesture detectors exist before the first touch reaches
     * onTouchEvent.
     */
    public CrossSectionMapView(Context context) { super(context); init(context); }
    public CrossSectionMapView(Context context, AttributeSet attrs) { super(context, attrs); init(context); }
    public CrossSectionMapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr); init(context);
    }

    /**
     * Reads the text scales once, configures every paint, and builds the two gesture detectors
     * whose callbacks change zoom, pan and isScaling.
     */
    private void init(Context ctx) {
        // 从设置读入文字缩放
        AppSettings s = AppSettings.getInstance(ctx);
        annotTextScale = s.getDrawAnnotScale();
        followTextScale = s.getDrawFollowScale();

        subgradePaint.setColor(0xFF40C4FF); // 浅蓝色路面/面层
        subgradePaint.setStrokeWidth(4f);
        subgradePaint.setStyle(Paint.Style.STROKE);
        subgradePaint.setAntiAlias(true);

        slopePaint.setColor(0xFF00E676); // 绿色边坡
        slopePaint.setStrokeWidth(3f);
        slopePaint.setStyle(Paint.Style.STROKE);
        slopePaint.setAntiAlias(true);

        centerLinePaint.setColor(0xFFFF9800);
        centerLinePaint.setStrokeWidth(2f);
        centerLinePaint.setStyle(Paint.Style.STROKE);
        centerLinePaint.setPathEffect(new DashPathEffect(new float[]{8, 4}, 0));

        pointPaint.setColor(0xFFFF0000);
        pointPaint.setStyle(Paint.Style.FILL);

        crossPaint.setColor(0xFFFF0000);
        crossPaint.setStrokeWidth(3f);
        crossPaint.setStyle(Paint.Style.STROKE);

        // 基础字号为 22，再按设置放大
        textPaint.setColor(0xFFFFFFFF);
        // textPaint is shared by all text; later draw steps overwrite its size, colour and
        // alignment as they go.
        textPaint.setTextSize(22f * annotTextScale);
        textPaint.setAntiAlias(true);

        // 琥珀色
        groundPaint.setColor(0xFFFFB300);
        groundPaint.setStrokeWidth(3f);
        groundPaint.setStyle(Paint.Style.STROKE);
        groundPaint.setAntiAlias(true);

        // 半透明白色（所有捕获点）
        capturePaint.setColor(0x55FFFFFF);
        capturePaint.setStyle(Paint.Style.FILL);

        // 青色（选中抓取目标）—— 填充
        targetPaint.setColor(0xFF00BCD4);
        targetPaint.setStyle(Paint.Style.FILL);

        // 青色描边
        targetRingPaint.setColor(0xFF00BCD4);
        targetRingPaint.setStyle(Paint.Style.STROKE);
        targetRingPaint.setStrokeWidth(3f);

        // Zooms about the pinch focus: the pan is scaled around the focus so the content under the
        // fingers stays put. Example: zoom 1, pan 0, focus x 100, factor 2 gives panX = 100 + (0 -
        // 100) * 2 = -100, and a point that was at x 100 lands at 100 * 2 - 100 = 100. The factor
        // is clipped first: at zoom 8 a factor of 1.5 would give 12, so it becomes 1.25 and the
        // zoom stops at 10.
        scaleDetector = new ScaleGestureDetector(ctx, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override public boolean onScaleBegin(ScaleGestureDetector detector) {
                // Set here and cleared in onScaleEnd, so a finger lift that ends a pinch is not
                // taken as a capture tap.
                isScaling = true;
                return true;
            }
            @Override public void onScaleEnd(ScaleGestureDetector detector) {
                isScaling = false;  // 缩放结束，清除标志
            }
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                float fx = detector.getFocusX(), fy = detector.getFocusY();
                float newZoom = zoomFactor * factor;
                if (newZoom > 10.0f) factor = 10.0f / zoomFactor;
                else if (newZoom < 0.2f) factor = 0.2f / zoomFactor;
                panX = fx + (panX - fx) * factor;
                panY = fy + (panY - fy) * factor;
                zoomFactor *= factor;
                postInvalidate();
                return true;
            }
        });

        gestureDetector = new GestureDetector(ctx, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Scroll distances are previous minus current position, so subtracting them makes
                // the drawing follow the finger.
                panX -= distanceX; panY -= distanceY; postInvalidate(); return true;
            }
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // 缩放中忽略点按，避免误触发抓取
                if (isScaling) return true;
                handleTap(e.getX(), e.getY());
                return true;
            }
        });
    }

    /** 刷新文字缩放（从设置重新读取） */
    public void refreshTextScales() {
        // Only the stored scale factors change; draw steps multiply their base sizes by them on
        // the next frame.
        AppSettings s = AppSettings.getInstance(getContext());
        annotTextScale = s.getDrawAnnotScale();
        followTextScale = s.getDrawFollowScale();
        postInvalidate();
    }

    /**
     * The scale detector sees each event before the gesture detector, so isScaling is already set
     * when a tap would be reported. Returning true keeps the view receiving the rest of the touch
     * sequence.
     */
    @Override public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        return true;
    }

    /**
     * Works in screen pixels, so the pick radius stays 40 px at any zoom.
     */
    private void handleTap(float sx, float sy) {
        if (capturePoints.isEmpty() || captureListener == null) return;
        // minDist starts at the threshold and shrinks to each closer hit, so the nearest point
        // wins; with hits at 30 px and 12 px the 12 px one is chosen, and on equal distances the
        // earlier index stays because the test is strict.
        double minDist = 40f; // 屏幕像素阈值
        double bestOffset = Double.NaN;
        double bestElev = Double.NaN;
        int bestIdx = -1;

        for (int i = 0; i < capturePoints.size(); i++) {
            double[] p = capturePoints.get(i);
            float px = toScreenX(p[0]);
            float py = toScreenY(p[1]);
            // The distance is rounded to float precision before the comparison.
            double dist = (float) Math.hypot(sx - px, sy - py);
            if (dist < minDist) {
                minDist = dist;
                bestOffset = p[0];
                bestElev = p[1];
                bestIdx = i;
            }
        }
        // A NaN best offset means no point came within the threshold.
        if (!Double.isNaN(bestOffset)) {
            capturedCaptureIndex = bestIdx;
            captureListener.onCapture(bestOffset, bestElev);
        } else if (cancelListener != null) {
            // 点按空白 → 取消抓取
            capturedCaptureIndex = -1;
            cancelListener.onCancel();
        }
    }

    // ============ 数据设置 ============

    /** 设置路面/面层轮廓 */
    public void setSubgradeData(List<double[]> left, List<double[]> right) {
        // Stores the lists as given and recomputes the world window, whose elevation centre comes
        // from these pavement points.
        this.leftSubgrade  = left  != null ? left  : new ArrayList<>();
        this.rightSubgrade = right != null ? right : new ArrayList<>();
        computeBounds(); postInvalidate();
    }

    /** 设置中央分隔带宽度（米），0=无 */
    public void setMedianWidth(double width) {
        // Only controls whether the median labels are drawn; the geometry comes from the profile
        // lists.
        this.medianWidth = width;
        postInvalidate();
    }

    /** 设置左右边坡折线 */
    public void setSlopeData(List<double[]> left, List<double[]> right) {
        // Slope points affect the window only when there are no pavement points, through the
        // elevation fallback in computeBounds.
        this.leftSlope  = left  != null ? left  : new ArrayList<>();
        this.rightSlope = right != null ? right : new ArrayList<>();
        computeBounds(); postInvalidate();
    }

    /** 设置平台标签（[x,y,距离] → 显示距离） */
    public void setSlopePlatformLabels(List<double[]> left, List<double[]> right) {
        // Changes labels only, so no bounds recalculation is needed.
        this.leftSlopePlatformLabels  = left  != null ? left  : new ArrayList<>();
        this.rightSlopePlatformLabels = right != null ? right : new ArrayList<>();
        postInvalidate();
    }

    /** 设置坡面标签（[x1,y1,x2,y2,数值,坡率]） */
    public void setSlopeFaceLabels(List<double[]> left, List<double[]> right) {
        // Only the last two elements are printed; the first four place and orient the text.
        this.leftSlopeFaceLabels  = left  != null ? left  : new ArrayList<>();
        this.rightSlopeFaceLabels = right != null ? right : new ArrayList<>();
        postInvalidate();
    }

    /** 设置当前点 */
    public void setCurrentPoint(double offset, double elev, double centerE, double station,
                                double designE, double distance) {
        // Does not call computeBounds, so a moving point never shifts the window; zoom and pan are
        // left for the user or centerOnPoint.
        this.currentOffset  = offset;
        this.currentElev    = elev;
        this.centerElev     = centerE;
        this.currentStation = station;
        this.designElev     = designE;
        this.slopeDistance  = distance;
        postInvalidate();
    }


    /**
     * True extends the centreline 20 m above the pavement and 5 m below; false does the reverse.
     */
    public void setCutFill(boolean cut) {
        this.isCutState = cut;
        postInvalidate();
    }

    /** 在图上标注抓取点 */
    public void setTargetPoint(double offset, double elev) {
        // Passing NaN for either coordinate clears the target but keeps capturedCaptureIndex.
        hasTarget = !Double.isNaN(offset) && !Double.isNaN(elev);
        this.targetOffset = offset;
        this.targetElev   = elev;
        postInvalidate();
    }

    /** 清除已选目标 */
    public void clearTargetPoint() {
        // Unlike setTargetPoint, also drops the remembered index, so a later setCapturePoints will
        // not restore a target.
        hasTarget = false;
        this.targetOffset = Double.NaN;
        this.targetElev = Double.NaN;
        capturedCaptureIndex = -1;
        postInvalidate();
    }

    /** 获取当前目标点偏距 */
    public double getTargetOffset() { return targetOffset; }
    /** 获取当前目标点高程 */
    public double getTargetElev()   { return targetElev; }

    /**
     * Changes only the station text over the centreline; the point and distances stay.
     */
    public void setStationLabel(double station) {
        this.currentStation = station;
        postInvalidate();
    }

    /** 显示全局视图（恢复默认缩放） */
    public void showGlobalView() {
        // Resetting zoom and pan brings back the fitted default framing of the fixed window.
        zoomFactor = 1.0f;
        panX = 0f;
        panY = 0f;
        computeBounds();
        postInvalidate();
    }

    /** 居中到指定点 */
    public void centerOnPoint(double offset, double elev) {
        // Needs a laid-out view; computeScale runs first so the mapping is current even before the
        // first draw. Only the pan moves, zoom stays: a point drawn at x 300 in an 800 px wide
        // view adds 100 to panX.
        int w = getWidth(); int h = getHeight();
        if (w == 0 || h == 0) return;
        computeScale(w, h);
        float sx = toScreenX(offset);
        float sy = toScreenY(elev);
        float centerX = w / 2f;
        float centerY = h / 2f;
        panX += centerX - sx;
        panY += centerY - sy;
        postInvalidate();
    }

    // ============ 绘制逻辑 ============

    /**
     * 从 leftSubgrade / rightSubgrade / leftSlope / rightSlope 计算路面面层高程范围，
     * 视图范围最终固定为偏距 ±20 米、面层中间高程 ±20 米。
     */
    private void computeBounds() {
        // Starts from a ±5 m by ±2 m window and widens it with every point. minE/maxE track only
        // pavement elevations; the offset and elevation extremes matter only as the fallback when
        // there are no pavement points, because the last lines replace the window.
        minOffset = -5f; maxOffset = 5f;
        minElev   = -2f; maxElev   = 2f;

        float minE = Float.MAX_VALUE, maxE = -Float.MAX_VALUE;

        // 路面/面层边界
        for (double[] p : leftSubgrade) {
            if ((float)p[0] < minOffset) minOffset = (float)p[0];
            if ((float)p[0] > maxOffset) maxOffset = (float)p[0];
            if ((float)p[1] < minElev)   minElev  = (float)p[1];
            if ((float)p[1] > maxElev)   maxElev  = (float)p[1];
            if ((float)p[1] < minE) minE = (float)p[1];
            if ((float)p[1] > maxE) maxE = (float)p[1];
        }
        for (double[] p : rightSubgrade) {
            if ((float)p[0] < minOffset) minOffset = (float)p[0];
            if ((float)p[0] > maxOffset) maxOffset = (float)p[0];
            if ((float)p[1] < minElev)   minElev  = (float)p[1];
            if ((float)p[1] > maxElev)   maxElev  = (float)p[1];
            if ((float)p[1] < minE) minE = (float)p[1];
            if ((float)p[1] > maxE) maxE = (float)p[1];
        }
        // 边坡边界
        for (double[] p : leftSlope) {
            if ((float)p[0] < minOffset) minOffset = (float)p[0];
            if ((float)p[0] > maxOffset) maxOffset = (float)p[0];
            if ((float)p[1] < minElev)   minElev  = (float)p[1];
            if ((float)p[1] > maxElev)   maxElev  = (float)p[1];
        }
        for (double[] p : rightSlope) {
            if ((float)p[0] < minOffset) minOffset = (float)p[0];
            if ((float)p[0] > maxOffset) maxOffset = (float)p[0];
            if ((float)p[1] < minElev)   minElev  = (float)p[1];
            if ((float)p[1] > maxElev)   maxElev  = (float)p[1];
        }
        // 当前点也纳入边界
        if (!Double.isNaN(currentOffset)) {
            if ((float)currentOffset < minOffset) minOffset = (float)currentOffset;
            if ((float)currentOffset > maxOffset) maxOffset = (float)currentOffset;
        }
        if (!Double.isNaN(currentElev)) {
            if ((float)currentElev < minElev)  minElev  = (float)currentElev;
            if ((float)currentElev > maxElev)  maxElev  = (float)currentElev;
        }

        // 路面面层高程范围
        if (minE == Float.MAX_VALUE) { minE = minElev; maxE = maxElev; }
        // Example: pavement elevations 100.2 to 100.8 give cenE 100.5, a window from 80.5 to
        // 120.5, and centreline limits 105.8 and 80.2.
        float cenE = (maxE + minE) / 2f;
        pavementMinElev = minE; pavementMaxElev = maxE;
        centerLineTopElev    = maxE + 5f;
        centerLineBottomElev = minE - 20f;

        // 横断面视图固定范围：±20 米偏距，面层中间高程 ±20 米
        minOffset = -20f; maxOffset = 20f;
        float refE = cenE;
        minElev = refE - 20f; maxElev = refE + 20f;
    }

    /**
     * Steps are drawn in order, so later layers cover earlier ones: lines, labels, centreline,
     * capture dots, current point, then the target circle on top.
     */
    @Override protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth(); int h = getHeight();
        if (w == 0 || h == 0) return;

        canvas.drawColor(0xFF000000);

        // With no pavement data only the waiting message is drawn, even if slopes or a current
        // point are set.
        if (leftSubgrade.isEmpty() && rightSubgrade.isEmpty()) {
            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setColor(0xFFFFFFFF);
            canvas.drawText("等待数据...", w / 2f, h / 2f, textPaint);
            return;
        }

        // Rerun on every frame so the mapping follows size changes of the view.
        computeScale(w, h);

        // 1) 路面/面层轮廓（浅蓝色）
        drawPolyline(canvas, leftSubgrade, subgradePaint);
        drawPolyline(canvas, rightSubgrade, subgradePaint);

        // 1a) 路面/面层偏距标签
        drawSubgradeOffsetLabels(canvas);

        // 2) 左右边坡绿色线
        if (!leftSlope.isEmpty())  drawPolyline(canvas, leftSlope,  slopePaint);
        if (!rightSlope.isEmpty()) drawPolyline(canvas, rightSlope, slopePaint);

        // 3) 边坡标签（平台 + 坡面）
        drawSlopeLabels(canvas);

        // 5) 中心线 & 桩号（挖/填状态使用不同的上下边距）
        if (centerLineTopElev != centerLineBottomElev) {
            // The line ends come from the pavement elevation range plus these margins;
            // centerLineTopElev and centerLineBottomElev only decide whether it is drawn.
            float topExtra    = isCutState ? 20f : 5f;
            float bottomExtra = isCutState ? 5f  : 20f;
            float sx = toScreenX(0);
            float sy1 = toScreenY(pavementMaxElev + topExtra);
            float sy2 = toScreenY(pavementMinElev - bottomExtra);
            canvas.drawLine(sx, sy1, sx, sy2, centerLinePaint);

            // 桩号
            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setColor(0xFFFFEB3B);
            // Fixed 36 px size, not scaled by the settings; the station text sits 24 px above the
            // top end of the line.
            textPaint.setTextSize(36f);
            String stLabel = Double.isNaN(currentStation) ? "桩号" : formatStation(currentStation);
            canvas.drawText(stLabel, sx, sy1 - 24f, textPaint);
        }

        // 6) 所有捕获点
        drawCaptureDots(canvas);

        // 7) 当前点（红十字 + 偏距线 + 平距/高差）
        drawCurrentPoint(canvas);

        // 8) 选中抓取点（青色圈）
        drawTargetPoint(canvas);
    }

    /** 画所有捕获点 */
    private void drawCaptureDots(Canvas canvas) {
        // Every capture point gets a 6 px faint dot; the selected one is marked separately by
        // drawTargetPoint.
        for (double[] p : capturePoints) {
            float sx = toScreenX(p[0]);
            float sy = toScreenY(p[1]);
            canvas.drawCircle(sx, sy, 6f, capturePaint);
        }
    }

    /** 画选中抓取点（青色圈） */
    private void drawTargetPoint(Canvas canvas) {
        // Draws nothing without a target; the text goes to the right of the circle and a little
        // above its centre.
        if (!hasTarget) return;
        float sx = toScreenX(targetOffset);
        float sy = toScreenY(targetElev);
        float r = 25f;
        canvas.drawCircle(sx, sy, r, targetPaint);
        canvas.drawCircle(sx, sy, r, targetRingPaint);
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setTextSize(40f * annotTextScale);
        textPaint.setColor(0xFF00BCD4);
        String info = "目标 偏距 " + DisplayFormatter.distM(getContext(), targetOffset)
                + "  高程 " + DisplayFormatter.coordM(getContext(), targetElev);
        canvas.drawText(info, sx + r + 10f, sy - 20f, textPaint);
    }

    /**
     * Fits the window into the view minus padding with one scale for both axes. Example: 1080 by
     * 800 px and a 40 m window give min(960/40, 680/40) = 17 px per metre; offsetX = 540 and, for
     * mid elevation 100.5, offsetY = 400 + 100.5 * 17 = 2108.5, so elevation 100.5 maps to y 400.
     * The range floors guard against dividing by a zero span.
     */
    private void computeScale(int w, int h) {
        float rangeOffset = maxOffset - minOffset;
        float rangeElev   = maxElev - minElev;
        if (rangeOffset < 1f) rangeOffset = 1f;
        if (rangeElev < 0.5f)   rangeElev = 0.5f;

        // 均匀缩放，保持圆形不变形
        float unknownX, unknownY;
        unknownX = rangeOffset; unknownY = rangeElev;
        float scale = Math.min((w - padding * 2) / unknownX, (h - padding * 2) / unknownY);
        scaleX = scale; scaleY = scale;

        float midOffset = (minOffset + maxOffset) / 2f;
        float midElev   = (minElev + maxElev) / 2f;
        offsetX = w / 2f - midOffset * scaleX;
        offsetY = h / 2f + midElev   * scaleY;
    }

    /**
     * World metres go to base pixels, are scaled about the screen origin by zoomFactor, then
     * shifted by the pan; Y subtracts the elevation so higher ground appears higher on screen.
     */
    protected float toScreenX(double offset) { return ((float) (offset * scaleX) + offsetX) * zoomFactor + panX; }
    protected float toScreenY(double elev)   { return (offsetY - (float) (elev * scaleY)) * zoomFactor + panY; }

    /** 将 double 桩号格式化为 K+XXX 形式 */
    private String formatStation(double st) {
        // Splits into kilometres and metres; a negative remainder borrows a kilometre, so -250
        // becomes K-1+750. Whole metres print as three digits, e.g. 1200 is K1+200, and a
        // remainder within 1e-6 of 1000 carries over. Other values round to millimetres and print
        // seven wide: 12345.6 is K12+345.600.
        int k = (int) (st / 1000.0);
        double m = st % 1000.0;
        if (m < 0) { k -= 1; m += 1000.0; }
        if (Math.abs(m - Math.round(m)) < 1e-6) {
            long rm = Math.round(m);
            if (rm >= 1000) { k += 1; rm -= 1000; }
            return String.format(Locale.US, "K%d+%03d", k, (int) rm);
        }
        m = Math.round(m * 1000) / 1000.0;
        if (m >= 1000) { k++; m -= 1000; }
        return String.format(Locale.US, "K%d+%07.3f", k, m);
    }

    /** 画一组 (offset,elev) 构成的折线 */
    private void drawPolyline(Canvas canvas, List<double[]> pts, Paint paint) {
        // A single point or an empty list draws nothing.
        if (pts.size() < 2) return;
        Path path = new Path();
        for (int i = 0; i < pts.size(); i++) {
            float x = toScreenX(pts.get(i)[0]);
            float y = toScreenY(pts.get(i)[1]);
            if (i == 0) path.moveTo(x, y); else path.lineTo(x, y);
        }
        canvas.drawPath(path, paint);
    }

    /** 画当前追踪点：红色圆环 + 十字线 + 偏距线 + 平距 + 高差 */
    private void drawCurrentPoint(Canvas canvas) {
        // In target mode the two dashed lines form an L from the current point to the target:
        // horizontal at the current elevation, then vertical at the target offset. Without a
        // target they run from the current point to the slope on its own side.
        if (Double.isNaN(currentOffset) || Double.isNaN(currentElev)) return;
        float sx = toScreenX(currentOffset);
        float sy = toScreenY(currentElev);
        // 当前点 → 已记录目标点（浅蓝=偏距水平线，橙色=高差竖直线）
        if (hasTarget && !Double.isNaN(targetOffset) && !Double.isNaN(targetElev)) {
            // 浅蓝色水平线：从当前点到目标偏距
            Paint distLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            distLinePaint.setColor(0xFF40C4FF);   // 浅蓝
            distLinePaint.setStrokeWidth(2f);
            distLinePaint.setStyle(Paint.Style.STROKE);
            distLinePaint.setPathEffect(new DashPathEffect(new float[]{10f, 8f}, 0));
            canvas.drawLine(sx, sy, toScreenX(targetOffset), sy, distLinePaint);
            // 橙色竖直线：在目标偏距处连接到目标点的高程位置
            Paint elevLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            elevLinePaint.setColor(0xFFFF9800);   // 橙色
            elevLinePaint.setStrokeWidth(2f);
            elevLinePaint.setStyle(Paint.Style.STROKE);
            elevLinePaint.setPathEffect(new DashPathEffect(new float[]{10f, 8f}, 0));
            canvas.drawLine(toScreenX(targetOffset), sy, toScreenX(targetOffset), toScreenY(targetElev), elevLinePaint);
        } else {
            // 未记录时：浅蓝线 → 水平到边坡，橙色线 → 竖直到边坡
            List<double[]> slope = currentOffset >= 0 ? rightSlope : leftSlope;
            // An offset of exactly 0 counts as the right side.
            if (!slope.isEmpty()) {
                // intersectHoriz clamps to the slope's highest or lowest vertex, so the horizontal
                // line reaches the slope whenever it has two points.
                double aHoriz = intersectHoriz(slope, currentElev);
                if (!Double.isNaN(aHoriz)) {
                    Paint distLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    distLinePaint.setColor(0xFF40C4FF);
                    distLinePaint.setStrokeWidth(2f);
                    distLinePaint.setStyle(Paint.Style.STROKE);
                    distLinePaint.setPathEffect(new DashPathEffect(new float[]{10f, 8f}, 0));
                    canvas.drawLine(sx, sy, toScreenX(aHoriz), sy, distLinePaint);
                }
                // intersectVert clamps to the slope's end points, so the vertical line still ends
                // on the slope when the offset lies beyond it.
                double aVert = intersectVert(slope, currentOffset);
                if (!Double.isNaN(aVert)) {
                    Paint elevLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    elevLinePaint.setColor(0xFFFF9800);
                    elevLinePaint.setStrokeWidth(2f);
                    elevLinePaint.setStyle(Paint.Style.STROKE);
                    elevLinePaint.setPathEffect(new DashPathEffect(new float[]{10f, 8f}, 0));
                    canvas.drawLine(sx, sy, sx, toScreenY(aVert), elevLinePaint);
                }
            }
        }
        // 十字线 + 外圈 + 中心红点
        float r = 25f;
        // Crosshair and ring share the 25 px radius that also sets the text margin and the lowest
        // text line.
        canvas.drawLine(sx - r, sy, sx + r, sy, crossPaint);
        canvas.drawLine(sx, sy - r, sx, sy + r, crossPaint);
        canvas.drawCircle(sx, sy, r, crossPaint);
        canvas.drawCircle(sx, sy, 4f, pointPaint);
        // 偏距 + 平距 + 高差
        textPaint.setTextAlign(Paint.Align.LEFT);
        // Text sits right of the crosshair: offset above the point, distance level with it, height
        // difference below it.
        textPaint.setTextSize(40f * followTextScale);  // 应用跟踪缩放
        float margin = sx + r + 10f;
        textPaint.setColor(0xFFFF0000);
        canvas.drawText("偏距:" + DisplayFormatter.distM(getContext(), currentOffset), margin, sy - r - 15f, textPaint);

        // With a target the distance is recomputed as the absolute offset difference; otherwise
        // the distance passed to setCurrentPoint is shown.
        if (hasTarget) {
            // 记录后：显示目标点与当前点的水平平距
            if (!Double.isNaN(currentOffset) && !Double.isNaN(targetOffset)) {
                double horizD = Math.abs(currentOffset - targetOffset);
                textPaint.setColor(0xFF40C4FF);
                canvas.drawText("平距:" + DisplayFormatter.distM(getContext(), horizD), margin, sy + 12f, textPaint);
            }
        } else {
            // 未记录前：显示传入的平距
            if (!Double.isNaN(slopeDistance)) {
                textPaint.setColor(0xFF40C4FF);
                canvas.drawText("平距:" + DisplayFormatter.distM(getContext(), slopeDistance), margin, sy + 12f, textPaint);
            }
        }

        // 高差：当前点 − 目标点；否则参照设计高程，再否则参照中桩高程
        double elevDiff = Double.NaN;
        // Example: current 101.2 and target 100.0 give +1.2; with no target and design elevation
        // 101.5 the result is -0.3.
        if (hasTarget && !Double.isNaN(currentElev) && !Double.isNaN(targetElev)) {
            elevDiff = currentElev - targetElev;
        } else if (!Double.isNaN(designElev)) {
            elevDiff = currentElev - designElev;
        } else if (!Double.isNaN(centerElev)) {
            elevDiff = currentElev - centerElev;
        }
        if (!Double.isNaN(elevDiff)) {
            textPaint.setColor(0xFFFF9800);
            canvas.drawText("高差:" + DisplayFormatter.coordSM(getContext(), elevDiff), margin, sy + r + 50f, textPaint);
        }
    }

    /** 在折线上求给定高程的横坐标（水平移动线） */
    private double intersectHoriz(List<double[]> slope, double targetE) {
        // Returns the offset where the polyline reaches an elevation; above or below every vertex
        // it returns the offset of the highest or lowest vertex, the first one on ties.
        if (slope == null || slope.size() < 2) return Double.NaN;
        double minE = slope.get(0)[1], maxE = slope.get(0)[1];
        double yAtMinE = slope.get(0)[0], yAtMaxE = slope.get(0)[0];
        for (double[] p : slope) {
            if (p[1] < minE) { minE = p[1]; yAtMinE = p[0]; }
            if (p[1] > maxE) { maxE = p[1]; yAtMaxE = p[0]; }
        }
        if (targetE >= maxE) return yAtMaxE;
        if (targetE <= minE) return yAtMinE;
        // Takes the first segment spanning the elevation, within 1e-6, and interpolates. Example:
        // (10, 100) to (14, 98) at elevation 99 gives t = 0.5 and offset 12; a flat segment
        // returns its start offset.
        for (int i = 0; i < slope.size() - 1; i++) {
            double[] p1 = slope.get(i), p2 = slope.get(i + 1);
            double e1 = p1[1], e2 = p2[1];
            if (!(targetE < Math.min(e1, e2) - 1e-6) && !(targetE > Math.max(e1, e2) + 1e-6)) {
                double dE = e2 - e1;
                double dW = p2[0] - p1[0];
                if (Math.abs(dE) < 1e-9) return p1[0];
                double t = (targetE - e1) / dE;
                return p1[0] + t * dW;
            }
        }
        return Double.NaN;
    }

    /** 在折线上求给定横坐标的高程（垂直移动线） */
    private double intersectVert(List<double[]> slope, double targetW) {
        if (slope == null || slope.size() < 2) return Double.NaN;
        // Compares only the first and last vertex to find the run direction, so it handles right
        // slopes with rising offsets and left slopes with falling ones; offsets past either end
        // return that end's elevation.
        double minW = slope.get(0)[0], maxW = slope.get(slope.size() - 1)[0];
        if (maxW >= minW) {
            if (targetW <= minW) return slope.get(0)[1];
            if (targetW >= maxW) return slope.get(slope.size() - 1)[1];
        } else {
            if (targetW >= minW) return slope.get(0)[1];
            if (targetW <= maxW) return slope.get(slope.size() - 1)[1];
        }
        // Example: segment (8, 100) to (12, 98) at offset 10 gives t = 0.5 and elevation 99; a
        // vertical segment returns its start elevation.
        for (int i = 0; i < slope.size() - 1; i++) {
            double[] p1 = slope.get(i), p2 = slope.get(i + 1);
            double w1 = p1[0], w2 = p2[0];
            if (!(targetW < Math.min(w1, w2) - 1e-6) && !(targetW > Math.max(w1, w2) + 1e-6)) {
                double dW = w2 - w1;
                double dE = p2[1] - p1[1];
                if (Math.abs(dW) < 1e-9) return p1[1];
                double t = (targetW - w1) / dW;
                return p1[1] + t * dE;
            }
        }
        return Double.NaN;
    }

    // ============ 文字标签（路面/面层轮廓 + 边坡） ============

    /** 路面/面层标签：逐根显示"名称"+"偏距" */
    private void drawSubgradeOffsetLabels(Canvas canvas) {
        // Relies on a fixed vertex order. Left side with 4 or more points labels indices 0, 1 and
        // 2, with 3 points only 0 and 1. Right side with 4 or more labels 1, 2 and 3, with 3
        // points 1 and 2. Median labels need medianWidth > 0, and a side with fewer than 3 points
        // gets no labels.
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(0xFF40C4FF);
        // 左侧：[0]=路肩, [1]=车道, [2]=中央分隔带
        textPaint.setTextSize(36f * annotTextScale);
        if (leftSubgrade.size() >= 4) {
            drawVerticalOffsetLabel(canvas, leftSubgrade.get(0), "路肩");
            drawVerticalOffsetLabel(canvas, leftSubgrade.get(1), "车道");
            if (medianWidth > 0) drawVerticalOffsetLabel(canvas, leftSubgrade.get(2), "中央分隔带");
        } else if (leftSubgrade.size() >= 3) {
            drawVerticalOffsetLabel(canvas, leftSubgrade.get(0), "路肩");
            drawVerticalOffsetLabel(canvas, leftSubgrade.get(1), "车道");
        }
        // 右侧：[1]=中央分隔带, [2]=车道, [3]=路肩；三点时 [1]=车道, [2]=路肩
        if (rightSubgrade.size() >= 4) {
            if (medianWidth > 0) drawVerticalOffsetLabel(canvas, rightSubgrade.get(1), "中央分隔带");
            drawVerticalOffsetLabel(canvas, rightSubgrade.get(2), "车道");
            drawVerticalOffsetLabel(canvas, rightSubgrade.get(3), "路肩");
        } else if (rightSubgrade.size() >= 3) {
            drawVerticalOffsetLabel(canvas, rightSubgrade.get(1), "车道");
            drawVerticalOffsetLabel(canvas, rightSubgrade.get(2), "路肩");
        }
    }

    /** 单根路面/面层标签：显示旋转90°的名称与偏距 */
    private void drawVerticalOffsetLabel(Canvas canvas, double[] pt, String name) {
        // Text rotated about an anchor 108 px above the vertex; the offset text is moved one font
        // line along the rotated y axis, so it sits beside the name. save/restore keeps the
        // rotation from reaching later drawing.
        float sx = toScreenX(pt[0]);
        float sy = toScreenY(pt[1]);
        String label = DisplayFormatter.dist(getContext(), pt[0]);
        canvas.save();
        float labelY = sy - 108f;   // 标签放在点上方 108px
        canvas.rotate(-90, sx, labelY);
        canvas.drawText(name, sx, labelY, textPaint);
        canvas.drawText(label, sx, labelY + textPaint.getFontSpacing(), textPaint);
        canvas.restore();
    }

    /** 平台标签：[x,y,距离] → 显示距离 */
    private void drawSlopePlatformLabels(Canvas canvas) {
        // Fixed 36 px size, drawn 36 px above the given point, showing only the third element.
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(0xFF00E676);
        textPaint.setTextSize(36f);
        for (double[] pt : leftSlopePlatformLabels) {
            float sx = toScreenX(pt[0]);
            float sy = toScreenY(pt[1]) - 36f;
            String label = DisplayFormatter.dist(getContext(), pt[2]);
            canvas.drawText(label, sx, sy, textPaint);
        }
        for (double[] pt : rightSlopePlatformLabels) {
            float sx = toScreenX(pt[0]);
            float sy = toScreenY(pt[1]) - 36f;
            String label = DisplayFormatter.dist(getContext(), pt[2]);
            canvas.drawText(label, sx, sy, textPaint);
        }
    }

    /** 坡面标签：数据 [x1,y1,x2,y2,数值,坡率] */
    private void drawSlopeFaceLabels(Canvas canvas) {
        // Colour and size are set once for both sides; alignment is set per label inside the loop.
        textPaint.setTextSize(36f);
        textPaint.setColor(0xFFFFEB3B);
        drawSlopeFaceLabelsForSide(canvas, leftSlopeFaceLabels, true);
        drawSlopeFaceLabelsForSide(canvas, rightSlopeFaceLabels, false);
    }

    /** 绘制一侧的坡面标签（沿坡面垂直方向偏移，文字沿坡面方向） */
    private void drawSlopeFaceLabelsForSide(Canvas canvas, List<double[]> labels, boolean isLeft) {
        // faceR is the pixel distance between the face midpoint and the label.
        float faceR = 36f;
        for (double[] pt : labels) {
            // pt = [x1, y1, x2, y2, 数值, 坡率]
            double x1 = pt[0], y1 = pt[1];
            double x2 = pt[2], y2 = pt[3];
            double station = pt[4];
            double ratio = pt[5];

            // 坡面两端点的屏幕坐标
            float sx1 = toScreenX(x1), sy1 = toScreenY(y1);
            float sx2 = toScreenX(x2), sy2 = toScreenY(y2);
            // 两端点中点作为标签基准位置
            float midX = (sx1 + sx2) / 2f, midY = (sy1 + sy2) / 2f;
            // 坡面切线角度
            float slopeAngle = (float) Math.toDegrees((float) Math.atan2(sy2 - sy1, sx2 - sx1));
            // 法线角度：左侧坡角 −90°，右侧坡角 +90°
            float outwardAngle = isLeft ? (slopeAngle - 90f) : (slopeAngle + 90f);
            // Angles are in screen coordinates with y pointing down. Example: a face running 45°
            // down-right gives slopeAngle 45; on the right side the normal is 135°, putting the
            // label about 25.5 px left of and 25.5 px below the midpoint.
            float rad = (float) Math.toRadians(outwardAngle);
            float faceLabelX = midX + faceR * (float) Math.cos(rad);
            float faceLabelY = midY + faceR * (float) Math.sin(rad);

            // 文字沿坡面方向，超出 ±90° 时翻转避免倒置
            float txtAngle = slopeAngle;
            // Keeps the text upright: an angle of 150° becomes 330°, the same line read left to
            // right.
            if (txtAngle > 90f || txtAngle < -90f) txtAngle += 180f;

            // 文字：数值 + 坡率
            String faceLabel = DisplayFormatter.coordM(getContext(), station) +
                           "  1:" + String.format("%.2f", Math.abs(ratio));

            // 绘制
            canvas.save();
            // Rotates about the label point itself, so the text stays centred there; the ratio is
            // printed as an absolute value with two decimals, e.g. -1.5 shows as 1:1.50.
            canvas.rotate(txtAngle, faceLabelX, faceLabelY);
            textPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(faceLabel, faceLabelX, faceLabelY, textPaint);
            canvas.restore();
        }
    }

    /** 边坡标签：平台标签 + 坡面标签 */
    private void drawSlopeLabels(Canvas canvas) {
        // Platform labels are drawn before face labels, so face text covers platform text where
        // they overlap.
        drawSlopePlatformLabels(canvas);
        drawSlopeFaceLabels(canvas);
    }


    /** 中心线上方显示「中桩高程」 */
    private void drawCenterElevationLabel(Canvas canvas, float cx) {
        // Draws nothing without a centre elevation; otherwise the text goes 40 px above the screen
        // position of centerLineTopElev, centred on cx.
        if (Double.isNaN(centerElev)) return;
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(0xFFFF9800);
        textPaint.setTextSize(36f * annotTextScale);
        float labelY = toScreenY(centerLineTopElev) - 40f;
        String elevText = "中桩高程: " + DisplayFormatter.coordM(getContext(), centerElev);
        canvas.drawText(elevText, cx, labelY, textPaint);
    }

    @SuppressWarnings("UnusedParameters")
    private void drawSlopeLabelsForSide(Canvas canvas, List<double[]> slope,
                                        boolean isLeft) {
        // 空实现
    }


}
