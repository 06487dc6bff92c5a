/*
 * Builds command strings for RTK GNSS receivers and classifies text coming back from them, all
 * keyed by an int brand code. The brand is worked out from user model text, device names, NMEA
 * sentence addresses or info-query replies. Builders then switch on that code to pick a dialect:
 * checksummed sentences framed by nmea, AT commands, or plain text lines, every one ending in
 * CRLF. Composite builders such as buildRoverStationCommands join smaller builders with concat in
 * a fixed order. All members are static with no mutable state; query builders may return null and
 * some builders return empty arrays.
 */
package com.velvono.roadapp.bluetooth;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * RTK 接收机品牌感知的命令构建器。
 * 支持发送指令和解析品牌返回值，覆盖中海达、华测、千寻、Trimble 等主流品牌。
 */
public class RtkCommandBuilder {

    /**
     * Brand codes are distinct ints from 0 to 17. Every detection method returns one of them and
     * every builder switches on them, so BRAND_GENERIC (0) also acts as the fallback for null,
     * unmatched or unknown input.
     */
    public static final int BRAND_GENERIC = 0;
    public static final int BRAND_ZHD = 1;
    public static final int BRAND_HC = 2;
    public static final int BRAND_QX = 3;
    public static final int BRAND_TRIMBLE = 4;
    public static final int BRAND_LEICA = 5;
    public static final int BRAND_TOPCON = 6;
    public static final int BRAND_SOUTH = 7;
    public static final int BRAND_UNISTRONG = 8;
    public static final int BRAND_SITUOLI = 9;
    public static final int BRAND_SINOGNSS = 10;
    public static final int BRAND_PENTAX = 11;
    public static final int BRAND_SEPTENTRIO = 12;
    public static final int BRAND_STONEX = 13;
    public static final int BRAND_TIANSHUO = 14;
    public static final int BRAND_EMLID = 15;
    public static final int BRAND_UBLOX = 16;
    public static final int BRAND_NOVATEL = 17;

    /**
     * Frames a sentence body by XOR-ing every character of body, which is the text between '$' and
     * '*'. Example: body "AB" gives 0x41 ^ 0x42 = 0x03, so the result is "$AB*03\r\n". The body is
     * taken as is, so a leading '$' or a trailing checksum inside it would be folded into the XOR.
     * A null body throws NullPointerException.
     */
    public static String nmea(String body) {
        int checksum = 0;
        for (int i = 0; i < body.length(); i++) {
            checksum ^= body.charAt(i);
        }
        // Masking with 0xFF keeps the field at two digits even if a character above U+00FF was
        // XOR-ed in, and %02X zero-pads, so 0x03 prints as "03".
        return "$" + body + "*" + String.format("%02X", checksum & 0xFF) + "\r\n";
    }

    // ========== 品牌检测 ==========
    public static int getBrand(String model) {
        // Lowercases once, then tests brand groups in a fixed order and returns the first hit.
        // Matching is by substring, so text holding tokens of two groups goes to whichever group
        // is tested first. For example, a name with both "irtk" and "chc" yields BRAND_ZHD.
        // Reordering these blocks changes results.
        if (model == null) return BRAND_GENERIC;
        String m = model.toLowerCase();
        // Only exact placeholder words count as generic here, and nothing is trimmed, so " auto"
        // does not match and goes on to the substring tests.
        if (m.equals("自动") || m.equals("auto") || m.equals("通用")
                || m.equals("generic") || m.equals("android")) {
            return BRAND_GENERIC;
        }
        if (m.contains("中海达") || m.contains("hitarget") || m.contains("hittarget")
                || m.contains("irtk") || m.contains("bdhit")
                || m.contains("海星达") || m.contains("华星北斗")
                || m.contains("北斗海达") || m.contains("v90")) return BRAND_ZHD;
        // Short model tokens also match inside longer names: "x16 pro" contains "x16" and so gives
        // BRAND_HC.
        if (m.contains("华测") || m.contains("chcnav") || m.contains("chc")
                || m.contains("华易") || m.contains("双微")
                || m.contains("北斗中移") || m.contains("x12")
                || m.contains("x16") || m.contains("x30") || m.contains("b300")
                || m.contains("禄丰") || m.contains("精灵") || m.contains("悟界")
                || m.contains("i86") || m.contains("i80") || m.contains("i87")) return BRAND_HC;
        if (m.contains("south") || m.contains("南方") || m.contains("科力达") || m.contains("瑞得") || m.contains("三鼎")
                || m.contains("c9pro") || m.contains("s86") || m.contains("rv10")) return BRAND_SOUTH;
        if (m.contains("situoli") || m.contains("思拓力")
                || m.contains("s3ii")) return BRAND_SITUOLI;
        if (m.contains("unistrong") || m.contains("合众思壮")
                || m.contains("苏州一光") || m.contains("soig")
                || m.contains("集思宝") || m.contains("geostar")
                || m.contains("ufo") || m.contains("g970")) return BRAND_UNISTRONG;
        if (m.contains("sinognss") || m.contains("司南")
                || m.contains("t100")) return BRAND_SINOGNSS;
        if (m.contains("千寻") || m.contains("qianxun") || m.contains("findcm")
                || m.contains("qxw")) return BRAND_QX;
        if (m.contains("leica") || m.contains("徕卡")
                || m.contains("gs18") || m.contains("gs16")
                || m.contains("中纬") || m.contains("zenith")
                || m.contains("zg25")) return BRAND_LEICA;
        if (m.contains("trimble") || m.contains("天宝")
                || m.contains("r12") || m.contains("r10")) return BRAND_TRIMBLE;
        if (m.contains("topcon") || m.contains("拓普康") || m.contains("hiper")
                || m.contains("索佳") || m.contains("sokkia") || m.contains("gr-5")) return BRAND_TOPCON;
        if (m.contains("pentax") || m.contains("宾得")) return BRAND_PENTAX;
        if (m.contains("septentrio") || m.contains("asterx")) return BRAND_SEPTENTRIO;
        if (m.contains("stonex") || m.contains("s900a")) return BRAND_STONEX;
        if (m.contains("tianshuo") || m.contains("天硕")) return BRAND_TIANSHUO;
        // These broad tokens are tested near the end, so any earlier group that also matches the
        // text takes precedence over them.
        if (m.contains("emlid") || m.contains("reach") || m.contains("rs3")) return BRAND_EMLID;
        if (m.contains("u-blox") || m.contains("ublox") || m.contains("f9p") || m.contains("zed")) return BRAND_UBLOX;
        // Text that hits no group falls back to generic rather than failing.
        return BRAND_GENERIC;
    }

    /**
     * 根据模糊/精确型号自动解析品牌。
     * 优先按品牌名称映射，未匹配品牌的型号返回默认品牌。
     *
     * @param modelSpinner 用户选择的模糊型号名称（自动/通用或品牌名+型号）
     * @param autoDetectedBrand 自动探测到的品牌
     * @return 解析后的品牌常量
     */
    public static int resolveBrand(String modelSpinner, int autoDetectedBrand) {
        // A null selection gives generic without consulting autoDetectedBrand.
        if (modelSpinner == null) return BRAND_GENERIC;
        String m = modelSpinner.trim();
        // For the auto option the ternary yields autoDetectedBrand when it differs from
        // BRAND_GENERIC, and BRAND_GENERIC otherwise, so the result always equals the detected
        // code as passed in.
        if (m.equals("自动") || m.equalsIgnoreCase("auto")) {
            return (autoDetectedBrand != BRAND_GENERIC) ? autoDetectedBrand : BRAND_GENERIC;
        }
        // Explicit generic choices override detection. These words also appear in getBrand, but
        // here they are compared after trimming.
        if (m.equals("通用") || m.equalsIgnoreCase("generic") || m.equalsIgnoreCase("android")) {
            return BRAND_GENERIC;
        }
        // 按品牌名匹配
        return getBrand(m);
    }

    /**
     * 从设备名称检测品牌。
     */
    public static int detectBrandFromName(String name) {
        // The name goes through getBrand's substring rules untrimmed, so surrounding spaces stay
        // part of the text.
        if (name == null) return BRAND_GENERIC;
        return getBrand(name);
    }

    /**
     * 从 NMEA 句子前缀自动检测 RTK 品牌。
     * 通过品牌专属的 NMEA 私有协议前缀精确识别。
     */
    public static int detectBrandFromSentence(String sentence) {
        if (sentence == null) return BRAND_GENERIC;
        String s = sentence.trim();
        // Only '$'-framed sentences are classified. Lines starting with '#', '+' or anything else
        // stay generic here.
        if (s.isEmpty() || s.charAt(0) != '$') return BRAND_GENERIC;

        String body = s.substring(1);

        // 逗号前的第一段作为 talker+sentence type
        int comma = body.indexOf(',');
        // The prefix is the address field up to the first comma. With no comma, or a comma in
        // first position, the whole body is used. Example: "$GPCHC,1,2*hh" gives prefix "GPCHC",
        // which maps to BRAND_HC.
        String prefix = comma > 0 ? body.substring(0, comma) : body;

        // Tests run top to bottom and the first match wins. Because startsWith is used, a longer
        // address sharing a listed prefix also matches.
        if (prefix.startsWith("HIADD") || prefix.startsWith("JASC")) return BRAND_ZHD; // 中海达
        if (prefix.startsWith("CHC") || prefix.startsWith("GPCHC")) return BRAND_HC;    // 华测
        if (prefix.startsWith("SOUTH") || prefix.startsWith("PSFT")) return BRAND_SOUTH; // 南方
        // This test uses body rather than prefix because the pattern spans the comma. It sits
        // before the plain PTNL test so that "$PTNL,IMU..." maps to BRAND_ZHD instead of
        // BRAND_TRIMBLE.
        if (body.startsWith("PTNL,IMU"))                                               return BRAND_ZHD; // 中海达惯导
        if (prefix.startsWith("PTNL"))                                                 return BRAND_TRIMBLE; // Trimble
        if (prefix.startsWith("PTOP"))                                                 return BRAND_TOPCON; // 拓普康
        if (prefix.startsWith("PGLL"))                                                 return BRAND_LEICA; // 徕卡
        if (prefix.startsWith("PUBX") || prefix.startsWith("PMTK"))                    return BRAND_UBLOX; // u-blox
        if (prefix.startsWith("PSTX"))                                                 return BRAND_STONEX; // Stonex
        // The same ordering applies here: "$PSTI,IMU..." must be caught before the PSTI test
        // below, otherwise it would yield BRAND_SEPTENTRIO.
        if (body.startsWith("PSTI,IMU"))                                               return BRAND_SITUOLI; // 思拓力
        if (prefix.startsWith("PSTNT") || prefix.startsWith("PSTI"))                  return BRAND_SEPTENTRIO; // Septentrio
        if (prefix.startsWith("PSIN"))                                                 return BRAND_SINOGNSS; // 司南
        if (prefix.startsWith("PTNS") || prefix.startsWith("GTLK"))                   return BRAND_SITUOLI; // 思拓力
        if (prefix.startsWith("PUNS") || prefix.startsWith("UNIROLL"))                return BRAND_UNISTRONG; // 合众思壮
        if (prefix.startsWith("PQXW"))                                                 return BRAND_QX; // 千寻
        if (prefix.startsWith("PPEN"))                                                 return BRAND_PENTAX; // 宾得
        if (prefix.startsWith("PTSH"))                                                 return BRAND_TIANSHUO; // 天硕

        // Standard sentences such as "$GPGGA" or "$GNRMC" reach this point and stay generic.
        return BRAND_GENERIC;
    }

    /**
     * 构造品牌专属的设备信息查询指令。
     * 发送后品牌设备会回传设备信息消息（$XXXR,INFO,... 格式）。
     * 返回 null 表示该品牌不支持信息查询。
     */
    public static String buildBrandQueryCommand(int brand) {
        // Each query address ends in Q, and the reply recognised by detectBrandFromQueryReply is
        // the same address ending in R: GNQ becomes GNR and PQXWQ becomes PQXWR. As a result, an
        // echoed query line does not classify as a reply. BRAND_GENERIC and all unlisted brands
        // hit the default case.
        switch (brand) {
            case BRAND_ZHD:
                return nmea("GNQ,INFO");
            case BRAND_HC:
                return nmea("GPCHQ,INFO");
            case BRAND_QX:
                return nmea("PQXWQ,INFO");
            case BRAND_TIANSHUO:
                return nmea("TSQ,INFO");
            case BRAND_SOUTH:
                return nmea("STQ,INFO");
            case BRAND_SITUOLI:
                return nmea("PSTQ,INFO");
            case BRAND_UNISTRONG:
                return nmea("UNIQ,INFO");
            case BRAND_SINOGNSS:
                return nmea("PSINQ,INFO");
            default:
                return null;
        }
    }

    /**
     * 从品牌专属信息查询回传中检测品牌。
     * 匹配回传数据中的品牌标识前缀，避免与 buildBrandQueryCommand 发送的查询命令混淆。
     */
    public static int detectBrandFromQueryReply(String line) {
        if (line == null) return BRAND_GENERIC;
        String s = line.trim();
        // A null, blank or whitespace-only line classifies as generic before any prefix test.
        if (s.isEmpty()) return BRAND_GENERIC;

        // NovAtel 回信：#VERSIONA 响应
        if (s.startsWith("#VERSIONA")) return BRAND_NOVATEL;

        // The '#' reply is tested before this check because every other reply must be '$'-framed.
        // Any other leading character gives generic.
        if (s.charAt(0) != '$') return BRAND_GENERIC;
        String body = s.substring(1);

        // 检查回传数据中的品牌标识段
        if (body.startsWith("GPCHR,INFO"))    return BRAND_HC;        // 华测
        // The match includes ",INFO", so only info replies count. Another sentence from the same
        // address does not classify.
        if (body.startsWith("GNR,INFO"))      return BRAND_ZHD;       // 中海达
        if (body.startsWith("STR,INFO"))      return BRAND_SOUTH;     // 南方
        if (body.startsWith("PSTR,INFO"))     return BRAND_SITUOLI;   // 思拓力
        if (body.startsWith("UNIR,INFO"))     return BRAND_UNISTRONG; // 合众思壮
        if (body.startsWith("PSINR,INFO"))    return BRAND_SINOGNSS;  // 司南
        if (body.startsWith("PQXWR,INFO"))    return BRAND_QX;        // 千寻
        if (body.startsWith("TSR,INFO"))      return BRAND_TIANSHUO;  // 天硕
        // Trimble 回信
        if (body.startsWith("PTNL,VER"))      return BRAND_TRIMBLE;

        // BRAND_TRIMBLE and BRAND_NOVATEL replies are recognised even though
        // buildBrandQueryCommand builds no query for them. Echoed queries such as "$GNQ,INFO*hh"
        // land here as generic.
        return BRAND_GENERIC;
    }

    /**
     * 构造品牌专属的工作模式查询指令数组。
     * 不同品牌回信格式不同：
     *   Trimble:  $PTNL,MODE,ROVER  或  $PTNL,MODE,BASE
     *   拓普康:   $PTOP,MODE,ROVER  或  $PTOP,MODE,BASE
     *   徕卡:     $PGLL,MODE,ROVER  或  $PGLL,MODE,BASE
     *   中海达:   #MODE ROVER# 或 #MODE BASE#
     *   千寻:     +MODE:ROVER 或 +MODE:BASE
     * 返回 null 表示该品牌不支持模式查询。
     */
    public static String[] buildModeQueryCommand(int brand) {
        // Each array holds alternatives in the brand's dialects. The BRAND_ZHD set is the only one
        // with several entries, mixing one framed sentence with two bare text probes that are
        // already CRLF-terminated. parseModeQueryReply accepts the reply shapes listed above.
        switch (brand) {
            case BRAND_ZHD:
                return new String[]{nmea("HIADD,MODE,?"), "MODE?\r\n", "MODE\r\n"};
            case BRAND_TRIMBLE:
                return new String[]{nmea("PTNL,MODE,?")};
            case BRAND_TOPCON:
                return new String[]{nmea("PTOP,MODE,?")};
            case BRAND_LEICA:
                return new String[]{nmea("PGLL,MODE,?")};
            case BRAND_QX:
                return new String[]{"AT+MODE?\r\n"};
            default:
                return null;
        }
    }

    /**
     * 从品牌硬件回信中解析当前工作模式（ROVER 或 BASE）。
     * 返回 "ROVER"、"BASE" 或 null（无法判断）。
     * 参考格式：
     *   ...MODE ROVER...#              以 # 结尾的回信
     *   #MODE ROVER                    以 #MODE 开头的回信
     *   $command,MODE,...,OK*hh        $command 回信（含 ROVER/BASE 与 OK）
     *   $PTNL,VER,...,MODE,ROVER*hh    NMEA 回信中的 MODE 字段
     *   +MODE:ROVER / AT+MODE=ROVER    AT 回信
     */
    public static String parseModeQueryReply(String line) {
        if (line == null) return null;
        String s = line.trim();
        if (s.isEmpty()) return null;

        // 以 # 结尾的回信：含 MODE ROVER / MODE BASE
        // The line is already trimmed. A '#'-terminated line that names neither mode falls through
        // to the later tests instead of returning null.
        if (s.endsWith("#")) {
            // Uppercasing lets "#mode rover#" match too. ROVER is tested before BASE, so a line
            // naming both reports ROVER.
            String su = s.toUpperCase();
            if (su.contains("MODE ROVER")) return "ROVER";
            if (su.contains("MODE BASE")) return "BASE";
        }

        // #MODE 回信或带 response 的 $command,MODE 回信：只认 MODE ROVER / MODE BASE
        if (s.startsWith("#MODE")
                || (s.startsWith("$command,MODE,") && s.contains("response"))) {
            // Unlike the block above, this one returns null when neither phrase is present, so a
            // "#MODE" line never reaches the NMEA or AT tests. The "response" test is
            // case-sensitive because it runs on s, not su.
            String su = s.toUpperCase();
            if (su.contains("MODE ROVER")) return "ROVER";
            if (su.contains("MODE BASE")) return "BASE";
            return null;
        }

        // $command,MODE,...,OK*hh（行首格式）
        if (s.startsWith("$command,MODE,")) {
            // This point is reached by a "$command,MODE," line without "response". Both tokens are
            // searched anywhere in the uppercased line, so "$command,MODE,ROVER,OK*1A" gives
            // ROVER. Without OK the line falls to the '$' branch below, where ",MODE,ROVER" still
            // matches.
            String su = s.toUpperCase();
            if (su.contains("ROVER") && su.contains("OK")) return "ROVER";
            if (su.contains("BASE") && su.contains("OK")) return "BASE";
        }

        // NMEA 回信：去掉校验和后查找 ,MODE,ROVER 或 ,MODE=ROVER 字段
        if (s.charAt(0) == '$') {
            String body = s.substring(1);
            int csIdx = body.indexOf('*');
            String content = csIdx >= 0 ? body.substring(0, csIdx) : body;
            content = content.toUpperCase();
            java.util.regex.Matcher modeMatch = java.util.regex.Pattern.compile(
                    ",MODE[,=](ROVER|BASE)").matcher(content);
            if (modeMatch.find()) {
                // group(1) is already uppercase because matching ran on the uppercased content, so
                // callers can compare against "ROVER" and "BASE" directly.
                return modeMatch.group(1);
            }
            return null;
        }

        // AT 回信：+MODE:ROVER / +MODE=ROVER / AT+MODE=ROVER
        String su = s.toUpperCase();
        java.util.regex.Matcher m = java.util.regex.Pattern.compile(
                "(?:\\+MODE[:=]|AT\\+MODE=)(ROVER|BASE)").matcher(su);
        if (m.find()) {
            return m.group(1);
        }

        // Anything else, such as a bare "OK" or "ERROR", cannot be classified.
        return null;
    }

    /**
     * 返回品牌的显示名称。
     */
    public static String getModelDisplay(int brand) {
        // Every BRAND_ constant except BRAND_GENERIC has its own label. Generic and any code
        // outside 0 to 17 fall to the default label, so the method never returns null.
        switch (brand) {
            case BRAND_TRIMBLE:    return "Trimble";
            case BRAND_TOPCON:     return "Topcon";
            case BRAND_LEICA:      return "Leica";
            case BRAND_ZHD:        return "中海达";
            case BRAND_QX:         return "千寻";
            case BRAND_HC:         return "华测";
            case BRAND_SOUTH:      return "南方";
            case BRAND_SITUOLI:    return "思拓力";
            case BRAND_UNISTRONG:  return "合众思壮";
            case BRAND_SINOGNSS:   return "司南导航";
            case BRAND_PENTAX:     return "宾得";
            case BRAND_SEPTENTRIO: return "Septentrio";
            case BRAND_STONEX:     return "Stonex";
            case BRAND_TIANSHUO:   return "天硕";
            case BRAND_EMLID:      return "Emlid";
            case BRAND_UBLOX:      return "U\u2011blox";
            case BRAND_NOVATEL:    return "NovAtel";
            default:               return "通用";
        }
    }

    /**
     * Returns a new array holding a's elements followed by b's, leaving both inputs unmodified.
     * For example, lengths 2 and 3 give a 5-element array, and an empty b gives a copy of a.
     * Neither argument may be null.
     */
    public static String[] concat(String[] a, String[] b) {
        String[] r = new String[a.length + b.length];
        System.arraycopy(a, 0, r, 0, a.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }

    // ========== ASCII 差分端口分组 ==========
    public static final String CMD_GROUP_A =
            "MODE ROVER\r\nINTERFACE BT RTCM3.2\r\nRTK STATIONID ANY\r\nLOG BT GNGGA ONTIME 1\r\nSAVECONFIG\r\n";
    /**
     * This is identical to CMD_GROUP_A apart from the interface token: RTCM32 here versus RTCM3.2
     * there. Both are five CRLF-terminated lines that maybeAppendAscii splits into separate
     * commands, and both carry their own MODE ROVER and SAVECONFIG lines.
     */
    public static final String CMD_GROUP_B =
            "MODE ROVER\r\nINTERFACE BT RTCM32\r\nRTK STATIONID ANY\r\nLOG BT GNGGA ONTIME 1\r\nSAVECONFIG\r\n";

    /**
     * 返回品牌所属的 ASCII 差分端口分组 ("A"/"B") 或 null（非 ASCII 品牌）。
     */
    public static String getAsciiGroup(int brand) {
        // Only BRAND_HC maps to B. BRAND_ZHD, BRAND_TRIMBLE, BRAND_PENTAX, BRAND_SEPTENTRIO,
        // BRAND_STONEX, BRAND_EMLID, BRAND_UBLOX and BRAND_NOVATEL have no case and get null, so
        // maybeAppendAscii adds nothing for them. BRAND_GENERIC is in group A, so codes resolved
        // to generic still receive the group A lines.
        switch (brand) {
            case BRAND_GENERIC:
            case BRAND_SOUTH:
            case BRAND_UNISTRONG:
            case BRAND_LEICA:
            case BRAND_TOPCON:
            case BRAND_SITUOLI:
            case BRAND_SINOGNSS:
                return "A";
            case BRAND_HC:
                return "B";
            case BRAND_QX:
            case BRAND_TIANSHUO:
                return "A";
            default:
                return null;
        }
    }

    /**
     * 获取品牌的 ASCII 差分端口初始化命令，非 ASCII 品牌返回 null。
     */
    public static String getAsciiGroupCmd(int brand) {
        String group = getAsciiGroup(brand);
        // Calling equals on the constant handles a null group without a separate check. "A" and
        // "B" select the matching CMD_GROUP string, and anything else yields null.
        return "A".equals(group) ? CMD_GROUP_A : ("B".equals(group) ? CMD_GROUP_B : null);
    }

    /**
     * 如果品牌属于 ASCII 分组，将差分端口初始化命令追加到 cmds 后面。
     * 无副作用，不保存状态。
     */
    private static String[] maybeAppendAscii(String[] cmds, int brand) {
        String cmdStr = getAsciiGroupCmd(brand);
        // For a brand without a group, the same cmds array is returned, not a copy.
        if (cmdStr == null) return cmds;
        // String.split drops trailing empty strings, so the final CRLF adds no element. The
        // isEmpty filter skips any empty piece left between consecutive separators. CRLF is
        // restored on each kept line so every element is one complete command, which gives five
        // elements for either group.
        String[] parts = cmdStr.split("\r\n");
        List<String> list = new ArrayList<>(parts.length);
        for (String p : parts) {
            if (p != null && !p.isEmpty()) list.add(p + "\r\n");
        }
        return concat(cmds, list.toArray(new String[0]));
    }

    // ========== 基准站配置 ==========

    /**
     * 构造基站配置命令（带坐标和高度）。
     */
    public static String[] buildBaseStationCommands(int brand, double lat, double lon,
                                                    double ellipsoidHeight, double antennaHeight,
                                                    String rtcmPort) {
        // Each brand gets one dialect. BRAND_ZHD ignores coordinates and antenna height and only
        // switches mode. Only the AT lists end with a save command; the sentence lists contain
        // none.
        switch (brand) {
            case BRAND_ZHD:
                return new String[]{"HSET MODE BASE\r\n"};
            case BRAND_HC:
                // Locale.US forces '.' as the decimal separator whatever the device locale,
                // because a ',' would split the field. Latitude and longitude get 8 decimals and
                // heights get 4: lat 30.5 prints as 30.50000000 and antenna height 1.8 as 1.8000.
                return new String[]{
                        nmea("CHC,MODE,BASE"),
                        nmea(String.format(Locale.US, "CHC,BASEPOS,%.8f,%.8f,%.4f",
                                lat, lon, ellipsoidHeight)),
                        nmea(String.format(Locale.US, "CHC,ANTENNA,%.4f", antennaHeight)),
                        nmea("CHC,RTCM,32,1")
                };
            // BRAND_TIANSHUO and BRAND_QX share this AT list, which matches the default list line
            // for line.
            case BRAND_TIANSHUO:
            case BRAND_QX:
                return new String[]{
                        "AT+MODE=BASE\r\n",
                        String.format(Locale.US, "AT+BASEPOS=%.8f,%.8f,%.4f\r\n", lat, lon, ellipsoidHeight),
                        String.format(Locale.US, "AT+ANTENNA=%.4f\r\n", antennaHeight),
                        "AT+RTCM=32\r\n",
                        "AT+SAVE\r\n"
                };
            case BRAND_TRIMBLE:
                return new String[]{
                        nmea("PTNL,MODE,BASE"),
                        nmea(String.format(Locale.US, "PTNL,BASEPOS,%.8f,%.8f,%.4f",
                                lat, lon, ellipsoidHeight)),
                        nmea(String.format(Locale.US, "PTNL,ANTENNA,%.4f", antennaHeight)),
                        nmea("PTNL,RTCM,32")
                };
            case BRAND_LEICA:
                return new String[]{
                        nmea("PGLL,MODE,BASE"),
                        nmea(String.format(Locale.US, "PGLL,BASEPOS,%.8f,%.8f,%.4f",
                                lat, lon, ellipsoidHeight)),
                        nmea(String.format(Locale.US, "PGLL,ANTENNA,%.4f", antennaHeight)),
                        nmea("PGLL,RTCM,32")
                };
            case BRAND_TOPCON:
                return new String[]{
                        nmea("PTOP,MODE,BASE"),
                        nmea(String.format(Locale.US, "PTOP,BASEPOS,%.8f,%.8f,%.4f",
                                lat, lon, ellipsoidHeight)),
                        nmea(String.format(Locale.US, "PTOP,ANTENNA,%.4f", antennaHeight)),
                        nmea("PTOP,RTCM,32")
                };
            case BRAND_SOUTH:
                return new String[]{
                        nmea("SOUTH,MODE,BASE"),
                        nmea(String.format(Locale.US, "SOUTH,BASEPOS,%.8f,%.8f,%.4f",
                                lat, lon, ellipsoidHeight)),
                        nmea(String.format(Locale.US, "SOUTH,ANTENNA,%.4f", antennaHeight)),
                        nmea("SOUTH,RTCM,32")
                };
            // Any other brand, BRAND_GENERIC included, falls back to the AT commands.
            default:
                return new String[]{
                        "AT+MODE=BASE\r\n",
                        String.format(Locale.US, "AT+BASEPOS=%.8f,%.8f,%.4f\r\n", lat, lon, ellipsoidHeight),
                        String.format(Locale.US, "AT+ANTENNA=%.4f\r\n", antennaHeight),
                        "AT+RTCM=32\r\n",
                        "AT+SAVE\r\n"
                };
        }
    }

    /**
     * 构造基站配置平滑命令（自动基站坐标+天线高）。
     */
    public static String[] buildBaseStationSmoothCommands(int brand, double antennaHeight) {
        // The base position comes from the receiver through BASEPOS,AUTO instead of coordinates.
        // antennaHeight is used only by the BRAND_HC and AT lists; the BRAND_TRIMBLE, BRAND_LEICA,
        // BRAND_TOPCON and BRAND_SOUTH lists carry no antenna command.
        switch (brand) {
            case BRAND_ZHD:
                return new String[]{"HSET MODE BASE\r\n"};
            case BRAND_HC:
                return new String[]{
                        nmea("CHC,MODE,BASE"),
                        nmea("CHC,BASEPOS,AUTO"),
                        nmea(String.format(Locale.US, "CHC,ANTENNA,%.4f", antennaHeight)),
                        nmea("CHC,RTCM,32,1")
                };
            case BRAND_TIANSHUO:
            case BRAND_QX:
                return new String[]{
                        "AT+MODE=BASE\r\n",
                        "AT+BASEPOS=AUTO\r\n",
                        String.format(Locale.US, "AT+ANTENNA=%.4f\r\n", antennaHeight),
                        "AT+RTCM=32\r\n",
                        "AT+SAVE\r\n"
                };
            case BRAND_TRIMBLE:
                return new String[]{
                        nmea("PTNL,MODE,BASE"),
                        nmea("PTNL,BASEPOS,AUTO"),
                        nmea("PTNL,RTCM,32")
                };
            case BRAND_LEICA:
                return new String[]{
                        nmea("PGLL,MODE,BASE"),
                        nmea("PGLL,BASEPOS,AUTO"),
                        nmea("PGLL,RTCM,32")
                };
            case BRAND_TOPCON:
                return new String[]{
                        nmea("PTOP,MODE,BASE"),
                        nmea("PTOP,BASEPOS,AUTO"),
                        nmea("PTOP,RTCM,32")
                };
            case BRAND_SOUTH:
                return new String[]{
                        nmea("SOUTH,MODE,BASE"),
                        nmea("SOUTH,BASEPOS,AUTO"),
                        nmea("SOUTH,RTCM,32")
                };
            default:
                return new String[]{
                        "AT+MODE=BASE\r\n",
                        "AT+BASEPOS=AUTO\r\n",
                        String.format(Locale.US, "AT+ANTENNA=%.4f\r\n", antennaHeight),
                        "AT+RTCM=32\r\n",
                        "AT+SAVE\r\n"
                };
        }
    }

    /**
     * 构造 NE 坐标基准站命令。
     */
    public static String[] buildBaseStationNeCommands(int brand, double n, double e,
                                                       double nh, double antennaHeight) {
        // n, e and nh all use 4 decimals under Locale.US, so n = 2.5 prints as 2.5000. The
        // commands use BASEPOSNE where buildBaseStationCommands uses BASEPOS; otherwise each list
        // mirrors that method's list for the same brand.
        switch (brand) {
            case BRAND_ZHD:
                return new String[]{"HSET MODE BASE\r\n"};
            case BRAND_HC:
                return new String[]{
                        nmea("CHC,MODE,BASE"),
                        nmea(String.format(Locale.US, "CHC,BASEPOSNE,%.4f,%.4f,%.4f", n, e, nh)),
                        nmea(String.format(Locale.US, "CHC,ANTENNA,%.4f", antennaHeight)),
                        nmea("CHC,RTCM,32,1")
                };
            case BRAND_TIANSHUO:
            case BRAND_QX:
                return new String[]{
                        "AT+MODE=BASE\r\n",
                        String.format(Locale.US, "AT+BASEPOSNE=%.4f,%.4f,%.4f\r\n", n, e, nh),
                        String.format(Locale.US, "AT+ANTENNA=%.4f\r\n", antennaHeight),
                        "AT+RTCM=32\r\n",
                        "AT+SAVE\r\n"
                };
            case BRAND_TRIMBLE:
                return new String[]{
                        nmea("PTNL,MODE,BASE"),
                        nmea(String.format(Locale.US, "PTNL,BASEPOSNE,%.4f,%.4f,%.4f", n, e, nh)),
                        nmea(String.format(Locale.US, "PTNL,ANTENNA,%.4f", antennaHeight)),
                        nmea("PTNL,RTCM,32")
                };
            case BRAND_LEICA:
                return new String[]{
                        nmea("PGLL,MODE,BASE"),
                        nmea(String.format(Locale.US, "PGLL,BASEPOSNE,%.4f,%.4f,%.4f", n, e, nh)),
                        nmea(String.format(Locale.US, "PGLL,ANTENNA,%.4f", antennaHeight)),
                        nmea("PGLL,RTCM,32")
                };
            case BRAND_TOPCON:
                return new String[]{
                        nmea("PTOP,MODE,BASE"),
                        nmea(String.format(Locale.US, "PTOP,BASEPOSNE,%.4f,%.4f,%.4f", n, e, nh)),
                        nmea(String.format(Locale.US, "PTOP,ANTENNA,%.4f", antennaHeight)),
                        nmea("PTOP,RTCM,32")
                };
            case BRAND_SOUTH:
                return new String[]{
                        nmea("SOUTH,MODE,BASE"),
                        nmea(String.format(Locale.US, "SOUTH,BASEPOSNE,%.4f,%.4f,%.4f", n, e, nh)),
                        nmea(String.format(Locale.US, "SOUTH,ANTENNA,%.4f", antennaHeight)),
                        nmea("SOUTH,RTCM,32")
                };
            default:
                return new String[]{
                        "AT+MODE=BASE\r\n",
                        String.format(Locale.US, "AT+BASEPOSNE=%.4f,%.4f,%.4f\r\n", n, e, nh),
                        String.format(Locale.US, "AT+ANTENNA=%.4f\r\n", antennaHeight),
                        "AT+RTCM=32\r\n",
                        "AT+SAVE\r\n"
                };
        }
    }

    // ========== 差分下发（电台出口） ==========

    /**
     * 构造基站差分数据输出端口配置命令。
     */
    public static String[] buildBaseDiffPortCommands(int brand, String diffSource) {
        // Switching on a null String throws NullPointerException, so null is turned into an empty
        // array first.
        if (diffSource == null) return new String[]{};
        switch (diffSource) {
            // The internal radio label needs no port setup and returns an empty array, the same as
            // any unrecognised label in the default case.
            case "内置电台": return new String[]{};
            case "外置电台":
                return buildCom2RtcmPortCommands(brand);
            case "手簿网络":
                return buildBtRtcmPortCommands(brand);
            case "内置网络":
                // Starts the NTRIP server with the fixed strings "8101" and "BASE" passed as port
                // and mount.
                return buildNtripServerCommands(brand, "8101", "BASE");
            default:
                return new String[]{};
        }
    }

    /** 设置蓝牙端口输出 RTCM 数据（手簿网络） */
    private static String[] buildBtRtcmPortCommands(int brand) {
        // Each brand gets exactly one command. BRAND_HC writes RTCM32 and the default writes
        // RTCM3.2, the same spelling split as ASCII groups B and A.
        switch (brand) {
            case BRAND_ZHD:
                return new String[]{nmea("HIADD,PORT,BT,RTCM,32,1")};
            case BRAND_HC:
                return new String[]{"INTERFACE BT RTCM32\r\n"};
            case BRAND_QX:
                return new String[]{"AT+PORT=BT,RTCM,32\r\n"};
            case BRAND_TRIMBLE:
                return new String[]{nmea("PTNL,OUTPUT,BT,RTCM32")};
            case BRAND_LEICA:
                return new String[]{nmea("PGLL,OUTPUT,BT,RTCM32")};
            case BRAND_TOPCON:
                return new String[]{nmea("PTOP,OUTPUT,BT,RTCM32")};
            case BRAND_SOUTH:
                return new String[]{nmea("SOUTH,PORT,BT,RTCM,32")};
            default:
                return new String[]{"INTERFACE BT RTCM3.2\r\n"};
        }
    }

    /** 设置 COM2 串口输出 RTCM 数据（外置电台） */
    private static String[] buildCom2RtcmPortCommands(int brand) {
        // Uses the same brand mapping and spellings as buildBtRtcmPortCommands, with COM2 in place
        // of BT.
        switch (brand) {
            case BRAND_ZHD:
                return new String[]{nmea("HIADD,PORT,COM2,RTCM,32,1")};
            case BRAND_HC:
                return new String[]{"INTERFACE COM2 RTCM32\r\n"};
            case BRAND_QX:
                return new String[]{"AT+PORT=COM2,RTCM,32\r\n"};
            case BRAND_TRIMBLE:
                return new String[]{nmea("PTNL,OUTPUT,COM2,RTCM32")};
            case BRAND_LEICA:
                return new String[]{nmea("PGLL,OUTPUT,COM2,RTCM32")};
            case BRAND_TOPCON:
                return new String[]{nmea("PTOP,OUTPUT,COM2,RTCM32")};
            case BRAND_SOUTH:
                return new String[]{nmea("SOUTH,PORT,COM2,RTCM,32")};
            default:
                return new String[]{"INTERFACE COM2 RTCM3.2\r\n"};
        }
    }

    /** 启动 NTRIP 服务端（内置网络） */
    private static String[] buildNtripServerCommands(int brand, String port, String mount) {
        // No Locale is needed because only %s fields are formatted. The BRAND_HC sentence adds a
        // trailing ",30" field that the other variants do not have.
        switch (brand) {
            case BRAND_ZHD:
                return new String[]{nmea(String.format("HIADD,NTRIPS,START,%s,%s", port, mount))};
            case BRAND_HC:
                return new String[]{nmea(String.format("CHC,NTRIPS,START,%s,%s,30", port, mount))};
            case BRAND_QX:
                return new String[]{String.format("AT+NTRIPS=START,%s,%s\r\n", port, mount)};
            case BRAND_TRIMBLE:
                return new String[]{nmea(String.format("PTNL,NTRIPSERVER,START,%s,%s", port, mount))};
            case BRAND_LEICA:
                return new String[]{nmea(String.format("PGLL,NTRIPSERVER,START,%s,%s", port, mount))};
            case BRAND_TOPCON:
                return new String[]{nmea(String.format("PTOP,NTRIPSERVER,START,%s,%s", port, mount))};
            case BRAND_SOUTH:
                return new String[]{nmea(String.format("SOUTH,NTRIPS,START,%s,%s", port, mount))};
            default:
                return new String[]{String.format("AT+NTRIPS=START,%s,%s\r\n", port, mount)};
        }
    }

    // ========== 移动站端口配置 ==========

    /**
     * 移动站端口配置命令 — 配置接收差分并输出 NMEA。
     */
    public static String[] buildRoverIoConfigCommands(int brand) {
        // BRAND_ZHD gets no commands. BRAND_SOUTH uses the RTCM3.2 spelling, while BRAND_HC and
        // the default use RTCM32. The BRAND_TRIMBLE, BRAND_LEICA and BRAND_TOPCON sentences name
        // COM1 for both output and input.
        switch (brand) {
            case BRAND_ZHD:
                return new String[]{};
            case BRAND_HC:
                return new String[]{
                        "INTERFACE RTCM32 IN\r\n",
                        "INTERFACE NMEA OUT\r\n"
                };
            case BRAND_QX:
                return new String[]{
                        "AT+INTERFACE=RTCM32 IN\r\n",
                        "AT+INTERFACE=NMEA OUT\r\n"
                };
            case BRAND_TRIMBLE:
                return new String[]{
                        nmea("PTNL,OUTPUT,COM1,NMEA"),
                        nmea("PTNL,IN,COM1,RTCM32")
                };
            case BRAND_LEICA:
                return new String[]{
                        nmea("PGLL,OUTPUT,COM1,NMEA"),
                        nmea("PGLL,IN,COM1,RTCM32")
                };
            case BRAND_TOPCON:
                return new String[]{
                        nmea("PTOP,OUTPUT,COM1,NMEA"),
                        nmea("PTOP,IN,COM1,RTCM32")
                };
            case BRAND_SOUTH:
                return new String[]{
                        "INTERFACE RTCM3.2 IN\r\n",
                        "INTERFACE NMEA OUT\r\n"
                };
            default:
                return new String[]{
                        "INTERFACE RTCM32 IN\r\n",
                        "INTERFACE NMEA OUT\r\n"
                };
        }
    }

    /**
     * 构造高度角命令。
     */
    public static String[] buildElmaskCommands(int brand, int elAngle) {
        // The angle is written as a plain decimal integer, so 10 becomes "10". BRAND_SOUTH uses
        // the ELEV keyword and the default a bare ELMASK line, and each brand gets a single
        // command.
        String v = String.valueOf(elAngle);
        switch (brand) {
            case BRAND_ZHD:     return new String[]{"MASK " + v + "\r\n"};
            case BRAND_HC:      return new String[]{nmea("CHC,ELMASK," + v)};
            case BRAND_QX:     return new String[]{"AT+ELMASK=" + v + "\r\n"};
            case BRAND_TRIMBLE: return new String[]{nmea("PTNL,ELMASK," + v)};
            case BRAND_LEICA:  return new String[]{nmea("PGLL,ELMASK," + v)};
            case BRAND_TOPCON:  return new String[]{nmea("PTOP,ELMASK," + v)};
            case BRAND_SOUTH:   return new String[]{nmea("SOUTH,ELEV," + v)};
            default:            return new String[]{"ELMASK " + v + "\r\n"};
        }
    }

    /**
     * 构造保存命令。
     */
    public static String[] buildSaveCommands(int brand) {
        // BRAND_SOUTH and the default share the bare SAVE line. BRAND_ZHD uses SAVECONFIG, the
        // same word that ends both ASCII groups.
        switch (brand) {
            case BRAND_ZHD:     return new String[]{"SAVECONFIG\r\n"};
            case BRAND_HC:      return new String[]{nmea("CHC,SAVE")};
            case BRAND_QX:     return new String[]{"AT+SAVE\r\n"};
            case BRAND_TRIMBLE: return new String[]{nmea("PTNL,SAVE")};
            case BRAND_LEICA:  return new String[]{nmea("PGLL,SAVE")};
            case BRAND_TOPCON:  return new String[]{nmea("PTOP,SAVE")};
            case BRAND_SOUTH:   return new String[]{"SAVE\r\n"};
            default:            return new String[]{"SAVE\r\n"};
        }
    }

    // ========== 移动站配置 ==========

    /**
     * 构造移动站配置命令（带网络差分参数）。
     */
    public static String[] buildRoverStationCommands(int brand, String diffSource,
                                                     String ntripIp, String ntripPort,
                                                     String ntripUser, String ntripPwd, String mount) {
        // 中海达用 HSET 命令集
        if (brand == BRAND_ZHD) {
            // BRAND_ZHD returns a single mode command and ignores every other argument, so none of
            // the port, elevation or save steps below run for it.
            return new String[]{"HSET MODE ROVER\r\n"};
        }

        // Calling equals on the constant means a null diffSource simply fails to match. Any value
        // other than these two labels, null included, takes the external-source branches.
        boolean isNet = "内置网络".equals(diffSource);
        boolean isInternalRadio = "内置电台".equals(diffSource);

        String[] modeCmds;

        switch (brand) {
            case BRAND_ZHD:
                // 已由上方提前返回，此分支不可达
                if (isNet) {
                    modeCmds = new String[]{
                            "HSET MODE ROVER\r\n",
                            String.format("NTRIP %s %s %s %s %s\r\n",
                                    ntripIp, ntripPort, ntripUser, ntripPwd, mount)
                    };
                } else {
                    modeCmds = new String[]{"HSET MODE ROVER\r\n"};
                }
                break;
            case BRAND_HC:
                if (isNet) {
                    modeCmds = new String[]{
                            nmea("CHC,MODE,ROVER"),
                            nmea("CHC,DIFSRC,NTRIP"),
                            nmea(String.format("CHC,NTRIP,%s,%s,%s,%s,%s",
                                    ntripIp, ntripPort, ntripUser, ntripPwd, mount))
                    };
                } else if (isInternalRadio) {
                    // Non-network sources get the brand's ASCII group lines appended after mode
                    // and source, while the network branches skip them.
                    modeCmds = maybeAppendAscii(new String[]{
                            nmea("CHC,MODE,ROVER"),
                            nmea("CHC,DIFSRC," + "UHF")
                    }, brand);
                } else {
                    modeCmds = maybeAppendAscii(new String[]{
                            nmea("CHC,MODE,ROVER"),
                            nmea("CHC,DIFSRC," + "EXTERNAL"),
                            nmea("CHC,DIFSRC," + "EXTERNAL"),
                            nmea("CHC,SAVE")
                    }, brand);
                }
                break;
            case BRAND_TIANSHUO:
                if (isNet) {
                    modeCmds = new String[]{
                            "AT+MODE=ROVER\r\n",
                            "AT+DIFSRC=NTRIP\r\n",
                            String.format("AT+NTRIP=%s,%s,%s,%s,%s\r\n",
                                    ntripIp, ntripPort, ntripUser, ntripPwd, mount)
                    };
                } else {
                    // One expression picks UHF for the internal radio and EXTERNAL for every other
                    // non-network source.
                    String diff = isInternalRadio ? "AT+DIFSRC=UHF\r\n" : "AT+DIFSRC=EXTERNAL\r\n";
                    modeCmds = maybeAppendAscii(new String[]{"AT+MODE=ROVER\r\n", diff}, brand);
                }
                break;
            case BRAND_QX:
                if (isNet) {
                    modeCmds = new String[]{
                            "AT+MODE=ROVER\r\n",
                            "AT+DIFSRC=NTRIP\r\n",
                            String.format("AT+NTRIP=%s,%s,%s,%s,%s\r\n",
                                    ntripIp, ntripPort, ntripUser, ntripPwd, mount)
                    };
                } else {
                    String diff = isInternalRadio ? "AT+DIFSRC=UHF\r\n" : "AT+DIFSRC=EXTERNAL\r\n";
                    modeCmds = maybeAppendAscii(new String[]{"AT+MODE=ROVER\r\n", diff}, brand);
                }
                break;
            case BRAND_TRIMBLE:
                if (isNet) {
                    modeCmds = new String[]{
                            nmea("PTNL,MODE,ROVER"),
                            nmea("PTNL,DIFSRC,NTRIP"),
                            nmea(String.format("PTNL,NTRIP,%s,%s,%s,%s,%s",
                                    ntripIp, ntripPort, ntripUser, ntripPwd, mount))
                    };
                } else {
                    String diff = isInternalRadio ? "PTNL,DIFSRC,UHF" : "PTNL,DIFSRC,EXTERNAL";
                    // BRAND_TRIMBLE has no ASCII group, so maybeAppendAscii returns this
                    // two-element array unchanged. The BRAND_LEICA, BRAND_TOPCON and BRAND_SOUTH
                    // branches below gain the five group A lines.
                    modeCmds = maybeAppendAscii(new String[]{
                            nmea("PTNL,MODE,ROVER"), nmea(diff)
                    }, brand);
                }
                break;
            case BRAND_LEICA:
                if (isNet) {
                    modeCmds = new String[]{
                            nmea("PGLL,MODE,ROVER"),
                            nmea("PGLL,DIFSRC,NTRIP"),
                            nmea(String.format("PGLL,NTRIP,%s,%s,%s,%s,%s",
                                    ntripIp, ntripPort, ntripUser, ntripPwd, mount))
                    };
                } else {
                    String diff = isInternalRadio ? "PGLL,DIFSRC,UHF" : "PGLL,DIFSRC,EXTERNAL";
                    modeCmds = maybeAppendAscii(new String[]{
                            nmea("PGLL,MODE,ROVER"), nmea(diff)
                    }, brand);
                }
                break;
            case BRAND_TOPCON:
                if (isNet) {
                    modeCmds = new String[]{
                            nmea("PTOP,MODE,ROVER"),
                            nmea("PTOP,DIFSRC,NTRIP"),
                            nmea(String.format("PTOP,NTRIP,%s,%s,%s,%s,%s",
                                    ntripIp, ntripPort, ntripUser, ntripPwd, mount))
                    };
                } else {
                    String diff = isInternalRadio ? "PTOP,DIFSRC,UHF" : "PTOP,DIFSRC,EXTERNAL";
                    modeCmds = maybeAppendAscii(new String[]{
                            nmea("PTOP,MODE,ROVER"), nmea(diff)
                    }, brand);
                }
                break;
            case BRAND_SOUTH:
                if (isNet) {
                    modeCmds = new String[]{
                            nmea("SOUTH,MODE,ROVER"),
                            nmea("SOUTH,DIFSRC,NTRIP"),
                            nmea(String.format("SOUTH,NTRIP,%s,%s,%s,%s,%s",
                                    ntripIp, ntripPort, ntripUser, ntripPwd, mount))
                    };
                } else {
                    String diff = isInternalRadio ? "SOUTH,DIFSRC,UHF" : "SOUTH,DIFSRC,EXTERNAL";
                    modeCmds = maybeAppendAscii(new String[]{
                            nmea("SOUTH,MODE,ROVER"), nmea(diff)
                    }, brand);
                }
                break;
            default:
                if (isNet) {
                    // Brands without a case use the AT dialect. Of these, BRAND_GENERIC gets group
                    // A appended in the non-network branch, while codes such as BRAND_PENTAX get
                    // nothing extra.
                    modeCmds = new String[]{
                            "AT+MODE=ROVER\r\n",
                            "AT+DIFSRC=NTRIP\r\n",
                            String.format("AT+NTRIP=%s,%s,%s,%s,%s\r\n",
                                    ntripIp, ntripPort, ntripUser, ntripPwd, mount)
                    };
                } else {
                    String diff = isInternalRadio ? "AT+DIFSRC=UHF\r\n" : "AT+DIFSRC=EXTERNAL\r\n";
                    modeCmds = maybeAppendAscii(new String[]{"AT+MODE=ROVER\r\n", diff}, brand);
                }
                break;
        }

        // 端口配置
        String[] ioCmds = buildRoverIoConfigCommands(brand);
        // The order is fixed: mode and source first, then port I/O, elevation mask and save, so
        // the save command is always the last element. Example: BRAND_QX with the internal radio
        // gives 2 + 5 group A lines + 2 I/O + 1 mask + 1 save = 11 commands.
        modeCmds = concat(modeCmds, ioCmds);

        // 高度角
        String[] elmCmds = buildElmaskCommands(brand, 10);
        // The elevation mask is fixed at 10 degrees here rather than taken from a parameter.
        modeCmds = concat(modeCmds, elmCmds);

        // 保存
        String[] saveCmds = buildSaveCommands(brand);
        modeCmds = concat(modeCmds, saveCmds);

        return modeCmds;
    }

    /**
     * 构造模式切换命令（基准站/移动站）。
     */
    public static String[] buildModeCommand(int brand, String mode) {
        // 中海达用 HSET 命令集
        if (brand == BRAND_ZHD) {
            // mode is inserted verbatim, so it must already be the receiver keyword, such as
            // "BASE" or "ROVER". Every path yields exactly one command.
            return new String[]{"HSET MODE " + mode + "\r\n"};
        }

        switch (brand) {
            case BRAND_HC:
                return new String[]{nmea("CHC,MODE," + mode)};
            case BRAND_TIANSHUO:
                return new String[]{"AT+MODE=" + mode + "\r\n"};
            case BRAND_QX:
                return new String[]{"AT+MODE=" + mode + "\r\n"};
            case BRAND_TRIMBLE:
                return new String[]{nmea("PTNL,MODE," + mode)};
            case BRAND_LEICA:
                return new String[]{nmea("PGLL,MODE," + mode)};
            case BRAND_TOPCON:
                return new String[]{nmea("PTOP,MODE," + mode)};
            case BRAND_SOUTH:
                return new String[]{nmea("SOUTH,MODE," + mode)};
            default:
                // BRAND_TIANSHUO, BRAND_QX and all unlisted brands get the same AT+MODE line.
                return new String[]{"AT+MODE=" + mode + "\r\n"};
        }
    }

    /**
     * 构造差分源命令（电台/网络）。
     *
     * <p>
     * 内置电台映射为 UHF，内置网络映射为 NTRIP，手簿差分/网络NTRIP 映射为 EXTERNAL。
     */
    public static String[] buildDifsrcCommand(int brand, String source,
                                              String ntripIp, String ntripPort,
                                              String ntripMount, String ntripUser, String ntripPwd) {
        // 统一差分源：内置电台→UHF 内置网络→NTRIP
        switch (source) {
            // source must not be null, because switching on a null String throws
            // NullPointerException. Labels other than the four listed pass through unchanged, so a
            // raw value such as "UHF" or "NTRIP" is used as is.
            case "内置电台": source = "UHF"; break;
            case "内置网络": source = "NTRIP"; break;
            case "手簿差分": case "网络NTRIP": source = "EXTERNAL"; break;
        }

        // 发送 NTRIP 账号密码
        boolean needNtrip = "NTRIP".equals(source);

        // needNtrip is decided after mapping, so both the internal-network label and a literal
        // "NTRIP" trigger the account command. The parameter order (ip, port, mount, user, pwd)
        // differs from the field order written to the receiver (ip, port, user, pwd, mount).
        switch (brand) {
            case BRAND_HC:
                // ntripIp must be non-null whenever needNtrip holds. With an empty address only
                // the source command is sent.
                if (needNtrip && !ntripIp.isEmpty()) {
                    return new String[]{
                            nmea("CHC,DIFSRC," + source),
                            nmea(String.format("CHC,NTRIP,%s,%s,%s,%s,%s",
                                    ntripIp, ntripPort, ntripUser, ntripPwd, ntripMount))
                    };
                }
                return new String[]{nmea("CHC,DIFSRC," + source)};
            case BRAND_QX:
                // BRAND_QX sends the account line whenever needNtrip holds, even with an empty
                // address.
                if (needNtrip) {
                    return new String[]{
                            "AT+DIFSRC=" + source + "\r\n",
                            String.format("AT+NTRIP=%s,%s,%s,%s,%s\r\n",
                                    ntripIp, ntripPort, ntripUser, ntripPwd, ntripMount)
                    };
                }
                return new String[]{"AT+DIFSRC=" + source + "\r\n"};
            case BRAND_SOUTH:
                if (needNtrip && !ntripIp.isEmpty()) {
                    return new String[]{
                            nmea("SOUTH,DIFSRC," + source),
                            nmea(String.format("SOUTH,NTRIP,%s,%s,%s,%s,%s",
                                    ntripIp, ntripPort, ntripUser, ntripPwd, ntripMount))
                    };
                }
                return new String[]{nmea("SOUTH,DIFSRC," + source)};
            case BRAND_ZHD:
                // 中海达：不发送差分源命令
                return new String[]{};
            default:
                // BRAND_TRIMBLE, BRAND_LEICA and BRAND_TOPCON fall to this AT form here, although
                // buildModeCommand gives them sentence commands.
                if (needNtrip && !ntripIp.isEmpty()) {
                    return new String[]{
                            "AT+DIFSRC=" + source + "\r\n",
                            String.format("AT+NTRIP=%s,%s,%s,%s,%s\r\n",
                                    ntripIp, ntripPort, ntripUser, ntripPwd, ntripMount)
                    };
                }
                return new String[]{"AT+DIFSRC=" + source + "\r\n"};
        }
    }

    // ========== 标准 NMEA 输出开启 ==========
    /**
     * 构造标准 NMEA 输出开启命令 — 开启 GPGGA/GPRMC/GPGSA/GPGSV/GPZDA。
     */
    public static String[] buildStandardNmeaEnableCommands() {
        // The result does not depend on a brand: five JASC sentences, one per listed message, each
        // framed and checksummed by nmea.
        return new String[]{
                nmea("JASC,GPGGA,1"),
                nmea("JASC,GPRMC,1"),
                nmea("JASC,GPGSA,1"),
                nmea("JASC,GPGSV,1"),
                nmea("JASC,GPZDA,1")
        };
    }

    // ========== 快速定位 ==========

    /**
     * 快速定位命令 — 高度角10°, 全星座, AUTO定位模式。
     * 各品牌格式不同，但目标相同。
     */
    public static String[] buildQuickFixCommands(int brand) {
        // Emlid/u-blox：通过 PUBX,40 开启 GGA/GLL/GSA/RMC/VTG 输出，关闭 GSV
        if (brand == BRAND_EMLID || brand == BRAND_UBLOX) {
            // This check runs before the switch because BRAND_EMLID and BRAND_UBLOX share this
            // list. The GSV line differs from the other five only by a 0 where they have 1.
            return new String[]{
                    nmea("PUBX,40,GGA,0,1,0,0,0,0"),  // GGA  — 定位信息（含 HDOP）
                    nmea("PUBX,40,GLL,0,1,0,0,0,0"),  // GLL  — 经纬度
                    nmea("PUBX,40,GSA,0,1,0,0,0,0"),  // GSA  — DOP 精度因子
                    nmea("PUBX,40,RMC,0,1,0,0,0,0"),  // RMC  — 航向/速度
                    nmea("PUBX,40,VTG,0,1,0,0,0,0"),  // VTG  — 地面速度/航向
                    nmea("PUBX,40,GSV,0,0,0,0,0,0")   // GSV  — 关闭
            };
        }

        switch (brand) {
            case BRAND_ZHD:
                // BRAND_ZHD only switches to rover mode.
                return new String[]{
                        "HSET MODE ROVER\r\n"
                };
            case BRAND_HC:
                // BRAND_HC gets an empty array, so nothing is sent for it.
                return new String[]{};
            case BRAND_TIANSHUO:
            case BRAND_QX:
                // BRAND_TIANSHUO, BRAND_QX and the default share the same seven AT commands ending
                // in AT+SAVE. The sentence lists for BRAND_TRIMBLE, BRAND_LEICA, BRAND_TOPCON and
                // BRAND_SOUTH have six commands and no save.
                return new String[]{
                        "AT+MODE=ROVER\r\n",
                        "AT+DIFSRC=AUTO\r\n",
                        "AT+RTCM=32\r\n",
                        "AT+ELEV=10\r\n",
                        "AT+GNSS=GPS,BDS,GLONASS,GALILEO\r\n",
                        "AT+FIX=AUTO\r\n",
                        "AT+SAVE\r\n"
                };
            case BRAND_TRIMBLE:
                return new String[]{
                        nmea("PTNL,MODE,ROVER"),
                        nmea("PTNL,DIFSRC,AUTO"),
                        nmea("PTNL,RTCM,32"),
                        nmea("PTNL,ELEV,10"),
                        nmea("PTNL,GNSS,GPS,BDS,GLONASS,GALILEO"),
                        nmea("PTNL,FIX,AUTO")
                };
            case BRAND_LEICA:
                return new String[]{
                        nmea("PGLL,MODE,ROVER"),
                        nmea("PGLL,DIFSRC,AUTO"),
                        nmea("PGLL,RTCM,32"),
                        nmea("PGLL,ELEV,10"),
                        nmea("PGLL,GNSS,GPS,BDS,GLONASS,GALILEO"),
                        nmea("PGLL,FIX,AUTO")
                };
            case BRAND_TOPCON:
                return new String[]{
                        nmea("PTOP,MODE,ROVER"),
                        nmea("PTOP,DIFSRC,AUTO"),
                        nmea("PTOP,RTCM,32"),
                        nmea("PTOP,ELEV,10"),
                        nmea("PTOP,GNSS,GPS,BDS,GLONASS,GALILEO"),
                        nmea("PTOP,FIX,AUTO")
                };
            case BRAND_SOUTH:
                return new String[]{
                        nmea("SOUTH,MODE,ROVER"),
                        nmea("SOUTH,DIFSRC,AUTO"),
                        nmea("SOUTH,RTCM,32"),
                        nmea("SOUTH,ELEV,10"),
                        nmea("SOUTH,GNSS,GPS,BDS,GLONASS,GALILEO"),
                        nmea("SOUTH,FIX,AUTO")
                };
            default:
                return new String[]{
                        "AT+MODE=ROVER\r\n",
                        "AT+DIFSRC=AUTO\r\n",
                        "AT+RTCM=32\r\n",
                        "AT+ELEV=10\r\n",
                        "AT+GNSS=GPS,BDS,GLONASS,GALILEO\r\n",
                        "AT+FIX=AUTO\r\n",
                        "AT+SAVE\r\n"
                };
        }
    }

    /**
     * 判断该品牌是否支持 IMU。
     */
    public static boolean supportsImu(int brand) {
        // Returns true for exactly seven codes, including BRAND_ZHD and BRAND_SITUOLI, to which
        // detectBrandFromSentence maps the PTNL,IMU and PSTI,IMU sentences. BRAND_TIANSHUO,
        // BRAND_TRIMBLE, BRAND_GENERIC and every other code return false.
        return brand == BRAND_ZHD
                || brand == BRAND_HC
                || brand == BRAND_QX
                || brand == BRAND_SITUOLI
                || brand == BRAND_SOUTH
                || brand == BRAND_UNISTRONG
                || brand == BRAND_SINOGNSS;
    }

}
