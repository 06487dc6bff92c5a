/*
 * Draws a retaining wall cross-section on top of the parent view. onDraw lets the parent draw
 * first, then fills and outlines the wall body polygon and, after it, the foundation polygon. Each
 * vertex is converted through the inherited toScreenX and toScreenY. The setters keep the given
 * lists, replace null with an empty list and request a redraw; setWallCapturePoints also passes
 * its list to the parent's setCapturePoints.
 */
package com.velvono.roadapp.ui.rtk;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

/**
 * 挡土墙专用2D示意图：在 CrossSectionMapView 基础上叠加「墙身块」与「基础块」的多边形绘制。
 *
 * 当前实现：绘制两层填充多边形（墙身浅橙、基础浅灰），叠加在父类的绘制内容之上。
 */
public class RetainingWallMapView extends CrossSectionMapView {

    /**
     * 一组多边形点：[x, y]，按墙身或基础分两组，经父类坐标换算后绘制。
     */
    private List<double[]> bodyPolygon = new ArrayList<>();
    /**
     * The setters keep the caller's list itself, so later changes to it show on the next draw.
     */
    private List<double[]> foundationPolygon = new ArrayList<>();

    /** 录入点（同时交给父类） */
    private List<double[]> wallCapturePoints = new ArrayList<>();

    private final Paint bodyFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bodyStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint foundationFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint foundationStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RetainingWallMapView(Context context) {
        super(context);
        initPaints();
    }

    public RetainingWallMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public RetainingWallMapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    /**
     * Every constructor calls this after the parent is built, so all three construction paths draw
     * alike.
     */
    private void initPaints() {
        bodyFillPaint.setColor(0x55ff8f00);   // 半透明橙（墙身）
        bodyFillPaint.setStyle(Paint.Style.FILL);
        bodyStrokePaint.setColor(0xffff8f00);
        bodyStrokePaint.setStyle(Paint.Style.STROKE);
        // Outline widths are in pixels: 4 for the body, 3 for the foundation.
        bodyStrokePaint.setStrokeWidth(4f);

        foundationFillPaint.setColor(0x5588968a);  // 半透明灰（基础）
        foundationFillPaint.setStyle(Paint.Style.FILL);
        foundationStrokePaint.setColor(0xffb0bec5);
        foundationStrokePaint.setStyle(Paint.Style.STROKE);
        foundationStrokePaint.setStrokeWidth(3f);
    }

    /** 设置墙身多边形，下标顺序决定填充多边形。 */
    public void setBodyPolygon(List<double[]> pts) {
        bodyPolygon = (pts != null) ? pts : new ArrayList<>();
        // postInvalidate queues a redraw and may be called from any thread.
        postInvalidate();
    }

    public void setFoundationPolygon(List<double[]> pts) {
        foundationPolygon = (pts != null) ? pts : new ArrayList<>();
        postInvalidate();
    }

    /** 把挡墙录入点设到父类采集点列表 */
    public void setWallCapturePoints(List<double[]> pts) {
        wallCapturePoints = (pts != null) ? pts : new ArrayList<>();
        setCapturePoints(wallCapturePoints);
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Because the parent draws first, the polygons sit above its content. The foundation,
        // drawn second, covers the body where they overlap.
        super.onDraw(canvas);
        // 叠加墙身
        drawPolygonPath(canvas, bodyPolygon, bodyFillPaint, bodyStrokePaint);
        // 叠加基础
        drawPolygonPath(canvas, foundationPolygon, foundationFillPaint, foundationStrokePaint);
    }

    private void drawPolygonPath(Canvas canvas, List<double[]> pts, Paint fill, Paint stroke) {
        int n = pts.size();
        // Fewer than three vertices enclose no area, so the polygon is skipped.
        if (n < 3) return;
        Path path = new Path();
        for (int i = 0; i < n; i++) {
            float px = toScreenX(pts.get(i)[0]);
            float py = toScreenY(pts.get(i)[1]);
            if (i == 0) path.moveTo(px, py);
            else path.lineTo(px, py);
        }
        // Closing the path joins the last vertex to the first, so callers need not repeat the
        // first point.
        path.close();
        // The fill goes down before the outline so the stroke stays visible on top.
        if (fill != null) canvas.drawPath(path, fill);
        if (stroke != null) canvas.drawPath(path, stroke);
    }
}
