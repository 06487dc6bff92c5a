/*
 * Renders a north-up plan of road data onto a View canvas and turns single taps into listener
 * callbacks. The data covers the centre line, edge lines, structures, a polygon or circular area,
 * CAD layers, a survey station and backsight, measured points, the current position and a staking
 * target. Callers push data through setters; each stores its input and calls postInvalidate, and
 * some also rebuild or widen the shared bounds minX..maxY. onDraw calls computeScale to derive a
 * pixels-per-metre fit and offsets from those bounds. Every draw and hit-test method then maps
 * coordinates through toScreenX/toScreenY, which add the pinch-driven zoomFactor and the
 * drag-driven panX/panY on top of that fit. handleMapTap tries CAD, structure, line, area and
 * measured-point hit tests in a fixed order.
 */
package com.velvono.roadapp.ui.rtk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.velvono.roadapp.coord.CoordinateConverter;
import com.velvono.roadapp.data.AppSettings;
import com.velvono.roadapp.data.DisplayFormatter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * 道路平面图视图：绘制中线、边线、结构物、区域、CAD 图层、测站与当前点，
 * 支持双指缩放、拖动平移与点击拾取。
 * 工程坐标 X 向北（屏幕上方）、Y 向东（屏幕右方）。
 */
public class PlaneMapView extends View {

    /**
     * Current view bounds in engineering metres. computeScale fits this box into the view, so
     * calls that rewrite or widen it change the base fit: computeBounds, centerOnPoint,
     * setStructures, setLinearStructures and setCircleArcs. Zoom and pan are kept separately in
     * zoomFactor and panX/panY.
     */
    private double minX, maxX, minY, maxY;
    /**
     * Snapshot of minX..maxY taken at the end of computeBounds. computeScale compares the current
     * bounds with its larger side to set minZoom. As a result, the user can zoom back out to this
     * full extent even after centerOnPoint has narrowed the current bounds.
     */
    private double globalMinX, globalMaxX, globalMinY, globalMaxY;

    // 中线数据
    private List<double[]> centerLinePoints;    // x, y, azimuth, lineType, station
    /**
     * One {cx, cy, r} per circle. setCircleArcs widens the current bounds by cx±r and cy±r for
     * each entry.
     */
    private List<double[]> circleArcs = new ArrayList<>();  // cx, cy, r

    // 关键点
    private List<double[]> keyPoints = new ArrayList<>();

    // 左右边线点集（x, y），与 centerLinePoints 共用坐标系
    private List<double[]> leftEdgePoints = new ArrayList<>();    // x, y
    /**
     * Both edge lists are drawn as smoothed dashed curves by drawEdgeLines. computeBounds folds
     * them into the bounds, but only when a later call reaches it; setEdgePoints itself does not
     * recompute bounds.
     */
    private List<double[]> rightEdgePoints = new ArrayList<>();   // x, y

    // 结构物矩形数据
    public static class StructureDrawData {
        /**
         * Read as four {x, y} corners in drawing order. drawStructures and handleStructureTap skip
         * null or short arrays. setStructures reads every corner of every entry to widen the
         * bounds, so entries passed to it need non-null corners.
         */
        public double[][] corners;      // 4 corners {x, y}
        public double centerX, centerY;
        /**
         * The two axis ends define the reference axis, which is drawn and hit-tested extended 10 m
         * past both ends. The structure label is anchored just beyond the right end.
         */
        public double leftEndX, leftEndY;    // 基准轴线端点 0
        public double rightEndX, rightEndY;  // 基准轴线端点 1
        /**
         * Radians measured from +X (north) toward +Y (east). The along-road unit vector is
         * therefore (cos, sin), which is how handleStructureTap splits corners into sides.
         */
        public double roadAzimuth;           // 路线方向角（弧度）
        public String station;               // 桩号文本
        public String type;
        public double height;
        /**
         * When not NaN, drawStructures formats this value with formatStation and ignores the
         * station text.
         */
        public double stationValue = Double.NaN; // 桩号数值
        public double longitudinalSlope; // 纵坡
        public double centerElev;        // 中心高程
        public boolean isSkewed;
    }
    private List<StructureDrawData> structureList = new ArrayList<>();

    // 线状结构（隧道 / 挡土墙 / 桥梁），独立于 structureList 绘制
    public static class LinearStructureDrawData {
        /**
         * These codes pick the colour set and the settings switch in drawLinearStructures. Any
         * value other than TYPE_TUNNEL or TYPE_WALL, including TYPE_BRIDGE, gets the bridge
         * treatment.
         */
        public static final int TYPE_TUNNEL = 1;
        public static final int TYPE_WALL = 2;
        public static final int TYPE_BRIDGE = 0;
        /**
         * A band needs at least three vertices to be drawn. setLinearStructures also widens the
         * bounds by every band vertex and by each dot's full disc.
         */
        public List<List<double[]>> bands = new ArrayList<>(); // 每项 = 一个闭合多边形 [x,y]...
        // 圆点：{cx, cy, physicalRadius}
        public List<double[]> dots = new ArrayList<>();
        public int type;
        public String name;
        public double startStation, endStation;
        // 标签锚点
        public double labelX, labelY, labelAzimuth;
        /**
         * The sign chooses which side the label is pushed to and how its text is aligned in
         * drawLinearStructureLabel. Positive pushes along (sin α, −cos α) and right-aligns the
         * text; zero is treated like negative.
         */
        public int labelSide;
        /**
         * Half-width in metres used to push the label clear of the band. The label moves by
         * halfMeters converted to pixels, plus the width of one digit.
         */
        public double halfMeters;

        public LinearStructureDrawData(int type, String name,
                                       double startStation, double endStation) {
            this.type = type;
            this.name = name;
            this.startStation = startStation;
            this.endStation = endStation;
        }
    }
    private List<LinearStructureDrawData> linearStructureList = new ArrayList<>();

    // 结构物点击回调
    private OnStructureTapListener onStructureTapListener;
    /**
     * pointIndex is 1..7 for the seven hit points of handleStructureTap: four corners, the centre
     * and two end-edge midpoints. It is 0 when the tap fell on the extended reference axis
     * instead.
     */
    public interface OnStructureTapListener {
        void onStructureTap(int index, int pointIndex);
    }

    // 已测量点列表
    public static class MeasuredPoint {
        public String name;
        public double x, y, h;
        /**
         * A non-NaN station switches drawMeasuredPoints from the plain name label to a
         * "name：station" label rotated by azimuth.
         */
        public double station = Double.NaN;   // 所属桩号
        public double azimuth = Double.NaN;   // 标注方向角(弧度)
        public MeasuredPoint(String name, double x, double y, double h) {
            this.name = name; this.x = x; this.y = y; this.h = h;
        }
    }
    /**
     * Kept by reference from setMeasuredPoints. List order is also the order in which
     * drawMeasureLines joins the points, and the index passed to OnMeasuredPointClickListener.
     */
    private List<MeasuredPoint> measuredPoints = new ArrayList<>();
    private final Paint measuredPointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    // 已测量点点击回调
    private OnMeasuredPointClickListener onPointClickListener;
    public interface OnMeasuredPointClickListener {
        void onPointClick(int index);
    }

    // 中线点击回调
    public interface OnLineTapListener {
        /**
         * TAP_NONE is sent with NaN coordinates when line tapping is enabled but handleLineTap
         * found nothing. For the other types, handleLineTap passes NaN as z.
         */
        int TAP_NONE = 0;
        int TAP_ENDPOINT = 1;    // 起点或终点
        int TAP_MIDPOINT = 2;    // 中点
        int TAP_LINE = 3;        // 线上非端点/中点
        void onLineTap(int type, double x, double y, double z);
    }
    private OnLineTapListener onLineTapListener;
    /**
     * Line hit testing runs only when this flag is true; setting a listener alone does not enable
     * it.
     */
    private boolean lineTapEnabled = false;

    public void setOnLineTapListener(OnLineTapListener listener) {
        onLineTapListener = listener;
    }
    public void setLineTapEnabled(boolean enabled) {
        lineTapEnabled = enabled;
    }

    // 采点连线模式：0=关闭, 1=折线, 2=闭合多边形
    private int measureMode = 0;
    private final Paint measureLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint measureFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint measureTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    // 当前点标注开关
    private boolean hideCurrentPointLabel = false;
    /**
     * Either this flag or interiorPinMode makes drawCurrentPoint draw the location pin instead of
     * the crosshair.
     */
    private boolean measurePinMode = false;
    /**
     * In the default label mode, a non-empty value replaces the whole offset line under the
     * current point.
     */
    private String followRightText = null;

    // 当前位置
    private double currentX = Double.NaN, currentY = Double.NaN;
    /**
     * Set together by setCurrentPoint: the station and signed offset of the current point's
     * projection onto the line, and the projected point itself, which drawProjectionLine and
     * drawProjectionPoint use.
     */
    private double projStation = 0, projOffset = 0;
    private double projX = Double.NaN, projY = Double.NaN;
    private double currentLat = Double.NaN, currentLon = Double.NaN;
    /**
     * The height-difference line under the current point is drawn only when both this value and
     * designElevation are set. It shows currentAltitude − designElevation.
     */
    private double currentAltitude = Double.NaN;
    private double designElevation = Double.NaN;

    // 目标点
    private double targetX = Double.NaN, targetY = Double.NaN, targetZ = Double.NaN;
    private String targetName = null;
    private String targetStationText = null;
    private String targetOffsetText = null;

    // 测站 / 后视
    private double stationX = Double.NaN, stationY = Double.NaN, stationH = Double.NaN;
    /**
     * setStationPoint maps null to an empty string, so the label code can rely on isEmpty to
     * choose between a plain label and one with the code in brackets.
     */
    private String stationPointCode = "";
    private double backsightX = Double.NaN, backsightY = Double.NaN, backsightH = Double.NaN;
    private String backsightPointCode = "";
    /**
     * Both heights enter the link height difference as target height + prismHeight − station
     * height − instrumentHeight. setStationVertical stores NaN as 0, so a missing value does not
     * blank the label.
     */
    private double prismHeight = 0;
    private double instrumentHeight = 0;

    // 放样偏差
    private boolean stakeTrackingMode = false;
    /**
     * setStakeDeviation derives stakeTrackingMode from these: it is on whenever any of the three
     * is not NaN.
     */
    private double stakeDevX = Double.NaN, stakeDevY = Double.NaN, stakeDevZ = Double.NaN;
    /**
     * Set by setStructureDeviation and cleared only by clearStructureDeviation. While it is on,
     * onDraw leaves out the projection line and the projection point.
     */
    private boolean structureStakingMode = false;
    private double deviationX = Double.NaN, deviationY = Double.NaN, deviationZ = Double.NaN;
    // 结构物偏差的坐标系标记，影响前/后的判定方向
    private boolean axisFrame = false;

    // 线放样偏差
    private boolean lineStakeMode = false;
    /**
     * Shared by line staking, area staking and snap modes. drawCurrentPoint uses areaStakeMode and
     * areaSnapMode to decide whether the three values are labelled as station/offset,
     * length/offset or X/Y deviation.
     */
    private double lineStation = Double.NaN, lineOffset = Double.NaN, lineElevDiff = Double.NaN;

    // 纵坡标注
    private double gradeLabelX = Double.NaN, gradeLabelY = Double.NaN, gradeLabelAzi = 0;
    private String gradeLabelText = null;

    // 区域模式
    private boolean areaMode = false;
    /**
     * Each vertex needs three values, because labels and hit tests read [2] as elevation. The
     * polygon closes from the last vertex back to the first.
     */
    private List<double[]> areaBoundary = new ArrayList<>(); // x,y, h — 多边形边界
    private boolean areaIsCircle = false;
    /**
     * Circle centre and radius in metres. drawAreaShape, handleAreaTap and computeBounds use them
     * when areaIsCircle is set.
     */
    private double areaCx, areaCy, areaR, areaStartAngle; // 圆中心/半径/起始角
    private boolean areaCenterMode = false; // 是否显示圆心标记
    private boolean areaStakeMode = false; // 是否显示区域放样数据
    private boolean areaSnapMode = false;  // 标注显示 X:/Y:
    private boolean interiorPinMode = false; // 面内点模式：当前点用定位图钉显示，隐藏投影线
    /**
     * When set, the polygon vertex lying within 1 mm of this point becomes the zero of the
     * running-distance labels in drawAreaLabels. NaN starts the count from vertex 0.
     */
    private double areaLabelAx = Double.NaN, areaLabelAy = Double.NaN; // 里程标注起点锚点

    // 区域样式
    private final Paint areaFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint areaEdgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint areaCircleFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint areaCircleEdgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint areaVertexPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint areaCenterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint areaMidpointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    // 各种类型线路画笔
    private final Paint lineStraightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint lineCircleLeftPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint lineCircleRightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint lineSpiralPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    // 左右边线画笔
    private final Paint leftEdgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint rightEdgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    // 当前点十字、关键点、投影点、网格与文字画笔
    private final Paint crossPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint keyPointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint projPointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint projLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint stationLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    // 结构物画笔
    private final Paint structurePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint structureCenterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint structureFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    // 线状结构画笔（填充 / 描边 / 圆点）
    private final Paint lsFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint lsStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint lsDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The cached Path objects are reset before each use and shared across loop iterations. Each
     * band or CAD entity is therefore drawn immediately after its path is built.
     */
    private final Path linearPath = new Path();

    // 路径缓存（避免每帧 new Path）
    private final Path straightPath = new Path();
    private final Path spiralPath = new Path();
    private final Path leftEdgePath = new Path();
    private final Path rightEdgePath = new Path();
    private final Path structurePath = new Path();
    private final Path cadPathBuffer = new Path();

    // 桩号标签背景
    private final Paint stationBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    // 变换参数
    private float offsetX, offsetY;
    /**
     * Base pixels per metre computed by computeScale. The pixels per metre actually on screen is
     * scale * zoomFactor, which sizes circles, dots, CAD text and the scale bar.
     */
    private float scale = 1.0f;
    /**
     * Pixel margin kept on every side when fitting the bounds into the view.
     */
    private float padding = 60f;

    /**
     * User zoom applied on top of the base fit. onScale and computeScale both clamp it to [minZoom
     * * minZoomRatio, maxZoom].
     */
    private float zoomFactor = 1.0f;
    /**
     * Also drives getStationLabelInterval, so the spacing of station labels follows the scale bar.
     */
    private double currentScaleValue = 1.0;  // 比例尺刻度值(米)，在 updateScaleValue 中更新

    /**
     * Recomputed on every computeScale call; these initial values only apply before the first
     * draw.
     */
    private float maxZoom = 10.0f, minZoom = 0.05f;
    /**
     * Multiplies the computed minZoom. Values below 1 let the user zoom out past the global
     * extent; values above 1 stop zooming out sooner.
     */
    private float minZoomRatio = 1.0f;
    public void setMinZoomRatio(float ratio) { this.minZoomRatio = ratio; }

    // 平移（像素偏移量，不受 zoomFactor 影响）
    private float panX = 0f, panY = 0f;

    // 缩放中心
    private float scaleFocusX = 0f, scaleFocusY = 0f;

    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    // 地图瓦片（null 表示不使用在线地图）
    private MapTileProvider mapTileProvider;
    /**
     * Created lazily in drawMapTiles with bitmap filtering, so scaled tiles are smoothed.
     */
    private Paint tilePaint;

    // CAD 图层数据
    public static class CadDrawData {
        public List<double[]> points = new ArrayList<>();              // {x, y}
        public List<List<double[]>> polylines = new ArrayList<>();     // 每条线 = 顶点列表
        public List<String> pointLayers = new ArrayList<>();           // 与 points 一一对应
        public List<String> polylineLayers = new ArrayList<>();        // 与 polylines 一一对应
        public List<String> pointKeys = new ArrayList<>();             // 选择标识，与 points 一一对应
        public List<String> polylineTypes = new ArrayList<>();         // 实体类型，与 polylines 一一对应
        public List<String> polylineKeys = new ArrayList<>();          // 选择标识，与 polylines 一一对应
        public List<CadFaceItem> faces = new ArrayList<>();            // 面
        public List<CadTextItem> texts = new ArrayList<>();            // 文字
    }

    public static class CadFaceItem {
        public List<double[]> points;
        public String layer;
        public boolean filled;
    }

    public static class CadTextItem {
        public double x, y;
        public String text;
        public double height;
        public double rotation;
        public String layer;
    }
    /**
     * The cad* lists run parallel to the points or polylines they describe. Draw and hit-test code
     * checks i < size before reading a side list and falls back to an empty string.
     */
    private List<double[]> cadPoints = new ArrayList<>();
    private List<List<double[]>> cadPaths = new ArrayList<>();
    private List<String> cadPointLayers = new ArrayList<>();
    private List<String> cadPathLayers = new ArrayList<>();
    private List<CadFaceItem> cadFaces = new ArrayList<>();
    private List<CadTextItem> cadTexts = new ArrayList<>();
    private Set<String> cadHiddenLayers = new HashSet<>();
    private final Paint cadPathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint cadPointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint cadFaceFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint cadTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<String> cadPathTypes = new ArrayList<>();
    private List<String> cadPathKeys = new ArrayList<>();
    private List<String> cadPointKeys = new ArrayList<>();
    /**
     * One {minX, maxX, minY, maxY} box per polyline or face, or null for an empty one. drawCad
     * uses the boxes to skip off-screen geometry, handleCadTap to prefilter endpoint taps, and
     * computeBounds to grow the bounds.
     */
    private List<double[]> cadPathBounds = new ArrayList<>();
    private List<double[]> cadFaceBounds = new ArrayList<>();
    /**
     * null means no type filter. A non-null set hides every path whose type is not in it, untyped
     * paths included. It also gates faces, points and texts on the entries FACE, POINT and TEXT.
     */
    private Set<String> cadVisibleTypes = null;
    /**
     * When drawing, selection takes precedence over a colour assigned in cadEntityColors.
     */
    private Set<String> cadSelectedKeys = new HashSet<>();
    /** 实体 key → 颜色(ARGB) */
    private Map<String, Integer> cadEntityColors = new HashMap<>();
    private final Paint cadSelectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint cadColoredPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Values match the OnCadTapListener constants that handleMapTap and handleCadTap compare
     * against. Any non-zero value routes every tap to CAD picking and bypasses all other hit
     * tests.
     */
    private int cadTapMode = 0; // 0=无点击, 1=实体拾取, 2=端点拾取

    // CAD 点击回调
    public interface OnCadTapListener {
        int TAP_EMPTY = 0;
        int TAP_ENTITY = 1;
        int TAP_ENDPOINT = 2;
        void onCadTap(int type, String entityType, String key, double x, double y);
    }
    private OnCadTapListener cadTapListener;

    public void setOnCadTapListener(OnCadTapListener l) { this.cadTapListener = l; }
    public void setCadTapMode(int mode) { this.cadTapMode = mode; postInvalidate(); }
    public void setCadVisibleTypes(Set<String> types) {
        // The set is copied, so later changes made by the caller have no effect until this method
        // is called again.
        this.cadVisibleTypes = types != null ? new HashSet<>(types) : null;
        postInvalidate();
    }

    public void setCadSelectedKeys(Set<String> keys) {
        this.cadSelectedKeys = keys != null ? new HashSet<>(keys) : new HashSet<>();
        postInvalidate();
    }
    private double[] cadStartPoint = null;
    private final Paint cadStartFlagPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint cadStartFlagFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public void setCadStartPoint(double[] pt) {
        // Only the first two values are copied, so the caller may reuse its array.
        this.cadStartPoint = pt != null ? new double[]{pt[0], pt[1]} : null;
        postInvalidate();
    }

    public void setCadEntityColors(Map<String, Integer> colors) {
        this.cadEntityColors = colors != null ? new HashMap<>(colors) : new HashMap<>();
        postInvalidate();
    }

    /**
     * Clears assigned colours as well as the selection, so every path falls back to the default
     * CAD paint.
     */
    public void clearCadSelection() {
        this.cadSelectedKeys.clear();
        this.cadEntityColors.clear();
        postInvalidate();
    }

    public void setOnMeasuredPointClickListener(OnMeasuredPointClickListener listener) {
        this.onPointClickListener = listener;
    }
    public void setOnStructureTapListener(OnStructureTapListener listener) {
        this.onStructureTapListener = listener;
    }
    public void setOnAreaTapListener(OnAreaTapListener listener) {
        this.areaTapListener = listener;
    }

    // 区域点击回调
    public interface OnAreaTapListener {
        int TAP_NONE = 0;
        int TAP_ARC = 1;
        int TAP_CENTER = 2;
        int TAP_VERTEX = 3;    // 顶点
        int TAP_MIDPOINT = 4;  // 边中点
        int TAP_LINE = 5;      // 边线上
        int TAP_INTERIOR = 6;  // 区域内
        void onAreaTap(int type, double x, double y, double z);
    }
    private OnAreaTapListener areaTapListener;

    /**
     * All three constructors share init, so paints and gesture detectors exist whichever inflation
     * path is used.
     */
    public PlaneMapView(Context context) {
        super(context);
        init(context);
    }

    public PlaneMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PlaneMapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Multipliers read from AppSettings and applied to text sizes. annotTextScale scales static
     * annotations; followTextScale scales the labels beside the current point and on the station
     * links.
     */
    private float annotTextScale = 1.0f;
    private float followTextScale = 1.0f;

    /**
     * Reads the text scales, configures every reusable Paint, and installs the gesture detectors
     * that drive zoomFactor, panX/panY and taps.
     */
    private void init(Context context) {
        AppSettings settings = AppSettings.getInstance(context);
        annotTextScale = settings.getDrawAnnotScale();
        followTextScale = settings.getDrawFollowScale();
        // 中线画笔
        lineStraightPaint.setColor(0xFFFF9800);
        lineStraightPaint.setStrokeWidth(5f);
        lineStraightPaint.setStyle(Paint.Style.STROKE);
        lineStraightPaint.setAntiAlias(true);

        lineCircleLeftPaint.setColor(0xFFFF9800);
        lineCircleLeftPaint.setStrokeWidth(5f);
        lineCircleLeftPaint.setStyle(Paint.Style.STROKE);
        lineCircleLeftPaint.setAntiAlias(true);

        lineCircleRightPaint.setColor(0xFFFF9800);
        lineCircleRightPaint.setStrokeWidth(5f);
        lineCircleRightPaint.setStyle(Paint.Style.STROKE);
        lineCircleRightPaint.setAntiAlias(true);

        lineSpiralPaint.setColor(0xFFFF9800);
        lineSpiralPaint.setStrokeWidth(5f);
        lineSpiralPaint.setStyle(Paint.Style.STROKE);
        lineSpiralPaint.setAntiAlias(true);

        // 左右边线 — 虚线
        leftEdgePaint.setColor(0xFFFFE14D);
        leftEdgePaint.setStrokeWidth(1.5f);
        leftEdgePaint.setStyle(Paint.Style.STROKE);
        leftEdgePaint.setAntiAlias(true);
        leftEdgePaint.setStrokeJoin(Paint.Join.ROUND);
        leftEdgePaint.setStrokeCap(Paint.Cap.ROUND);
        // Dash intervals are in screen pixels, so the dash pattern keeps the same size at any
        // zoom.
        leftEdgePaint.setPathEffect(new DashPathEffect(new float[]{8, 6}, 0));

        rightEdgePaint.setColor(0xFFFFE14D);
        rightEdgePaint.setStrokeWidth(1.5f);
        rightEdgePaint.setStyle(Paint.Style.STROKE);
        rightEdgePaint.setAntiAlias(true);
        rightEdgePaint.setStrokeJoin(Paint.Join.ROUND);
        rightEdgePaint.setStrokeCap(Paint.Cap.ROUND);
        rightEdgePaint.setPathEffect(new DashPathEffect(new float[]{8, 6}, 0));

        // 中线画笔 — 圆头圆角连接
        lineStraightPaint.setStrokeJoin(Paint.Join.ROUND);
        lineStraightPaint.setStrokeCap(Paint.Cap.ROUND);
        lineCircleLeftPaint.setStrokeJoin(Paint.Join.ROUND);
        lineCircleLeftPaint.setStrokeCap(Paint.Cap.ROUND);
        lineCircleRightPaint.setStrokeJoin(Paint.Join.ROUND);
        lineCircleRightPaint.setStrokeCap(Paint.Cap.ROUND);
        lineSpiralPaint.setStrokeJoin(Paint.Join.ROUND);
        lineSpiralPaint.setStrokeCap(Paint.Cap.ROUND);

        crossPaint.setColor(0xFFFF0000);
        crossPaint.setStrokeWidth(3f);
        crossPaint.setAntiAlias(true);
        crossPaint.setStyle(Paint.Style.STROKE);

        pointPaint.setColor(0xFFFF0000);
        pointPaint.setStyle(Paint.Style.FILL);

        keyPointPaint.setColor(0xFFFFEB3B);
        keyPointPaint.setStyle(Paint.Style.FILL);
        keyPointPaint.setAntiAlias(true);

        projPointPaint.setColor(0xFFFFFF00);
        projPointPaint.setStyle(Paint.Style.FILL);

        projLinePaint.setColor(0xFFF44336);
        projLinePaint.setStrokeWidth(2f);
        projLinePaint.setStyle(Paint.Style.STROKE);

        gridPaint.setColor(0x99FFFFFF);
        gridPaint.setStrokeWidth(1f);
        gridPaint.setStyle(Paint.Style.STROKE);

        textPaint.setColor(0xFFFFFFFF);
        textPaint.setTextSize(36 * annotTextScale);

        stationLabelPaint.setColor(0xFFFFFFFF);
        stationLabelPaint.setTextSize(36 * annotTextScale);
        stationLabelPaint.setAntiAlias(true);

        // 结构物画笔
        structurePaint.setColor(0xFF40C4FF);
        structurePaint.setStrokeWidth(4f);
        structurePaint.setStyle(Paint.Style.STROKE);
        structurePaint.setAntiAlias(true);

        structureCenterPaint.setColor(0xFFFF9800);
        structureCenterPaint.setStrokeWidth(3f);
        structureCenterPaint.setStyle(Paint.Style.STROKE);
        structureCenterPaint.setAntiAlias(true);
        structureCenterPaint.setPathEffect(new DashPathEffect(new float[]{10, 8}, 0));

        structureFillPaint.setColor(0x332196F3);
        structureFillPaint.setStyle(Paint.Style.FILL);
        structureFillPaint.setAntiAlias(true);

        // 线状结构画笔（填充 / 描边 / 圆点）
        lsFillPaint.setStyle(Paint.Style.FILL);
        lsFillPaint.setAntiAlias(true);

        lsStrokePaint.setStyle(Paint.Style.STROKE);
        lsStrokePaint.setStrokeWidth(3f);
        lsStrokePaint.setAntiAlias(true);

        lsDotPaint.setStyle(Paint.Style.FILL);
        lsDotPaint.setAntiAlias(true);

        // 区域样式 (填充与结构物相同)
        areaFillPaint.setColor(0x332196F3);
        areaFillPaint.setStyle(Paint.Style.FILL);
        areaFillPaint.setAntiAlias(true);

        areaEdgePaint.setColor(0xFF00BCD4);
        areaEdgePaint.setStrokeWidth(3f);
        areaEdgePaint.setStyle(Paint.Style.STROKE);
        areaEdgePaint.setAntiAlias(true);
        areaEdgePaint.setStrokeJoin(Paint.Join.ROUND);
        areaEdgePaint.setStrokeCap(Paint.Cap.ROUND);

        areaCircleFillPaint.setColor(0x332196F3);
        areaCircleFillPaint.setStyle(Paint.Style.FILL);
        areaCircleFillPaint.setAntiAlias(true);

        areaCircleEdgePaint.setColor(0xFF00BCD4);
        areaCircleEdgePaint.setStrokeWidth(3f);
        areaCircleEdgePaint.setStyle(Paint.Style.STROKE);
        areaCircleEdgePaint.setAntiAlias(true);

        areaVertexPaint.setColor(0xFFFFEB3B);
        areaVertexPaint.setStyle(Paint.Style.FILL);
        areaVertexPaint.setAntiAlias(true);

        areaCenterPaint.setColor(0xFFFF9800);
        areaCenterPaint.setStrokeWidth(4f);
        areaCenterPaint.setStyle(Paint.Style.STROKE);
        areaCenterPaint.setAntiAlias(true);

        areaMidpointPaint.setColor(0xFF00E676);
        areaMidpointPaint.setStyle(Paint.Style.FILL);
        areaMidpointPaint.setAntiAlias(true);

        // CAD 图层画笔（浅蓝色）
        cadPathPaint.setColor(0xFF4FC3F7);
        cadPathPaint.setStrokeWidth(2f);
        cadPathPaint.setStyle(Paint.Style.STROKE);
        cadPathPaint.setAntiAlias(true);
        cadPathPaint.setStrokeJoin(Paint.Join.ROUND);
        cadPathPaint.setStrokeCap(Paint.Cap.ROUND);

        cadPointPaint.setColor(0xFF4FC3F7);
        cadPointPaint.setStyle(Paint.Style.FILL);
        cadPointPaint.setAntiAlias(true);

        cadFaceFillPaint.setColor(0x334FC3F7);
        cadFaceFillPaint.setStyle(Paint.Style.FILL);
        cadFaceFillPaint.setAntiAlias(true);

        cadTextPaint.setColor(0xFF4FC3F7);
        cadTextPaint.setAntiAlias(true);
        cadTextPaint.setTextAlign(Paint.Align.CENTER);

        cadSelectedPaint.setColor(0xFF00E5FF);
        cadSelectedPaint.setStyle(Paint.Style.STROKE);
        // Width is multiplied by display density, so the selection highlight keeps the same
        // physical thickness on every screen.
        cadSelectedPaint.setStrokeWidth(5.0f * getResources().getDisplayMetrics().density);
        cadSelectedPaint.setAntiAlias(true);
        cadSelectedPaint.setStrokeJoin(Paint.Join.ROUND);
        cadSelectedPaint.setStrokeCap(Paint.Cap.ROUND);

        cadColoredPaint.setStyle(Paint.Style.STROKE);
        cadColoredPaint.setStrokeWidth(2.0f * getResources().getDisplayMetrics().density);
        cadColoredPaint.setAntiAlias(true);
        cadColoredPaint.setStrokeJoin(Paint.Join.ROUND);
        cadColoredPaint.setStrokeCap(Paint.Cap.ROUND);

        // 手势：双指缩放（以焦点为中心）与拖动平移
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                scaleFocusX = detector.getFocusX();
                scaleFocusY = detector.getFocusY();
                return true;
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                scaleFocusX = detector.getFocusX();
                scaleFocusY = detector.getFocusY();
                // The zoom is clamped first and the ratio actually applied is derived from the
                // result. Panning below then matches the clamped zoom rather than the raw gesture
                // factor.
                float newZoom = zoomFactor * factor;
                newZoom = Math.max(minZoom * minZoomRatio, Math.min(newZoom, maxZoom));
                float scaleDiff = newZoom / zoomFactor;
                // Rescales the pan about the focus so the map point under the fingers stays put,
                // since screen = base * zoom + pan. Example: zoom goes 1→2 with pan 0 and focus
                // 100. Pan becomes 100 + (0 − 100) * 2 = −100, and a point with base 100 is still
                // drawn at 200 − 100 = 100.
                panX = scaleFocusX + (panX - scaleFocusX) * scaleDiff;
                panY = scaleFocusY + (panY - scaleFocusY) * scaleDiff;
                zoomFactor = newZoom;
                postInvalidate();
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Single taps go to handleMapTap. Scroll deltas are the finger movement since the
                // previous event, so subtracting them drags the map along with the finger.
                handleMapTap(e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                panX -= dx;
                panY -= dy;
                postInvalidate();
                return true;
            }
        });
    }

    /** 刷新标注文字与跟随文字缩放 (从 AppSettings 重新读取) */
    public void refreshTextScales() {
        // Call after the text-scale settings change. The scales are applied at draw time, so a
        // redraw is all that is needed.
        AppSettings s = AppSettings.getInstance(getContext());
        annotTextScale = s.getDrawAnnotScale();
        followTextScale = s.getDrawFollowScale();
        postInvalidate();
    }

    /** 统一处理单击：CAD 模式分派到 handleCadTap，否则依次检测结构物、中线、区域、已测点 */
    private void handleMapTap(float tapX, float tapY) {
        // CAD picking is exclusive: while any CAD tap mode is on, no other hit test runs and no
        // other listener hears about the tap.
        if (cadTapMode != OnCadTapListener.TAP_EMPTY) {
            handleCadTap(tapX, tapY);
            return;
        }
        // A structure hit consumes the tap; a miss falls through to the line test.
        if (onStructureTapListener != null && handleStructureTap(tapX, tapY)) {
            return;
        }
        // With line taps enabled, a miss reports TAP_NONE but does not end the chain. Area and
        // measured-point tests can still fire callbacks for the same tap.
        if (lineTapEnabled) {
            if (handleLineTap(tapX, tapY)) return;
            if (onLineTapListener != null) {
                onLineTapListener.onLineTap(OnLineTapListener.TAP_NONE, Double.NaN, Double.NaN, Double.NaN);
            }
        }
        // Circle areas test only the centre and the rim. Polygons test vertices, edge midpoints
        // and centroid first, then edges and interior. A full miss reports TAP_NONE and falls
        // through to the measured points.
        if (areaMode) {
            if (areaIsCircle) {
                if (handleAreaTap(tapX, tapY)) return;
            } else {
                if (handlePolygonAreaTap(tapX, tapY)) return;
                if (handlePolygonAreaTapExtra(tapX, tapY)) return;
            }
            if (areaTapListener != null) {
                areaTapListener.onAreaTap(OnAreaTapListener.TAP_NONE, Double.NaN, Double.NaN, Double.NaN);
            }
        }
        if (onPointClickListener != null && !measuredPoints.isEmpty()) {
            // Picks the measured point nearest on screen, then accepts it only within 30 dp. At
            // density 3 that is 90 px, compared as 8100 against squared distances.
            float threshold = 30 * getResources().getDisplayMetrics().density;
            float bestDistSq = Float.MAX_VALUE;
            int bestIdx = -1;
            for (int i = 0; i < measuredPoints.size(); i++) {
                MeasuredPoint mp = measuredPoints.get(i);
                float dx = toScreenX(mp.x, mp.y) - tapX;
                float dy = toScreenY(mp.x, mp.y) - tapY;
                float dist = dx * dx + dy * dy;
                if (dist < bestDistSq) { bestDistSq = dist; bestIdx = i; }
            }
            if (bestIdx >= 0 && bestDistSq <= threshold * threshold) {
                onPointClickListener.onPointClick(bestIdx);
            }
        }
    }

    /**
     * 点击命中检测结构物的 7 个激活点 (角点×4 + 中心 + 两侧边中点×2)，
     * 未命中时检测延长后的基准轴线。命中返回 true 并已回调。
     */
    private boolean handleStructureTap(float tapX, float tapY) {
        if (onStructureTapListener == null || structureList.isEmpty()) return false;
        final float density = getResources().getDisplayMetrics().density;
        final float hitRadius = 30f * density;     // 激活点命中半径
        int bestStruct = -1;
        int bestSeg = -1;
        // Starting the best distance at the hit radius squared accepts only points closer than 30
        // dp. Across all structures, the nearest point wins.
        double bestDistSq = hitRadius * hitRadius;
        for (int si = 0; si < structureList.size(); si++) {
            StructureDrawData s = structureList.get(si);
            if (s.corners == null || s.corners.length < 4) continue;
            // 沿路线方向单位向量 (cos β, sin β)；横向向量 (sin β, -cos β)
            double cosB = Math.cos(s.roadAzimuth);
            double sinB = Math.sin(s.roadAzimuth);
            // The lateral vector is the along vector turned −90° in (x, y). With azimuth 0 (north)
            // it is (0, −1), pointing west, so relLat ≥ 0 marks the left side of travel on the
            // north-up map.
            double nx = sinB;
            double ny = -cosB;
            // 按横向分量符号把角点分到两侧，每侧取纵向最大 / 最小的角点
            double posMaxAlong = -Double.MAX_VALUE, posMinAlong = Double.MAX_VALUE;
            double negMaxAlong = -Double.MAX_VALUE, negMinAlong = Double.MAX_VALUE;
            double[] posMax = null, posMin = null;
            double[] negMax = null, negMin = null;
            // For a rectangle, each side receives two corners: the one with the largest along-road
            // value and the one with the smallest. A side that receives no corner leaves its
            // entries null, and the matching hit points are skipped.
            for (double[] c : s.corners) {
                double relLat = (c[0] - s.centerX) * nx + (c[1] - s.centerY) * ny;
                double relLon = (c[0] - s.centerX) * cosB + (c[1] - s.centerY) * sinB;
                if (relLat >= 0) {
                    if (relLon > posMaxAlong) { posMaxAlong = relLon; posMax = c; }
                    if (relLon < posMinAlong) { posMinAlong = relLon; posMin = c; }
                } else {
                    if (relLon > negMaxAlong) { negMaxAlong = relLon; negMax = c; }
                    if (relLon < negMinAlong) { negMinAlong = relLon; negMin = c; }
                }
            }
            // 组装 7 个激活点: 0..3=角点, 4=中心, 5/6=两端边中点
            double[][] tapPts = new double[7][];
            // The reported pointIndex is the slot index plus one: 1 = left corner with the larger
            // along value, 2 = left corner with the smaller, 3 and 4 the same on the right, 5 =
            // centre. 6 = midpoint of the end edge with the larger along value, 7 = midpoint of
            // the other end edge.
            tapPts[0] = posMax;
            tapPts[1] = posMin;
            tapPts[2] = negMax;
            tapPts[3] = negMin;
            tapPts[4] = new double[]{s.centerX, s.centerY};
            tapPts[5] = midpointOf(posMax, negMax);
            tapPts[6] = midpointOf(posMin, negMin);

            for (int ti = 0; ti < 7; ti++) {
                double[] p = tapPts[ti];
                if (p == null) continue;
                float ax = toScreenX(p[0], p[1]);
                float ay = toScreenY(p[0], p[1]);
                float dx = ax - tapX, dy = ay - tapY;
                double dSq = dx * dx + dy * dy;
                if (dSq < bestDistSq) {
                    bestDistSq = dSq;
                    bestStruct = si;
                    bestSeg = ti + 1;   // 1..7
                }
            }
        }
        // The axis test runs only when no hit point is in range. It uses a smaller 20 dp radius,
        // and the first structure whose extended axis is close enough wins, not the nearest.
        if (bestStruct < 0) {
            // 兜底：检测两端各延长 10m 的基准轴线
            float touchRadius = 20f * density;
            for (int si = 0; si < structureList.size(); si++) {
                StructureDrawData s = structureList.get(si);
                double mdx = s.rightEndX - s.leftEndX;
                double mdy = s.rightEndY - s.leftEndY;
                double midLen = Math.sqrt(mdx * mdx + mdy * mdy);
                // Structures whose axis ends coincide are skipped, because their direction cannot
                // be normalised.
                if (midLen < 1e-6) continue;
                double ux = mdx / midLen, uy = mdy / midLen;
                double extend = 10.0;
                double gcpSx = s.leftEndX - ux * extend, gcpSy = s.leftEndY - uy * extend;
                double gcpEx = s.rightEndX + ux * extend, gcpEy = s.rightEndY + uy * extend;
                if (distToSegmentScreen(tapX, tapY, gcpSx, gcpSy, gcpEx, gcpEy) <= touchRadius) {
                    onStructureTapListener.onStructureTap(si, 0);
                    return true;
                }
            }
            return false;
        }
        onStructureTapListener.onStructureTap(bestStruct, bestSeg);
        return true;
    }

    /**
     * Returns null when either corner is missing, which makes the caller skip that hit point.
     */
    private static double[] midpointOf(double[] a, double[] b) {
        if (a == null || b == null) return null;
        return new double[]{(a[0] + b[0]) / 2.0, (a[1] + b[1]) / 2.0};
    }

    /** 屏幕点到工程线段（投影到屏幕）的最短距离 */
    private float distToSegmentScreen(float px, float py,
                                       double wx1, double wy1, double wx2, double wy2) {
        // Both ends are projected to the screen first, so the distance is in pixels. t is the
        // clamped projection parameter: taps beyond an end measure to that end, and a zero-length
        // segment measures to its single point.
        float sx1 = toScreenX(wx1, wy1), sy1 = toScreenY(wx1, wy1);
        float sx2 = toScreenX(wx2, wy2), sy2 = toScreenY(wx2, wy2);
        float dx = sx2 - sx1, dy = sy2 - sy1;
        float lenSq = dx * dx + dy * dy;
        float t = Math.max(0, Math.min(1, lenSq == 0 ? 0 : ((px - sx1) * dx + (py - sy1) * dy) / lenSq));
        return (float) Math.hypot(px - (sx1 + t * dx), py - (sy1 + t * dy));
    }

    /**
     * CAD 地图点击：
     * - TAP_ENDPOINT 模式: 命中最近的线段端点
     * - 其他模式: 命中最近的线段实体
     */
    private void handleCadTap(float tapX, float tapY) {
        // Without a listener the tap is dropped entirely, even though CAD mode has already kept it
        // from the other hit tests.
        if (cadTapListener == null) return;

        float density = getResources().getDisplayMetrics().density;
        float endpointRadius = 25f * density;
        // For entity and empty hits, the reported coordinates are the tap's engineering position,
        // not a point on the entity.
        double[] engPos = toEngineering(tapX, tapY);

        if (cadTapMode == OnCadTapListener.TAP_ENDPOINT) {
            double bestDistSq = endpointRadius * endpointRadius;
            int bestPathIdx = -1;
            boolean bestIsStart = false;
            // Converts the pixel radius to metres for the box test. Example: 25 dp at density 3 is
            // 75 px; at scale * zoomFactor = 2 px/m that is 37.5 m around the tap.
            double engTolerance = endpointRadius / (scale * zoomFactor);

            for (int i = 0; i < cadPaths.size(); i++) {
                List<double[]> path = cadPaths.get(i);
                if (path == null || path.size() < 2) continue;

                // AABB 快速裁剪
                double[] bounds = i < cadPathBounds.size() ? cadPathBounds.get(i) : null;
                // A path is skipped when its box lies wholly outside the tap ± tolerance. Paths
                // without a box are always tested.
                if (bounds != null && (bounds[1] < engPos[0] - engTolerance || bounds[0] > engPos[0] + engTolerance
                        || bounds[3] < engPos[1] - engTolerance || bounds[2] > engPos[1] + engTolerance)) {
                    continue;
                }

                // 检查起点
                double[] strPoint = path.get(0);
                float startX = toScreenX(strPoint[0], strPoint[1]);
                float startY = toScreenY(strPoint[0], strPoint[1]);
                // Comparisons use strict <. On an exact tie the earlier path is kept, and within
                // one path the start beats the end.
                double dSq = (startX - tapX) * (startX - tapX) + (startY - tapY) * (startY - tapY);
                if (dSq < bestDistSq) {
                    bestDistSq = dSq;
                    bestPathIdx = i;
                    bestIsStart = true;
                }

                // 检查终点
                double[] endPoint = path.get(path.size() - 1);
                float endX = toScreenX(endPoint[0], endPoint[1]);
                float endY = toScreenY(endPoint[0], endPoint[1]);
                dSq = (endX - tapX) * (endX - tapX) + (endY - tapY) * (endY - tapY);
                if (dSq < bestDistSq) {
                    bestDistSq = dSq;
                    bestPathIdx = i;
                    bestIsStart = false;
                }
            }

            // The reported coordinates are those of the chosen vertex, so the tap snaps to the
            // exact endpoint.
            if (bestPathIdx >= 0) {
                List<double[]> path = cadPaths.get(bestPathIdx);
                double[] pt = bestIsStart ? path.get(0) : path.get(path.size() - 1);
                String entityKey = bestPathIdx < cadPathKeys.size() ? cadPathKeys.get(bestPathIdx) : "";
                cadTapListener.onCadTap(OnCadTapListener.TAP_ENDPOINT,
                        bestPathIdx < cadPathTypes.size() ? cadPathTypes.get(bestPathIdx) : "", entityKey, pt[0], pt[1]);
            } else {
                cadTapListener.onCadTap(OnCadTapListener.TAP_EMPTY, "", "", engPos[0], engPos[1]);
            }
            return;
        }

        // 实体拾取：命中最近的线段 (不做 AABB 裁剪)
        double bestDistSq = endpointRadius * endpointRadius;
        int bestPathIdx = -1;

        for (int i = 0; i < cadPaths.size(); i++) {
            List<double[]> path = cadPaths.get(i);
            if (path == null || path.size() < 2) continue;

            double distSq = screenDistToPolyline(tapX, tapY, path);
            if (distSq < bestDistSq) {
                bestDistSq = distSq;
                bestPathIdx = i;
            }
        }

        if (bestPathIdx >= 0) {
            String entityType = bestPathIdx < cadPathTypes.size() ? cadPathTypes.get(bestPathIdx) : "";
            String entityKey = bestPathIdx < cadPathKeys.size() ? cadPathKeys.get(bestPathIdx) : "";
            cadTapListener.onCadTap(OnCadTapListener.TAP_ENTITY, entityType, entityKey, engPos[0], engPos[1]);
        } else {
            cadTapListener.onCadTap(OnCadTapListener.TAP_EMPTY, "", "", engPos[0], engPos[1]);
        }
    }

    /** 计算屏幕点到折线的最小距离平方 */
    private double screenDistToPolyline(float tx, float ty, List<double[]> path) {
        // Returns Double.MAX_VALUE for fewer than two points, a value that can never beat the hit
        // radius.
        double minDistSq = Double.MAX_VALUE;
        for (int i = 0; i < path.size() - 1; i++) {
            double[] p1 = path.get(i);
            double[] p2 = path.get(i + 1);
            float sx1 = toScreenX(p1[0], p1[1]);
            float sy1 = toScreenY(p1[0], p1[1]);
            float sx2 = toScreenX(p2[0], p2[1]);
            float sy2 = toScreenY(p2[0], p2[1]);
            double distSq = pointSegDist2(tx, ty, sx1, sy1, sx2, sy2);
            if (distSq < minDistSq) minDistSq = distSq;
        }
        return minDistSq;
    }

    /**
     * Squared distance from P to segment AB. t is the projection of AP onto AB, clamped to [0,1].
     * A segment shorter than about 3e-5 px is treated as the single point A.
     */
    private static double pointSegDist2(float px, float py, float ax, float ay, float bx, float by) {
        float abx = bx - ax, aby = by - ay;
        float apx = px - ax, apy = py - ay;
        float abLenSq = abx * abx + aby * aby;
        if (abLenSq < 1e-9f) return apx * apx + apy * apy;
        float t = Math.max(0, Math.min(1, (apx * abx + apy * aby) / abLenSq));
        float nx = ax + t * abx - px;
        float ny = ay + t * aby - py;
        return nx * nx + ny * ny;
    }

    /** 命中检测圆形区域: 圆心 + 圆周 */
    private boolean handleAreaTap(float tapX, float tapY) {
        // Without a listener the method returns false and nothing is reported for this test.
        if (areaTapListener == null) return false;
        float density = getResources().getDisplayMetrics().density;
        float threshold = 30 * density;

        float cxScreen = toScreenX(areaCx, areaCy);
        float cyScreen = toScreenY(areaCx, areaCy);
        float centerDist = (float) Math.hypot(tapX - cxScreen, tapY - cyScreen);

        // 把点击点投影到圆周上
        double[] eng = toEngineering(tapX, tapY);
        // Projects the tap radially onto the circle in engineering units: the reported rim point
        // is where the line from the centre through the tap meets the circle. A tap exactly on the
        // centre uses the point directly +X of the centre.
        double dx_ = eng[0] - areaCx;
        double dy_ = eng[1] - areaCy;
        double len = Math.hypot(dx_, dy_);
        double px, py;
        if (len < 1e-9) {
            px = areaCx + areaR;
            py = areaCy;
        } else {
            px = areaCx + dx_ * areaR / len;
            py = areaCy + dy_ * areaR / len;
        }
        float arcDist = (float) Math.hypot(tapX - toScreenX(px, py), tapY - toScreenY(px, py));

        // 圆心命中 (优先级高于圆周)
        if (centerDist <= threshold) {
            // The centre wins even when the rim is also in reach, which matters on small circles
            // where both fall inside 30 dp.
            areaTapListener.onAreaTap(OnAreaTapListener.TAP_CENTER, areaCx, areaCy, Double.NaN);
            return true;
        }
        if (arcDist <= threshold) {
            areaTapListener.onAreaTap(OnAreaTapListener.TAP_ARC, px, py, Double.NaN);
            return true;
        }
        return false;
    }

    /** 屏幕坐标 → 工程坐标 {x, y} */
    private double[] toEngineering(float screenX, float screenY) {
        // Inverts toScreenX/toScreenY by removing pan and zoom, then offset and scale. Screen x
        // gives engineering Y, and screen y, flipped against the view height, gives engineering X.
        double sy = (screenY - panY) / zoomFactor;
        double engY = ((double) ((screenX - panX) / zoomFactor) - offsetX) / scale;
        return new double[]{(getHeight() - sy - offsetY) / scale, engY};
    }

    /**
     * Resets zoom and pan, then recomputes the bounds and the global extent from the data. With no
     * centre line, area or CAD data, computeBounds leaves the current bounds as they are.
     */
    public void showGlobalView() {
        zoomFactor = 1.0f;
        panX = 0f;
        panY = 0f;
        computeBounds();
        postInvalidate();
    }

    /**
     * Replaces the bounds with a square of side 2 * rangeMeters around the point and resets zoom
     * and pan, leaving the global extent untouched. Because of that, minZoom still lets the user
     * zoom back out to the full data. Any later computeBounds call overwrites this box.
     */
    public void centerOnPoint(double x, double y, double rangeMeters) {
        minX = x - rangeMeters;
        maxX = x + rangeMeters;
        minY = y - rangeMeters;
        maxY = y + rangeMeters;
        panX = 0f;
        panY = 0f;
        zoomFactor = 1.0f;
        postInvalidate();
    }

    /**
     * Same as centerOnPoint, but the full side length is given. Non-positive spans are ignored.
     */
    public void centerOnPointSpan(double x, double y, double spanMeters) {
        if (spanMeters <= 0) return;
        double half = spanMeters / 2.0;
        minX = x - half;
        maxX = x + half;
        minY = y - half;
        maxY = y + half;
        panX = 0f;
        panY = 0f;
        zoomFactor = 1.0f;
        postInvalidate();
    }

    /**
     * The list is kept by reference. A caller that later changes it should call this again so the
     * bounds are recomputed.
     */
    public void setCenterLinePoints(List<double[]> points) {
        centerLinePoints = points;
        computeBounds();
        postInvalidate();
    }

    /** 设置圆弧 (cx, cy, r)，并扩展坐标范围 */
    public void setCircleArcs(List<double[]> arcs) {
        circleArcs = arcs;
        // Only widens the current bounds, with no padding and no update to the global extent. A
        // later computeBounds call rebuilds the bounds without these circles.
        if (arcs != null && !arcs.isEmpty()) {
            for (double[] arc : arcs) {
                double cx = arc[0], cy = arc[1], r = arc[2];
                if (cx - r < minX) minX = cx - r;
                if (cx + r > maxX) maxX = cx + r;
                if (cy - r < minY) minY = cy - r;
                if (cy + r > maxY) maxY = cy + r;
            }
        }
        postInvalidate();
    }

    /** 线型 → 画笔：1=左圆曲线, 2=右圆曲线, 3/4=缓和曲线, 其他=直线 */
    private Paint getLinePaintByType(int type) {
        if (type == 1) return lineCircleLeftPaint;
        if (type == 2) return lineCircleRightPaint;
        if (type == 3 || type == 4) return lineSpiralPaint;
        return lineStraightPaint;
    }

    /**
     * null becomes an empty list, so the draw code never needs a null check.
     */
    public void setKeyPoints(List<double[]> keyPoints) {
        this.keyPoints = keyPoints == null ? new ArrayList<>() : keyPoints;
        postInvalidate();
    }

    /**
     * The first call here creates the provider and registers a redraw for each loaded tile.
     * getMapTileProvider creates a provider without registering that callback.
     */
    public void setMapType(MapTileProvider.MapType type) {
        if (mapTileProvider == null) {
            mapTileProvider = new MapTileProvider();
            mapTileProvider.setOnTileLoadedCallback(() -> postInvalidate());
        }
        mapTileProvider.setMapType(type);
        postInvalidate();
    }

    public MapTileProvider getMapTileProvider() {
        if (mapTileProvider == null) {
            mapTileProvider = new MapTileProvider();
        }
        return mapTileProvider;
    }

    /**
     * Does not recompute the bounds; the edges are folded in at the next computeBounds call.
     */
    public void setEdgePoints(List<double[]> leftEdge, List<double[]> rightEdge) {
        leftEdgePoints = leftEdge == null ? new ArrayList<>() : leftEdge;
        rightEdgePoints = rightEdge == null ? new ArrayList<>() : rightEdge;
        postInvalidate();
    }

    /**
     * x, y is the measured position; px, py is its projection on the line at the given station and
     * signed offset. Passing NaN for x or y hides the marker and its labels.
     */
    public void setCurrentPoint(double x, double y, double station, double offset, double px, double py) {
        currentX = x;
        currentY = y;
        projStation = station;
        projOffset = offset;
        projX = px;
        projY = py;
        postInvalidate();
    }

    public void setLatLon(double lat, double lon) {
        currentLat = lat;
        currentLon = lon;
        postInvalidate();
    }

    public void setAltitude(double altitude) {
        currentAltitude = altitude;
        postInvalidate();
    }

    public void setDesignElevation(double elev) {
        designElevation = elev;
        postInvalidate();
    }

    public void setTargetPoint(double x, double y, double z) {
        targetX = x;
        targetY = y;
        targetZ = z;
        postInvalidate();
    }

    /**
     * Setting a name clears the station/offset label, and setTargetLabel clears the name.
     * drawTargetPoint therefore shows one or the other, never both.
     */
    public void setTargetName(String name) {
        targetName = name;
        targetStationText = null;
        targetOffsetText = null;
        postInvalidate();
    }

    public void setTargetLabel(String stationText, String offsetText) {
        targetName = null;
        targetStationText = stationText;
        // An empty offset is stored as null, which makes drawTargetPoint draw a single, vertically
        // centred station line.
        targetOffsetText = offsetText == null || offsetText.isEmpty() ? null : offsetText;
        postInvalidate();
    }

    public void setStationPoint(double x, double y, double h) {
        setStationPoint(x, y, h, "");
    }

    public void setStationPoint(double x, double y, double h, String pointCode) {
        stationX = x;
        stationY = y;
        stationH = h;
        stationPointCode = pointCode == null ? "" : pointCode;
        // The station is one of the inputs to computeBounds, so moving it can change the fit. This
        // only happens when a centre line, an area or CAD data is present.
        computeBounds();
        postInvalidate();
    }

    public void setStationVertical(double prismHeight, double instrumentHeight) {
        this.prismHeight = Double.isNaN(prismHeight) ? 0 : prismHeight;
        this.instrumentHeight = Double.isNaN(instrumentHeight) ? 0 : instrumentHeight;
        postInvalidate();
    }

    public void setBacksightPoint(double x, double y, double h) {
        setBacksightPoint(x, y, h, "");
    }

    public void setBacksightPoint(double x, double y, double h, String pointCode) {
        backsightX = x;
        backsightY = y;
        backsightH = h;
        backsightPointCode = pointCode == null ? "" : pointCode;
        computeBounds();
        postInvalidate();
    }

    public void setStakeDeviation(double dx, double dy, double dz) {
        // Passing NaN for all three turns tracking off. Any real value turns it on, and the NaN
        // values are simply not drawn.
        stakeTrackingMode = !Double.isNaN(dx) || !Double.isNaN(dy) || !Double.isNaN(dz);
        stakeDevX = dx;
        stakeDevY = dy;
        stakeDevZ = dz;
        postInvalidate();
    }

    public void setStructureDeviation(double dx, double dy, double dz, boolean axisFrame) {
        // Turns structure staking on whatever the values are; only clearStructureDeviation turns
        // it off.
        structureStakingMode = true;
        this.axisFrame = axisFrame;
        deviationX = dx;
        deviationY = dy;
        deviationZ = dz;
        postInvalidate();
    }

    public void clearStructureDeviation() {
        structureStakingMode = false;
        axisFrame = false;
        deviationX = Double.NaN;
        deviationY = Double.NaN;
        deviationZ = Double.NaN;
        postInvalidate();
    }

    /**
     * Line staking shows station, signed offset and height difference. The area flags are reset so
     * that drawCurrentPoint labels the first value as a station.
     */
    public void setLineStakeInfo(double station, double offset, double elevDiff) {
        lineStakeMode = !Double.isNaN(station) || !Double.isNaN(offset) || !Double.isNaN(elevDiff);
        areaStakeMode = false;
        areaSnapMode = false;
        lineStation = station;
        lineOffset = offset;
        lineElevDiff = elevDiff;
        postInvalidate();
    }

    /**
     * Snap mode reuses the line fields for X and Y deviations. Setting all three flags makes
     * drawCurrentPoint label them X: and Y:. All-NaN input turns all three flags off.
     */
    public void setLineSnapInfo(double dx, double dy, double elevDiff) {
        boolean on = !(Double.isNaN(dx) && Double.isNaN(dy) && Double.isNaN(elevDiff));
        lineStakeMode = on;
        areaStakeMode = on;
        areaSnapMode = on;
        lineStation = dx;
        lineOffset = dy;
        lineElevDiff = elevDiff;
        postInvalidate();
    }

    public void clearLineStakeInfo() {
        lineStakeMode = false;
        areaStakeMode = false;
        areaSnapMode = false;
        lineStation = Double.NaN;
        lineOffset = Double.NaN;
        lineElevDiff = Double.NaN;
        postInvalidate();
    }

    public void setGradeLabel(double x, double y, double azi, String text) {
        gradeLabelX = x;
        gradeLabelY = y;
        gradeLabelAzi = azi;
        gradeLabelText = text;
        postInvalidate();
    }

    public void clearGradeLabel() {
        gradeLabelX = Double.NaN;
        gradeLabelY = Double.NaN;
        gradeLabelText = null;
        postInvalidate();
    }

    /**
     * Turns area mode on, hides the centre marker and recomputes the bounds. The new bounds
     * include the boundary vertices and, for a circle with positive radius, the circle's extent.
     */
    public void setAreaShape(List<double[]> boundary, boolean isCircle, double cx, double cy, double r,
                             double startAngle) {
        areaMode = true;
        areaBoundary = boundary == null ? new ArrayList<>() : boundary;
        areaIsCircle = isCircle;
        areaCx = cx;
        areaCy = cy;
        areaR = r;
        areaStartAngle = startAngle;
        areaCenterMode = false;
        computeBounds();
        postInvalidate();
    }

    /**
     * Does not recompute the bounds, so the view keeps its current fit after the area disappears.
     */
    public void clearAreaShape() {
        areaMode = false;
        areaBoundary = new ArrayList<>();
        areaIsCircle = false;
        areaCenterMode = false;
        interiorPinMode = false;
        areaLabelAx = Double.NaN;
        areaLabelAy = Double.NaN;
        postInvalidate();
    }

    public void setAreaLabelAnchor(double ax, double ay) {
        areaLabelAx = ax;
        areaLabelAy = ay;
        postInvalidate();
    }

    public void setInteriorPinMode(boolean on) {
        interiorPinMode = on;
        postInvalidate();
    }

    public void setAreaCenterMode(boolean on) {
        areaCenterMode = on;
        postInvalidate();
    }

    /**
     * In area staking, the first value is labelled as a length along the boundary rather than a
     * station; snap labelling is turned off.
     */
    public void setAreaStakeInfo(double station, double offset, double elevDiff) {
        boolean on = !(Double.isNaN(station) && Double.isNaN(offset) && Double.isNaN(elevDiff));
        lineStakeMode = on;
        areaStakeMode = on;
        areaSnapMode = false;
        lineStation = station;
        lineOffset = offset;
        lineElevDiff = elevDiff;
        postInvalidate();
    }

    public void setAreaSnapInfo(double dx, double dy, double elevDiff) {
        boolean on = !(Double.isNaN(dx) && Double.isNaN(dy) && Double.isNaN(elevDiff));
        lineStakeMode = on;
        areaStakeMode = on;
        areaSnapMode = on;
        lineStation = dx;
        lineOffset = dy;
        lineElevDiff = elevDiff;
        postInvalidate();
    }

    public void clearAreaStakeInfo() {
        lineStakeMode = false;
        areaStakeMode = false;
        areaSnapMode = false;
        lineStation = Double.NaN;
        lineOffset = Double.NaN;
        lineElevDiff = Double.NaN;
        postInvalidate();
    }

    /** 设置结构物，并把角点纳入坐标范围 (外扩 5%，至少 10m) */
    public void setStructures(List<StructureDrawData> structures) {
        if (structures == null) {
            structures = new ArrayList<>();
        }
        structureList = structures;
        if (!structures.isEmpty()) {
            for (StructureDrawData s : structureList) {
                // Widens whatever bounds are current by every corner, without resetting them
                // first, then pads the result. Each call pads again on top of the bounds it finds,
                // and the global extent is not updated here.
                for (double[] c : s.corners) {
                    if (c[0] < minX) minX = c[0];
                    if (c[0] > maxX) maxX = c[0];
                    if (c[1] < minY) minY = c[1];
                    if (c[1] > maxY) maxY = c[1];
                }
            }
            // The pad is 5% of the larger span, with a 10 m floor. A 400 × 120 m box gets 20 m on
            // each side; a 100 × 50 m box gets 10 m.
            double pad = Math.max(maxX - minX, maxY - minY) * 0.05;
            if (pad < 10.0) pad = 10.0;
            minX -= pad;
            maxX += pad;
            minY -= pad;
            maxY += pad;
        }
        postInvalidate();
    }

    /** 设置线状结构，并把分带与圆点纳入坐标范围 (外扩 5%，至少 10m) */
    public void setLinearStructures(List<LinearStructureDrawData> structures) {
        if (structures == null) {
            structures = new ArrayList<>();
        }
        linearStructureList = structures;
        if (!structures.isEmpty()) {
            for (LinearStructureDrawData s : linearStructureList) {
                if (s.bands != null) {
                    for (List<double[]> band : s.bands) {
                        if (band == null) continue;
                        for (double[] pt : band) {
                            if (pt[0] < minX) minX = pt[0];
                            if (pt[0] > maxX) maxX = pt[0];
                            if (pt[1] < minY) minY = pt[1];
                            if (pt[1] > maxY) maxY = pt[1];
                        }
                    }
                }
                if (s.dots != null) {
                    for (double[] dot : s.dots) {
                        // dot[2] is a radius in metres, so each dot widens the box by its full
                        // disc.
                        double r = dot[2];
                        if (dot[0] - r < minX) minX = dot[0] - r;
                        if (dot[0] + r > maxX) maxX = dot[0] + r;
                        if (dot[1] - r < minY) minY = dot[1] - r;
                        if (dot[1] + r > maxY) maxY = dot[1] + r;
                    }
                }
            }
            double pad = Math.max(maxX - minX, maxY - minY) * 0.05;
            if (pad < 10.0) pad = 10.0;
            minX -= pad;
            maxX += pad;
            minY -= pad;
            maxY += pad;
        }
        postInvalidate();
    }

    /**
     * Rebuilds every parallel CAD list from scratch. The source lists are kept by reference, while
     * the side lists are filled to the same lengths so draw code can index all of them with the
     * same i.
     */
    public void setCadData(CadDrawData data) {
        cadPoints = new ArrayList<>();
        cadPaths = new ArrayList<>();
        cadPointLayers = new ArrayList<>();
        cadPathLayers = new ArrayList<>();
        cadFaces = new ArrayList<>();
        cadTexts = new ArrayList<>();
        cadPathTypes = new ArrayList<>();
        cadPathKeys = new ArrayList<>();
        cadPointKeys = new ArrayList<>();
        cadPathBounds = new ArrayList<>();
        cadFaceBounds = new ArrayList<>();
        if (data != null) {
            if (data.points != null) {
                cadPoints = data.points;
                for (int i = 0; i < data.points.size(); i++) {
                    cadPointLayers.add(i < data.pointLayers.size() ? data.pointLayers.get(i) : "");
                    // Missing keys are generated as POINT#i so every point can be selected;
                    // missing layers become the empty string.
                    cadPointKeys.add(i < data.pointKeys.size() ? data.pointKeys.get(i) : "POINT#" + i);
                }
            }
            if (data.polylines != null) {
                cadPaths = data.polylines;
                for (int i = 0; i < data.polylines.size(); i++) {
                    cadPathLayers.add(i < data.polylineLayers.size() ? data.polylineLayers.get(i) : "");
                    cadPathTypes.add(i < data.polylineTypes.size() ? data.polylineTypes.get(i) : "");
                    // A missing polyline key becomes type#i, using the type added just above. An
                    // empty type gives just #i.
                    cadPathKeys.add(i < data.polylineKeys.size() ? data.polylineKeys.get(i)
                            : (i < cadPathTypes.size() ? cadPathTypes.get(i) : "") + "#" + i);
                    cadPathBounds.add(pathBounds(data.polylines.get(i)));
                }
            }
            if (data.faces != null) {
                cadFaces = data.faces;
                for (CadFaceItem face : data.faces) {
                    // A null face, or a face without points, still gets a null slot, which keeps
                    // the face list and the bounds list aligned.
                    cadFaceBounds.add(face != null && face.points != null ? pathBounds(face.points) : null);
                }
            }
            if (data.texts != null) {
                cadTexts = data.texts;
            }
        }
        // Bounds are recomputed so the new CAD content enters both the fit and the global extent.
        computeBounds();
        postInvalidate();
    }

    public void setCadHiddenLayers(Set<String> hiddenLayers) {
        cadHiddenLayers = hiddenLayers != null ? new HashSet<>(hiddenLayers) : new HashSet<>();
        postInvalidate();
    }

    /**
     * Also clears the selection and assigned colours, then recomputes the bounds. If no other data
     * remains, computeBounds returns early and the previous fit is kept.
     */
    public void clearCadData() {
        cadPoints = new ArrayList<>();
        cadPaths = new ArrayList<>();
        cadPointLayers = new ArrayList<>();
        cadPathLayers = new ArrayList<>();
        cadFaces = new ArrayList<>();
        cadTexts = new ArrayList<>();
        cadHiddenLayers = new HashSet<>();
        cadPathTypes = new ArrayList<>();
        cadPathKeys = new ArrayList<>();
        cadPointKeys = new ArrayList<>();
        cadPathBounds = new ArrayList<>();
        cadFaceBounds = new ArrayList<>();
        cadSelectedKeys = new HashSet<>();
        cadEntityColors = new HashMap<>();
        computeBounds();
        postInvalidate();
    }

    public void setMeasuredPoints(List<MeasuredPoint> points) {
        measuredPoints = points == null ? new ArrayList<>() : points;
        postInvalidate();
    }

    /**
     * 0 hides the connecting lines and 2 closes and fills them once there are at least three
     * points. Any other non-zero value draws an open polyline.
     */
    public void setMeasureMode(int mode) {
        measureMode = mode;
        postInvalidate();
    }

    public void setHideCurrentPointLabel(boolean hide) {
        hideCurrentPointLabel = hide;
        postInvalidate();
    }

    public void setMeasurePinMode(boolean on) {
        measurePinMode = on;
        postInvalidate();
    }

    public void setFollowRightText(String text) {
        followRightText = text;
        postInvalidate();
    }

    /** 点集包围盒 {minX, maxX, minY, maxY}，空集返回 null */
    private static double[] pathBounds(List<double[]> pts) {
        // A single pass with else-if is enough: since both limits start at the first point, one
        // coordinate cannot be both below the minimum and above the maximum.
        if (pts == null || pts.isEmpty()) return null;
        double bMinX = pts.get(0)[0], bMaxX = bMinX;
        double bMinY = pts.get(0)[1], bMaxY = bMinY;
        for (int i = 1; i < pts.size(); i++) {
            double[] p = pts.get(i);
            if (p[0] < bMinX) bMinX = p[0];
            else if (p[0] > bMaxX) bMaxX = p[0];
            if (p[1] < bMinY) bMinY = p[1];
            else if (p[1] > bMaxY) bMaxY = p[1];
        }
        return new double[]{bMinX, bMaxX, bMinY, bMaxY};
    }

    /** 根据中线 / 区域 / CAD / 边线 / 测站数据重新计算坐标范围 (外扩 5%，至少 10m)，并记为全局范围 */
    private void computeBounds() {
        // Bounds are rebuilt only when there is a centre line, a non-empty area boundary or some
        // CAD content. Otherwise the method returns and both the bounds and the global extent stay
        // unchanged.
        boolean hasCenterLine = centerLinePoints != null && !centerLinePoints.isEmpty();
        boolean hasArea = areaMode && !areaBoundary.isEmpty();
        boolean hasCad = !cadPoints.isEmpty() || !cadPaths.isEmpty() || !cadFaces.isEmpty() || !cadTexts.isEmpty();
        if (!hasCenterLine && !hasArea && !hasCad) return;

        // The seed comes from the highest-priority source present, so min and max start at a real
        // coordinate. With CAD data only, faces and texts cannot seed the box; if there is no
        // point and no non-empty path, the method returns without changes.
        if (hasCenterLine) {
            minX = maxX = centerLinePoints.get(0)[0];
            minY = maxY = centerLinePoints.get(0)[1];
            for (double[] pt : centerLinePoints) {
                if (pt[0] < minX) minX = pt[0];
                if (pt[0] > maxX) maxX = pt[0];
                if (pt[1] < minY) minY = pt[1];
                if (pt[1] > maxY) maxY = pt[1];
            }
        } else if (hasArea) {
            minX = maxX = areaBoundary.get(0)[0];
            minY = maxY = areaBoundary.get(0)[1];
        } else {
            double[] first = null;
            if (!cadPoints.isEmpty()) {
                first = cadPoints.get(0);
            } else {
                for (List<double[]> path : cadPaths) {
                    if (path != null && !path.isEmpty()) {
                        first = path.get(0);
                        break;
                    }
                }
            }
            if (first == null) return;
            minX = maxX = first[0];
            minY = maxY = first[1];
        }

        if (hasArea) {
            for (double[] pt : areaBoundary) {
                if (pt[0] < minX) minX = pt[0];
                if (pt[0] > maxX) maxX = pt[0];
                if (pt[1] < minY) minY = pt[1];
                if (pt[1] > maxY) maxY = pt[1];
            }
        }
        // The circle's extent is added only after something else has seeded the box. A circle with
        // an empty boundary list and no other data returns early above.
        if (areaMode && areaIsCircle && areaR > 0) {
            if (areaCx - areaR < minX) minX = areaCx - areaR;
            if (areaCx + areaR > maxX) maxX = areaCx + areaR;
            if (areaCy - areaR < minY) minY = areaCy - areaR;
            if (areaCy + areaR > maxY) maxY = areaCy + areaR;
        }
        for (double[] pt : cadPoints) {
            if (pt[0] < minX) minX = pt[0];
            if (pt[0] > maxX) maxX = pt[0];
            if (pt[1] < minY) minY = pt[1];
            if (pt[1] > maxY) maxY = pt[1];
        }
        for (double[] b : cadPathBounds) {
            if (b == null) continue;
            if (b[0] < minX) minX = b[0];
            if (b[1] > maxX) maxX = b[1];
            if (b[2] < minY) minY = b[2];
            if (b[3] > maxY) maxY = b[3];
        }
        for (double[] b : cadFaceBounds) {
            if (b == null) continue;
            if (b[0] < minX) minX = b[0];
            if (b[1] > maxX) maxX = b[1];
            if (b[2] < minY) minY = b[2];
            if (b[3] > maxY) maxY = b[3];
        }
        for (CadTextItem t : cadTexts) {
            if (t == null) continue;
            if (t.x < minX) minX = t.x;
            if (t.x > maxX) maxX = t.x;
            if (t.y < minY) minY = t.y;
            if (t.y > maxY) maxY = t.y;
        }
        // Edges, station and backsight widen the box but cannot trigger a rebuild on their own.
        for (double[] pt : leftEdgePoints) {
            if (pt[0] < minX) minX = pt[0];
            if (pt[0] > maxX) maxX = pt[0];
            if (pt[1] < minY) minY = pt[1];
            if (pt[1] > maxY) maxY = pt[1];
        }
        for (double[] pt : rightEdgePoints) {
            if (pt[0] < minX) minX = pt[0];
            if (pt[0] > maxX) maxX = pt[0];
            if (pt[1] < minY) minY = pt[1];
            if (pt[1] > maxY) maxY = pt[1];
        }
        if (!Double.isNaN(stationX) && !Double.isNaN(stationY)) {
            if (stationX < minX) minX = stationX;
            if (stationX > maxX) maxX = stationX;
            if (stationY < minY) minY = stationY;
            if (stationY > maxY) maxY = stationY;
        }
        if (!Double.isNaN(backsightX) && !Double.isNaN(backsightY)) {
            if (backsightX < minX) minX = backsightX;
            if (backsightX > maxX) maxX = backsightX;
            if (backsightY < minY) minY = backsightY;
            if (backsightY > maxY) maxY = backsightY;
        }
        // Worked example: an 800 × 300 m box gets 40 m of padding and becomes 880 × 380 m, which
        // is also stored as the global extent.
        double pad = Math.max(maxX - minX, maxY - minY) * 0.05;
        if (pad < 10.0) pad = 10.0;
        minX -= pad;
        maxX += pad;
        minY -= pad;
        maxY += pad;
        globalMinX = minX;
        globalMaxX = maxX;
        globalMinY = minY;
        globalMaxY = maxY;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Both detectors see every event, and returning true keeps the rest of the gesture coming
        // to this view.
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        return true;
    }

    /** 是否点击在当前位置图标上 */
    public boolean isTappingCurrentPoint(float sx, float sy) {
        if (Double.isNaN(currentX) || Double.isNaN(currentY)) return false;
        float cx, cy;
        // Uses the same condition as drawCurrentPoint to place the marker, either at its projected
        // position or at the view centre, so the hit area matches what is drawn. The radius is a
        // fixed 50 px and is not scaled by density.
        if ((centerLinePoints != null && !centerLinePoints.isEmpty()) || areaMode || !cadPoints.isEmpty() || !cadPaths.isEmpty()) {
            cx = toScreenX(currentX, currentY);
            cy = toScreenY(currentX, currentY);
        } else {
            cx = getWidth() / 2f;
            cy = getHeight() / 2f;
        }
        float dist = (float) Math.hypot(sx - cx, sy - cy);
        return dist < 50f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth(), h = getHeight();
        if (w == 0 || h == 0) return;

        // Tiles are drawn only when a provider exists and reports itself enabled. Otherwise the
        // black background with its fixed pixel grid is used.
        if (mapTileProvider != null && mapTileProvider.isEnabled()) {
            drawMapTiles(canvas, w, h);
        } else {
            drawBackground(canvas, w, h);
        }

        // 判断是否有有效数据（中线 / 区域 / CAD 点线）
        boolean hasCenterLine = centerLinePoints != null && !centerLinePoints.isEmpty();
        // Any active area counts as data here. CAD faces and texts on their own do not count, so
        // drawCad runs only when there are CAD points or paths.
        boolean hasArea = areaMode;
        boolean hasCad = !cadPoints.isEmpty() || !cadPaths.isEmpty();
        if (!hasCenterLine && !hasArea && !hasCad) {
            // 无数据时以当前点为中心显示 ±100m 范围
            if (!Double.isNaN(currentX) && !Double.isNaN(currentY)) {
                // With no map data, a 200 m square around the current point sets the scale for the
                // grid and the scale bar. drawCurrentPoint then places the marker at the view
                // centre.
                double halfWorld = 100.0;
                minX = currentX - halfWorld;
                maxX = currentX + halfWorld;
                minY = currentY - halfWorld;
                maxY = currentY + halfWorld;
                computeScale(w, h);
                updateScaleValue();
                drawGrid(canvas, w, h);
            }
            drawCurrentPoint(canvas);
            drawTargetPoint(canvas);
            drawScaleBar(canvas, w, h);
            drawNorthArrow(canvas, w, h);
            return;
        }

        // 计算屏幕变换参数
        computeScale(w, h);

        // 更新比例尺显示值
        updateScaleValue();

        // 辅助网格
        drawGrid(canvas, w, h);

        // 区域
        if (areaMode) drawAreaShape(canvas);

        // Structures, linear structures, edge lines and the grade label are drawn only when a
        // centre line exists, even if their own data is set. Structures are drawn before the
        // centre line, so the line stays on top.
        if (hasCenterLine) {
            // 结构物矩形（在线路下方）
            drawStructures(canvas);
            // 隧道 / 挡土墙 / 桥梁
            drawLinearStructures(canvas);
            // 中线线条
            drawCenterLine(canvas);
            // 左右边线
            drawEdgeLines(canvas);
            // 纵坡标注
            drawGradeLabel(canvas);
        }

        // Measured points, measure lines, projection graphics and station graphics need a centre
        // line or an area. During structure staking the projection line and point are left out.
        if (hasCenterLine || areaMode) {
            drawMeasuredPoints(canvas);
            drawMeasureLines(canvas);
            // 结构物放样时不画投影线与投影点
            if (!structureStakingMode) {
                drawProjectionLine(canvas);
            }
            if (!structureStakingMode) {
                drawProjectionPoint(canvas);
            }
            // 测站 / 后视
            drawStationBacksight(canvas);
        }

        // 中线桩号标签
        if (hasCenterLine) {
            drawCenterLineStations(canvas);
        }

        // CAD 图层叠加（在中线/区域之上，当前点之下）
        if (hasCad) {
            drawCad(canvas);
        }

        // 当前点标记
        drawCurrentPoint(canvas);
        // 目标点标记
        drawTargetPoint(canvas);

        // 比例尺 + 指北针 (右上)
        drawScaleBar(canvas, w, h);
        drawNorthArrow(canvas, w, h);
    }

    /** 绘制地图瓦片背景 */
    private void drawMapTiles(Canvas canvas, int w, int h) {
        // Tiles are positioned relative to the centre line. Without one, the background stays
        // transparent.
        if (centerLinePoints == null || centerLinePoints.isEmpty()) {
            canvas.drawColor(Color.TRANSPARENT);
            return;
        }

        // 确定参考经纬度：优先用当前位置，否则用中线首点
        double refLat, refLon, refX, refY;
        // The reference ties one engineering point to one latitude/longitude pair. With a live fix
        // the current point is used; otherwise the first centre-line point is paired with fixed
        // fallback values.
        if (!Double.isNaN(currentLat) && !Double.isNaN(currentLon)
                && !Double.isNaN(currentX) && !Double.isNaN(currentY)) {
            refLat = currentLat;
            refLon = currentLon;
            refX = currentX;
            refY = currentY;
        } else if (centerLinePoints != null && !centerLinePoints.isEmpty()) {
            refX = centerLinePoints.get(0)[0];
            refY = centerLinePoints.get(0)[1];
            refLat = 30.0;  // 无定位时使用固定参考经纬度
            refLon = 114.0;
        } else {
            canvas.drawColor(Color.TRANSPARENT);
            return;
        }

        if (tilePaint == null) {
            tilePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        }

        double effScale = (double) scale * zoomFactor;
        // Below 0.01 px/m no tiles are drawn and the background stays transparent.
        if (effScale < 0.01) {
            canvas.drawColor(Color.TRANSPARENT);
            return;
        }

        // 参考纬度处经度 1° 对应的米数（纬度 1° 约 111000m）
        double metersPerDegLon = Math.cos(Math.toRadians(refLat)) * 111000.0;

        // 估算视图中心对应的经纬度
        double cxEng = (minX + maxX) / 2.0;
        // The centre of the current bounds is converted to lat/lon. Pan and zoom do not enter
        // this, so the tile grid is centred on the data box rather than on the area the user has
        // scrolled to.
        double cyEng = (minY + maxY) / 2.0;
        // Uses a flat local approximation: north offsets convert at 111000 m per degree of
        // latitude, and east offsets at that figure times cos(latitude).
        double centerLat = refLat + (cxEng - refX) / 111000.0;
        double centerLon = (cyEng - refY) / metersPerDegLon + refLon;

        // 缩放级别：自 19 级向 10 级找第一个单块瓦片宽度超过视口宽度的级别，否则取 16 级
        double viewWidthMeters = w / effScale;
        // Worked example: w = 1080 px at 2 px/m is 540 m wide. A tile's width in metres is the
        // constant divided by 2^z, about 611 m at z = 16 and 306 m at z = 17. Scanning down from
        // 19, the loop stops at 16. If no level down to 10 is wide enough, 16 is kept.
        int zoom = 16;
        double metersPerPixel = 4.0075016686E07 / ((1 << 16) * 256.0);
        for (int z = 19; z >= 10; z--) {
            double resAtZ = 4.0075016686E07 / ((1 << z) * 256.0);  // meters/pixel at this zoom
            if (resAtZ * 256.0 > viewWidthMeters) {
                zoom = z;
                metersPerPixel = resAtZ;
                break;
            }
        }

        // 中心点瓦片坐标
        int[] centerTile = MapTileProvider.lonLatToTile(centerLon, centerLat, zoom);
        // 单块瓦片在屏幕上的像素宽度
        double tilePixWidth = metersPerPixel * 256.0 * Math.cos(Math.toRadians(centerLat)) * effScale;

        // 需要的瓦片范围（向上取整 +1，限制在 1~5）
        int tilesNeededX = Math.max(1, Math.min(5, (int) Math.ceil(w / tilePixWidth) + 1));
        // Tiles needed on each side is ceil(view size / tile width) + 1, clamped to 1..5, and the
        // loop spans −n..n around the centre tile. Example: a 1080 px view with 300 px tiles needs
        // 5 per side, giving up to 11 columns.
        int tilesNeededY = Math.max(1, Math.min(5, (int) Math.ceil(h / tilePixWidth) + 1));

        // Tiles that are not loaded yet are not counted. Because the check runs after the
        // increment, the double loop stops after the 26th drawn tile.
        int drawn = 0;
        for (int dx = -tilesNeededX; dx <= tilesNeededX; dx++) {
            for (int dy = -tilesNeededY; dy <= tilesNeededY; dy++) {
                int tileX = centerTile[0] + dx;
                int tileY = centerTile[1] + dy;

                Bitmap bmp = mapTileProvider.getTile(tileX, tileY, zoom);
                if (bmp == null) continue;  // 瓦片尚未加载

                // 瓦片角点经纬度：lonLat[0]=经度, lonLat[1]=纬度
                double[] lonLat = MapTileProvider.tileToLonLat(tileX, tileY, zoom);
                // Converts the tile's corner latitude and longitude back to engineering metres,
                // using the same reference and factors. The bitmap's top-left corner is placed
                // there, drawn as a square tilePixWidth on a side.
                double tileEngX = refX + (lonLat[1] - refLat) * 111000.0;
                double tileEngY = refY + (lonLat[0] - refLon) * metersPerDegLon;

                float sx = toScreenX(tileEngX, tileEngY);
                float sy = toScreenY(tileEngX, tileEngY);

                canvas.drawBitmap(bmp, null,
                        new RectF(sx, sy, sx + (float) tilePixWidth, sy + (float) tilePixWidth), tilePaint);
                drawn++;
                if (drawn > 25) break;  // 单帧绘制上限
            }
            if (drawn > 25) break;
        }
    }

    /** 黑色背景 + 固定 128px 间距网格 */
    private void drawBackground(Canvas canvas, int w, int h) {
        // The 128 px grid is fixed in screen space and does not follow pan or zoom.
        Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bgPaint.setColor(0xFF000000);
        canvas.drawRect(0, 0, w, h, bgPaint);

        Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setColor(0x33404040);
        linePaint.setStrokeWidth(1f);
        for (int x = 0; x < w; x += 128) {
            canvas.drawLine(x, 0, x, h, linePaint);
        }
        for (int y = 0; y < h; y += 128) {
            canvas.drawLine(0, y, w, y, linePaint);
        }
    }

    /**
     * 根据当前坐标范围和视图尺寸计算比例尺和偏移，
     * 并更新缩放上下限。偏移使数据中心对齐屏幕中心。
     */
    private void computeScale(int w, int h) {
        // 确保即使单点也至少有 1m 范围
        double rangeX = maxX - minX;
        double rangeY = maxY - minY;
        // Ranges under 1 m are raised to 1, so a single point or a tiny box cannot produce an
        // infinite scale.
        if (rangeX < 1) rangeX = 1;
        if (rangeY < 1) rangeY = 1;
        // Pixels per metre that fits both ranges inside the padded view. Example: rangeX = 500 and
        // rangeY = 300 in a 1080 × 1920 view with 60 px padding gives min(960/500, 1800/300) =
        // 1.92.
        scale = Math.min((float) ((w - padding * 2) / rangeX), (float) ((h - padding * 2) / rangeY));

        // 最大放大 = 1m 范围填满视口时的 zoomFactor
        float viewMin = Math.min(w, h);
        if (scale > 0.01f) {
            // The largest zoom is the one at which 1 m spans the smaller view side minus padding.
            // Example: scale 1.92 and a 1080 px side give (1080 − 120) / 1.92 = 500.
            maxZoom = (viewMin - padding * 2) / 1.0f / scale;
        }
        if (maxZoom < 1f) maxZoom = 1f;

        // 最小缩小 = 让全局范围恰好填满视口时的 zoomFactor
        double globalW = globalMaxX - globalMinX;
        double globalH = globalMaxY - globalMinY;
        double globalRange = Math.max(globalW, globalH);
        if (globalRange > 1) {
            // The smallest zoom shows the whole global extent when the current bounds are
            // narrower. Example: a 40 m current range inside an 800 m global extent gives 0.05.
            // The value is clamped to 0.05..1 and updated only when the global extent exceeds 1 m.
            minZoom = (float) (Math.max(rangeX, rangeY) / globalRange);
            if (minZoom < 0.05f) minZoom = 0.05f;
            if (minZoom > 1f) minZoom = 1f;
        }
        // Zoom is clamped again here because the limits can shift with the bounds and the view
        // size between gestures.
        if (zoomFactor > maxZoom) zoomFactor = maxZoom;
        if (zoomFactor < minZoom * minZoomRatio) zoomFactor = minZoom * minZoomRatio;

        // 数据中心对齐屏幕中心
        double cxEng = (minX + maxX) / 2.0;
        double cyEng = (minY + maxY) / 2.0;
        // These offsets put the centre of the bounds at the view centre before zoom and pan.
        // Substituting into toScreenX gives w/2 for the centre's Y, and into toScreenY gives h/2
        // for its X.
        offsetX = w / 2f - (float) (cyEng * scale);
        offsetY = h / 2f - (float) (cxEng * scale);
    }

    /** 工程坐标 → 屏幕 X（由工程 Y 决定） */
    private float toScreenX(double x, double y) {
        // Screen x depends only on engineering Y (east): fitted by scale and offsetX, multiplied
        // by zoomFactor, then shifted by panX. toEngineering and drawCad's visible window invert
        // this exact formula.
        return ((float) (y * scale) + offsetX) * zoomFactor + panX;
    }

    /** 工程坐标 → 屏幕 Y（由工程 X 决定，X 向上） */
    private float toScreenY(double x, double y) {
        // X grows upward, so the fitted value is subtracted from the view height before zoom and
        // pan are applied.
        return (getHeight() - ((float) (x * scale) + offsetY)) * zoomFactor + panY;
    }

    /** 网格线随坐标跨度变化 */
    private void drawGrid(Canvas canvas, int w, int h) {
        double gridSize = computeGridSize();
        // Starting at the grid multiple at or below the minimum aligns the lines to round
        // coordinates. Example: minY 1234 with 100 m spacing starts at 1200. Lines continue to one
        // spacing beyond the maximum.
        double startY = Math.floor(minY / gridSize) * gridSize;
        double startX = Math.floor(minX / gridSize) * gridSize;

        // 竖直网格线（等 Y 值）
        for (double y = startY; y <= maxY + gridSize; y += gridSize) {
            float sx = toScreenX(minX, y);
            canvas.drawLine(sx, toScreenY(minX, y), sx, toScreenY(maxX, y), gridPaint);
        }

        // 水平网格线（等 X 值）
        for (double x = startX; x <= maxX + gridSize; x += gridSize) {
            float sy = toScreenY(x, minY);
            canvas.drawLine(toScreenX(x, minY), sy, toScreenX(x, maxY), sy, gridPaint);
        }
    }

    /** 根据坐标跨度自适应网格间距 */
    private double computeGridSize() {
        double span = Math.max(maxX - minX, maxY - minY);
        // Spacing depends only on the current bounds, not on zoom, so zooming in stretches the
        // same grid.
        if (span > 5000) return 1000;
        if (span > 2000) return 500;
        if (span > 1000) return 200;
        if (span > 500) return 100;
        if (span > 200) return 50;
        return 20;
    }

    /** 绘制纵坡标注 */
    private void drawGradeLabel(Canvas canvas) {
        if (gradeLabelText == null || Double.isNaN(gradeLabelX) || Double.isNaN(gradeLabelY)) return;

        float sx = toScreenX(gradeLabelX, gradeLabelY);
        float sy = toScreenY(gradeLabelX, gradeLabelY);

        // 沿方向角偏移 30px，文字旋转到不倒置的角度
        float offsetPx = 30f;
        float ox = sx + (float) Math.cos(gradeLabelAzi) * offsetPx;
        float oy = sy + (float) Math.sin(gradeLabelAzi) * offsetPx;
        // The label is offset 30 px along the azimuth in screen axes and rotated by atan2(−cos,
        // sin) in degrees. Any result outside ±90° is turned by 180°, so the text never reads
        // upside down.
        float azPerp = (float) Math.toDegrees(Math.atan2(-Math.cos(gradeLabelAzi), Math.sin(gradeLabelAzi)));
        if (azPerp > 90 || azPerp < -90) azPerp += 180;

        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(30 * annotTextScale);
        textPaint.setColor(0xFFFFFFFF);
        canvas.save();
        canvas.rotate(azPerp, ox, oy);
        canvas.drawText(gradeLabelText, ox, oy, textPaint);
        canvas.restore();
    }

    /** 绘制区域 (多边形/圆) */
    private void drawAreaShape(Canvas canvas) {
        if (!areaMode) return;

        if (areaIsCircle) {
            float cxScreen = toScreenX(areaCx, areaCy);
            float cyScreen = toScreenY(areaCx, areaCy);
            // The radius scales with the effective pixels per metre, so the circle grows with
            // zoom.
            float rxScreen = (float) (areaR * scale * zoomFactor);

            // 填充圆
            canvas.drawCircle(cxScreen, cyScreen, rxScreen, areaCircleFillPaint);
            // 边线
            canvas.drawCircle(cxScreen, cyScreen, rxScreen, areaCircleEdgePaint);
            // 圆心标记（仅圆心模式）
            if (areaCenterMode) {
                canvas.drawLine(cxScreen - 20, cyScreen, cxScreen + 20, cyScreen, areaCenterPaint);
                canvas.drawLine(cxScreen, cyScreen - 20, cxScreen, cyScreen + 20, areaCenterPaint);
                canvas.drawCircle(cxScreen, cyScreen, 20, areaCenterPaint);
                textPaint.setTextAlign(Paint.Align.CENTER);
                textPaint.setTextSize(36 * annotTextScale);
                textPaint.setColor(0xFFFF9800);
                String label = "圆心";
                canvas.drawText(label, cxScreen, cyScreen - 20 - 8, textPaint);
            }
        } else {
            // 多边形
            if (areaBoundary.size() < 2) return;
            // The path closes back to the first vertex. The fill is drawn before the edge so the
            // outline stays visible.
            Path p = new Path();
            boolean first = true;
            for (double[] pt : areaBoundary) {
                float sx = toScreenX(pt[0], pt[1]);
                float sy = toScreenY(pt[0], pt[1]);
                if (first) { p.moveTo(sx, sy); first = false; }
                else p.lineTo(sx, sy);
            }
            p.close();
            canvas.drawPath(p, areaFillPaint);
            canvas.drawPath(p, areaEdgePaint);

            // 顶点
            for (double[] pt : areaBoundary) {
                float sx = toScreenX(pt[0], pt[1]);
                float sy = toScreenY(pt[0], pt[1]);
                canvas.drawCircle(sx, sy, 6, areaVertexPaint);
            }

            // 边中点
            int n = areaBoundary.size();
            for (int i = 0; i < n; i++) {
                double[] a = areaBoundary.get(i);
                double[] b = areaBoundary.get((i + 1) % n);
                float sx = toScreenX((a[0] + b[0]) / 2.0, (a[1] + b[1]) / 2.0);
                float sy = toScreenY((a[0] + b[0]) / 2.0, (a[1] + b[1]) / 2.0);
                canvas.drawCircle(sx, sy, 4, areaMidpointPaint);
            }

            // 质心十字
            if (n >= 3) {
                // The cross marks the plain average of the vertices. handlePolygonAreaTap uses the
                // same average as its TAP_CENTER target.
                double cxEng = 0, cyEng = 0;
                for (double[] pt : areaBoundary) { cxEng += pt[0]; cyEng += pt[1]; }
                cxEng /= n; cyEng /= n;
                float sx = toScreenX(cxEng, cyEng);
                float sy = toScreenY(cxEng, cyEng);
                canvas.drawLine(sx - 10, sy, sx + 10, sy, areaCenterPaint);
                canvas.drawLine(sx, sy - 10, sx, sy + 10, areaCenterPaint);
            }

            drawAreaLabels(canvas);
        }
    }

    /** 多边形标注：顶点累计里程与高程、边长、横坡 */
    private void drawAreaLabels(Canvas canvas) {
        int n = areaBoundary.size();
        if (n < 2) return;

        // 屏幕中心 (用于外法线判定)
        float centerSx = 0f, centerSy = 0f;
        // The screen average of the vertices serves as an inside reference for choosing outward
        // directions. It moves with the view, but the directions it produces do not depend on
        // zoom.
        for (double[] pt : areaBoundary) {
            centerSx += toScreenX(pt[0], pt[1]);
            centerSy += toScreenY(pt[0], pt[1]);
        }
        centerSx /= n; centerSy /= n;

        // 里程起点：与锚点重合的顶点，否则为第一个顶点
        int startK = 0;
        // Only a vertex closer than 1 mm to the anchor replaces vertex 0 as the start.
        if (!Double.isNaN(areaLabelAx)) {
            double best = 1e-3;
            for (int k = 0; k < n; k++) {
                double[] pt = areaBoundary.get(k);
                double dd = Math.hypot(pt[0] - areaLabelAx, pt[1] - areaLabelAy);
                if (dd < best) { best = dd; startK = k; }
            }
        }

        // 累积里程 (从起点顶点开始计)
        double[] runMeters = new double[n];
        // runMeters[i] is the perimeter distance walked from the start vertex to the i-th vertex
        // after it, wrapping around. Example: a rectangle with sides 10, 20, 10, 20 m walked from
        // a corner gives labels 0, 10, 30, 40.
        double run = 0.0;
        for (int i = 0; i < n; i++) {
            int k = (startK + i) % n;
            runMeters[i] = run;
            double[] pt = areaBoundary.get(k);
            double[] nxt = areaBoundary.get((k + 1) % n);
            run += Math.hypot(nxt[0] - pt[0], nxt[1] - pt[1]);
        }

        // (1) 顶点外侧标注累计里程与高程
        textPaint.setTextAlign(Paint.Align.CENTER);
        // Vertex labels use a fixed 36 px size, not scaled by annotTextScale.
        textPaint.setTextSize(36);
        textPaint.setColor(0xFFFFD54F);
        for (int i = 0; i < n; i++) {
            int k = (startK + i) % n;
            double[] pt = areaBoundary.get(k);
            float sx = toScreenX(pt[0], pt[1]);
            float sy = toScreenY(pt[0], pt[1]);
            float dx = sx - centerSx, dy = sy - centerSy;
            float len = (float) Math.hypot(dx, dy);
            if (len < 1e-6f) len = 1f;
            dx /= len; dy /= len;
            // Each vertex label is pushed 34 px from the vertex, away from the screen average. The
            // first line shows the running distance, the second the vertex elevation pt[2].
            float ox = sx + dx * 34, oy = sy + dy * 34;
            canvas.drawText(DisplayFormatter.distM(getContext(), runMeters[i]), ox, oy + 12, textPaint);
            canvas.drawText(DisplayFormatter.coordM(getContext(), pt[2]), ox, oy + 54, textPaint);
        }

        // (2) 每条边：外侧标边长，内侧标横坡
        for (int i = 0; i < n; i++) {
            double[] a = areaBoundary.get(i);
            double[] b = areaBoundary.get((i + 1) % n);
            double dd = Math.hypot(b[0] - a[0], b[1] - a[1]);
            if (dd < 1e-6) continue;

            float midSx = toScreenX((a[0] + b[0]) / 2.0, (a[1] + b[1]) / 2.0);
            float midSy = toScreenY((a[0] + b[0]) / 2.0, (a[1] + b[1]) / 2.0);

            float ddx = toScreenX(b[0], b[1]) - toScreenX(a[0], a[1]);
            float ddy = toScreenY(b[0], b[1]) - toScreenY(a[0], a[1]);
            float pl = (float) Math.hypot(ddx, ddy);
            if (pl < 1e-6f) continue;
            // Of the two unit normals to the edge on screen, the one pointing away from the vertex
            // average is chosen. Since the second normal is the negative of the first, the
            // comparison reduces to the sign of the first normal's dot product with the
            // centre-to-midpoint vector.
            float px1 = -ddy / pl, py1 = ddx / pl;
            float px2 = ddy / pl,  py2 = -ddx / pl;
            float cx2 = midSx - centerSx, cy2 = midSy - centerSy;
            boolean useLeft = (px1 * cx2 + py1 * cy2) > (px2 * cx2 + py2 * cy2);
            float nx = useLeft ? px1 : px2, ny = useLeft ? py1 : py2;

            // 文字沿屏幕上的边方向，避免倒置
            float az = (float) Math.toDegrees(Math.atan2(ddy, ddx));
            // Angles beyond ±90° are turned by 180°, so text along an edge stays upright.
            if (az > 90 || az < -90) az += 180;

            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setTextSize(36 * annotTextScale);
            textPaint.setColor(0xFF40C4FF);

            // 边长
            float offDist = 30f;
            float smx = midSx + nx * offDist, smy = midSy + ny * offDist;
            canvas.save();
            canvas.rotate(az, smx, smy);
            canvas.drawText(DisplayFormatter.distM(getContext(), dd), smx, smy + 12, textPaint);
            canvas.restore();

            // 横坡 (另一侧)
            textPaint.setColor(0xFFFFB74D);
            // The slope label sits 26 px on the inner side. The slope is the elevation change over
            // the horizontal edge length in percent: for example, 1 m over a 50 m edge gives
            // 2.00%.
            float hmx = midSx - nx * 26, hmy = midSy - ny * 26;
            double elevDiff = b[2] - a[2];
            double slope = elevDiff / dd * 100.0;
            canvas.save();
            canvas.rotate(az, hmx, hmy);
            canvas.drawText(String.format(Locale.US, "横坡%.2f%%", slope), hmx, hmy + 12, textPaint);
            canvas.restore();
        }
    }

    /** 绘制 CAD 图层（面 + 折线 + 点 + 文字 + 起点旗帜） */
    private void drawCad(Canvas canvas) {
        int w = getWidth(), h = getHeight();
        // 可见区域对应的工程坐标范围
        double invZoom = 1.0 / zoomFactor;
        // Inverts the screen transform at the view edges to find the engineering window on screen.
        // x = 0 and w give the Y limits. The bottom edge h gives the minimum X, because X
        // increases upward.
        double engMinY = ((0f - panX) * invZoom - offsetX) / scale;
        double engMaxY = ((w - panX) * invZoom - offsetX) / scale;
        double engMinX = (getHeight() - (h - panY) * invZoom - offsetY) / scale;
        double engMaxX = (getHeight() - (0f - panY) * invZoom - offsetY) / scale;

        // 先绘制面
        for (int fi = 0; fi < cadFaces.size(); fi++) {
            CadFaceItem face = cadFaces.get(fi);
            if (face == null || face.points == null || face.points.size() < 3) continue;
            if (cadHiddenLayers.contains(face.layer)) continue;
            // Faces pass the layer filter and the FACE type flag, then the box cull. Every visible
            // face outline is stroked; only faces marked filled also get the translucent fill.
            if (cadVisibleTypes != null && !cadVisibleTypes.contains("FACE")) continue;
            // AABB 裁剪
            double[] faceBounds = fi < cadFaceBounds.size() ? cadFaceBounds.get(fi) : null;
            if (faceBounds != null && (faceBounds[1] < engMinX || faceBounds[0] > engMaxX
                    || faceBounds[3] < engMinY || faceBounds[2] > engMaxY)) continue;

            cadPathBuffer.rewind();
            boolean first = true;
            for (double[] pt : face.points) {
                float sx = toScreenX(pt[0], pt[1]), sy = toScreenY(pt[0], pt[1]);
                if (first) { cadPathBuffer.moveTo(sx, sy); first = false; }
                else cadPathBuffer.lineTo(sx, sy);
            }
            cadPathBuffer.close();

            if (face.filled) {
                canvas.drawPath(cadPathBuffer, cadFaceFillPaint);
            }
            canvas.drawPath(cadPathBuffer, cadPathPaint); // 边线
        }

        // 绘制线段
        for (int i = 0; i < cadPaths.size(); i++) {
            List<double[]> path = cadPaths.get(i);
            if (path == null || path.size() < 2) continue;
            // AABB 裁剪：线的包围盒完全在可见区域外则跳过
            double[] bounds = i < cadPathBounds.size() ? cadPathBounds.get(i) : null;
            if (bounds != null && (bounds[1] < engMinX || bounds[0] > engMaxX
                    || bounds[3] < engMinY || bounds[2] > engMaxY)) continue;
            String hideLayer = i < cadPathLayers.size() ? cadPathLayers.get(i) : "";
            if (cadHiddenLayers.contains(hideLayer)) continue;
            String pathType = i < cadPathTypes.size() ? cadPathTypes.get(i) : "";
            // While a type filter is active, untyped paths are hidden as well.
            if (cadVisibleTypes != null && (pathType.isEmpty() || !cadVisibleTypes.contains(pathType))) continue;
            String entityKey = i < cadPathKeys.size() ? cadPathKeys.get(i) : "";

            cadPathBuffer.rewind();

            boolean first = true;
            for (double[] pt : path) {
                float sx = toScreenX(pt[0], pt[1]), sy = toScreenY(pt[0], pt[1]);
                if (first) {
                    cadPathBuffer.moveTo(sx, sy);
                    first = false;
                } else {
                    cadPathBuffer.lineTo(sx, sy);
                }
            }
            // Selection beats an assigned colour, which beats the default paint. cadColoredPaint
            // is recoloured for each entity just before it is drawn.
            if (!entityKey.isEmpty() && cadSelectedKeys.contains(entityKey)) {
                canvas.drawPath(cadPathBuffer, cadSelectedPaint);
            } else if (!entityKey.isEmpty() && cadEntityColors.containsKey(entityKey)) {
                cadColoredPaint.setColor(cadEntityColors.get(entityKey));
                canvas.drawPath(cadPathBuffer, cadColoredPaint);
            } else {
                canvas.drawPath(cadPathBuffer, cadPathPaint);
            }
        }

        // 绘制点位
        for (int i = 0; i < cadPoints.size(); i++) {
            double[] p = cadPoints.get(i);
            // Points and texts are culled by their own anchor position, so a text anchored just
            // off screen is skipped even if its glyphs would reach into view.
            if (p[0] < engMinX || p[0] > engMaxX || p[1] < engMinY || p[1] > engMaxY) continue;
            String ptLayer = i < cadPointLayers.size() ? cadPointLayers.get(i) : "";
            if (cadHiddenLayers.contains(ptLayer)) continue;
            if (cadVisibleTypes != null && !cadVisibleTypes.contains("POINT")) continue;
            String ptKey = i < cadPointKeys.size() ? cadPointKeys.get(i) : "";
            float sx = toScreenX(p[0], p[1]);
            float sy = toScreenY(p[0], p[1]);
            if (!ptKey.isEmpty() && cadSelectedKeys.contains(ptKey)) {
                canvas.drawCircle(sx, sy, 6f, cadSelectedPaint);
            } else {
                canvas.drawCircle(sx, sy, 4f, cadPointPaint);
            }
        }

        // 绘制文字
        for (CadTextItem t : cadTexts) {
            if (t == null || t.text == null || t.text.isEmpty()) continue;
            if (t.x < engMinX || t.x > engMaxX || t.y < engMinY || t.y > engMaxY) continue;
            if (cadHiddenLayers.contains(t.layer)) continue;
            if (cadVisibleTypes != null && !cadVisibleTypes.contains("TEXT")) continue;
            float sx = toScreenX(t.x, t.y);
            float sy = toScreenY(t.x, t.y);
            // Text height is in metres, so the font size tracks zoom, with a 6 px floor. Rotation
            // is applied in degrees about the anchor.
            float fontSize = (float) (t.height * scale * zoomFactor);
            cadTextPaint.setTextSize(Math.max(6f, fontSize));
            canvas.save();
            canvas.rotate((float) t.rotation, sx, sy);
            canvas.drawText(t.text, sx, sy, cadTextPaint);
            canvas.restore();
        }

        // 起点旗帜
        if (cadStartPoint != null) {
            float sx = toScreenX(cadStartPoint[0], cadStartPoint[1]);
            float sy = toScreenY(cadStartPoint[0], cadStartPoint[1]);
            cadStartFlagPaint.setStyle(Paint.Style.STROKE);
            cadStartFlagPaint.setStrokeWidth(3);
            cadStartFlagPaint.setColor(0xFFF44336);
            cadStartFlagFillPaint.setStyle(Paint.Style.FILL);
            cadStartFlagFillPaint.setColor(0xFFF44336);

            // The flag is a 40 px pole with a triangle whose tip sits 32 px to the right. It is
            // drawn in screen pixels, so it keeps its size at any zoom.
            float flagTop = sy - 40;
            canvas.drawLine(sx, sy, sx, flagTop, cadStartFlagPaint);
            Path flag = new Path();
            flag.moveTo(sx, flagTop);
            flag.lineTo(sx + 32, sy - 30);
            flag.lineTo(sx, sy - 20);
            flag.close();
            canvas.drawPath(flag, cadStartFlagFillPaint);
        }
    }

    /**
     * 绘制中线线条，按线型分段。
     * <ul>
     *   <li>0=直线：用直线段连接</li>
     *   <li>1=左圆曲线 / 2=右圆曲线：点含圆弧参数（终点与带符号半径）时画真圆弧，否则折线</li>
     *   <li>其他（缓和曲线等）：使用 QuadTo 平滑曲线</li>
     * </ul>
     */
    private void drawCenterLine(Canvas canvas) {
        // Points are read by index: [0] = x, [1] = y, [3] = line type (rounded; absent counts as
        // 0). For arc vertices, [5],[6] hold the arc end and [8] the signed radius. Consecutive
        // points of the same type form one run drawn with that type's paint.
        if (centerLinePoints == null || centerLinePoints.isEmpty()) return;
        int n = centerLinePoints.size();

        int i = 0;
        while (i < n) {
            double[] p0 = centerLinePoints.get(i);
            int type = p0.length > 3 ? (int) Math.round(p0[3]) : 0;
            Paint paint = getLinePaintByType(type);

            // 收集同类型连续段
            int j = i;
            // j ends at the last index of the run, so points i..j all share one type.
            while (j + 1 < n) {
                double[] next = centerLinePoints.get(j + 1);
                int nt = next.length > 3 ? (int) Math.round(next[3]) : 0;
                if (nt != type) break;
                j++;
            }

            Path path = new Path();
            if (type == 0) {
                // 直线：连接所有点
                double[] pMove = centerLinePoints.get(i);
                path.moveTo(toScreenX(pMove[0], pMove[1]), toScreenY(pMove[0], pMove[1]));
                for (int k2 = i + 1; k2 <= j; k2++) {
                    double[] p = centerLinePoints.get(k2);
                    path.lineTo(toScreenX(p[0], p[1]), toScreenY(p[0], p[1]));
                }
            } else if (type == 1 || type == 2) {
                // 圆曲线：每个点描述一段圆弧（起点 + 终点 + 带符号半径）
                for (int k2 = i; k2 <= j; k2++) {
                    double[] cp = centerLinePoints.get(k2);
                    // Arc vertices with fewer than nine values are joined by straight lines, so a
                    // single run can mix true arcs and straight pieces.
                    if (cp.length < 9) {
                        if (k2 == i) {
                            path.moveTo(toScreenX(cp[0], cp[1]), toScreenY(cp[0], cp[1]));
                        } else {
                            path.lineTo(toScreenX(cp[0], cp[1]), toScreenY(cp[0], cp[1]));
                        }
                        continue;
                    }
                    double c0x = cp[0], c0y = cp[1];   // 圆弧起点
                    double c1x = cp[5], c1y = cp[6];   // 圆弧终点
                    double radius = cp[8];              // 带符号半径
                    if (k2 == i) {
                        path.moveTo(toScreenX(c0x, c0y), toScreenY(c0x, c0y));
                    }
                    // Each arc vertex draws from its own start to its stored end. moveTo happens
                    // only at the run's first vertex, so later arcs continue from the path's
                    // current point.
                    addCircleArcToPath(path, c0x, c0y, c1x, c1y, radius);
                }
            } else {
                // 缓和曲线：QuadTo 平滑
                double[] pMove = centerLinePoints.get(i);
                path.moveTo(toScreenX(pMove[0], pMove[1]), toScreenY(pMove[0], pMove[1]));
                // Each interior point serves as a control point and the curve passes through the
                // midpoints between neighbours, ending with a straight piece to the last point. A
                // run of two points becomes a single line.
                for (int k2 = i + 1; k2 < j; k2++) {
                    double[] p = centerLinePoints.get(k2);
                    double[] next = centerLinePoints.get(k2 + 1);
                    float cx = toScreenX(p[0], p[1]);
                    float cy = toScreenY(p[0], p[1]);
                    float nx = toScreenX(next[0], next[1]);
                    float ny = toScreenY(next[0], next[1]);
                    float mx = (cx + nx) / 2;
                    float my = (cy + ny) / 2;
                    path.quadTo(cx, cy, mx, my);
                }
                double[] pLast = centerLinePoints.get(j);
                path.lineTo(toScreenX(pLast[0], pLast[1]), toScreenY(pLast[0], pLast[1]));
            }
            canvas.drawPath(path, paint);
            // 圆曲线段直接跳过整段；其他线型以段末点作为下一段起点以保持连续
            if (type == 1 || type == 2) {
                // Without the j == i case, a single-point run would leave i unchanged and the loop
                // would never end.
                i = j + 1;
            } else if (j == i) {
                i = i + 1;
            } else {
                i = j;
            }
        }
    }

    /**
     * 将工程坐标上的圆弧追加到 path。
     * 起点、终点与带符号半径唯一确定圆弧；无法构成圆弧时退化为直线。
     */
    private void addCircleArcToPath(Path path, double x0, double y0, double x1, double y1, double radius) {
        // A near-zero radius, or a chord that is zero or longer than the diameter, cannot define
        // an arc, so the path just draws a line to the end point.
        if (Math.abs(radius) < 1e-6) {
            // 半径为 0，退化为直线
            path.lineTo(toScreenX(x1, y1), toScreenY(x1, y1));
            return;
        }
        double r = Math.abs(radius);
        boolean positive = radius > 0;
        double dx = x1 - x0;
        double dy = y1 - y0;
        double d = Math.hypot(dx, dy);
        if (d < 1e-6 || d > 2 * r) {
            // 无法形成圆弧，使用直线连接
            path.lineTo(toScreenX(x1, y1), toScreenY(x1, y1));
            return;
        }
        // 圆心在两点的垂直平分线上
        double mx = (x0 + x1) / 2;
        // The centre lies on the chord's perpendicular bisector at distance h = sqrt(r² − (d/2)²).
        // With X north and Y east, (−dy, dx) points to the right of travel on the north-up map, so
        // a positive radius puts the centre on the right and gives a clockwise sweep. Example:
        // (0,0) to (0,10) with r = 10 gives h ≈ 8.66 and centre (−8.66, 5).
        double my = (y0 + y1) / 2;
        // 左法向单位向量
        double nx = -dy / d;
        double ny = dx / d;
        double h = Math.sqrt(r * r - (d / 2) * (d / 2));
        double turnX = mx + nx * h * (positive ? 1 : -1);
        double turnY = my + ny * h * (positive ? 1 : -1);
        // 计算起止角
        double startAngle = Math.toDegrees(Math.atan2(y0 - turnY, x0 - turnX));
        // atan2 of (east, north) measures angles clockwise from north, matching the screen's
        // clockwise angles after the −90° shift below. In the example, start and end are −30° and
        // 30°, a 60° sweep drawn from −120° on screen.
        double endAngle = Math.toDegrees(Math.atan2(y1 - turnY, x1 - turnX));
        double sweep;
        if (positive) {
            // The sweep is normalised to (0, 360] for a positive radius and [−360, 0) for a
            // negative one, so its direction always follows the sign and it is never zero.
            sweep = endAngle - startAngle;
            while (sweep <= 0) sweep += 360;
            while (sweep > 360) sweep -= 360;
        } else {
            sweep = endAngle - startAngle;
            while (sweep >= 0) sweep -= 360;
            while (sweep < -360) sweep += 360;
        }
        float sx = toScreenX(turnX, turnY);
        float sy = toScreenY(turnX, turnY);
        // The screen radius uses the effective pixels per metre, so the oval matches the projected
        // centre at any zoom.
        float sr = (float) (scale * r * zoomFactor);
        RectF oval = new RectF(sx - sr, sy - sr, sx + sr, sy + sr);
        // 工程坐标角度转换到屏幕角度需减 90°
        path.arcTo(oval, (float) (startAngle - 90), (float) sweep);
        // 补一条 lineTo 到精确终点
        path.lineTo(toScreenX(x1, y1), toScreenY(x1, y1));
    }

    /** 绘制左右边线 */
    private void drawEdgeLines(Canvas canvas) {
        if (!leftEdgePoints.isEmpty()) {
            drawSmoothPath(canvas, leftEdgePoints, leftEdgePath, leftEdgePaint);
        }
        if (!rightEdgePoints.isEmpty()) {
            drawSmoothPath(canvas, rightEdgePoints, rightEdgePath, rightEdgePaint);
        }
    }

    /** 用 QuadTo 让点集形成平滑曲线 */
    private void drawSmoothPath(Canvas canvas, List<double[]> points, Path path, Paint paint) {
        // The Path is the caller's cached object; it is reset here so each frame rebuilds it from
        // the current transform.
        path.reset();
        int n = points.size();
        if (n == 0) return;

        double[] p0 = points.get(0);
        path.moveTo(toScreenX(p0[0], p0[1]), toScreenY(p0[0], p0[1]));

        // Three or more points use midpoint quadratic smoothing, which passes through the first
        // and last points but not exactly through interior ones. One or two points are drawn as
        // straight lines.
        if (n >= 3) {
            for (int i = 1; i < n - 1; i++) {
                double[] p = points.get(i);
                double[] next = points.get(i + 1);
                float cx = toScreenX(p[0], p[1]);
                float cy = toScreenY(p[0], p[1]);
                float nx = toScreenX(next[0], next[1]);
                float ny = toScreenY(next[0], next[1]);
                float mx = (cx + nx) / 2;
                float my = (cy + ny) / 2;
                path.quadTo(cx, cy, mx, my);
            }
            double[] pLast = points.get(n - 1);
            path.lineTo(toScreenX(pLast[0], pLast[1]), toScreenY(pLast[0], pLast[1]));
        } else {
            for (int i = 1; i < n; i++) {
                double[] p = points.get(i);
                path.lineTo(toScreenX(p[0], p[1]), toScreenY(p[0], p[1]));
            }
        }
        canvas.drawPath(path, paint);
    }

    /** 绘制结构物矩形、基准轴线与标签 */
    private void drawStructures(Canvas canvas) {
        if (structureList == null || structureList.isEmpty()) return;
        // The visibility setting is read on every draw, so toggling it takes effect at the next
        // redraw.
        if (!AppSettings.getInstance(getContext()).isShowStructure()) return;

        for (StructureDrawData s : structureList) {
            if (s.corners == null || s.corners.length < 4) continue;

            // 预计算好的矩形角点
            structurePath.reset();
            float sx0 = toScreenX(s.corners[0][0], s.corners[0][1]);
            float sy0 = toScreenY(s.corners[0][0], s.corners[0][1]);
            structurePath.moveTo(sx0, sy0);
            for (int k = 1; k < 4; k++) {
                float sx = toScreenX(s.corners[k][0], s.corners[k][1]);
                float sy = toScreenY(s.corners[k][0], s.corners[k][1]);
                structurePath.lineTo(sx, sy);
            }
            structurePath.close();
            canvas.drawPath(structurePath, structureFillPaint);
            canvas.drawPath(structurePath, structurePaint);
            // 基准轴线（两端各延长 10m）
            double dx = s.rightEndX - s.leftEndX;
            double dy = s.rightEndY - s.leftEndY;
            double mlen = Math.sqrt(dx * dx + dy * dy);
            // The axis is extended 10 m at both ends, matching the hit test in handleStructureTap.
            // A zero-length axis is drawn without extension.
            if (mlen > 0) {
                double ux = dx / mlen, uy = dy / mlen;
                double extend = 10.0;
                double gcSx = s.leftEndX - ux * extend, gcSy = s.leftEndY - uy * extend;
                double gcEx = s.rightEndX + ux * extend, gcEy = s.rightEndY + uy * extend;
                canvas.drawLine(toScreenX(gcSx, gcSy), toScreenY(gcSx, gcSy),
                        toScreenX(gcEx, gcEy), toScreenY(gcEx, gcEy), structureCenterPaint);
            } else {
                canvas.drawLine(toScreenX(s.leftEndX, s.leftEndY), toScreenY(s.leftEndX, s.leftEndY),
                        toScreenX(s.rightEndX, s.rightEndY), toScreenY(s.rightEndX, s.rightEndY), structureCenterPaint);
            }

            // 标签：桩号 + 类型，画在基准线端点外侧，沿轴线方向
            String labelStation = !Double.isNaN(s.stationValue) ? formatStation(s.stationValue) : (s.station != null ? s.station : "");
            // The label is the formatted numeric station when one is set, otherwise the stored
            // station text, followed by the type.
            String label = labelStation + (s.type != null ? s.type : "");
            if (!label.isEmpty()) {
                textPaint.setTextAlign(Paint.Align.LEFT);
                textPaint.setTextSize(36 * annotTextScale);
                textPaint.setColor(0xFF40C4FF);
                float lcx = toScreenX(s.centerX, s.centerY);
                float lcy = toScreenY(s.centerX, s.centerY);
                Paint.FontMetrics lfm = textPaint.getFontMetrics();
                float lh = lfm.descent - lfm.ascent;

                float leftEndSx = toScreenX(s.leftEndX, s.leftEndY);
                float leftEndSy = toScreenY(s.leftEndX, s.leftEndY);
                float rightEndSx = toScreenX(s.rightEndX, s.rightEndY);
                float rightEndSy = toScreenY(s.rightEndX, s.rightEndY);
                float dxa = rightEndSx - leftEndSx, dya = rightEndSy - leftEndSy;
                float dla = (float) Math.hypot(dxa, dya);
                if (dla > 0.001f) {
                    float uax = dxa / dla, uay = dya / dla;
                    // The anchor moves past the right axis end along the axis by 12 px plus half
                    // the text height. gapPx works out to 8 − lh, so with lh = 40 px the anchor
                    // also shifts 32 px opposite to (−uay, uax). The text is then rotated to the
                    // axis direction.
                    float extendPx = 12 + lh / 2f;
                    float gapPx = lh / 2f + 8 - lh * 1.5f;
                    float textX = rightEndSx + uax * extendPx + (-uay) * gapPx;
                    float textY = rightEndSy + uay * extendPx + uax * gapPx;
                    canvas.save();
                    canvas.rotate((float) Math.toDegrees(Math.atan2(dya, dxa)), textX, textY);
                    canvas.drawText(label, textX, textY, textPaint);
                    canvas.restore();
                } else {
                    // When the axis ends coincide on screen, the label sits above the structure
                    // centre instead.
                    canvas.drawText(label, lcx, lcy - 10 - lh * 1.5f, textPaint);
                }
            }
        }
    }

    /** 绘制线状结构（分带多边形 / 圆点 / 标签），独立于 structureList */
    private void drawLinearStructures(Canvas canvas) {
        if (linearStructureList == null || linearStructureList.isEmpty()) return;
        AppSettings settings = AppSettings.getInstance(getContext());
        // Re-reads the annotation scale on every draw. This also updates the value that labels
        // drawn later in the same frame use.
        annotTextScale = settings.getDrawAnnotScale();
        for (LinearStructureDrawData s : linearStructureList) {
            int fill, stroke, dot;
            // Each type has its own visibility setting; a hidden type is skipped along with its
            // label.
            if (s.type == LinearStructureDrawData.TYPE_TUNNEL) {
                if (!settings.isShowTunnel()) continue;
                fill = 0xFF69F0AE; stroke = 0xFF00C853; dot = 0xFF007A36;
            } else if (s.type == LinearStructureDrawData.TYPE_WALL) {
                if (!settings.isShowWall()) continue;
                fill = 0xFFFFB74D; stroke = 0xFFFF6D00; dot = 0xFFD84315;
            } else {
                if (!settings.isShowBridge()) continue;
                fill = 0xFF40C4FF; stroke = 0xFF039BE5; dot = 0xFF01579B;
            }

            // 分带闭合多边形
            if (s.bands != null) {
                lsFillPaint.setColor(fill);
                lsStrokePaint.setColor(stroke);
                for (List<double[]> band : s.bands) {
                    if (band == null || band.size() < 3) continue;
                    linearPath.reset();
                    linearPath.moveTo(toScreenX(band.get(0)[0], band.get(0)[1]),
                                      toScreenY(band.get(0)[0], band.get(0)[1]));
                    for (int i = 1; i < band.size(); i++) {
                        linearPath.lineTo(toScreenX(band.get(i)[0], band.get(i)[1]),
                                          toScreenY(band.get(i)[0], band.get(i)[1]));
                    }
                    linearPath.close();
                    canvas.drawPath(linearPath, lsFillPaint);
                    canvas.drawPath(linearPath, lsStrokePaint);
                }
            }
            // 圆点（半径按实际尺寸，最小 2px）
            if (s.dots != null) {
                lsDotPaint.setColor(dot);
                // Dot radius is metres times effective pixels per metre, with a 2 px floor so dots
                // stay visible when zoomed out. Entries with fewer than three values are skipped.
                float pxPerMeter = scale * zoomFactor;
                for (double[] pt : s.dots) {
                    if (pt == null || pt.length < 3) continue;
                    float rPx = (float) (pt[2] * pxPerMeter);
                    if (rPx < 2f) rPx = 2f;
                    canvas.drawCircle(toScreenX(pt[0], pt[1]), toScreenY(pt[0], pt[1]), rPx, lsDotPaint);
                }
            }

            // 线状结构名称 + 桩号标注
            drawLinearStructureLabel(canvas, s, stroke);
        }
    }

    /** 绘制线状结构名称 + 桩号范围标签，沿标签方向角旋转并向一侧偏移 */
    private void drawLinearStructureLabel(Canvas canvas, LinearStructureDrawData s, int color) {
        // Nothing is drawn without an anchor, or when there is neither a name nor a complete
        // station range.
        if (Double.isNaN(s.labelX) || Double.isNaN(s.labelY)) return;
        StringBuilder sb = new StringBuilder();
        if (s.name != null && !s.name.isEmpty()) sb.append(s.name);
        if (!Double.isNaN(s.startStation) && !Double.isNaN(s.endStation)) {
            if (sb.length() > 0) sb.append(" ");
            sb.append(formatStation(s.startStation)).append("~").append(formatStation(s.endStation));
        }
        if (sb.length() == 0) return;
        String label = sb.toString();

        textPaint.setTextSize(36 * annotTextScale);
        textPaint.setColor(color);
        textPaint.setTextAlign(s.labelSide > 0 ? Paint.Align.RIGHT : Paint.Align.LEFT);
        float cx = toScreenX(s.labelX, s.labelY);
        float cy = toScreenY(s.labelX, s.labelY);

        // 偏移方向 = 工程坐标 (sin α, -cos α) 的 1m 向量在屏幕上的单位向量
        double dirX2 = Double.isNaN(s.labelAzimuth) ? 0.0 : Math.sin(s.labelAzimuth);
        // (sin α, −cos α) is the along direction (cos α, sin α) turned by −90°. Projecting a 1 m
        // step to the screen and dividing by pixels per metre gives a screen unit vector that
        // already includes the axis flip.
        double dirY2 = Double.isNaN(s.labelAzimuth) ? 0.0 : -Math.cos(s.labelAzimuth);
        float pxPerMeter = scale * zoomFactor;
        if (pxPerMeter > 0) {
            float dxOut = toScreenX(s.labelX + dirX2, s.labelY + dirY2) - cx;
            float dyOut = toScreenY(s.labelX + dirX2, s.labelY + dirY2) - cy;
            if (dxOut * dxOut + dyOut * dyOut > 0.0001f) {
                float ux = dxOut / pxPerMeter, uy = dyOut / pxPerMeter;
                int sign = (s.labelSide != 0 ? s.labelSide : -1);
                float chSize = textPaint.measureText("0");
                // The push is half the band width in pixels plus one digit's width, negated for
                // the negative side. Example: halfMeters 6 at 2 px/m with a 20 px digit gives 32
                // px.
                float dist = sign * ((float) s.halfMeters * pxPerMeter + chSize);
                cx += ux * dist;
                cy += uy * dist;
            }
        }

        canvas.save();
        canvas.translate(cx, cy);
        if (!Double.isNaN(s.labelAzimuth)) {
            // Text is rotated by the azimuth converted to degrees. With a NaN azimuth it stays
            // horizontal, and the sideways push above is zero.
            canvas.rotate((float) Math.toDegrees(s.labelAzimuth));
        }
        float tx = (s.labelSide > 0 ? 0f : 8f);
        float ty = -8f;
        canvas.drawText(label, tx, ty, textPaint);
        canvas.restore();
    }

    /** 绘制已测量点 (三角形) + 名称或沿方向角的桩号标签 */
    private void drawMeasuredPoints(Canvas canvas) {
        if (measuredPoints.isEmpty()) return;

        // Paint state is reset first, because other draw methods change textPaint's size, colour
        // and alignment.
        measuredPointPaint.setColor(0xFFE040FB);
        measuredPointPaint.setStyle(Paint.Style.FILL);
        measuredPointPaint.setStrokeWidth(0);
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setTextSize(36 * annotTextScale);
        textPaint.setColor(0xFFFFFFFF);

        for (MeasuredPoint mp : measuredPoints) {
            float sx = toScreenX(mp.x, mp.y);
            float sy = toScreenY(mp.x, mp.y);

            // 小三角形标记
            int sz = 20;
            // Upward-pointing triangle: apex 20 px above the point, base 16 px below it, 32 px
            // wide.
            Path trian = new Path();
            trian.moveTo(sx, sy - sz);
            trian.lineTo(sx - sz*0.8f, sy + sz*0.8f);
            trian.lineTo(sx + sz*0.8f, sy + sz*0.8f);
            trian.close();
            canvas.drawPath(trian, measuredPointPaint);

            if (!Double.isNaN(mp.station)) {
                float cosA = (float) Math.cos(mp.azimuth);
                float sinA = (float) Math.sin(mp.azimuth);
                String stationStr = mp.name + "：" + formatStation(mp.station);
                textPaint.setTextAlign(Paint.Align.CENTER);
                textPaint.setTextSize(30 * annotTextScale);
                textPaint.setColor(0xFFFFEB3B);
                // The label's centre is placed half its width plus 40 px along the azimuth, so its
                // near end stays 40 px from the marker whatever the text length. The rotation then
                // aligns the text with that direction.
                float dist = textPaint.measureText(stationStr) / 2f + 40;
                float infoX = sx + cosA * dist;
                float infoY = sy + sinA * dist;
                canvas.save();
                canvas.rotate((float) Math.toDegrees(mp.azimuth), infoX, infoY);
                canvas.drawText(stationStr, infoX, infoY, textPaint);
                canvas.restore();
            } else if (mp.name != null && !mp.name.isEmpty()) {
                textPaint.setTextAlign(Paint.Align.CENTER);
                // Name labels use a fixed 36 px size, unaffected by annotTextScale.
                textPaint.setTextSize(36);
                textPaint.setColor(0xFFFFFFFF);
                canvas.drawText(mp.name, sx, sy - 26, textPaint);
            }
        }
    }

    /** 绘制采点间连线 */
    private void drawMeasureLines(Canvas canvas) {
        // Lines need at least two points; closing and filling need three.
        if (measureMode == 0 || measuredPoints.size() < 2) return;

        measureLinePaint.setColor(0xFFFF6F00);
        measureLinePaint.setStyle(Paint.Style.STROKE);
        measureLinePaint.setStrokeWidth(4f);

        Path path = new Path();
        for (int i = 0; i < measuredPoints.size(); i++) {
            MeasuredPoint mp = measuredPoints.get(i);
            float sx = toScreenX(mp.x, mp.y);
            float sy = toScreenY(mp.x, mp.y);
            if (i == 0) path.moveTo(sx, sy);
            else path.lineTo(sx, sy);
        }

        // 封闭多边形（最后一点到第一点）
        if (measureMode == 2 && measuredPoints.size() >= 3) {
            MeasuredPoint first = measuredPoints.get(0);
            path.lineTo(toScreenX(first.x, first.y), toScreenY(first.x, first.y));
        }
        canvas.drawPath(path, measureLinePaint);

        // 多边形半透明填充
        if (measureMode == 2 && measuredPoints.size() >= 3) {
            measureFillPaint.setColor(0x26FF6F00);
            measureFillPaint.setStyle(Paint.Style.FILL);
            Path fillPath = new Path();
            for (int i = 0; i < measuredPoints.size(); i++) {
                MeasuredPoint mp = measuredPoints.get(i);
                float sx = toScreenX(mp.x, mp.y);
                float sy = toScreenY(mp.x, mp.y);
                if (i == 0) fillPath.moveTo(sx, sy);
                else fillPath.lineTo(sx, sy);
            }
            fillPath.close();
            canvas.drawPath(fillPath, measureFillPaint);
        }

        // 边长标签
        measureTextPaint.setColor(0xFFFF6F00);
        measureTextPaint.setTextSize(26 * annotTextScale);
        measureTextPaint.setTextAlign(Paint.Align.CENTER);

        // 封闭时多画一条边（最后一个点到第一个点）
        int edgeCount = measureMode == 2 && measuredPoints.size() >= 3
                ? measuredPoints.size() : measuredPoints.size() - 1;
        // In closed mode the modulo wraps the last edge back to point 0. Four points give four
        // labelled edges when closed and three when open. The distances are horizontal only.
        for (int i = 0; i < edgeCount; i++) {
            MeasuredPoint a = measuredPoints.get(i);
            MeasuredPoint b = measuredPoints.get((i + 1) % measuredPoints.size());
            double dist = Math.hypot(a.x - b.x, a.y - b.y);
            float mx = (toScreenX(a.x, a.y) + toScreenX(b.x, b.y)) / 2;
            float my = (toScreenY(a.x, a.y) + toScreenY(b.x, b.y)) / 2;
            canvas.drawText(DisplayFormatter.distM(getContext(), dist),
                    mx, my - 8, measureTextPaint);
        }
    }

    /** 绘制中线整桩号标签（已有点命中整桩号时直接标注，直线段内插补齐） */
    private void drawCenterLineStations(Canvas canvas) {
        if (centerLinePoints == null || centerLinePoints.isEmpty()) return;
        // The interval comes from the current scale-bar value, so labels thin out as the view
        // zooms out.
        int stationInterval = getStationLabelInterval();
        if (stationInterval <= 0) return;
        stationLabelPaint.setTextAlign(Paint.Align.CENTER);

        // Keys are station / interval and are shared by both passes, so no station is labelled
        // twice.
        Set<Long> drawnStations = new HashSet<>();

        for (double[] pt : centerLinePoints) {
            if (pt.length < 5) continue;
            double station = pt[4];
            if (Double.isNaN(station)) continue;

            // First pass: a vertex within 0.5 m of a multiple is labelled at its own position and
            // azimuth. Example: with 100 m spacing, a vertex at 1299.7 gets key 13 and the label
            // 1300.
            long stationKey = Math.round(station / stationInterval);
            double roundedStation = stationKey * stationInterval;
            if (Math.abs(station - roundedStation) <= 0.5 && drawnStations.add(stationKey)) {
                drawStationLabel(canvas, pt[0], pt[1], pt[2], roundedStation);
            }
        }

        for (int i = 0; i < centerLinePoints.size() - 1; i++) {
            double[] start = centerLinePoints.get(i);
            double[] end = centerLinePoints.get(i + 1);
            if (start.length < 5 || end.length < 5) continue;
            // The second pass fills gaps only on straight-type segments, where linear
            // interpolation lies on the line. Segments with missing or non-increasing stations are
            // skipped.
            if ((int) start[3] != 0) continue;

            double startStation = start[4];
            double endStation = end[4];
            if (Double.isNaN(startStation) || Double.isNaN(endStation) || endStation <= startStation) {
                continue;
            }

            double segmentTotal = endStation - startStation;
            // Multiples strictly between the segment's end stations are interpolated. Example: 120
            // to 480 with 100 m spacing gives keys 2..4, and 200 lies at t = 80/360 ≈ 0.22 along
            // the segment. Multiples equal to an end station are left to the first pass.
            long startKey = (long) Math.floor(startStation / stationInterval) + 1;
            long endKey = ((long) Math.ceil(endStation / stationInterval)) - 1;
            for (long stationKey = startKey; stationKey <= endKey; stationKey++) {
                if (!drawnStations.add(stationKey)) continue;

                double station = stationKey * stationInterval;
                double t = (station - startStation) / segmentTotal;
                if (t < 0 || t > 1) continue;

                double x = start[0] + (end[0] - start[0]) * t;
                double y = start[1] + (end[1] - start[1]) * t;
                // The segment's start azimuth orients every interpolated label on it.
                double azimuth = start[2];
                drawStationLabel(canvas, x, y, azimuth, station);
            }
        }
    }

    /** 绘制单个桩号标签：圆点 + 沿方向角偏移 40px、带半透明背景的桩号文字 */
    private void drawStationLabel(Canvas canvas, double x, double y, double azimuthRad, double station) {
        // The dot, background and text are all sized in screen pixels. The canvas is rotated about
        // the label anchor, so the background box turns with the text.
        float sx = toScreenX(x, y);
        float sy = toScreenY(x, y);

        // 圆点
        canvas.drawCircle(sx, sy, 4, keyPointPaint);

        String label = formatStation(station);
        stationLabelPaint.setColor(0xFFFFFFFF);
        stationLabelPaint.setTextSize(36 * annotTextScale);
        float offset = 40f;
        // The azimuth is used directly as a screen angle for both the offset and the rotation.
        float lx = sx + (float) Math.cos(azimuthRad) * offset;
        float ly = sy + (float) Math.sin(azimuthRad) * offset;
        float rotateAngle = (float) Math.toDegrees(azimuthRad);
        canvas.save();
        canvas.rotate(rotateAngle, lx, ly);
        // 先画背景
        float strW = stationLabelPaint.measureText(label);
        Paint.FontMetrics fm = stationLabelPaint.getFontMetrics();
        float strH = fm.descent - fm.ascent;
        stationBgPaint.setColor(0x99000000);
        canvas.drawRect(lx - strW / 2 - 8, ly - strH + 4, lx + strW / 2 + 8, ly + 8, stationBgPaint);
        canvas.drawText(label, lx, ly, stationLabelPaint);
        canvas.restore();
    }

    /** 依据比例尺刻度决定桩号标注间隔 */
    private int getStationLabelInterval() {
        double scaleValue = currentScaleValue;
        // Worked example: a 50 m scale bar gives labels every 100 m; anything above 100 m gives
        // 1000 m.
        if (scaleValue <= 2) return 10;
        if (scaleValue <= 5) return 20;
        if (scaleValue <= 10) return 50;
        if (scaleValue <= 50) return 100;
        if (scaleValue <= 100) return 500;
        return 1000;
    }

    /** 桩号格式化：K0+000 / K0+000.123 */
    private String formatStation(double station) {
        // Integer division truncates toward zero, so negative stations are shifted to keep the
        // metre part in [0, 1000). For example, −50 becomes K-1+950.
        int kmPart = (int) (station / 1000);
        double mPart = station % 1000;
        if (mPart < 0) {
            kmPart -= 1;
            mPart += 1000;
        }
        // 与整数相差小于 1e-6 视为整米
        if (Math.abs(mPart - Math.round(mPart)) < 1e-6) {
            // Values within 1e-6 of a whole metre print without decimals. A value that rounds up
            // to 1000 carries into the kilometre: 999.9999999 prints as K1+000.
            long rm = Math.round(mPart);
            if (rm >= 1000) { kmPart += 1; rm -= 1000; }
            return String.format(Locale.US, "K%d+%03d", kmPart, (int) rm);
        } else {
            // Otherwise the metre part is printed with three decimals and zero-padded to seven
            // characters: 12345.6 prints as K12+345.600. A fraction that rounds up to 1000 carries
            // the same way.
            mPart = Math.round(mPart * 1000) / 1000.0;
            if (mPart >= 1000) { kmPart++; mPart -= 1000; }
            return String.format(Locale.US, "K%d+%07.3f", kmPart, mPart);
        }
    }

    /** 绘制测站、后视点及测站到后视点 / 目标点的连线 */
    private void drawStationBacksight(Canvas canvas) {
        // Without a station nothing here is drawn, even when a backsight or a target exists.
        if (Double.isNaN(stationX) || Double.isNaN(stationY)) return;

        float ssx = toScreenX(stationX, stationY);
        float ssy = toScreenY(stationX, stationY);

        boolean hasBs = !Double.isNaN(backsightX) && !Double.isNaN(backsightY);
        boolean hasTrackTarget = !Double.isNaN(targetX) && !Double.isNaN(targetY);

        if (hasBs) {
            float bsx = toScreenX(backsightX, backsightY);
            float bsy = toScreenY(backsightX, backsightY);
            double dist = Math.hypot(backsightX - stationX, backsightY - stationY);
            // Height difference is target height + prism height − station height − instrument
            // height; for example, 102 + 1.8 − 100 − 1.5 = 2.3. It becomes null, and the label
            // omits it, when either height is NaN.
            Double dh = (!Double.isNaN(backsightH) && !Double.isNaN(stationH))
                        ? (Double) (backsightH + prismHeight - stationH - instrumentHeight) : null;
            drawStationLink(canvas, ssx, ssy, bsx, bsy, 0xFF4CAF50, 0xFF4CAF50,
                    bearing(stationX, stationY, backsightX, backsightY), dist, dh);
        }
        // The target link uses the staking target, so it appears whenever a target point is set.
        if (hasTrackTarget) {
            float tx = toScreenX(targetX, targetY);
            float ty = toScreenY(targetX, targetY);
            double dist = Math.hypot(targetX - stationX, targetY - stationY);
            Double dh = (!Double.isNaN(targetZ) && !Double.isNaN(stationH))
                        ? (Double) (targetZ + prismHeight - stationH - instrumentHeight) : null;
            drawStationLink(canvas, ssx, ssy, tx, ty, 0xFFF44336, 0xFFF44336,
                    bearing(stationX, stationY, targetX, targetY), dist, dh);
        }

        // 测站图标（三脚架 + 仪器）
        Paint stationPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        stationPaint.setColor(0xFFFAFAFA);
        stationPaint.setStyle(Paint.Style.STROKE);
        stationPaint.setStrokeWidth(3);

        // The tripod icon spans 25 px each side and 30 px below the station point, with the
        // instrument circle 13 px above it.
        float doorY = ssy + 30;
        float widthR = 25;
        canvas.drawLine(ssx - widthR, doorY, ssx, ssy, stationPaint);
        canvas.drawLine(ssx + widthR, doorY, ssx, ssy, stationPaint);
        canvas.drawLine(ssx, ssy, ssx, doorY, stationPaint);
        canvas.drawLine(ssx - widthR, doorY, ssx + widthR, doorY, stationPaint);
        canvas.drawCircle(ssx, ssy - 13, 12, stationPaint);
        stationPaint.setStyle(Paint.Style.FILL);
        stationPaint.setColor(0xFFFFC107);
        canvas.drawCircle(ssx, ssy - 13, 6, stationPaint);
        canvas.drawCircle(ssx, ssy, 3, stationPaint);

        // 后视点图标
        if (hasBs) {
            float bsx = toScreenX(backsightX, backsightY);
            float bsy = toScreenY(backsightX, backsightY);

            Paint bsPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            bsPaint.setColor(0xFF4CAF50);
            bsPaint.setStyle(Paint.Style.STROKE);
            bsPaint.setStrokeWidth(3);

            canvas.drawLine(bsx, bsy, bsx, bsy + 30, bsPaint);
            canvas.drawCircle(bsx, bsy, 20, bsPaint);
            bsPaint.setStyle(Paint.Style.FILL);
            bsPaint.setColor(0xFFFAFAFA);
            canvas.drawCircle(bsx, bsy, 9, bsPaint);
            canvas.drawCircle(bsx, bsy, 3, bsPaint);
        }

        // 测站 / 后视文字标签
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(40 * annotTextScale);
        textPaint.setColor(0xFFFFEB3B);
        String stationLabel = stationPointCode.isEmpty() ? "测站" : "测站(" + stationPointCode + ")";
        canvas.drawText(stationLabel, ssx, ssy - 30, textPaint);

        if (hasBs) {
            float bsx = toScreenX(backsightX, backsightY);
            float bsy = toScreenY(backsightX, backsightY);
            textPaint.setColor(0xFF4CAF50);
            String bsLabel = backsightPointCode.isEmpty() ? "后视" : "后视(" + backsightPointCode + ")";
            canvas.drawText(bsLabel, bsx, bsy - 34, textPaint);
        }
    }

    /** 画一条虚线连线，线两侧分别标注方位角与距离/高差 */
    private void drawStationLink(Canvas canvas, float ssx, float ssy, float px, float py,
                                 int lineColor, int textColor, double brng,
                                 double dist, Double dh) {
        // 虚线
        Paint dashPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dashPaint.setColor(lineColor);
        dashPaint.setStrokeWidth(3);
        dashPaint.setStyle(Paint.Style.STROKE);
        dashPaint.setPathEffect(new DashPathEffect(new float[]{12, 8}, 0));
        canvas.drawLine(ssx, ssy, px, py, dashPaint);
        dashPaint.setPathEffect(null);

        float mx = (ssx + px) / 2, my = (ssy + py) / 2;
        // Angle of the line on screen in degrees. Flipping by 180° keeps the text upright, and
        // swapping the two lines keeps the bearing on the same side of the line after the flip.
        float angle = (float) Math.toDegrees((float) Math.atan2(py - ssy, px - ssx));
        // 翻转 —— 防止文字倒置
        boolean flipped = angle > 90 || angle < -90;
        if (flipped) angle += 180;

        // 文字内容
        String brngStr = "方位角 " + DisplayFormatter.angle(getContext(), brng);
        // The distance is horizontal. The height difference is appended only when one was
        // computed.
        String line2 = dh != null
                ? "距离 " + DisplayFormatter.distM(getContext(), dist) + " 高差 " + DisplayFormatter.coordSM(getContext(), dh)
                : "距离 " + DisplayFormatter.distM(getContext(), dist);

        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(40 * followTextScale);
        textPaint.setColor(textColor);
        float textH = textPaint.getTextSize();
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        float lineOff = textH / 2;
        // yOff1 puts the first line's descent half a text size above the line; yOff2 puts the
        // second line's ascent half a text size below it.
        float yOff1 = -(fm.descent + lineOff);           // 线上方
        float yOff2 = lineOff - fm.ascent;               // 线下方

        canvas.save();
        canvas.translate(mx, my);
        canvas.rotate(angle);
        // 翻转时两行交换位置
        float drawY1 = flipped ? yOff2 : yOff1;
        float drawY2 = flipped ? yOff1 : yOff2;
        canvas.drawText(brngStr, 0, drawY1, textPaint);
        canvas.drawText(line2, 0, drawY2, textPaint);
        canvas.restore();
    }

    /** 方位角（弧度，0~2π） */
    private double bearing(double x1, double y1, double x2, double y2) {
        // With X north and Y east, atan2(dy, dx) measures clockwise from north. Negative results
        // are wrapped, so due east gives π/2 and due west 3π/2.
        double angle = Math.atan2(y2 - y1, x2 - x1);
        if (angle < 0) angle += 2 * Math.PI;
        return angle;
    }

    /** 绘制当前点标记与跟随标注 */
    private void drawCurrentPoint(Canvas canvas) {
        if (Double.isNaN(currentX) || Double.isNaN(currentY)) return;

        float sx, sy;
        // 无中线/区域/CAD 数据时，当前点居屏幕中央
        boolean hasData = (centerLinePoints != null && !centerLinePoints.isEmpty())
                || areaMode || !cadPoints.isEmpty() || !cadPaths.isEmpty();
        // With any map data the marker follows the map. Otherwise it sits at the view centre,
        // matching the ±100 m bounds that onDraw uses in that case.
        if (hasData) {
            sx = toScreenX(currentX, currentY);
            sy = toScreenY(currentX, currentY);
        } else {
            sx = (float) getWidth() / 2f;
            sy = (float) getHeight() / 2f;
        }

        // 图钉模式画定位图钉，否则画十字靶心
        if (interiorPinMode || measurePinMode) {
            drawLocationPin(canvas, sx, sy);
        } else {
            canvas.drawLine(sx - 25, sy, sx + 25, sy, crossPaint);
            canvas.drawLine(sx, sy - 25, sx, sy + 25, crossPaint);
            canvas.drawCircle(sx, sy, 25, crossPaint);
            canvas.drawCircle(sx, sy, 4, pointPaint);
        }

        // Label modes are checked in order: line/area staking, then point staking, then structure
        // staking, then the default labels. Each mode returns after drawing its own labels.
        if (lineStakeMode) {
            // 线放样 / 区域放样 / 吸附坐标
            textPaint.setTextAlign(Paint.Align.LEFT);
            textPaint.setTextSize(40 * followTextScale);
            float lblX = sx + 25 + 15;
            if (!Double.isNaN(lineStation)) {
                textPaint.setColor(0xFFFF9800);
                // The first value is an X deviation in snap mode, a boundary length in area
                // staking, and a station otherwise. The second is Y in snap mode, otherwise a side
                // word plus distance, with zero counting as 右.
                String sl = areaSnapMode ? ("X: " + DisplayFormatter.coordSM(getContext(), lineStation))
                          : areaStakeMode ? ("长度: " + DisplayFormatter.distM(getContext(), lineStation))
                          : ("桩: " + formatStation(lineStation));
                canvas.drawText(sl, lblX, sy - 25 - 15, textPaint);
            }
            if (!Double.isNaN(lineOffset)) {
                textPaint.setColor(0xFF40C4FF);
                String sl = areaSnapMode ? ("Y: " + DisplayFormatter.coordSM(getContext(), lineOffset))
                           : "偏: " + (lineOffset >= 0 ? "右" : "左")
                             + DisplayFormatter.distM(getContext(), Math.abs(lineOffset));
                canvas.drawText(sl, lblX, sy + 12, textPaint);
            }
            if (!Double.isNaN(lineElevDiff)) {
                textPaint.setColor(0xFF00E676);
                canvas.drawText("高差: " + DisplayFormatter.coordSM(getContext(), lineElevDiff),
                        lblX, sy + 25 + 50, textPaint);
            }
            return;
        }

        if (stakeTrackingMode) {
            textPaint.setTextAlign(Paint.Align.LEFT);
            textPaint.setTextSize(40 * followTextScale);
            float lblX = sx + 25 + 15;
            if (!Double.isNaN(stakeDevX)) {
                textPaint.setColor(0xFFFF9800);
                canvas.drawText("X: " + DisplayFormatter.coordSM(getContext(), stakeDevX), lblX, sy - 25 - 15, textPaint);
            }
            if (!Double.isNaN(stakeDevY)) {
                textPaint.setColor(0xFF40C4FF);
                canvas.drawText("Y: " + DisplayFormatter.coordSM(getContext(), stakeDevY), lblX, sy + 12, textPaint);
            }
            if (!Double.isNaN(stakeDevZ)) {
                textPaint.setColor(0xFF00E676);
                canvas.drawText("Z: " + DisplayFormatter.coordSM(getContext(), stakeDevZ), lblX, sy + 25 + 50, textPaint);
            }
            return;
        }

        if (structureStakingMode) {
            textPaint.setTextAlign(Paint.Align.LEFT);
            textPaint.setTextSize(40 * followTextScale);
            float lblX = sx + 25 + 15;
            // Front/back depends on both the sign and axisFrame. With axisFrame true, a
            // non-negative deviation reads 后 and a negative one 前; with axisFrame false the words
            // swap. A non-negative Y deviation reads 左.
            if (!Double.isNaN(deviationX)) {
                // axisFrame 决定前/后的判定方向
                String sl = (deviationX >= 0 ? axisFrame : !axisFrame) ? "后" : "前";
                sl += DisplayFormatter.distM(getContext(), Math.abs(deviationX));
                textPaint.setColor(0xFFFF9800);
                canvas.drawText(sl, lblX, sy - 25 - 15, textPaint);
            }
            if (!Double.isNaN(deviationY)) {
                String sl = deviationY >= 0 ? "左" : "右";
                sl += DisplayFormatter.distM(getContext(), Math.abs(deviationY));
                textPaint.setColor(0xFF40C4FF);
                canvas.drawText(sl, lblX, sy + 12, textPaint);
            }
            if (!Double.isNaN(deviationZ)) {
                String sl = DisplayFormatter.coordSM(getContext(), deviationZ);
                textPaint.setColor(0xFF00E676);
                canvas.drawText(sl, lblX, sy + 25 + 50, textPaint);
            }
            return;
        }

        // 默认：桩号 / 偏距 / 高差
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setTextSize(followTextScale * 40);
        float dataX = sx + 25 + 15;
        if (!hideCurrentPointLabel) {
            textPaint.setColor(0xFFFF9800);
            String stationStr = formatStation(projStation);
            canvas.drawText(stationStr, dataX, sy - 25 - 15, textPaint);
        }

        // A zero offset reads 右. A non-empty followRightText replaces the whole offset line; without
        // it a hidden label hides the offset line too.
        String offsetStr = projOffset >= 0 ? "右" : "左";
        String offsetText;
        if (followRightText != null && !followRightText.isEmpty()) {
            offsetText = followRightText;
        } else if (hideCurrentPointLabel) {
            offsetText = "";
        } else {
            offsetStr += DisplayFormatter.distM(getContext(), Math.abs(projOffset));
            offsetText = offsetStr;
        }
        textPaint.setColor(0xFF40C4FF);
        canvas.drawText(offsetText, dataX, sy + 12, textPaint);

        // The third line appears only when both the measured and the design elevation are known.
        if (!Double.isNaN(currentAltitude) && !Double.isNaN(designElevation)) {
            double delta = currentAltitude - designElevation;
            textPaint.setColor(0xFF00E676);
            canvas.drawText(DisplayFormatter.coordSM(getContext(), delta), dataX, sy + 25 + 50, textPaint);
        }
    }

    /** 水滴形定位图钉（红色 + 白色圆孔，尖端指向当前点） */
    private void drawLocationPin(Canvas canvas, float sx, float sy) {
        // 24x24 图钉路径放大 3 倍，尖端 (12, 22) 对齐到 (sx, sy)
        Matrix matrix = new Matrix();
        // The pin is defined on a 24-unit grid. Scaling by 3 and translating by the tip (12, 22) ×
        // 3 puts the tip exactly on (sx, sy).
        matrix.setScale(3f, 3f);
        matrix.postTranslate(sx - 12 * 3, sy - 22 * 3);

        Path pin = new Path();
        pin.moveTo(12, 2);
        pin.cubicTo(7.58f, 2, 4, 5.58f, 4, 10);
        pin.cubicTo(4, 15.25f, 12, 22, 12, 22);
        pin.cubicTo(12, 22, 20, 15.25f, 20, 10);
        pin.cubicTo(20, 5.58f, 16.42f, 2, 12, 2);
        pin.close();
        pin.transform(matrix);

        // 红色填充
        Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bgPaint.setColor(0xFFF44336);
        bgPaint.setStyle(Paint.Style.FILL);
        canvas.drawPath(pin, bgPaint);

        // 中心白色圆孔
        Paint holePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        holePaint.setColor(0xFFFFFFFF);
        // The hole centre is grid point (12, 10), which after scaling sits 36 px above the tip
        // with a radius of 7.5 px.
        canvas.drawCircle(sx, sy - 12 * 3, 2.5f * 3, holePaint);
    }

    /** 目标点准星：圆环 + 十字线 + 虚线连接当前点 + 标签 */
    private void drawTargetPoint(Canvas canvas) {
        if (Double.isNaN(targetX) || Double.isNaN(targetY)) return;

        // The target is always drawn at its projected screen position.
        float tx = toScreenX(targetX, targetY);
        float ty = toScreenY(targetX, targetY);
        float ringRadius = 25;
        float centerDot = 4;
        float crossLen = 25;
        int ringColor = 0xFFF44336;  // 红

        Paint tPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        tPaint.setColor(ringColor);
        tPaint.setStyle(Paint.Style.STROKE);
        tPaint.setStrokeWidth(3);

        // 圆环
        canvas.drawCircle(tx, ty, ringRadius, tPaint);
        canvas.drawCircle(tx, ty, centerDot, tPaint);

        // 十字线
        tPaint.setStyle(Paint.Style.FILL);
        tPaint.setColor(ringColor);
        canvas.drawLine(tx - crossLen, ty, tx + crossLen, ty, tPaint);
        canvas.drawLine(tx, ty - crossLen, tx, ty + crossLen, tPaint);

        // 虚线连接当前点
        if (!Double.isNaN(currentX) && !Double.isNaN(currentY)) {
            // The dashed link starts at the current position's projected screen point and ends at
            // the target.
            float cx = toScreenX(currentX, currentY);
            float cy = toScreenY(currentX, currentY);
            Paint dashPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            dashPaint.setColor(ringColor);
            dashPaint.setStrokeWidth(2);
            dashPaint.setStyle(Paint.Style.STROKE);
            dashPaint.setPathEffect(new DashPathEffect(new float[]{8, 4}, 0));
            canvas.drawLine(cx, cy, tx, ty, dashPaint);
            dashPaint.setPathEffect(null);
        }

        textPaint.setTextSize(annotTextScale * 40);
        textPaint.setColor(ringColor);

        // 桩号/偏距标签画在右侧并垂直居中，否则名称画在上方
        if (targetStationText != null) {
            textPaint.setTextAlign(Paint.Align.LEFT);
            Paint.FontMetrics fm = textPaint.getFontMetrics();
            float lineH = fm.descent - fm.ascent;
            float sx = tx + ringRadius;
            if (targetOffsetText != null) {
                // The two lines form a block 2 × lineH tall, centred on the target. The first
                // baseline is at startY − ascent; the second is one line lower.
                float startY = ty - lineH;
                canvas.drawText(targetStationText, sx, startY - fm.ascent, textPaint);
                canvas.drawText(targetOffsetText, sx, startY - fm.ascent + lineH, textPaint);
            } else {
                // A single line is centred vertically by placing its baseline at ty − (ascent +
                // descent) / 2.
                float baselineY = ty - (fm.ascent + fm.descent) / 2f;
                canvas.drawText(targetStationText, sx, baselineY, textPaint);
            }
        } else {
            textPaint.setTextAlign(Paint.Align.CENTER);
            // Falls back to the literal 目标 when no name is set.
            String text = (targetName != null && !targetName.isEmpty()) ? targetName : "目标";
            canvas.drawText(text, tx, ty - crossLen - 10, textPaint);
        }
    }

    /** 绘制当前点到投影点的虚线，interiorPinMode 下隐藏 */
    private void drawProjectionLine(Canvas canvas) {
        if (interiorPinMode) return;
        if (Double.isNaN(currentX) || Double.isNaN(currentY)
                || Double.isNaN(projX) || Double.isNaN(projY)) return;

        float sx = toScreenX(currentX, currentY);
        float sy = toScreenY(currentX, currentY);
        float px = toScreenX(projX, projY);
        float py = toScreenY(projX, projY);

        // The dash effect is set and removed around this draw, so projLinePaint is left without a
        // path effect afterwards.
        projLinePaint.setPathEffect(new DashPathEffect(new float[]{10, 5}, 0));
        canvas.drawLine(sx, sy, px, py, projLinePaint);
        projLinePaint.setPathEffect(null);
    }

    /** 绘制投影点，interiorPinMode 下隐藏 */
    private void drawProjectionPoint(Canvas canvas) {
        if (interiorPinMode) return;
        if (Double.isNaN(projX) || Double.isNaN(projY)) return;
        canvas.drawCircle(toScreenX(projX, projY), toScreenY(projX, projY), 8, projPointPaint);
    }

    /** 底部信息：经纬度 / 桩号偏距 / 高程高差 */
    private void drawInfoPanel(Canvas canvas, int w, int h) {
        // Lines stack upward from 10 px above the bottom edge. Each drawn line moves the next one
        // 42 px higher, so missing sections leave no gaps.
        float textY = h - 10;
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setTextSize(36 * annotTextScale);

        if (!Double.isNaN(currentLat) && !Double.isNaN(currentLon)) {
            String latStr = CoordinateConverter.degToDmsString(currentLat);
            String lonStr = CoordinateConverter.degToDmsString(currentLon);
            textPaint.setColor(0xCCFFFFFF);
            canvas.drawText(latStr + "   " + lonStr, 10, textY, textPaint);
            textY -= 42;
        }

        if (!Double.isNaN(projX) && !Double.isNaN(projY)) {
            String offsetStr = projOffset >= 0 ? "右" : "左";
            String info = "桩号: " + formatStation(projStation)
                    + "  偏距: " + offsetStr + DisplayFormatter.distM(getContext(), Math.abs(projOffset));
            textPaint.setColor(0xCCFFFF00);
            canvas.drawText(info, 10, textY, textPaint);
            textY -= 42;
        }

        // 实测Z — 设计Z — 高差
        if (!Double.isNaN(currentAltitude)) {
            String heightText;
            if (!Double.isNaN(designElevation)) {
                double dz = currentAltitude - designElevation;
                heightText = "实测Z:" + DisplayFormatter.coord(getContext(), currentAltitude)
                        + "  设计Z:" + DisplayFormatter.coord(getContext(), designElevation)
                        + "  高差:" + DisplayFormatter.coordS(getContext(), dz);
            } else {
                heightText = "实测Z:" + DisplayFormatter.coord(getContext(), currentAltitude)
                        + "  设计Z:--  高差:--";
            }
            textPaint.setColor(0xCCFF6600);
            canvas.drawText(heightText, 10, textY, textPaint);
        }
    }

    /** 在 1-2-5 序列中选像素长度不小于 60 的最小刻度，均不满足时取最大值 */
    private void updateScaleValue() {
        // Worked example: at 1.92 px/m, 50 m is the first candidate reaching 60 px (96 px). If no
        // candidate reaches 60 px, the loop ends on 10000.
        float effScale = scale * zoomFactor;
        if (effScale <= 0) return;
        double metersPerPixel = 1.0 / effScale;
        double[] candidates = {1, 2, 5, 10, 20, 50, 100, 200, 500, 1000, 2000, 5000, 10000};
        double best = candidates[0];
        for (double c : candidates) {
            best = c;
            if (c / metersPerPixel >= 60) break;
        }
        currentScaleValue = best;
    }

    /** 右上比例尺：显示 updateScaleValue 选出的刻度 */
    private void drawScaleBar(Canvas canvas, int w, int h) {
        float effScale = scale * zoomFactor;
        if (effScale <= 0) return;

        double rValue = currentScaleValue;

        float barY = 60;
        float endX = w - 100;
        // The bar length is the value times effective pixels per metre; 50 m at 1.92 px/m is 96
        // px. The bar is anchored 100 px from the right edge and grows leftward.
        float startX = endX - (float) (rValue / (1.0 / effScale));

        // 背景
        Paint bgPaint = new Paint();
        bgPaint.setColor(0x66000000);
        canvas.drawRoundRect(startX - 10, barY - 28, endX + 10, barY + 18, 6, 6, bgPaint);

        // 线与刻度
        Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        barPaint.setColor(0xFFFFFFFF);
        barPaint.setStrokeWidth(3);
        barPaint.setStyle(Paint.Style.STROKE);
        canvas.drawLine(startX, barY, endX, barY, barPaint);
        canvas.drawLine(startX, barY - 9, startX, barY + 9, barPaint);
        canvas.drawLine(endX, barY - 9, endX, barY + 9, barPaint);

        // 文字
        barPaint.setStyle(Paint.Style.FILL);
        barPaint.setTextSize(annotTextScale * 30);
        barPaint.setTextAlign(Paint.Align.CENTER);
        // Values of 1000 m or more are shown in whole kilometres.
        String label = rValue >= 1000 ? (long) rValue / 1000 + "km" : (long) rValue + "m";
        canvas.drawText(label, (startX + endX) / 2, barY - 16, barPaint);
    }

    /** 右上指北针 */
    private void drawNorthArrow(Canvas canvas, int w, int h) {
        // The arrow is drawn fixed and upright, since the map is drawn north-up.
        float cx = w - 60, cy = 60, size = 30;
        Paint arrowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        arrowPaint.setColor(0xFFFF0000);
        arrowPaint.setStyle(Paint.Style.FILL);
        Path path = new Path();
        path.moveTo(cx, cy - size);
        path.lineTo(cx - size / 2, cy + size / 2);
        path.lineTo(cx + size / 2, cy + size / 2);
        path.close();
        canvas.drawPath(path, arrowPaint);
        arrowPaint.setColor(0xFFFFFFFF);
        arrowPaint.setTextSize(annotTextScale * 36);
        arrowPaint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText("N", cx, cy - size - 6, arrowPaint);
    }

    /**
     * 点击命中检测中线: 端点/中点/线上。
     * 命中返回 true 并已回调。线上点击 z 为 NaN。
     */
    private boolean handleLineTap(float tapX, float tapY) {
        // Needs a listener and at least two points; otherwise the caller goes on to report
        // TAP_NONE.
        if (onLineTapListener == null || centerLinePoints == null || centerLinePoints.size() < 2) return false;
        float density = getResources().getDisplayMetrics().density;
        float threshold = 30 * density;
        double threshSq = threshold * threshold;
        int n = centerLinePoints.size();
        double[] first = centerLinePoints.get(0);
        double[] last = centerLinePoints.get(n - 1);
        // The "midpoint" is the middle vertex by index, not the point at half the length. With
        // exactly two vertices it is the average of the two ends.
        double[] mid = n == 2 ? new double[]{(first[0] + last[0]) / 2, (first[1] + last[1]) / 2}
                             : centerLinePoints.get(n / 2);

        // 端点/中点命中 (取最近)
        double bestDistSq = threshSq;
        double bestEX = 0, bestEY = 0;
        int bestType = -1;

        // 起点
        float fx = toScreenX(first[0], first[1]), fy = toScreenY(first[0], first[1]);
        float dx = fx - tapX, dy = fy - tapY;
        double distSq = dx * dx + dy * dy;
        // Start, end and middle are compared nearest-first with strict <. The middle check does
        // not update bestDistSq because nothing is compared after it.
        if (distSq < bestDistSq) { bestDistSq = distSq; bestEX = first[0]; bestEY = first[1];
            bestType = OnLineTapListener.TAP_ENDPOINT; }
        // 终点
        float lx = toScreenX(last[0], last[1]), ly = toScreenY(last[0], last[1]);
        dx = lx - tapX; dy = ly - tapY;
        distSq = dx * dx + dy * dy;
        if (distSq < bestDistSq) { bestDistSq = distSq; bestEX = last[0]; bestEY = last[1];
            bestType = OnLineTapListener.TAP_ENDPOINT; }
        // 中点
        float mx = toScreenX(mid[0], mid[1]), my = toScreenY(mid[0], mid[1]);
        dx = mx - tapX; dy = my - tapY;
        distSq = dx * dx + dy * dy;
        if (distSq < bestDistSq) { bestEX = mid[0]; bestEY = mid[1];
            bestType = OnLineTapListener.TAP_MIDPOINT; }

        if (bestType >= 0) {
            onLineTapListener.onLineTap(bestType, bestEX, bestEY, Double.NaN);
            return true;
        }

        // 线上点击: 点到各段的距离
        for (int i = 0; i < n - 1; i++) {
            // Falls back to the segments in order and stops at the first one within 30 dp. It
            // reports the tap's own engineering position, not the nearest point on the line.
            double[] ea = centerLinePoints.get(i), eb = centerLinePoints.get(i + 1);
            double d = pointToSegmentDist2(tapX, tapY,
                    toScreenX(ea[0], ea[1]), toScreenY(ea[0], ea[1]),
                    toScreenX(eb[0], eb[1]), toScreenY(eb[0], eb[1]));
            if (d <= threshSq) {
                double[] geo = toEngineering(tapX, tapY);
                onLineTapListener.onLineTap(OnLineTapListener.TAP_LINE, geo[0], geo[1], Double.NaN);
                return true;
            }
        }
        return false;
    }

    /** 点到线段距离平方 */
    private double pointToSegmentDist2(float x, float y,
                                       float ax, float ay, float bx, float by) {
        float dx = bx - ax, dy = by - ay;
        float abLenSq = dx * dx + dy * dy;
        // A degenerate segment measures to its single point. Otherwise t is clamped to [0, 1], so
        // the distance is to the segment rather than the infinite line.
        if (abLenSq < 1e-9) {
            return (x - ax) * (x - ax) + (y - ay) * (y - ay);
        }
        float t = Math.max(0, Math.min(1, ((x - ax) * dx + (y - ay) * dy) / abLenSq));
        float px = ax + t * dx, py = ay + t * dy;
        return (px - x) * (px - x) + (py - y) * (py - y);
    }

    /** 多边形顶点 / 边中点 / 质心命中，取阈值内最近者 */
    private boolean handlePolygonAreaTap(float tapX, float tapY) {
        // Candidates are tested in the order vertices, edge midpoints, centroid, using strict <,
        // so on an exact tie the earlier category keeps the hit. z comes from pt[2] and is
        // averaged for midpoints and the centroid.
        if (areaTapListener == null || areaBoundary.size() < 2) return false;
        float density = getResources().getDisplayMetrics().density;
        float threshold = 30 * density;
        int n = areaBoundary.size();

        double bestDistSq = threshold * threshold;
        int type = -1;
        double bx = 0, by = 0, bz = 0;

        // 顶点
        for (double[] pt : areaBoundary) {
            float ssx = toScreenX(pt[0], pt[1]), ssy = toScreenY(pt[0], pt[1]);
            float dx = ssx - tapX, dy = ssy - tapY;
            double d = dx * dx + dy * dy;
            if (d < bestDistSq) {
                bestDistSq = d; bx = pt[0]; by = pt[1]; bz = pt[2];
                type = OnAreaTapListener.TAP_VERTEX;
            }
        }

        // 边中点
        for (int i = 0; i < n; i++) {
            double[] a = areaBoundary.get(i), b = areaBoundary.get((i + 1) % n);
            double mx_ = (a[0] + b[0]) / 2, my_ = (a[1] + b[1]) / 2, mz_ = (a[2] + b[2]) / 2;
            float ssx = toScreenX(mx_, my_), ssy = toScreenY(mx_, my_);
            float dx = ssx - tapX, dy = ssy - tapY;
            double d = dx * dx + dy * dy;
            if (d < bestDistSq) {
                bestDistSq = d; bx = mx_; by = my_; bz = mz_;
                type = OnAreaTapListener.TAP_MIDPOINT;
            }
        }

        // 质心
        if (n >= 3) {
            // This is the plain average of the vertices, the same point drawAreaShape marks with
            // its cross.
            double cx_ = 0, cy_ = 0, cz_ = 0;
            for (double[] pt : areaBoundary) { cx_ += pt[0]; cy_ += pt[1]; cz_ += pt[2]; }
            cx_ /= n; cy_ /= n; cz_ /= n;
            float ssx = toScreenX(cx_, cy_), ssy = toScreenY(cx_, cy_);
            float dx = ssx - tapX, dy = ssy - tapY;
            if (dx * dx + dy * dy < bestDistSq) {
                type = OnAreaTapListener.TAP_CENTER;
                bx = cx_; by = cy_; bz = cz_;
            }
        }

        if (type < 0) return false;
        areaTapListener.onAreaTap(type, bx, by, bz);
        return true;
    }

    /** 多边形 — 边线命中 + 面内命中 (TAP_LINE/TAP_INTERIOR) */
    private boolean handlePolygonAreaTapExtra(float tapX, float tapY) {
        if (areaTapListener == null || areaBoundary.size() < 2) return false;
        float density = getResources().getDisplayMetrics().density;
        float threshold = 30 * density;
        float threshSq = threshold * threshold;
        int n = areaBoundary.size();

        // (1) 边线命中 (TAP_LINE)，回调点击点的工程坐标
        double[] engPoint = toEngineering(tapX, tapY);
        // Tests every edge, including the closing one from the last vertex to the first. The first
        // edge within 30 dp wins, and the tap position is reported rather than a point on the
        // edge.
        for (int i = 0; i < n; i++) {
            double[] a = areaBoundary.get(i), b = areaBoundary.get((i + 1) % n);
            float ssx = toScreenX(a[0], a[1]), ssy = toScreenY(a[0], a[1]);
            float sdx = toScreenX(b[0], b[1]), sdy = toScreenY(b[0], b[1]);
            double d = pointToSegmentDist2(tapX, tapY, ssx, ssy, sdx, sdy);
            if (d <= threshSq) {
                areaTapListener.onAreaTap(OnAreaTapListener.TAP_LINE, engPoint[0], engPoint[1], Double.NaN);
                return true;
            }
        }

        // (2) 面内命中 (TAP_INTERIOR)
        if (n >= 3) {
            // Inside-ness is tested in engineering coordinates, so the result does not depend on
            // zoom.
            boolean inside = isPointInPolygon(engPoint[0], engPoint[1]);
            if (inside) {
                areaTapListener.onAreaTap(OnAreaTapListener.TAP_INTERIOR, engPoint[0], engPoint[1], Double.NaN);
                return true;
            }
        }
        return false;
    }

    /** 射线法判断工程坐标点是否在多边形内 */
    private boolean isPointInPolygon(double gx, double gy) {
        int n = areaBoundary.size();
        boolean inside = false;
        // Crossing-count test: j trails i, so each edge (j, i) is visited once, including the
        // closing edge. An edge counts when it straddles gy and the crossing lies at a larger X
        // than gx; an odd count means inside. The straddle check ensures pi[1] ≠ pj[1], so the
        // divisor is never zero.
        for (int i = 0, j = n - 1; i < n; j = i++) {
            double[] pi = areaBoundary.get(i);
            double[] pj = areaBoundary.get(j);
            // 射线沿 X 正向，统计与各边的交点数
            if (((pi[1] > gy) != (pj[1] > gy)) &&
                (gx < (pj[0] - pi[0]) * (gy - pi[1]) / (pj[1] - pi[1]) + pi[0])) {
                inside = !inside;
            }
        }
        return inside;
    }
}
