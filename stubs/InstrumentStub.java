/*
 * 仪器替身（stand-in），不是 App 的一部分：代替串口仪器（GNSS 接收机与全站仪，均为硬件，不在本项目中重建）。
 *
 * 在 127.0.0.1:<端口> 上开一个 TCP 服务，App 的「设备连接」页选 Wi-Fi 方式、填主机 127.0.0.1
 * 与端口后，经 BluetoothService.connectTcp 连上来：
 *   - 每秒向每个客户端发送一条 GGA 和一条 RMC（带正确的 NMEA 校验和），位置取自参数或 stdin；
 *   - stdin 输入全站仪读数时，发送一行 "#Hz=<度> V=<度> SD=<米> PH=<米>"；
 *   - 打印 App 发来的每一条命令（基准站/移动站指令、品牌查询、JASC 开启语句等）。
 *
 * 用法:
 *   java stubs/InstrumentStub.java <端口> [纬度 经度 大地高 定位质量 卫星数]
 *   例: java stubs/InstrumentStub.java 9901 30.0 117.0 50.0 4 18
 * stdin 命令:
 *   pos <纬度> <经度> <大地高> [定位质量] [卫星数]   更新 GNSS 位置（质量 0 无效/1 单点/2 差分/4 固定/5 浮动）
 *   ts <Hz度> <V度> <斜距m> [棱镜高m]               发送一条全站仪测量行
 *   quit                                             退出
 * 高程按大地高写入 GGA 的海拔字段，大地水准面差距写 0（App 取 海拔+差距 作为大地高）。
 */

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

public class InstrumentStub {

    /** 当前位置：纬度、经度（度）、大地高（米）、定位质量、卫星数 */
    static volatile double lat = 30.0, lon = 117.0, height = 50.0;
    static volatile int quality = 4, sats = 18;

    static final List<OutputStream> clients = new CopyOnWriteArrayList<>();

    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.err.println("用法: java stubs/InstrumentStub.java <端口> [纬度 经度 大地高 定位质量 卫星数]");
            System.exit(2);
        }
        int port = Integer.parseInt(args[0]);
        if (args.length >= 4) {
            lat = Double.parseDouble(args[1]);
            lon = Double.parseDouble(args[2]);
            height = Double.parseDouble(args[3]);
        }
        if (args.length >= 5) quality = Integer.parseInt(args[4]);
        if (args.length >= 6) sats = Integer.parseInt(args[5]);

        ServerSocket server = new ServerSocket(port, 5, InetAddress.getLoopbackAddress());
        System.out.println("仪器替身监听 127.0.0.1:" + server.getLocalPort() + "，位置 " + describe());

        Thread acceptor = new Thread(() -> {
            while (true) {
                try {
                    Socket s = server.accept();
                    System.out.println("[连接] " + s.getRemoteSocketAddress());
                    OutputStream out = s.getOutputStream();
                    clients.add(out);
                    Thread reader = new Thread(() -> readCommands(s, out), "reader");
                    reader.setDaemon(true);
                    reader.start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "acceptor");
        acceptor.setDaemon(true);
        acceptor.start();

        Thread ticker = new Thread(() -> {
            while (true) {
                ZonedDateTime now = ZonedDateTime.now(ZoneOffset.UTC);
                broadcast(gga(now) + rmc(now));
                try { Thread.sleep(1000); } catch (InterruptedException e) { return; }
            }
        }, "ticker");
        ticker.setDaemon(true);
        ticker.start();

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        boolean quit = false;
        while (!quit && (line = in.readLine()) != null) {
            String[] p = line.trim().split("\\s+");
            try {
                if (p[0].equals("pos") && p.length >= 4) {
                    lat = Double.parseDouble(p[1]);
                    lon = Double.parseDouble(p[2]);
                    height = Double.parseDouble(p[3]);
                    if (p.length >= 5) quality = Integer.parseInt(p[4]);
                    if (p.length >= 6) sats = Integer.parseInt(p[5]);
                    System.out.println("位置已更新: " + describe());
                } else if (p[0].equals("ts") && p.length >= 4) {
                    String ph = p.length >= 5 ? p[4] : "0";
                    String ts = "#Hz=" + p[1] + " V=" + p[2] + " SD=" + p[3] + " PH=" + ph + "\r\n";
                    broadcast(ts);
                    System.out.print("[发送] " + ts);
                } else if (p[0].equals("quit")) {
                    quit = true;
                } else if (!p[0].isEmpty()) {
                    System.out.println("未知命令。可用: pos 纬度 经度 大地高 [质量] [卫星数] | ts Hz V SD [PH] | quit");
                }
            } catch (NumberFormatException e) {
                System.out.println("数值格式错误: " + line);
            }
        }
        // stdin 已关闭（后台运行）时继续服务，直到进程被结束
        if (!quit) Thread.sleep(Long.MAX_VALUE);
        server.close();
    }

    static String describe() {
        return String.format(Locale.US, "B=%.8f L=%.8f H=%.3f 质量=%d 卫星=%d", lat, lon, height, quality, sats);
    }

    /** 打印 App 发来的内容：按行输出，非可打印字节以十六进制显示 */
    static void readCommands(Socket s, OutputStream out) {
        try (InputStream in = s.getInputStream()) {
            StringBuilder sb = new StringBuilder();
            int b;
            while ((b = in.read()) != -1) {
                if (b == '\n' || b == '\r') {
                    if (sb.length() > 0) System.out.println("[收到] " + sb);
                    sb.setLength(0);
                } else if (b >= 0x20 && b < 0x7F) {
                    sb.append((char) b);
                } else {
                    sb.append(String.format("<%02X>", b));
                }
            }
            if (sb.length() > 0) System.out.println("[收到] " + sb);
        } catch (IOException ignored) {
        } finally {
            clients.remove(out);
            System.out.println("[断开] " + s.getRemoteSocketAddress());
        }
    }

    static void broadcast(String text) {
        byte[] data = text.getBytes(StandardCharsets.US_ASCII);
        for (OutputStream out : clients) {
            try {
                out.write(data);
                out.flush();
            } catch (IOException e) {
                clients.remove(out);
            }
        }
    }

    /** "$" + body + "*" + XOR 校验（两位十六进制）+ CRLF */
    static String sentence(String body) {
        int cs = 0;
        for (int i = 0; i < body.length(); i++) cs ^= body.charAt(i);
        return "$" + body + "*" + String.format("%02X", cs & 0xFF) + "\r\n";
    }

    /** 度 → NMEA 度分（纬度 ddmm.mmmmmmm，经度 dddmm.mmmmmmm），先按 1e-7 分取整避免出现 60 分 */
    static String ddmm(double deg, int degDigits) {
        long units = Math.round(Math.abs(deg) * 60 * 1e7);
        long d = units / 600_000_000L;
        double m = (units % 600_000_000L) / 1e7;
        return String.format(Locale.US, "%0" + degDigits + "d%010.7f", d, m);
    }

    static String time(ZonedDateTime t) {
        return String.format(Locale.US, "%02d%02d%02d.00", t.getHour(), t.getMinute(), t.getSecond());
    }

    static String gga(ZonedDateTime t) {
        int q = quality;
        // 差分/RTK 解附带差分龄期与基站号
        String age = (q == 2 || q == 4 || q == 5) ? "1.0" : "";
        String station = age.isEmpty() ? "" : "0000";
        // HDOP is always 0.8 and the geoid separation always 0.000 in this stub, while a real
        // receiver reports the values it computes for each fix.
        String body = String.format(Locale.US, "GPGGA,%s,%s,%s,%s,%s,%d,%02d,0.8,%.4f,M,0.000,M,%s,%s",
                time(t), ddmm(lat, 2), lat >= 0 ? "N" : "S", ddmm(lon, 3), lon >= 0 ? "E" : "W",
                q, sats, height, age, station);
        return sentence(body);
    }

    static String rmc(ZonedDateTime t) {
        int q = quality;
        String status = q > 0 ? "A" : "V";
        // 模式指示：A 单点 / D 差分 / R 固定 / F 浮动 / N 无效
        String mode = q == 4 ? "R" : q == 5 ? "F" : q == 2 ? "D" : q > 0 ? "A" : "N";
        String date = String.format(Locale.US, "%02d%02d%02d", t.getDayOfMonth(), t.getMonthValue(), t.getYear() % 100);
        // Speed and course are always 0.00 in this stub, and the position never moves unless a pos
        // command changes it. A moving real receiver reports its actual speed over ground and
        // track.
        String body = String.format(Locale.US, "GPRMC,%s,%s,%s,%s,%s,%s,0.00,0.00,%s,,,%s",
                time(t), status, ddmm(lat, 2), lat >= 0 ? "N" : "S", ddmm(lon, 3), lon >= 0 ? "E" : "W",
                date, mode);
        return sentence(body);
    }
}
