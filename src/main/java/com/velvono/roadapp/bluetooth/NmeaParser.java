/*
 * Turns the byte stream from a GNSS receiver into position, attitude and device-information
 * results. feed() appends bytes to a shared text buffer. Each parseNext() call cuts complete lines
 * off the front of that buffer and returns the next usable GGA, RMC or GLL fix. GSV sentences seen
 * along the way update a remembered satellites-in-view count, which is used to fill fixes that
 * report no satellite count. Single complete lines go through parsePrivateLine() for proprietary
 * position and IMU sentences, and through parseDeviceStatus() and parseDeviceInfo() for key/value
 * fields. Every public instance method is synchronized on the parser, so feeding, parsing,
 * counters and the last IMU result never interleave between threads.
 */
package com.velvono.roadapp.bluetooth;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NmeaParser {

    /**
     * Holds received text not yet consumed as lines. Each byte becomes one char from 0 to 255, so
     * multi-byte encodings are not decoded. It is trimmed only by parseNext() and reset().
     */
    private final StringBuilder buffer = new StringBuilder();
    /**
     * Total satellites in view taken from the most recent GSV sentence. It only changes for values
     * 1 to 60 and lasts until reset(), so a later fix can borrow it even when the GSV sentence
     * arrived several lines earlier.
     */
    private int lastGsvSatsInView = 0;
    /**
     * Incremented only in parsePrivateLine(), once per private position sentence that parses. The
     * valid counter counts the subset whose result is valid. parseNext() skips $GNPOS and never
     * touches either counter.
     */
    private int gnposParsedCount = 0;
    private int gnposValidCount = 0;

    /**
     * Updated by every successful parseImu() call, including calls made through
     * parsePrivateLine(). Results with valid == false are counted too.
     */
    private int imuCount = 0;
    private ImuResult lastImu = null;

    public synchronized int getGnposParsedCount() { return gnposParsedCount; }

    public synchronized int getGnposValidCount() { return gnposValidCount; }

    public synchronized int getImuCount() { return imuCount; }

    public synchronized ImuResult getLastImu() { return lastImu; }

    /**
     * Clears the buffer together with the counters, so a partial line left from earlier data is
     * never joined to newly fed bytes.
     */
    public synchronized void reset() {
        buffer.setLength(0);
        lastGsvSatsInView = 0;
        gnposParsedCount = 0;
        gnposValidCount = 0;
        imuCount = 0;
        lastImu = null;
    }

    /**
     * Masking with 0xFF keeps negative Java bytes in the range 128 to 255 instead of
     * sign-extending them. Only the first len bytes are read, so len must not exceed data.length.
     */
    public synchronized void feed(byte[] data, int len) {
        for (int i = 0; i < len; i++) {
            buffer.append((char) (data[i] & 0xFF));
        }
    }

    /**
     * Loops over buffered lines until one yields a usable fix, discarding every line it passes
     * over. It returns null once the buffer holds no full line, so callers should call it
     * repeatedly after each feed() until it returns null.
     */
    public synchronized GpsResult parseNext() {
        while (buffer.length() > 0) {
            String sentence;
            // With CRLF endings the cut happens at the '\r'. The '\n' left at the front then
            // produces an empty sentence on the next pass, which the length check drops.
            int nlIdx = indexOfAny(buffer, '\n', '\r');
            if (nlIdx >= 0) {
                sentence = buffer.substring(0, nlIdx).trim();
                buffer.delete(0, nlIdx + 1);
            } else {
                // Without any line end, text beyond 4096 chars is cut at the next '$' so an
                // unterminated stream cannot grow without limit. The search starts at index 1 so a
                // '$' at the very front is not matched. With no second '$', the whole buffer is
                // dropped.
                if (buffer.length() > 4096) {
                    int dollar = buffer.indexOf("$", 1);
                    if (dollar > 0) {
                        sentence = buffer.substring(0, dollar).trim();
                        buffer.delete(0, dollar);
                    } else {
                        buffer.setLength(0);
                        return null;
                    }
                } else {
                    return null;
                }
            }

            // Anything shorter than '$' plus a five-character type cannot be a sentence.
            if (sentence.length() < 6) continue;
            String rawLine = sentence;
            // The checksum after '*' is removed without being checked. rawLine keeps the full
            // text, checksum included, for the result.
            int cs = sentence.indexOf('*');
            if (cs >= 0) sentence = sentence.substring(0, cs);
            if (sentence.isEmpty() || sentence.charAt(0) != '$' || sentence.length() < 6) continue;

            int comma = sentence.indexOf(',');
            // typeRaw is talker plus type, for example "GNGGA", so endsWith() accepts any talker
            // prefix. The GGA, RMC and GLL flags exclude one another, while GSV is tested on its
            // own.
            String typeRaw = comma > 0 ? sentence.substring(1, comma) : sentence.substring(1);
            boolean isGga = typeRaw.endsWith("GGA");
            boolean isRmc = !isGga && typeRaw.endsWith("RMC");
            boolean isGll = !isGga && !isRmc && typeRaw.endsWith("GLL");
            boolean isGsv = typeRaw.endsWith("GSV");
            boolean isGnpos = sentence.startsWith("$GNPOS");

            if (isGsv) {
                try {
                    String[] p = sentence.split(",", -1);
                    // Splitting with limit -1 keeps trailing empty fields so indexes stay fixed.
                    // Field 3 of a GSV sentence is the satellites-in-view total, so
                    // "$GPGSV,3,1,11" stores 11.
                    if (p.length >= 4) {
                        int vsv = Integer.parseInt(p[3].trim());
                        if (vsv > 0 && vsv <= 60) lastGsvSatsInView = vsv;
                    }
                } catch (Exception ignored) {}
            }

            // $GNPOS lines are left to parsePrivateLine(); they only reach this point so their GSV
            // check is skipped and the loop moves on.
            if (isGnpos) continue;

            // A GGA result is returned even without a fix, so callers can still see its quality
            // and satellite count. RMC and GLL results are only returned when valid; invalid ones
            // are dropped and the loop reads the next line.
            if (isGga) {
                GpsResult r = parseGGA(sentence);
                if (r != null) {
                    r.rawLine = rawLine;
                    r.gsvSatsInView = lastGsvSatsInView;
                    // When the GGA satellite field is empty or zero, the remembered GSV count is
                    // substituted.
                    if (r.satelliteCount == 0 && lastGsvSatsInView > 0)
                        r.satelliteCount = lastGsvSatsInView;
                    return r;
                }
            } else if (isRmc) {
                GpsResult r = parseRMC(sentence);
                if (r != null && r.valid) {
                    r.rawLine = rawLine;
                    r.gsvSatsInView = lastGsvSatsInView;
                    return r;
                }
            } else if (isGll) {
                GpsResult r = parseGLL(sentence);
                if (r != null && r.valid) {
                    r.rawLine = rawLine;
                    r.gsvSatsInView = lastGsvSatsInView;
                    return r;
                }
            }
        }
        return null;
    }

    /**
     * Linear scan that returns the index of the first occurrence of either char, or -1 when
     * neither is present.
     */
    private static int indexOfAny(StringBuilder sb, char a, char b) {
        for (int i = 0; i < sb.length(); i++) {
            char c = sb.charAt(i);
            if (c == a || c == b) return i;
        }
        return -1;
    }

    /**
     * Works on one complete line given by the caller, not on the feed buffer. The same line is
     * tried both as a private position sentence and as an IMU sentence, so both fields of the
     * result can be set. It returns null when neither matches.
     */
    public synchronized PrivateParseResult parsePrivateLine(String rawLine) {
        if (rawLine == null || rawLine.isEmpty()) return null;
        String sentence = rawLine;
        int cs = sentence.indexOf('*');
        if (cs >= 0) sentence = sentence.substring(0, cs);
        if (sentence.isEmpty() || sentence.charAt(0) != '$' || sentence.length() < 6) return null;
        PrivateParseResult out = new PrivateParseResult();
        // The position check uses the checksum-free text, while parseImu() receives rawLine and
        // strips the checksum itself.
        if (isPrivatePos(sentence)) {
            GpsResult pos = parsePrivatePos(sentence);
            if (pos != null) {
                gnposParsedCount++;
                if (pos.valid) gnposValidCount++;
                pos.rawLine = rawLine;
                pos.gsvSatsInView = lastGsvSatsInView;
                // The borrowed GSV count is noted in debugInfo so the substitution can be told
                // apart from a count the sentence reported itself.
                if (pos.satelliteCount == 0 && lastGsvSatsInView > 0) {
                    pos.satelliteCount = lastGsvSatsInView;
                    if (!pos.debugInfo.isEmpty()) pos.debugInfo += " ";
                    pos.debugInfo += "sats(GSVfallback)=" + lastGsvSatsInView;
                }
                out.gnpos = pos;
            }
        }
        // Runs even when the position branch produced nothing, and it also updates imuCount and
        // lastImu.
        ImuResult imu = parseImu(rawLine);
        if (imu != null) out.imu = imu;
        return (out.gnpos == null && out.imu == null) ? null : out;
    }

    /**
     * Reads GGA by field position: 2 to 5 hold the coordinates, 6 quality, 7 satellites, 8 HDOP, 9
     * altitude and 11 geoid separation. altitude is the sum of fields 9 and 11, so "45.0" and
     * "12.5" give altitude 57.5 and orthometricAltitude 45.0. An altitude or separation that does
     * not parse counts as 0.
     */
    private GpsResult parseGGA(String sentence) {
        try {
            String[] p = sentence.split(",", -1);
            // Ten fields are enough, because field 11 read through safeGet() becomes "" and is
            // then treated as 0.
            if (p.length < 10) return null;
            GpsResult result = new GpsResult();
            result.sentenceType = "GGA";
            String latStr = p[2], latDir = safeGet(p, 3), lonStr = p[4];
            String lonDir = safeGet(p, 5), qualStr = safeGet(p, 6);
            String satStr = safeGet(p, 7), hdopStr = safeGet(p, 8);
            String altStr = safeGet(p, 9), geoidStr = safeGet(p, 11).trim();
            double h = 0.0, n = 0.0;
            try { h = Double.parseDouble(altStr); } catch (Exception ignored) {}
            try { n = Double.parseDouble(geoidStr); } catch (Exception ignored) {}
            result.orthometricAltitude = h;
            result.altitude = h + n;
            result.quality = qualStr;
            try { result.qualityNum = Integer.parseInt(qualStr); } catch (Exception e) { result.qualityNum = 0; }
            try { result.satelliteCount = Integer.parseInt(satStr); } catch (Exception e) { result.satelliteCount = 0; }
            // The HDOP value goes into accuracy; 99 marks it as unknown.
            try { result.accuracy = Float.parseFloat(hdopStr); } catch (Exception e) { result.accuracy = 99.0f; }
            if (!latStr.isEmpty() && !lonStr.isEmpty()) {
                result.latitude = nmeaToDecimal(latStr);
                if ("S".equalsIgnoreCase(latDir)) result.latitude = -result.latitude;
                result.longitude = nmeaToDecimal(lonStr);
                if ("W".equalsIgnoreCase(lonDir)) result.longitude = -result.longitude;
                // A fix needs a quality above 0 and both coordinates non-zero. nmeaToDecimal()
                // returns 0 on bad input, and the 1e-8 test catches that.
                result.valid = result.qualityNum > 0
                        && Math.abs(result.latitude) > 1e-8 && Math.abs(result.longitude) > 1e-8;
            } else {
                result.valid = false;
            }
            return result;
        } catch (Exception e) { return null; }
    }

    /**
     * Reads RMC with status in field 2 and coordinates in fields 3 to 6. An empty status is
     * treated like "A". RMC carries no altitude, satellite count or HDOP here, so those get
     * neutral defaults and quality is fixed at "1".
     */
    private GpsResult parseRMC(String sentence) {
        try {
            String[] p = sentence.split(",", -1);
            if (p.length < 7) return null;
            GpsResult result = new GpsResult();
            result.sentenceType = "RMC";
            String latStr = p[3], latDir = safeGet(p, 4), lonStr = p[5], lonDir = safeGet(p, 6);
            String status = safeGet(p, 2);
            // Empty coordinates make the whole result null rather than an invalid result, so
            // parseNext() skips the line.
            if (latStr.isEmpty() || lonStr.isEmpty()) return null;
            result.latitude = nmeaToDecimal(latStr);
            if ("S".equalsIgnoreCase(latDir)) result.latitude = -result.latitude;
            result.longitude = nmeaToDecimal(lonStr);
            if ("W".equalsIgnoreCase(lonDir)) result.longitude = -result.longitude;
            result.quality = "1";
            result.valid = ("A".equalsIgnoreCase(status) || status.isEmpty())
                    && Math.abs(result.latitude) > 1e-8 && Math.abs(result.longitude) > 1e-8;
            result.satelliteCount = 0; result.accuracy = 99.0f;
            result.altitude = 0.0; result.orthometricAltitude = 0.0;
            return result;
        } catch (Exception e) { return null; }
    }

    /**
     * Reads GLL with coordinates in fields 1 to 4 and status in field 6. A sentence with only five
     * fields has no status and counts as active.
     */
    private GpsResult parseGLL(String sentence) {
        try {
            String[] p = sentence.split(",", -1);
            if (p.length < 5) return null;
            GpsResult result = new GpsResult();
            result.sentenceType = "GLL";
            String latStr = p[1], latDir = safeGet(p, 2), lonStr = p[3], lonDir = safeGet(p, 4);
            String status = safeGet(p, 6);
            if (latStr.isEmpty() || lonStr.isEmpty()) return null;
            result.latitude = nmeaToDecimal(latStr);
            if ("S".equalsIgnoreCase(latDir)) result.latitude = -result.latitude;
            result.longitude = nmeaToDecimal(lonStr);
            if ("W".equalsIgnoreCase(lonDir)) result.longitude = -result.longitude;
            result.quality = "1";
            result.valid = (status.isEmpty() || "A".equalsIgnoreCase(status))
                    && Math.abs(result.latitude) > 1e-8 && Math.abs(result.longitude) > 1e-8;
            result.satelliteCount = 0; result.accuracy = 99.0f;
            result.altitude = 0.0; result.orthometricAltitude = 0.0;
            return result;
        } catch (Exception e) { return null; }
    }

    /**
     * Looks for the first N/S field from index 2 whose field two places later is E/W. Latitude is
     * taken from the field before it and longitude from the field after it. A pair at indexes 2
     * and 4 uses fixed field positions; any other pair uses offsets relative to the N/S field,
     * with a search of nearby fields. When no pair is accepted, the code after the loop guesses
     * the fields by their numeric size.
     */
    private GpsResult parseGNPOS(String sentence) {
        try {
            String[] p = sentence.split(",", -1);
            if (p.length < 4) return null;
            GpsResult result = new GpsResult();
            result.sentenceType = "GNPOS";

            // The bound stops at index 9 and leaves room for the longitude and E/W fields after
            // each candidate.
            for (int i = 2; i < Math.min(p.length - 3, 10); i++) {
                String dir1 = safeGet(p, i);
                if ((dir1.equalsIgnoreCase("N") || dir1.equalsIgnoreCase("S"))
                        && i + 2 < p.length) {
                    String dir2 = safeGet(p, i + 2);
                    if (dir2.equalsIgnoreCase("E") || dir2.equalsIgnoreCase("W")) {
                        int latIdx = i - 1, nsIdx = i, lonIdx = i + 1, ewIdx = i + 2;
                        if (latIdx < 1 || lonIdx < 1) continue;
                        String latStr = safeGet(p, latIdx);
                        String lonStr = safeGet(p, lonIdx);
                        if (latStr.isEmpty() || lonStr.isEmpty()) continue;

                        double rawLat = nmeaToDecimal(latStr);
                        double rawLon = nmeaToDecimal(lonStr);

                        // A pair whose coordinates are zero or out of range does not end the
                        // search; the loop tries the next N/S candidate.
                        if (Math.abs(rawLat) < 1e-8 || Math.abs(rawLon) < 1e-8) continue;
                        if (Math.abs(rawLat) > 90.0 || Math.abs(rawLon) > 180.0) continue;

                        double lat = "S".equalsIgnoreCase(dir1) ? -rawLat : rawLat;
                        double lon = "W".equalsIgnoreCase(dir2) ? -rawLon : rawLon;
                        result.latitude = lat;
                        result.longitude = lon;

                        int state;
                        int sats;
                        double hdop;
                        double alt;
                        int stateSrc;

                        if (latIdx == 2 && lonIdx == 4) {
                            // lat@2 N/S@3 lon@4 E/W@5：
                            // idx6 = 正高 H, idx7 = 高程异常, idx8 = HDOP；状态@11/14，卫星数@12/13/15
                            double h = safeParseDouble(p, 6, 0.0);
                            double n = safeParseDouble(p, 7, 0.0);
                            alt = h + n;
                            result.orthometricAltitude = h;
                            hdop = safeParseDouble(p, 8, 99.0);

                            // The state field is accepted only for values 0 to 8. When field 11 is
                            // missing or out of range, field 14 is tried.
                            state = parseIntInRange(safeGet(p, 11), 0, 8);
                            if (state < 0) state = parseIntInRange(safeGet(p, 14), 0, 8);
                            stateSrc = -1;
                            if (state >= 0) {
                                // Only records which field supplied the state, for the debug text;
                                // field 11 is parsed again to tell the two sources apart.
                                stateSrc = (p.length > 11 && parseIntInRange(safeGet(p, 11), 0, 8) >= 0) ? 11 : 14;
                            }

                            // A count of 0 is treated as missing, so fields 13 and 15 are also
                            // tried. Their order of use is 12, 13, 15.
                            sats = parseIntInRange(safeGet(p, 12), 0, 60);
                            if (sats <= 0) sats = parseIntInRange(safeGet(p, 13), 0, 60);
                            if (sats <= 0) sats = parseIntInRange(safeGet(p, 15), 0, 60);
                            // parseIntInRange() returns -1 when nothing matched; that becomes 0
                            // here.
                            if (sats < 0) sats = 0;

                            // Any missing altitude, state or satellite count adds a dump of the
                            // raw candidate fields. It is later joined to the general debug
                            // string.
                            if (alt == 0.0 || state < 0 || sats <= 0) {
                                StringBuilder raw = new StringBuilder(80);
                                raw.append(" [TS2-RAW:")
                                   .append(" p11=").append(quote(safeGet(p, 11)))
                                   .append(" p12=").append(quote(safeGet(p, 12)))
                                   .append(" p13=").append(quote(safeGet(p, 13)))
                                   .append(" p6_rawD=").append(safeGet(p, 6))
                                   .append("]");
                                result.debugInfo = raw.toString();
                            }
                        } else {
                            // 通用格式：从 N/S 位置 +3 起取状态/卫星数/HDOP/高程，缺失时在附近字段中搜索
                            int stIdx = i + 3;
                            int end = Math.min(p.length, i + 12);
                            // Default layout: state, satellites, HDOP and altitude sit 3, 4, 5 and
                            // 6 fields after N/S. With N/S at index 3 that means fields 6, 7, 8
                            // and 9.
                            state = parseIntInRange(safeGet(p, stIdx), 0, 8);
                            sats = parseIntInRange(safeGet(p, i + 4), 0, 60);
                            alt = safeParseDouble(p, i + 6, 0.0);

                            // If any of these is missing, all four values are searched again.
                            // state is the first field holding 0 to 8. sats is the largest 0 to 60
                            // value outside the state field. HDOP is the first value from 0.01 to
                            // 20, starting at the E/W field. altitude is the first value from -500
                            // to 9000, preferring a positive one, in a window four fields wider.
                            // Fields already used are skipped.
                            if (state < 0 || sats <= 0 || alt == 0.0) {
                                stateSrc = -1;
                                for (int k = stIdx; k < end; k++) {
                                    int st = parseIntInRange(p[k], 0, 8);
                                    if (st >= 0) { state = st; stateSrc = k; break; }
                                }
                                // findIntInRange() returns the largest matching value, or 0 when
                                // there is none.
                                sats = findIntInRange(p, stIdx, end, 0, 60, stateSrc, -1);
                                int satsSrc = -1;
                                // Finds the first field holding the chosen count so that the HDOP
                                // and altitude searches do not reuse it.
                                for (int k = stIdx; k < end; k++) {
                                    if (k == stateSrc) continue;
                                    if (sats > 0 && parseIntInRange(safeGet(p, k), 0, 60) == sats) { satsSrc = k; break; }
                                }
                                hdop = findDoubleInRange(p, i + 2, end, 0.01, 20.0, stateSrc, satsSrc, 99.0);
                                int hdopSrc = -1;
                                // Uses the same range test as the HDOP search, so hdopSrc points
                                // at the field that search picked. The altitude search can then
                                // exclude it.
                                for (int k = i + 2; k < end; k++) {
                                    if (k == stateSrc || k == satsSrc) continue;
                                    double hv = safeParseDouble(p, k, Double.NaN);
                                    if (hv >= 0.01 && hv <= 20.0) { hdopSrc = k; break; }
                                }
                                alt = findDoubleInRange(p, stIdx, Math.min(p.length, end + 4),
                                        -500, 9000, stateSrc, satsSrc, hdopSrc, 0.0);
                            } else {
                                hdop = safeParseDouble(p, i + 5, 99.0);
                                stateSrc = stIdx;
                            }
                        }

                        // fillQualitySat() raises a missing state of -1 to 0, so validity here is
                        // decided by the non-zero coordinates.
                        fillQualitySat(result, state, sats, hdop, alt);
                        // The "GNPOS" sentence type selects the separate state table in
                        // trueStateText(), which keeps wide-lane and narrow-lane states apart.
                        result.trueState = trueStateText(result.qualityNum, result.sentenceType);
                        result.valid = result.qualityNum >= 0
                                && Math.abs(result.latitude) > 1e-8
                                && Math.abs(result.longitude) > 1e-8;

                        String fmtTag = "FORMAT=NS/EW lat@" + latIdx + " lon@" + lonIdx;
                        String dbg = buildGnposDebug(p, fmtTag, latIdx, lonIdx, nsIdx, ewIdx,
                                stateSrc, state, sats, hdop, alt);
                        // Any raw-field dump from the fixed layout stays in front of the formatted
                        // summary.
                        result.debugInfo = result.debugInfo != null && !result.debugInfo.isEmpty()
                                ? result.debugInfo + " " + dbg : dbg;
                        return result;
                    }
                }
            }

            // ====== Fallback: 没找到标准 N/S 模式时 ======
            double latMaxAbs = -1, lonMaxAbs = -1; int latIdx = -1, lonIdx = -1; double latVal = 0, lonVal = 0;
            for (int i = 1; i < p.length; i++) {
                String s = safeGet(p, i).trim();
                if (s.isEmpty()) continue;
                double v;
                try { v = Double.parseDouble(s); } catch (Exception ex) { continue; }
                if (Math.abs(v) < 1e-8) continue;
                if (Math.abs(v) <= 90.0 && Math.abs(v) > latMaxAbs) {
                    latMaxAbs = Math.abs(v); latIdx = i; latVal = v;
                }
                if (Math.abs(v) <= 180.0 && Math.abs(v) > lonMaxAbs && Math.abs(v) > latMaxAbs) {
                    lonMaxAbs = Math.abs(v); lonIdx = i; lonVal = v;
                }
            }
            // If either coordinate is still missing, the two largest magnitudes on the whole line
            // are used. The largest becomes longitude and the second becomes latitude, both with
            // no ddmm conversion.
            if (latIdx < 0 || lonIdx < 0) {
                double hi1 = -1, hi2 = -1; int ph1 = -1, ph2 = -1;
                double hv1 = 0, hv2 = 0;
                for (int i = 1; i < p.length; i++) {
                    String s = safeGet(p, i).trim();
                    if (s.isEmpty()) continue;
                    double v;
                    try { v = Double.parseDouble(s); } catch (Exception ex) { continue; }
                    if (Math.abs(v) < 1e-8) continue;
                    if (Math.abs(v) > hi1) { hi2 = hi1; ph2 = ph1; hv2 = hv1; hi1 = Math.abs(v); ph1 = i; hv1 = v; }
                    else if (Math.abs(v) > hi2) { hi2 = Math.abs(v); ph2 = i; hv2 = v; }
                }
                if (ph1 >= 0 && ph2 >= 0) {
                    // 绝对值最大者作经度，次大者作纬度
                    latIdx = ph2; lonIdx = ph1;
                    latVal = hv2; lonVal = hv1;
                }
            }
            // With no coordinates found, latitude and longitude stay 0, which makes the result
            // invalid further down.
            if (latIdx >= 0 && lonIdx >= 0) { result.latitude = latVal; result.longitude = lonVal; }
            int stIdx = -1, state = -1;
            // The state is the first field, in this order of indexes, that parses as an integer
            // from 0 to 8.
            int[] ti = {5,6,7,8,9,10,4,11,12,3,13,14,2,15,16};
            for (int ii = 0; ii < ti.length; ii++) {
                int idx = ti[ii];
                if (idx < p.length) {
                    int st = parseIntInRange(p[idx], 0, 8);
                    if (st >= 0) { stIdx = idx; state = st; break; }
                }
            }
            int minI = Math.min(latIdx, lonIdx), maxI = Math.max(latIdx, lonIdx);
            // Satellites are searched in the 7 fields after the state field, or in fields 4 to 15
            // when there is no state. The largest value from 0 to 60 wins. If that gives 0, the
            // whole line is searched for 3 to 60, skipping the state and coordinate fields.
            int ss = state >= 0 ? stIdx + 1 : 4, se = Math.min(p.length, state >= 0 ? stIdx + 8 : 16);
            int sats = findIntInRange(p, ss, se, 0, 60, stIdx, -1);
            if (sats == 0) sats = findIntInRange(p, 1, p.length, 3, 60, stIdx, minI, maxI);
            // HDOP is the first value from 0.01 to 10 within two fields before to five fields
            // after the state field, or in fields 4 to 15 without a state.
            int hs = state >= 0 ? Math.max(1, stIdx-2) : 4;
            int he = state >= 0 ? Math.min(p.length, stIdx+6) : Math.min(p.length, 16);
            double hdop = findDoubleInRange(p, hs, he, 0.01, 10.0, stIdx, -1, 99.0);
            // Altitude is searched only after both coordinate fields, and the state and coordinate
            // fields are skipped.
            int as = Math.max(Math.max(latIdx, lonIdx) + 1, 2);
            int ae = Math.min(p.length, state >= 0 ? Math.max(stIdx+6, 14) : 18);
            double alt = findDoubleInRange(p, as, ae, -500, 9000, stIdx, minI, maxI, 0.0);
            fillQualitySat(result, state, sats, hdop, alt);
            result.trueState = trueStateText(result.qualityNum, result.sentenceType);
            boolean hasP = Math.abs(result.latitude) > 1e-8 && Math.abs(result.longitude) > 1e-8;
            boolean hasS = result.qualityNum >= 0;
            // A line with neither a state nor a position gives null. Otherwise a result is
            // returned, valid only when both are present.
            if (state < 0 && !hasP) return null;
            result.valid = hasS && hasP;
            return result;
        } catch (Exception e) { return null; }
    }

    // ===================== 其他私有格式（PTNL/PQXW/GPNTR/PSTI）=====================
    private static boolean isPrivatePos(String sentence) {
        // Accepts a type ending in "POS", exactly "GPNTR", "PTNL" only when the subtype is GGK,
        // and any other sentence whose second field is exactly "POS", for example "$PQXW,POS,...".
        if (sentence == null || sentence.length() < 6 || sentence.charAt(0) != '$') return false;
        int comma = sentence.indexOf(',');
        String talkerType = comma > 0 ? sentence.substring(1, comma) : sentence.substring(1);
        if (talkerType.endsWith("POS")) return true;
        if (talkerType.equals("GPNTR")) return true;
        if (talkerType.equals("PTNL")) {
            // $PTNL 只接受 GGK 子类型
            int c2 = sentence.indexOf(',', comma + 1);
            String sub = c2 > 0 ? sentence.substring(comma + 1, c2) : sentence.substring(comma + 1);
            return sub.equals("GGK");
        }
        if (comma > 0) {
            int c2 = sentence.indexOf(',', comma + 1);
            String sub = c2 > 0 ? sentence.substring(comma + 1, c2) : sentence.substring(comma + 1);
            return sub.equals("POS");
        }
        return false;
    }

    private GpsResult parsePrivatePos(String sentence) {
        // Only $GNPOS uses the layout search in parseGNPOS(); every other accepted header goes
        // through the fixed-offset reader.
        if (sentence.startsWith("$GNPOS")) return parseGNPOS(sentence);
        return parseGenericPos(sentence);
    }

    /**
     * Uses the same N/S and E/W pair search as parseGNPOS(), starting at index 1 and without its
     * nearby-field search. State, satellites, HDOP and altitude are read at 3, 4, 5 and 6 fields
     * after N/S. A missing state becomes 0, a missing HDOP 99 and a missing altitude 0.
     */
    private GpsResult parseGenericPos(String sentence) {
        try {
            String[] p = sentence.split(",", -1);
            if (p.length < 4) return null;
            GpsResult r = new GpsResult();
            r.sentenceType = posSentenceType(sentence);
            for (int i = 1; i < Math.min(p.length - 3, 10); i++) {
                String d1 = safeGet(p, i);
                if (d1.equalsIgnoreCase("N") || d1.equalsIgnoreCase("S")) {
                    // An N/S field too close to the end of the line stops the whole parse instead
                    // of trying later candidates.
                    if (i+2 >= p.length) return null;
                    String d2 = safeGet(p, i+2);
                    if (d2.equalsIgnoreCase("E") || d2.equalsIgnoreCase("W")) {
                        int li = i-1, lo = i+1;
                        String ls = safeGet(p, li), lons = safeGet(p, lo);
                        if (ls.isEmpty() || lons.isEmpty()) continue;
                        double rl = nmeaToDecimal(ls), ro = nmeaToDecimal(lons);
                        if (Math.abs(rl) < 1e-8 || Math.abs(ro) < 1e-8) continue;
                        if (Math.abs(rl) > 90.0 || Math.abs(ro) > 180.0) continue;

                        double lat = "S".equalsIgnoreCase(d1) ? -rl : rl;
                        double lon = "W".equalsIgnoreCase(d2) ? -ro : ro;
                        r.latitude = lat; r.longitude = lon;

                        final int hdr = posHeaderBrand(sentence);
                        // State codes 0 to 9 are accepted here, one more than in the GNPOS reader.
                        // The raw code is then remapped per header brand, and -1 for a missing
                        // code becomes 0.
                        int st = normalizePosState(hdr, parseIntInRange(safeGet(p, i+3), 0, 9));
                        int ns = parseIntInRange(safeGet(p, i+4), 0, 60);
                        double hd = safeParseDouble(p, i+5, 99.0);
                        double al = safeParseDouble(p, i+6, 0.0);
                        fillQualitySat(r, st, ns, hd, al);
                        r.valid = r.qualityNum >= 0 && Math.abs(r.latitude) > 1e-8 && Math.abs(r.longitude) > 1e-8;
                        r.trueState = trueStateText(r.qualityNum, r.sentenceType);

                        // 从 field[i+7] 起扫描 AR ratio（见 extractArRatio）
                        int arIdx = i + 7;
                        double arRatio = extractArRatio(p, arIdx);

                        r.arRatio = arRatio;
                        r.debugInfo = "FORMAT=NS/EW lat@" + li + " lon@" + lo
                                + " state(归一)=" + st + " sats=" + ns + " hdop=" + String.format("%.2f", hd) + " alt=" + String.format("%.2f", al);
                        return r;
                    }
                }
            }
            return null;
        } catch (Exception e) { return null; }
    }

    /**
     * For the listed proprietary tags the subtype is appended, so "$PTNL,GGK,..." gives
     * "PTNL,GGK". Other headers give the bare tag, such as "STPOS". A sentence without a comma
     * gives "POS".
     */
    private static String posSentenceType(String sentence) {
        int c = sentence.indexOf(',');
        if (c < 0) return "POS";
        String tag = sentence.substring(1, c);
        if (tag.equals("PTNL") || tag.equals("PQXW") || tag.equals("PSTI")
                || tag.equals("PGLL") || tag.equals("PTOP") || tag.equals("PSOK")
                || tag.equals("PHEM") || tag.equals("PSWI") || tag.equals("PJVD")
                || tag.equals("PASHR") || tag.equals("PUBX")) {
            int c2 = sentence.indexOf(',', c + 1);
            String sub = c2 > 0 ? sentence.substring(c + 1, c2) : sentence.substring(c + 1);
            return tag + "," + sub;
        }
        return tag;
    }

    /**
     * 识别 POS 报文的厂商来源（用于厂商特定的 state 码归一化）。
     */
    private static int posHeaderBrand(String sentence) {
        // Only BRAND_TRIMBLE and BRAND_SINOGNSS change anything in normalizePosState(). Every other
        // header keeps its state codes as they are.
        if (sentence == null) return RtkCommandBuilder.BRAND_GENERIC;
        // Each header is matched as a prefix, so any talker suffix after these letters still maps
        // to the same brand.
        if (sentence.startsWith("$GNPOS"))    return RtkCommandBuilder.BRAND_ZHD;
        if (sentence.startsWith("$GPPOS"))    return RtkCommandBuilder.BRAND_HC;
        if (sentence.startsWith("$SWPOS"))    return RtkCommandBuilder.BRAND_HC;
        if (sentence.startsWith("$BDZYPOS"))  return RtkCommandBuilder.BRAND_HC;
        if (sentence.startsWith("$STPOS"))    return RtkCommandBuilder.BRAND_SOUTH;
        if (sentence.startsWith("$PSTPOS"))   return RtkCommandBuilder.BRAND_SITUOLI;
        if (sentence.startsWith("$UNIPOS"))   return RtkCommandBuilder.BRAND_UNISTRONG;
        if (sentence.startsWith("$GPNTR"))    return RtkCommandBuilder.BRAND_SINOGNSS;
        if (sentence.startsWith("$PQXW"))     return RtkCommandBuilder.BRAND_QX;
        if (sentence.startsWith("$TSPOS"))    return RtkCommandBuilder.BRAND_TIANSHUO;
        if (sentence.startsWith("$PTNL,GGK")) return RtkCommandBuilder.BRAND_TRIMBLE;
        return RtkCommandBuilder.BRAND_GENERIC;
    }

    /**
     * Clamps missing state or satellite values of -1 to 0 and stores the state both as a number
     * and as text. A non-positive or non-finite HDOP becomes 99, and a non-finite altitude becomes
     * 0. orthometricAltitude is given the same value as altitude.
     */
    private static void fillQualitySat(GpsResult r, int state, int sats, double hdop, double alt) {
        r.qualityNum = Math.max(state, 0);
        r.quality = String.valueOf(r.qualityNum);
        r.satelliteCount = Math.max(sats, 0);
        r.accuracy = (hdop > 0 && !Double.isNaN(hdop) && !Double.isInfinite(hdop)) ? (float) hdop : 99.0f;
        r.altitude = (Double.isNaN(alt) || Double.isInfinite(alt)) ? 0.0 : alt;
        r.orthometricAltitude = r.altitude;
    }

    /**
     * Out-of-range indexes, blank fields and unparsable text all give defaultVal, so callers never
     * need bounds checks.
     */
    private static double safeParseDouble(String[] parts, int idx, double defaultVal) {
        if (idx < 0 || idx >= parts.length) return defaultVal;
        String s = safeGet(parts, idx).trim();
        if (s.isEmpty()) return defaultVal;
        try { return Double.parseDouble(s); } catch (Exception e) { return defaultVal; }
    }

    /**
     * Builds a one-line summary of the chosen fields followed by an index:value list of all
     * fields. Each value is cut to 10 chars plus "~", and the list ends with "..." once the text
     * passes 220 chars.
     */
    private static String buildGnposDebug(String[] parts, String fmt,
                                          int latIdx, int lonIdx, int nsIdx, int ewIdx,
                                          int stIdx, int state, int sats, double hdop, double alt) {
        StringBuilder sb = new StringBuilder(240);
        sb.append(fmt)
          .append(" | state@").append(stIdx).append('=').append(state)
          .append(" sats=").append(sats)
          .append(" hdop=").append(String.format("%.3f", hdop))
          .append(" alt=").append(String.format("%.2f", alt));
        sb.append(" | parts(").append(parts.length).append("): ");
        for (int i = 0; i < parts.length; i++) {
            if (sb.length() > 220) { sb.append("..."); break; }
            if (i > 0) sb.append(',');
            String item = safeGet(parts, i);
            if (item.length() > 10) item = item.substring(0, 10) + "~";
            sb.append(i).append(':').append(item);
        }
        return sb.toString();
    }

    private static String quote(String s) {
        if (s == null) return "\"\"";
        return "\"" + s + "\"";
    }

    /**
     * Returns -1 for anything missing, so callers must use a min of at least 0 to tell a real
     * value from "none". Text longer than 6 chars is rejected. Decimals are accepted only when
     * they are whole: "4.0" gives 4 and "4.5" gives -1.
     */
    private static int parseIntInRange(String s, int min, int max) {
        if (s == null) return -1;
        String t = s.trim();
        if (t.isEmpty() || t.length() > 6) return -1;
        try {
            if (t.contains(".")) {
                double d = Double.parseDouble(t);
                if (Double.isNaN(d) || Double.isInfinite(d)) return -1;
                double r = Math.round(d);
                if (Math.abs(d - r) > 1e-6) return -1;
                int v = (int) r;
                return (v >= min && v <= max) ? v : -1;
            }
            int v = Integer.parseInt(t);
            return (v >= min && v <= max) ? v : -1;
        } catch (Exception e) { return -1; }
    }

    /**
     * Returns the largest in-range value among the fields not skipped, or 0 when nothing matches.
     * end must not exceed parts.length because fields are read directly; every caller clamps it.
     */
    private static int findIntInRange(String[] parts, int start, int end, int min, int max, int skip1, int skip2,
            int... moreSkip) {
        int best = 0; boolean found = false;
        for (int i = start; i < end; i++) {
            if (i == skip1 || i == skip2) continue;
            boolean skip = false;
            for (int ex : moreSkip) { if (i == ex) { skip = true; break; } }
            if (skip) continue; int v = parseIntInRange(parts[i], min, max);
            if (v >= 0) {
                // 取范围内的最大值
                if (!found || v > best) { best = v; found = true; }
            }
        }
        return best;
    }

    /**
     * Takes the first in-range, non-zero value. When the range allows negatives, a later positive
     * value replaces a negative first pick, so altitude fields "-12.0" and "35.6" give 35.6.
     * defaultVal is returned when nothing matches.
     */
    private static double findDoubleInRange(String[] parts, int start, int end,
            double min, double max, int excl1, int excl2, int excl3, double defaultVal) {
        boolean found = false;
        double prefer = defaultVal;
        for (int i = start; i < end; i++) {
            if (i == excl1 || i == excl2 || i == excl3) continue;
            String s = safeGet(parts, i).trim();
            if (s.isEmpty()) continue; double v;
            try { v = Double.parseDouble(s); } catch (Exception ex) { continue; }
            if (v < min || v > max || Math.abs(v) < 1e-8) continue;

            if (!found) {
                // First valid value found - always use it
                prefer = v; found = true;
            } else {
                // Only for ranges allowing negatives (altitude): a later positive value
                // replaces a negative one. Otherwise the first found value is kept.
                if (min < 0 && prefer < 0 && v > 0) {
                    prefer = v;
                }
            }
        }
        return prefer;
    }

    /**
     * Three-exclusion form with the third excluded index unused (-1).
     */
    private static double findDoubleInRange(String[] parts, int start, int end,
            double min, double max, int excl1, int excl2, double defaultVal) {
        return findDoubleInRange(parts, start, end, min, max, excl1, excl2, -1, defaultVal);
    }

    /**
     * Missing indexes and null entries both read as "", which keeps the callers' isEmpty() checks
     * simple.
     */
    private static String safeGet(String[] arr, int i) {
        if (i < 0 || i >= arr.length) return "";
        String v = arr[i]; return v != null ? v : "";
    }

    /**
     * Converts NMEA ddmm.mmmm to decimal degrees. The two digits before the dot are whole minutes
     * and everything before them is degrees, so "3112.5000" gives 31 + 12.5/60 = 31.208333.
     * Without a dot, the last two digits are minutes. Malformed input, such as "12.5" with no
     * degree digits, returns 0.
     */
    private static double nmeaToDecimal(String nmea) {
        if (nmea == null || nmea.isEmpty()) return 0.0;
        int dotPos = nmea.indexOf('.');
        String degStr, minStr;
        if (dotPos < 0) {
            int len = nmea.length(); if (len < 3) return 0.0;
            degStr = nmea.substring(0, len - 2); minStr = nmea.substring(len - 2);
        } else {
            if (dotPos < 2) return 0.0;
            degStr = nmea.substring(0, dotPos - 2); minStr = nmea.substring(dotPos - 2);
        }
        if (degStr.isEmpty()) return 0.0;
        double deg, minutes;
        try { deg = Double.parseDouble(degStr); minutes = Double.parseDouble(minStr); }
        catch (Exception e) { return 0.0; }
        return deg + minutes / 60.0;
    }

    // ===================== IMU / 姿态解析 =====================

    public static class ImuResult {
        /**
         * true only when status is exactly 1.
         */
        public final boolean valid;
        /**
         * NaN marks an angle that was missing or did not parse.
         */
        public final double roll, pitch, yaw; // 度
        public final int status;
        public final String source;
        public final String rawLine;
        public ImuResult(boolean valid, double roll, double pitch, double yaw, int status,
                         String source, String rawLine) {
            this.valid = valid; this.roll = roll; this.pitch = pitch; this.yaw = yaw;
            this.status = status; this.source = source; this.rawLine = rawLine;
        }
    }

    /**
     * Chooses a layout from the first field, and for most headers also the second. Most layouts
     * read roll, pitch and yaw with the status right after them. PTNL,AVR supplies yaw in field 3
     * and pitch in field 5, and GPCHC its own order. Pitch is then negated for PTNL (other than
     * AVR) and GPCHC, and yaw is wrapped into 0 to 360. Every recognised sentence updates imuCount
     * and lastImu, valid or not.
     */
    public synchronized ImuResult parseImu(String rawLine) {
        if (rawLine == null || rawLine.isEmpty() || rawLine.charAt(0) != '$') return null;
        String sentence = rawLine;
        int cs = sentence.indexOf('*');
        if (cs >= 0) sentence = sentence.substring(0, cs);
        // Headers with nothing after them are rejected before splitting.
        if (sentence.length() < 7) return null;

        String[] p = sentence.split(",", -1);
        double[] rpy = new double[3];
        String source = null;
        double roll = Double.NaN, pitch = Double.NaN, yaw = Double.NaN;
        int status = -1;

        if (p.length > 0 && p[0].equals("$PTNL")) {
            if (p.length > 1 && p[1].equals("IMU")) {
                source = "PTNL";
                status = parseAttitude(rpy, p, 3);
            } else if (p.length > 1 && p[1].equals("AVR")) {
                source = "PTNL";
                if (p.length > 5) { yaw = parseDeg(p[3]); pitch = parseDeg(p[5]); }
                // AVR field 10 is the vector's GPS quality; 3 (RTK fixed) is its valid state.
                if (p.length > 10) status = parseIntSafe(p[10]) == 3 ? 1 : 0;
            }
        } else if (p.length > 0 && p[0].equals("$GPCHC")) {
            // 帧内字段顺序与其他厂商不同："heading,pitch,roll"
            if (p.length > 6) {
                yaw = parseDeg(p[3]);
                pitch = parseDeg(p[4]);
                roll = parseDeg(p[5]);
            }
            // The GPCHC status comes from the last field whatever the field count. An empty last
            // field gives -1, which later becomes 0.
            status = parseIntSafe(p[p.length - 1]);
            source = "GPCHC";
        } else if (p.length > 0 && p[0].equals("$PSFT") && p.length > 1 && p[1].equals("IMU")) {
            source = "PSFT"; status = parseAttitude(rpy, p, 3);
        } else if (p.length > 0 && p[0].equals("$STATT")) {
            source = "STATT"; status = parseAttitude(rpy, p, 2);
        } else if (p.length > 0 && p[0].equals("$PSTI") && p.length > 1
                && (p[1].equals("IMU") || p[1].equals("ATT"))) {
            source = "PSTI"; status = parseAttitude(rpy, p, 3);
        } else if (p.length > 0 && p[0].equals("$UNIROLL")) {
            source = "UNIROLL"; status = parseAttitude(rpy, p, 2);
        } else if (p.length > 0 && p[0].equals("$PSIN") && p.length > 1 && p[1].equals("IMU")) {
            source = "PSIN"; status = parseAttitude(rpy, p, 3);
        } else if (p.length > 0 && p[0].equals("$PQXW") && p.length > 1
                && (p[1].equals("IMU") || p[1].equals("ATT"))) {
            source = "PQXW"; status = parseAttitude(rpy, p, 3);
        } else if (p.length > 0 && p[0].equals("$TSATT")) {
            source = "TSATT"; status = parseAttitude(rpy, p, 2);
        } else if (p.length > 0 && p[0].equals("$XWATT")) {
            source = "XWATT"; status = parseAttitude(rpy, p, 2);
        } else if (p.length > 0 && p[0].equals("$PUBX") && p.length > 1 && p[1].equals("04")) {
            source = "PUBX"; status = parseAttitude(rpy, p, 3);
        } else if (p.length > 0 && p[0].equals("$PGLL") && p.length > 1 && p[1].equals("ATT")) {
            source = "PGLL"; status = parseAttitude(rpy, p, 3);
        } else if (p.length > 0 && p[0].equals("$PTOP") && p.length > 1 && p[1].equals("ATT")) {
            source = "PTOP"; status = parseAttitude(rpy, p, 3);
        } else if (p.length > 0 && p[0].equals("$PSOK") && p.length > 1 && p[1].equals("ATT")) {
            source = "PSOK"; status = parseAttitude(rpy, p, 3);
        }

        // Unrecognised headers return null without touching the IMU counters.
        if (source == null) return null;
        // 除 PTNL,AVR 与 GPCHC 外，roll/pitch/yaw 取自 parseAttitude 的结果
        if (!"GPCHC".equals(source)
                && !(source.equals("PTNL") && p.length > 1 && p[1].equals("AVR"))) {
            roll = rpy[0];
            pitch = rpy[1];
            yaw = rpy[2];
        }
        if (("PTNL".equals(source) && (p.length <= 1 || !p[1].equals("AVR")))
                || "GPCHC".equals(source)) {
            // PTNL(非 AVR) 与 GPCHC 的 pitch 方向取反
            pitch = -pitch;
        }
        // Wraps negative and oversized headings: -90 becomes 270 and 370 becomes 10.
        if (!Double.isNaN(yaw)) yaw = ((yaw % 360) + 360) % 360;
        // Missing or unparsable status becomes 0, which makes the result invalid.
        if (status < 0) status = 0;
        ImuResult ir = new ImuResult(status == 1, roll, pitch, yaw, status, source, rawLine);
        imuCount++;
        lastImu = ir;
        return ir;
    }

    /**
     * Needs the three angle fields plus the status field after startIdx. When the line is too
     * short it returns -1 and leaves out untouched, so the angles stay at the array's initial 0.0
     * rather than NaN.
     */
    private static int parseAttitude(double[] out, String[] p, int startIdx) {
        if (p.length <= startIdx + 3) return -1;
        out[0] = parseDeg(p[startIdx]);
        out[1] = parseDeg(p[startIdx + 1]);
        out[2] = parseDeg(p[startIdx + 2]);
        return parseIntSafe(p[startIdx + 3]);
    }

    private static double parseDeg(String s) {
        if (s == null) return Double.NaN;
        try { return Double.parseDouble(s.trim()); } catch (Exception e) { return Double.NaN; }
    }

    /**
     * The text is parsed as a double and then truncated, so "1.9" gives 1 and "-0.5" gives 0.
     * Blank or unparsable text gives -1.
     */
    private static int parseIntSafe(String s) {
        if (s == null) return -1;
        try { return (int) Double.parseDouble(s.trim()); } catch (Exception e) { return -1; }
    }

    // ===================== 设备状态解析 =====================

    public static class DeviceStatus {
        /**
         * mode is "base", "rover" or "" when not reported. diffSource keeps the reported value in
         * upper case.
         */
        public String mode = "";
        public String diffSource = "";
        public String rawLine = "";
        /**
         * rawLine does not count, so a result with only rawLine set is treated as empty.
         */
        public boolean hasInfo() { return !mode.isEmpty() || !diffSource.isEmpty(); }
    }

    /**
     * Treats every field as a possible key and the field after it as its value, both compared in
     * upper case. MODE, STATUS and ST set the mode from values starting with BASE or ROVER.
     * DIFSRC, DIFF and SRC set the difference source. Later matches overwrite earlier ones, so
     * "$CFG,MODE,rover,SRC,radio" gives mode "rover" and diffSource "RADIO".
     */
    public synchronized DeviceStatus parseDeviceStatus(String rawLine) {
        if (rawLine == null || rawLine.isEmpty()) return null;
        String sentence = rawLine;
        int cs = sentence.indexOf('*');
        if (cs >= 0) sentence = sentence.substring(0, cs);
        if (sentence.isEmpty() || sentence.charAt(0) != '$' || sentence.length() < 6) return null;

        String[] p = sentence.split(",", -1);
        // A line needs at least a header, a key and a value.
        if (p.length < 3) return null;

        DeviceStatus status = new DeviceStatus();
        status.rawLine = rawLine;

        for (int i = 0; i < p.length; i++) {
            String key = p[i].trim().toUpperCase(Locale.US);
            String value = (i + 1 < p.length) ? p[i + 1].trim().toUpperCase(Locale.US) : "";

            if (key.equals("MODE")) {
                if (value.startsWith("BASE")) status.mode = "base";
                else if (value.startsWith("ROVER")) status.mode = "rover";
            } else if (key.equals("DIFSRC") || key.equals("DIFF") || key.equals("SRC")) {
                // A value starting with '$' is ignored.
                if (!value.isEmpty() && !value.startsWith("$")) status.diffSource = value;
            } else if (key.equals("STATUS") || key.equals("ST")) {
                if (value.startsWith("BASE")) status.mode = "base";
                else if (value.startsWith("ROVER")) status.mode = "rover";
            }
        }

        return status.hasInfo() ? status : null;
    }

    // ===================== 设备固件/系统/有效期解析 =====================

    public static final class DeviceInfo {
        public String firmware = "";
        public String system = "";
        public String expire = "";
        public boolean isEmpty() { return firmware.isEmpty() && system.isEmpty() && expire.isEmpty(); }
    }

    /**
     * 从 "KEY,VALUE" 行协议中提取设备固件/系统版本、授权有效期。
     * 仅当字段有效才填充，全空返回 null。
     */
    public static DeviceInfo parseDeviceInfo(String rawLine) {
        // Static and stateless, so it needs no lock, unlike the other line parsers. Each of
        // firmware, system and expiry is filled by the first keyword whose value yields a match;
        // later keywords of the same kind are ignored once it is set.
        if (rawLine == null) return null;
        String sentence = rawLine;
        int cs = sentence.indexOf('*');
        if (cs >= 0) sentence = sentence.substring(0, cs);
        if (sentence.isEmpty() || sentence.charAt(0) != '$' || sentence.length() < 6) return null;

        String[] p = sentence.split(",", -1);
        if (p.length < 3) return null;

        DeviceInfo info = new DeviceInfo();
        for (int i = 0; i < p.length; i++) {
            String key = p[i].trim().toUpperCase(Locale.US);
            if (key.isEmpty()) continue;
            // Only the key is upper-cased; the value keeps its case, so a "v1.6" prefix stays
            // lower case.
            String value = (i + 1 < p.length) ? p[i + 1].trim() : "";
            if (info.firmware.isEmpty() && isInfoVerKeyword(key)) {
                String v = extractVersionFrom(value);
                if (v != null) info.firmware = v;
            } else if (info.system.isEmpty() && isInfoSysKeyword(key)) {
                String v = extractVersionFrom(value);
                if (v != null) info.system = v;
            } else if (info.expire.isEmpty() && isInfoExpireKeyword(key)) {
                String d = extractDateFrom(value);
                if (d != null) info.expire = d;
            }
        }
        return info.isEmpty() ? null : info;
    }

    /**
     * Keys are compared after trimming and upper-casing, so only exact whole-field matches count.
     */
    private static boolean isInfoVerKeyword(String t) {
        return t.equals("FIRMWARE") || t.equals("FW") || t.equals("FWVER")
                || t.equals("FWV") || t.equals("VERSION") || t.equals("SOFTVER")
                || t.equals("SOFTWARE") || t.equals("BUILD");
    }

    private static boolean isInfoSysKeyword(String t) {
        return t.equals("SYSTEM") || t.equals("SYSTEMVER") || t.equals("SYSVER")
                || t.equals("SYS");
    }

    private static boolean isInfoExpireKeyword(String t) {
        return t.equals("EXPIRE") || t.equals("EXPIRY") || t.equals("EXPIRED")
                || t.equals("EXP") || t.equals("VALID") || t.equals("VALIDDATE")
                || t.equals("USABLEDATE") || t.equals("DATE");
    }

    /**
     * 提取字符串中第一个形如 "1.6" / "V1.6.3" 的版本号（单个数字之间以点分隔，2~4 级）。
     */
    private static String extractVersionFrom(String s) {
        // Only the first match is returned, and its optional V prefix is kept: "V1.6.3b" gives
        // "V1.6.3". A value with no dotted number gives null.
        if (s == null || s.isEmpty()) return null;
        Matcher m = Pattern
                .compile("[Vv]?\\d(?:\\.\\d){1,3}").matcher(s);
        if (m.find()) return m.group();
        return null;
    }

    /**
     * 提取日期, 支持 2026-12-14 / 2026.12.14 / 2026/12/14 / 2026年12月14日 多种写法，
     * 输出为 yyyy-MM-dd。
     */
    private static String extractDateFrom(String s) {
        // The year must start with 20. Spaces are allowed after each separator, and month and day
        // are zero-padded to two digits, so a single-digit month "3" is written "03".
        if (s == null || s.isEmpty()) return null;
        Matcher m = Pattern
                .compile("(20\\d{2})[-/.年]\\s*(\\d{1,2})[-/.月]\\s*(\\d{1,2})")
                .matcher(s);
        if (m.find()) {
            try {
                int mo = Integer.parseInt(m.group(2));
                int d = Integer.parseInt(m.group(3));
                return String.format(Locale.US, "%s-%02d-%02d", m.group(1), mo, d);
            } catch (NumberFormatException ignored) {}
        }
        return null;
    }

    // ===================== 全局解定义 =====================

    public static int classifyQuality(String quality) {
        // A null or unparsable quality counts as code 0, which classifies as invalid.
        int q = 0;
        if (quality != null) { try { q = Integer.parseInt(quality.trim()); } catch (Exception ignored) {} }
        return classifyQuality(q);
    }
    /**
     * Folds the raw quality code into its class and returns a short label for single, pseudo-range
     * differential, float, fixed or invalid.
     */
    public static String qualityText(int qualityNum) {
        switch (classifyQuality(qualityNum)) {
            case 1: return "单点";
            case 2: return "伪距";
            case 3: return "浮动";
            case 4: return "固定";
            default: return "无效";
        }
    }
    public static String qualityText(String quality) { return qualityText(classifyQuality(quality)); }
    /**
     * GNPOS results keep separate labels for narrow-lane and wide-lane float and fixed states,
     * codes 3 to 6. All other sentence types fold codes through classifyQuality() first.
     */
    public static String trueStateText(int qualityNum, String sentenceType) {
        if ("GNPOS".equals(sentenceType)) {
            switch (qualityNum) {
                case 1:
                case 7: return "单点定位";
                case 2:
                case 8: return "伪距差分";
                case 3: return "浮点解(窄巷)";
                case 4: return "固定解(窄巷)";
                case 5: return "浮点解(宽巷)";
                case 6: return "固定解(宽巷)";
                default: return "无定位";
            }
        }
        switch (classifyQuality(qualityNum)) {
            case 1: return "单点定位";
            case 2: return "伪距差分(DGPS)";
            case 3: return "浮点解";
            case 4: return "固定解";
            default: return "无定位";
        }
    }

    /**
     * Returns the first field from startIdx that is either a fraction from 0.5 up to 30, or a
     * whole number from 1 to 6. "12" is skipped, while "3" and "2.5" are accepted. Missing or
     * blank fields are passed over, and -1 means nothing qualified.
     */
    public static double extractArRatio(String[] p, int startIdx) {
        if (p == null) return -1.0;
        for (int i = Math.max(startIdx, 0); i < p.length; i++) {
            String s = p[i] == null ? "" : p[i].trim();
            if (s.isEmpty()) continue;
            try {
                double v = Double.parseDouble(s);
                if (v >= 0.5 && v < 30.0 && Math.floor(v) != v) return v;
                if (v >= 0.5 && v < 30.0 && v >= 1.0 && v <= 6.0) return v;
            } catch (Exception ignored) {}
        }
        return -1.0;
    }

    /**
     * Folds raw codes into four classes: 1 or 7 is single, 2 or 8 differential, 3 or 5 float, 4 or
     * 6 fixed. Every other code, 0 included, is class 0.
     */
    public static int classifyQuality(int q) {
        switch (q) {
            case 1:
            case 7: return 1;
            case 2:
            case 8: return 2;
            case 3:
            case 5: return 3;
            case 4:
            case 6: return 4;
            default: return 0;
        }
    }

    /**
     * POS 状态码归一：把部分厂商的状态码折回统一编码
     * (1=单点 2=伪距差分 3=浮点 4=固定 5=浮点解(宽巷) 6=固定解(宽巷) 7=单点 8=伪距差分)。
     */
    private static int normalizePosState(int brand, int s) {
        // A state of -1, meaning the field was missing, becomes 0 (no fix) for every brand.
        if (s < 0) return 0;
        switch (brand) {
            // BRAND_TRIMBLE maps 3→4 and 2→5.
            case RtkCommandBuilder.BRAND_TRIMBLE:
                if (s == 3) return 4;
                if (s == 2) return 5;
                return s;
            // BRAND_SINOGNSS maps 3→4 and 4→5.
            case RtkCommandBuilder.BRAND_SINOGNSS:
                if (s == 3) return 4;
                if (s == 4) return 5;
                return s;
            default:
                return s;
        }
    }

    /**
     * Either field may be null, but parsePrivateLine() never returns an instance with both null.
     */
    public static class PrivateParseResult { public GpsResult gnpos; public ImuResult imu; }

    /**
     * Mutable holder filled by the parsers above. accuracy holds HDOP, with 99 meaning unknown.
     */
    public static class GpsResult {
        public double latitude, longitude, altitude, orthometricAltitude;
        public String quality = "", sentenceType = "";
        /**
         * qualityNum starts at -1 and only becomes 0 or more once a parser sets it.
         */
        public int qualityNum = -1, satelliteCount;
        public float accuracy;
        public String debugInfo = "";
        public int gsvSatsInView = 0;
        public boolean valid;
        /** 解出原始行（调试 / 协议识别） */
        public String rawLine = "";
        /** POS 模糊度因子（仅 POS 报文），无则 -1.0 */
        public double arRatio = -1.0;
        /** 中文真解说明（如"固定解"/"浮点解"/"无定位"），无则 "" */
        public String trueState = "";
    }
}
