/*
 * Tests an NTRIP caster account over a raw socket. verify checks its inputs, sends one HTTP GET
 * with Basic credentials, and maps the reply's status line to a Status. On a 200 reply it reads
 * bytes for the requested window and can send GGA lines from the GgaProvider up to the caster.
 * After the window ends or the server closes, it scans the stored bytes for 0xD3 frame starts and
 * collects RTCM3 and RTCM2 message numbers. It classifies them with hasRtkCorrection, then
 * hasDgpsCorrection, falling back to NO_DATA. Failures are returned as an Outcome rather than
 * thrown, and the finally block closes the socket.
 */
package com.velvono.roadapp.bluetooth;

import android.util.Base64;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * NTRIP 差分账号验证器。
 *
 * <p>Socket 直连 + Basic 认证，可按需上行 GGA。
 * 本类面向"账号可用性测试"场景：按 {@code Status} 语义化返回结果，
 * 并把"连接保持但无任何差分数据"判定为 {@code NO_DATA}，
 * 不将保活超时误报为成功。
 *
 * <p>接收到的是 RTCM 二进制数据（不是 NMEA 文本），因此不解析 NMEA，
 * 而是在 0xD3 帧头处提取消息号，按消息类型统计（RTK vs DGPS 分类用于给出更准确的结论）。
 *
 * <p>所有 I/O 在调用线程中同步执行（连接超时 {@code CONNECT_TIMEOUT_MS}、读超时 {@code SOCKET_READ_TIMEOUT_MS}），
 * 调用方应在后台线程调用 {@link #verify}。
 */
public final class NtripVerifier {
    /**
     * Private so the class is used only through its static verify method.
     */
    private NtripVerifier() {}

    /**
     * Used when portStr is null, blank, not an integer, or outside 1..65535.
     */
    private static final int DEFAULT_NTRIP_PORT = 2101;

    // 连接/读超时
    private static final int CONNECT_TIMEOUT_MS = 8000;
    /**
     * Bounds each blocking read; since the window is checked only before a read, a run can last up
     * to about this long past readWindowSec.
     */
    private static final int SOCKET_READ_TIMEOUT_MS = 4000;

    /**
     * One value per call: 401, 403 and 404 map to their own values, and any other non-200 code
     * becomes IO_ERROR.
     */
    public enum Status {
        /** 认证通过 */
        AUTH_OK,
        /** 401：用户名或密码错误 */
        AUTH_FAILED_401,
        /** 403：可能无权访问该挂载点或账号过期/到期 */
        FORBIDDEN_403,
        /** 404：挂载点不存在 */
        MOUNTPOINT_NOT_FOUND_404,
        /** 收到 RTK(载波相位)改正——才是真正可用于高精度的账号 */
        RTK_CORRECTION,
        /** 收到 DGPS(伪距差分)改正——有效但无载波相位，无法固定 */
        DGPS_CORRECTION,
        /** 窗口内未收到任何数据，或收到的数据中未识别到 RTK/DGPS 改正 */
        NO_DATA,
        /** 连接异常（DNS/连接拒绝/网络中断/协议错误） */
        IO_ERROR,
        /** 参数校验失败（服务器IP或挂载点为空） */
        INVALID_PARAM,
    }

    /**
     * rtcmTypes is null and bytesRead is 0 for early failures (bad input, non-200 reply,
     * exceptions); after the data phase it is a sorted list, possibly empty.
     */
    public static final class Outcome {
        public final Status status;
        public final String detail;
        public final int bytesRead;
        /** 收到的 RTCM 消息编号去重集合（升序） */
        public final List<Integer> rtcmTypes;

        Outcome(Status status, String detail, int bytesRead, List<Integer> rtcmTypes) {
            this.status = status;
            this.detail = detail;
            this.bytesRead = bytesRead;
            this.rtcmTypes = rtcmTypes;
        }
    }

    /** 上行 GGA 回调：返回待转发的 NMEA GGA 语句，返回 null 表示不发送。 */
    public interface GgaProvider {
        String get();
    }

    // GGA 重新上报条件：位置移动超过阈值或距上次上报超过间隔
    private static final double GGA_MOVE_THRESHOLD_M = 20.0;
    /**
     * The first usable GGA is sent at once; later ones only after 5 s have passed or the position
     * has moved more than 20 m from the last sent one.
     */
    private static final long GGA_REPORT_INTERVAL_MS = 5000L;

    /**
     * @param host            服务器IP/域名
     * @param portStr         端口字符串（可空，空或无效时默认 2101）
     * @param username        NTRIP 用户名
     * @param password        NTRIP 密码
     * @param mount           挂载点
     * @param readWindowSec   数据接收窗口时长（秒），超时未收到任何数据判定 NO_DATA
     * @param ggaProvider     服务器若要求发 GGA，可实时给定 GGA；null = 不发
     */
    public static Outcome verify(String host, String portStr,
                                 String username, String password,
                                 String mount,
                                 int readWindowSec,
                                 GgaProvider ggaProvider) {
        // Blank host or mount is rejected before any network work; a null username or password is
        // treated as empty below.
        if (host == null || host.trim().isEmpty() || mount == null || mount.trim().isEmpty()) {
            return new Outcome(Status.INVALID_PARAM, "服务器IP或挂载点为空", 0, null);
        }
        int port = DEFAULT_NTRIP_PORT;
        try {
            // A null, empty or non-numeric port lands in the catch and keeps 2101; "0" or "70000"
            // parses but fails the range test and also keeps 2101.
            int p = Integer.parseInt((portStr == null ? "" : portStr.trim()));
            if (p > 0 && p <= 65535) port = p;
        } catch (Exception ignored) {}
        String mp = mount.trim();
        // All leading slashes are removed so the request path has exactly one, e.g. "//MP" becomes
        // "MP".
        if (mp.startsWith("/")) mp = mp.replaceAll("^/+", "");

        String user = username == null ? "" : username;
        String pass = password == null ? "" : password;
        // user:pass is encoded in UTF-8 and Base64 with NO_WRAP, because a line break inside the
        // value would split the header line.
        String auth = "Basic " + Base64.encodeToString(
                (user + ":" + pass).getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);

        // The final empty CRLF ends the header block, which the caster waits for before replying.
        String req = "GET /" + mp + " HTTP/1.1\r\n"
                + "Host: " + host.trim() + ":" + port + "\r\n"
                + "User-Agent: NTRIP WQuanXianTong/1.0\r\n"
                + "Accept: */*\r\n"
                + "Authorization: " + auth + "\r\n"
                + "Ntrip-Version: Ntrip/2.0\r\n"
                + "\r\n";

        Socket socket = null;
        try {
            // 显式 connect 并设超时
            socket = new Socket();
            socket.connect(new InetSocketAddress(host.trim(), port), CONNECT_TIMEOUT_MS);
            // The read timeout returns control to the loop regularly, so the window can be checked
            // and GGA re-sent even while the caster is silent.
            socket.setSoTimeout(SOCKET_READ_TIMEOUT_MS);
            BufferedInputStream in = new BufferedInputStream(socket.getInputStream());
            BufferedOutputStream out = new BufferedOutputStream(socket.getOutputStream());
            // The flush is required; otherwise the request could sit in the buffer and the caster
            // would never answer.
            out.write(req.getBytes(StandardCharsets.UTF_8));
            out.flush();

            // 解析首行 HTTP/1.x 状态码
            String status = readLine(in);
            // Any first line starting with neither "HTTP/" nor "ICY " (the NTRIP 1.0 reply, such as
            // "ICY 200 OK") is reported as IO_ERROR.
            if (status == null || !(status.startsWith("HTTP/") || status.startsWith("ICY "))) {
                return new Outcome(Status.IO_ERROR, "服务器响应异常: " + status, 0, null);
            }
            int code;
            try {
                String[] parts = status.split(" ");
                // The code is the second space-separated token: "ICY 200 OK" gives 200 and
                // "HTTP/1.1 401 Unauthorized" gives 401. A missing token or a non-number falls
                // into the catch.
                code = Integer.parseInt(parts[1]);
            } catch (Exception e) {
                return new Outcome(Status.IO_ERROR,
                        "响应码解析失败: " + status, 0, null);
            }

            if (code == 401) {
                return new Outcome(Status.AUTH_FAILED_401,
                        "认证失败(401)：用户名/密码错误或账号无效", 0, null);
            } else if (code == 403) {
                return new Outcome(Status.FORBIDDEN_403,
                        "请求被拒绝(403)：账号无权访问该挂载点或已到期", 0, null);
            } else if (code == 404) {
                return new Outcome(Status.MOUNTPOINT_NOT_FOUND_404,
                        "挂载点不存在(404)：请核对挂载点名", 0, null);
            } else if (code != 200) {
                // Redirects, 5xx and every other code besides 200/401/403/404 end here, with the
                // number shown in the detail.
                return new Outcome(Status.IO_ERROR, "服务器返回 " + code, 0, null);
            }

            // 跳过响应头到空行
            String line;
            // Only an HTTP reply has headers to skip; an ICY reply sends data right after its
            // status line, and reading lines would consume correction bytes.
            if (status.startsWith("HTTP/")) {
                do {
                    line = readLine(in);
                } while (line != null && !line.isEmpty());
            }

            // 200 OK：进入 RTCM 数据接收阶段
            Set<Integer> rtcmSeen = new HashSet<>();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] tmp = new byte[4096];
            // The window starts after the headers are parsed, so connect and handshake time are
            // not counted; a window of 0 or less skips the loop and leads to NO_DATA.
            long windowEnd = System.currentTimeMillis() + readWindowSec * 1000L;
            // Holds the last sent position; it stays NaN until a sent GGA parses, which keeps the
            // movement test off.
            double myLat = Double.NaN, myLon = Double.NaN;
            long lastSendMs = 0;
            boolean ggaSent = false;
            int rawRead = 0;  // 原始接收总字节数
            boolean connectionAlive = true;

            // Each pass may send a GGA and then does one read; the loop ends when the window
            // passes or the server closes the stream.
            while (System.currentTimeMillis() < windowEnd) {
                // 上行 GGA（如有）
                if (ggaProvider != null) {
                    String gga = ggaProvider.get();
                    if (gga != null && !gga.trim().isEmpty()) {
                        String trimmed = gga.trim();
                        // p is null for an unparsable sentence; the sentence is still sent, but
                        // then only the interval rule can trigger a re-send.
                        double[] p = parseGgaPosition(trimmed);
                        boolean send = !ggaSent;
                        if (ggaSent) {
                            long elapsed = System.currentTimeMillis() - lastSendMs;
                            if (elapsed >= GGA_REPORT_INTERVAL_MS
                                    || (p != null && !Double.isNaN(myLat) && !Double.isNaN(myLon)
                                    && haversineM(myLat, myLon, p[0], p[1]) > GGA_MOVE_THRESHOLD_M)) {
                                send = true;
                            }
                        }
                        if (send) {
                            try {
                                // After trim() no trailing newline remains, so CRLF is appended on
                                // every send.
                                String s = trimmed.endsWith("\n") ? trimmed : trimmed + "\r\n";
                                out.write(s.getBytes(StandardCharsets.US_ASCII));
                                out.flush();
                            } catch (Exception ignored) {}
                            // The time and position are recorded as sent even if the write above
                            // threw.
                            lastSendMs = System.currentTimeMillis();
                            ggaSent = true;
                            if (p != null) { myLat = p[0]; myLon = p[1]; }
                        }
                    }
                }
                // 阻塞读直到有数据（或超时）
                int n;
                try {
                    // Waits up to SOCKET_READ_TIMEOUT_MS; a timeout starts the next pass, which
                    // rechecks the window and the GGA schedule first.
                    n = in.read(tmp);
                } catch (java.net.SocketTimeoutException ste) {
                    // 读超时：视为本轮无数据，继续轮询（窗口由外层 while 控制）
                    continue;
                }
                // -1 is end of stream; connectionAlive only changes the wording of the NO_DATA
                // detail.
                if (n == -1) {
                    // 服务器关闭连接
                    connectionAlive = false;
                    break;
                }
                if (n > 0) {
                    // Everything received is kept in memory and parsed only after the window ends.
                    buf.write(tmp, 0, n);
                    rawRead += n;
                }
            }

            // 统计 RTCM 类型
            byte[] all = buf.toByteArray();
            // 在每个 0xD3 帧头处按后续字节区分 RTCM3 / RTCM2 消息号，两种都统计
            Set<Integer> rtcm3Types = new HashSet<>();
            Set<Integer> rtcm2Types = new HashSet<>();
            int rtcmFrameCount = 0;  // 找到多少个0xD3帧头(有数据但格式识别可能错位)
            int ri = 0;
            // ri + 2 < length ensures byte ri+1 exists. The scan moves one byte at a time instead
            // of skipping whole frames, so 0xD3 bytes inside payloads are examined too.
            while (ri + 2 < all.length) {
                if ((all[ri] & 0xFF) == 0xD3) {
                    rtcmFrameCount++;
                    int b1 = all[ri + 1] & 0xFF;
                    // The top six bits of byte 1 choose the family: zero takes the RTCM3 path,
                    // anything else the RTCM2 path.
                    int hi = (b1 & 0xFC);
                    // RTCM3: the top six bits of byte 1 are reserved (zero), and the message type is
                    // the first 12 payload bits (bytes 3-4, >> 4), as in NtripForwarder. For
                    // example, payload bytes 3E D0 give 0x3ED0 >> 4 = 1005.
                    if (hi == 0 && ri + 4 < all.length) {
                        int msgType = (((all[ri + 3] & 0xFF) << 8) | (all[ri + 4] & 0xFF)) >> 4;
                        // A type of zero is dropped; a zero-prefixed header with fewer than two
                        // bytes after it takes the RTCM2 path, yields 0 there and is dropped as
                        // well.
                        if (msgType > 0) rtcm3Types.add(msgType);
                    } else {
                        // RTCM2：高 6 位为消息号
                        int msgType2 = (b1 >>> 2) & 0x3F;
                        // (b1 >>> 2) & 0x3F lies in 0..63, so this keeps 1..63; for example b1 =
                        // 0x48 gives 18.
                        if (msgType2 >= 1 && msgType2 <= 64) rtcm2Types.add(msgType2);
                    }
                }
                ri++;
            }
            List<Integer> allTypes = new ArrayList<>(rtcm3Types);
            // Merges both families without duplicates: RTCM3 {1, 1005} and RTCM2 {1, 18} sort to
            // [1, 18, 1005].
            for (int t : rtcm2Types) if (!allTypes.contains(t)) allTypes.add(t);
            Collections.sort(allTypes);
            // Label for the detail text: RTCM3 alone, RTCM3+RTCM2 when both are found, RTCM2.x
            // alone, otherwise the unknown label.
            String fmtBrief = !rtcm3Types.isEmpty() ? (rtcm2Types.isEmpty() ? "RTCM3" : "RTCM3+RTCM2") : (!rtcm2Types.isEmpty() ? "RTCM2.x" : "未知/非RTCM");

            // Zero bytes: the detail separates an immediate close from a silent open connection,
            // and says whether any GGA was ever sent.
            if (rawRead == 0) {
                // 收到0字节：细分是"服务器认了但没数据"还是"连接断了"
                String why = ggaSent
                        ? "已上报GGA仍无数据：该挂载点当前无差分源在播发，或上报位置不在服务覆盖区"
                        : "未上报GGA(未获取到RTK的GGA)：该挂载点需先收到GGA才推流";
                String detail = !connectionAlive
                        ? ("服务器返回200后立即断开：" + why)
                        : ("连接保持但" + readWindowSec + "秒内未收到任何差分数据：" + why);
                return new Outcome(Status.NO_DATA, detail, 0, allTypes);
            }
            // RTK is tested before DGPS, so a stream carrying both kinds is reported as
            // RTK_CORRECTION.
            if (hasRtkCorrection(rtcm3Types, rtcm2Types)) {
                return new Outcome(Status.RTK_CORRECTION,
                        "账号有效！收到 RTK(载波)改正，可固定。"
                        + "格式: " + fmtBrief + "，消息: " + allTypes,
                        rawRead, allTypes);
            }
            if (hasDgpsCorrection(rtcm3Types, rtcm2Types)) {
                return new Outcome(Status.DGPS_CORRECTION,
                        "账号有效，但仅 DGPS(伪距)改正，无法固定。"
                        + "格式: " + fmtBrief + "，消息: " + allTypes,
                        rawRead, allTypes);
            }
            // 收到数据但消息类型归不了RTK/DGPS：用 rtcmFrameCount 区分"格式识别为RTCM但消息号无效" vs "非RTCM内容(如HTML/纯文本)"
            String detail = rtcmFrameCount > 0
                    ? "认证通过，未识别到RTK/DGPS改正。消息: " + allTypes
                    + "。含" + rtcmFrameCount + "个0xD3帧头，格式疑似" + fmtBrief + "但消息号无效"
                    : "认证通过，未识别到RTK/DGPS改正。消息: " + allTypes
                    + "。非RTCM内容(预览): " + preview(all);
            return new Outcome(Status.NO_DATA, detail, rawRead, allTypes);

        } catch (Exception e) {
            // Any exception from DNS, connect, write, header reading or a non-timeout read ends
            // here; a null message appears as "null" in the detail.
            return new Outcome(Status.IO_ERROR, "连接失败: " + e.getMessage(), 0, null);
        } finally {
            // Closing the socket also closes its streams; close errors are swallowed so they
            // cannot replace the Outcome being returned.
            if (socket != null) { try { socket.close(); } catch (Exception ignored) {} }
        }
    }

    /** 是否收到 RTK 类改正（载波相位，可高精度） */
    private static boolean hasRtkCorrection(Set<Integer> types3, Set<Integer> types2) {
        // RTCM3 中视为 RTK 改正的消息号
        int[] rtkCodes = {1001,1002,1003,1004,1005,1006,1007,1008,1009,1010,1011,1012,
                1071,1072,1073,1074,1075,1076,1077,1081,1082,1083,1084,1085,1086,1087,
                1121,1122,1123,1124,1125,1126,1127,
                1020,1033,1042,1044,1046,1230};
        // Linear scan of the fixed lists that returns on the first hit; RTCM2 numbers are checked
        // only against the RTCM2 set.
        for (int c : rtkCodes) if (types3.contains(c)) return true;
        // RTCM2 中视为 RTK 改正的消息号
        int[] rtkCodes2 = {18,19,20,21,22};
        for (int c : rtkCodes2) if (types2.contains(c)) return true;
        return false;
    }

    /** 是否收到 DGPS（仅伪距差分，不能固定） */
    private static boolean hasDgpsCorrection(Set<Integer> types3, Set<Integer> types2) {
        // 消息号 1/9（RTCM3 与 RTCM2）及 RTCM2 的 31 视为伪距差分
        if (types3.contains(1) || types3.contains(9)) return true;
        // Reached only when no RTK number matched; 31 is checked only in the RTCM2 set.
        if (types2.contains(1) || types2.contains(9) || types2.contains(31)) return true;
        return false;
    }

    /** 从 NMEA GGA 第2~5 字段解码 DDMM.MMMM 纬经度为十进制度 */
    private static double[] parseGgaPosition(String gga) {
        try {
            // Returns null instead of throwing for any malformed input, which verify treats as
            // position unknown.
            if (gga == null || !gga.startsWith("$")) return null;
            String[] p = gga.split(",");
            if (p.length < 6) return null;
            // In a GGA sentence, fields 2–5 are latitude, its hemisphere, longitude and its
            // hemisphere; field 0 is the tag and field 1 the time.
            String latRaw = p[2], latHm = p[3], lonRaw = p[4], lonHm = p[5];
            if (latRaw.isEmpty() || latHm.isEmpty() || lonRaw.isEmpty() || lonHm.isEmpty()) return null;
            double lat = ddmToDeg(latRaw);
            double lon = ddmToDeg(lonRaw);
            // Any hemisphere letter other than S or W keeps the positive sign.
            if ("S".equalsIgnoreCase(latHm)) lat = -lat;
            if ("W".equalsIgnoreCase(lonHm)) lon = -lon;
            return new double[]{lat, lon};
        } catch (Exception e) { return null; }
    }

    /**
     * Degrees-and-minutes to decimal degrees: 3015.5 gives 30 + 15.5/60 = 30.2583, and 12030.0
     * gives 120.5. A non-number throws and is caught by parseGgaPosition.
     */
    private static double ddmToDeg(String ddmAscii) {
        double ddm = Double.parseDouble(ddmAscii);
        double deg = (int) (ddm / 100.0);
        return deg + (ddm - deg * 100.0) / 60.0;
    }

    /** haversine 球面距离（米） */
    private static double haversineM(double lat1, double lon1, double lat2, double lon2) {
        // Mean Earth radius in metres; as a check, 0.001 degree of latitude comes out near 111 m.
        double R = 6371000.0;
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
                * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return R * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** 生成前 48 字节预览：可打印字符占比不低于 4/5 则按文本，否则按hex（用于诊断收到的非RTCM内容） */
    private static String preview(byte[] data) {
        int show = Math.min(data.length, 48);
        int printable = 0;
        for (int i = 0; i < show; i++) {
            int b = data[i] & 0xFF;
            if (b >= 0x20 && b <= 0x7E) printable++;
        }
        StringBuilder sb = new StringBuilder();
        // Integer arithmetic: 48 bytes need 48*4/5 = 38 printable ones. Empty data gives show 0
        // and returns just two quote marks.
        if (printable >= show * 4 / 5) {
            sb.append('"');
            for (int i = 0; i < show; i++) {
                int b = data[i] & 0xFF;
                // CR and LF become spaces and other non-printable bytes become dots, so the
                // preview stays on one line.
                sb.append(b >= 0x20 && b <= 0x7E ? (char) b : (b == 0x0D || b == 0x0A ? ' ' : '.'));
            }
            sb.append('"');
        } else {
            sb.append("HEX:");
            for (int i = 0; i < show; i++) {
                // Each byte becomes two uppercase hex digits and a space, with Locale.US fixing
                // the digit characters.
                sb.append(String.format(java.util.Locale.US, "%02X ", data[i]));
            }
        }
        return sb.toString();
    }

    /**
     * Reads single bytes up to LF, drops every CR, and casts each byte to a char, so only ASCII
     * passes unchanged. Returns null only when the stream ends before any character. Reading byte
     * by byte leaves everything after the headers in the same stream for the data loop.
     */
    private static String readLine(BufferedInputStream in) throws IOException {
        StringBuilder sb = new StringBuilder(64);
        int b;
        while ((b = in.read()) != -1) {
            if (b == '\n') break;
            if (b == '\r') continue;
            sb.append((char) b);
        }
        if (sb.length() == 0 && b == -1) return null;
        return sb.toString();
    }
}
