package com.velvono.roadapp.bluetooth;

import androidx.lifecycle.MutableLiveData;

import com.velvono.roadapp.coord.CoordinateConverter;

import java.util.ArrayList;
import java.util.List;

/**
 * 全站仪协议解析器
 *
 * 按品牌解析全站仪通过蓝牙发来的测量数据：
 * 1. 通用格式: "Hz=... V=... SD=... PH=..."
 * 2. 徕卡 GSI 格式: 以 * 分隔的字段，前两位为字段代码
 * 3. 天宝格式: 以 "%" 或 "PT" 开头，含 HZ / VT / SD
 * 4. 拓普康格式: 以 "CO" 开头或含 HA，含 HA / VA / SD
 */
public class TotalStationParser {

    public static final int BRAND_GENERIC = 0;
    public static final int BRAND_LEICA = 1;
    public static final int BRAND_SOKKIA = 5;
    public static final int BRAND_SOUTH = 4;
    public static final int BRAND_TOPCON = 3;
    public static final int BRAND_TRIMBLE = 2;

    private static TotalStationParser instance;

    /** 最新测量数据 */
    public final MutableLiveData<MeasurementData> measurementData = new MutableLiveData<>();

    /** 全站仪品牌（见 BRAND_* 常量） */
    private int brand = BRAND_GENERIC;

    public TotalStationParser() {}

    /**
     * The public constructor still allows separate instances, each with its own brand and
     * LiveData.
     */
    public static synchronized TotalStationParser getInstance() {
        if (instance == null) {
            instance = new TotalStationParser();
        }
        return instance;
    }

    public void setBrand(int brand) {
        this.brand = brand;
    }

    public int getBrand() {
        return brand;
    }

    /**
     * 解析全站仪数据。
     *
     * @param data  接收到的蓝牙数据字符串
     * @return 解析后的测量数据，若非有效数据返回 null
     */
    public MeasurementData parse(String data) {
        if (data == null || data.isEmpty()) return null;

        MeasurementData result = null;

        // Only BRAND_LEICA, BRAND_TRIMBLE and BRAND_TOPCON have their own parser; BRAND_SOUTH,
        // BRAND_SOKKIA and any other code use the generic format.
        switch (brand) {
            case BRAND_LEICA: // 徕卡 GSI
                result = parseLeicaGSI(data);
                break;
            case BRAND_TRIMBLE: // 天宝
                result = parseTrimble(data);
                break;
            case BRAND_TOPCON: //拓普康
                result = parseTopcon(data);
                break;
            default: // 通用格式
                result = parseGeneric(data);
                break;
        }

        // 更新 LiveData
        if (result != null) {
            result.timestamp = System.currentTimeMillis();
            // postValue may run on the Bluetooth reading thread. If several records arrive before
            // the main thread runs, observers see only the latest, while each call still returns
            // its own record.
            measurementData.postValue(result);
        }

        return result;
    }

    /**
     * 通用格式解析。
     *
     * 格式: "Hz=12.3456 V=91.2345 SD=123.456 PH=1.5"
     */
    private MeasurementData parseGeneric(String data) {
        // Either Hz= or SD= is enough; absent keys stay NaN.
        if (!data.contains("Hz=") && !data.contains("SD=")) {
            return null;
        }

        MeasurementData m = new MeasurementData();
        try {
            m.hzAngle = extractValue(data, "Hz=");
            m.vtAngle = extractValue(data, "V=");
            m.slopeDist = extractValue(data, "SD=");
            m.prismHeight = extractValue(data, "PH=");
            return m;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 徕卡 GSI 协议解析。
     *
     * 提取水平角、天顶距、斜距及北/东/高程坐标。
     */
    private MeasurementData parseLeicaGSI(String data) {
        if (data.length() < 8) return null;

        MeasurementData m = new MeasurementData();

        try {
            // GSI 各字段以 * 分隔，前两位为字段代码
            String[] fields = splitGSIWords(data);

            for (String field : fields) {
                if (field.length() < 2) continue;
                String code = field.substring(0, 2);
                // The number starts at the '+' or '-' sign, or at the third character if there is
                // none. GSI digits carry no decimal point: the unit code in the sixth character
                // places it, so "21.324+09030000" is 90°30'00" = 90.5. A number that already has a
                // point is taken as it is. A non-numeric field, even one with an unknown code,
                // makes the whole record null.
                int signPos = Math.max(field.indexOf("+"), field.indexOf("-"));
                String number = field.substring(signPos >= 0 ? signPos : 2).replace("+", "");
                double value = Double.parseDouble(number);
                if (!number.contains(".") && field.length() > 5) value = gsiUnits(value, field.charAt(5));

                switch (code) {
                    case "21": // 水平角
                        m.hzAngle = value;
                        break;
                    case "22": // 天顶距
                        m.vtAngle = value;
                        break;
                    case "31": // 斜距
                        m.slopeDist = value;
                        break;
                    case "81": // 北坐标
                        m.north = value;
                        break;
                    case "82": // 东坐标
                        m.east = value;
                        break;
                    case "83": // 高程
                        m.elev = value;
                        break;
                }
            }
            return m;
        } catch (Exception e) {
            return null;
        }
    }

    /** GSI 单位码补小数点：角度换成十进制度，距离与坐标换成米 */
    private static double gsiUnits(double v, char unit) {
        switch (unit) {
            case '0': return v / 1e3;               // 米，末位 1mm
            case '1': return v / 1e3 * 0.3048;      // 英尺，末位 1/1000ft
            case '2': return v / 1e5 * 0.9;         // 400 gon
            case '3': case '8': return v / 1e5;     // 360° 十进制；米，末位 1/100mm
            case '4': return CoordinateConverter.dmsNumberToDeg(v / 10); // 360° 度分秒 DDDMMSSs
            case '5': return v / 1e4 * 360 / 6400;  // 6400 mil
            case '6': return v / 1e4;               // 米，末位 1/10mm
            case '7': return v / 1e4 * 0.3048;      // 英尺，末位 1/10000ft
            default: return v;
        }
    }

    /** GSI词分割（按*分割，分隔符本身不计入字段） */
    private String[] splitGSIWords(String data) {
        List<String> parts = new ArrayList<>();
        int pos = 0;
        while (pos < data.length()) {
            // Searching from pos + 1 means no field is ever empty: "a**b" gives ["a", "*b"], "a*"
            // gives ["a"], and a leading '*' stays in the first field.
            int next = data.indexOf("*", pos + 1);
            if (next < 0) next = data.length();
            parts.add(data.substring(pos, next));
            pos = next + 1;
        }
        return parts.toArray(new String[0]);
    }

    /**
     * 天宝格式解析（以 "%" 或 "PT" 开头，取 HZ / VT / SD）。
     */
    private MeasurementData parseTrimble(String data) {
        if (!data.startsWith("%") && !data.startsWith("PT")) return null;

        MeasurementData m = new MeasurementData();
        try {
            m.hzAngle = extractValue(data, "HZ");
            m.vtAngle = extractValue(data, "VT");
            m.slopeDist = extractValue(data, "SD");
        } catch (Exception e) {
            return null;
        }

        // A record is returned even when none of the keys was found; its fields then stay NaN.
        return m;
    }

    /**
     * 拓普康格式解析（以 "CO" 开头或含 HA，取 HA / VA / SD）。
     */
    private MeasurementData parseTopcon(String data) {
        if (!data.startsWith("CO") && !data.contains("HA")) return null;

        MeasurementData m = new MeasurementData();
        try {
            m.hzAngle = extractValue(data, "HA");
            m.vtAngle = extractValue(data, "VA");
            m.slopeDist = extractValue(data, "SD");
        } catch (Exception e) {
            return null;
        }

        return m;
    }

    /** 从 key=value 格式字符串提取数值 */
    private double extractValue(String data, String key) {
        // Only the first occurrence of the key counts, and matching is case-sensitive. Any run of
        // '=' or ':' is skipped and the value ends at a comma, whitespace or the end:
        // "HZ:=12.5,VT=90" with key "HZ" gives 12.5. An absent key or empty value gives NaN; a
        // non-numeric token throws and the caller returns null.
        int idx = data.indexOf(key);
        if (idx < 0) return Double.NaN;
        int start = idx + key.length();
        // 跳过 = 或 : 分隔符
        while (start < data.length() && (data.charAt(start) == '=' || data.charAt(start) == ':')) start++;
        int end = start;
        while (end < data.length()) {
            char c = data.charAt(end);
            if (c == ',' || c == ' ' || c == '\t' || c == '\r' || c == '\n') break;
            end++;
        }
        if (end == start) return Double.NaN;
        return Double.parseDouble(data.substring(start, end));
    }

    /** 测量数据结构 */
    public static class MeasurementData {
        /** 水平角（度） */
        public double hzAngle = Double.NaN;
        /** 垂直角（度，天顶距） */
        public double vtAngle = Double.NaN;
        /** 斜距（米） */
        public double slopeDist = Double.NaN;
        /** 棱镜高（米） */
        public double prismHeight = Double.NaN;
        /** 测量坐标 北坐标（米，少数仪器解析到） */
        public double north = Double.NaN;
        /** 测量坐标 东坐标（米） */
        public double east = Double.NaN;
        /** 测量坐标 高程（米） */
        public double elev = Double.NaN;

        /** 数据接收时间戳 */
        public long timestamp;

        /**
         * 计算测量点的坐标增量（相对于测站）。
         *
         * @return double[3] = {dX(东), dY(北), dZ(高差)}
         */
        public double[] computeCoordinateIncrements() {
            if (Double.isNaN(hzAngle) || Double.isNaN(vtAngle) || Double.isNaN(slopeDist)) return null;

            // vtAngle is a zenith distance in degrees and hzAngle a bearing clockwise from north.
            // With SD=100, V=60, Hz=90: horizontal distance 86.60, dX=86.60 east, dY≈0, dZ=50.
            double hz = Math.toRadians(hzAngle);
            double v = Math.toRadians(vtAngle);

            // 水平距离
            double hd = slopeDist * Math.sin(v);

            double dX = hd * Math.sin(hz);   // 东增量
            double dY = hd * Math.cos(hz);   // 北增量
            double dZ = slopeDist * Math.cos(v); // 高差增量

            return new double[]{dX, dY, dZ};
        }
    }

    /**
     * 根据测站坐标和对目标点的测量数据计算目标点坐标。
     *
     * @param x1 测站 X 坐标
     * @param y1 测站 Y 坐标
     * @param h1 测站高程
     * @param instrumentHeight 仪器高
     * @param data 测站对目标点的测量数据
     * @return double[3] = {X, Y, 高程}，无法计算返回 null
     */
    public static double[] computeTargetCoords(
            double x1, double y1, double h1,
            double instrumentHeight, MeasurementData data) {
        if (data == null) return null;

        double[] incs = data.computeCoordinateIncrements();
        if (incs == null) return null;

        // X 为北、Y 为东（与全应用一致）：incs[1] 为北增量，incs[0] 为东增量
        double targetX = x1 + incs[1];
        double targetY = y1 + incs[0];
        // A missing prism height counts as 0:
        // h1=50, instrumentHeight=1.5, dZ=2.0, PH=1.8 gives 51.7.
        double targetZ = h1 + instrumentHeight + incs[2] - (Double.isNaN(data.prismHeight) ? 0 : data.prismHeight);

        return new double[]{targetX, targetY, targetZ};
    }
}
