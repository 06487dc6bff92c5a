/*
 * NTRIP 播发服务器（caster）的小型可用替代品，不是 App 的一部分（真实的 CORS 服务器无法获得）。
 *
 * 在 127.0.0.1:<端口> 上监听：
 *   - 数据源（基准站/转发程序）发送 "SOURCE <源密码> /<挂载点>"（NTRIP 1.0），密码正确回 "ICY 200 OK"，
 *     之后它推送的字节流按挂载点转发给所有已挂载的客户端；源断开时挂载点下线，客户端连接随之关闭。
 *   - 客户端发送 "GET /<挂载点> HTTP/1.x"，带 "Authorization: Basic base64(用户:密码)"：
 *     账号不在本程序的账号表里 → 401；挂载点当前没有数据源 → 404；否则按请求的版本应答并开始转发：
 *     带 "Ntrip-Version: Ntrip/2.0" 头的请求回 "HTTP/1.1 200 OK"（Content-Type: gnss/data），
 *     NTRIP 1.0 请求回 "ICY 200 OK"。
 *     客户端上行的 GGA 等文本行打印到控制台。
 * App 的「一键固定」页（QuickFixActivity）或设备连接页的 NTRIP 字段填 127.0.0.1、本端口、账号、挂载点即可。
 *
 * 用法:
 *   java stubs/NtripCasterStub.java <端口> <源密码> <用户:密码> [用户:密码 ...]
 *   例: java stubs/NtripCasterStub.java 2101 srcpass test:test123
 * 推送数据源示例（把一段 RTCM3 文件当作基准站数据源）:
 *   (printf 'SOURCE srcpass /RTCM32\r\nSource-Agent: NTRIP test\r\n\r\n'; cat base.rtcm3) | nc 127.0.0.1 2101
 */

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Accepts loopback connections and handles each on its own thread. A SOURCE request with the
 * matching password claims a free mount point and publishes an empty client list in the shared
 * map; every byte it sends is then copied to each socket in that list. A GET request with a listed
 * Basic credential for an existing mount joins that list, and its upstream lines are printed. When
 * the source stream ends, the mount is removed and its clients are closed.
 */
public class NtripCasterStub {

    static String sourcePassword;
    /** 允许的 "用户:密码" */
    static final Set<String> accounts = new HashSet<>();
    /** 挂载点 → 已挂载客户端 */
    static final Map<String, List<Socket>> mounts = new ConcurrentHashMap<>();

    public static void main(String[] args) throws Exception {
        if (args.length < 3) {
            System.err.println("用法: java stubs/NtripCasterStub.java <端口> <源密码> <用户:密码> [用户:密码 ...]");
            System.exit(2);
        }
        int port = Integer.parseInt(args[0]);
        sourcePassword = args[1];
        for (int i = 2; i < args.length; i++) accounts.add(args[i]);
        ServerSocket server = new ServerSocket(port, 20, InetAddress.getLoopbackAddress());
        System.out.println("NTRIP 替代服务器监听 127.0.0.1:" + server.getLocalPort() + "，账号 " + accounts);
        while (true) {
            Socket s = server.accept();
            new Thread(() -> handle(s), "conn").start();
        }
    }

    static void handle(Socket s) {
        try {
            InputStream in = s.getInputStream();
            OutputStream out = s.getOutputStream();
            String first = readLine(in);
            if (first == null) { s.close(); return; }
            List<String> headers = new ArrayList<>();
            // SOURCE 与 GET 都以空行结束头部
            String h;
            while ((h = readLine(in)) != null && !h.isEmpty()) headers.add(h);
            String[] parts = first.trim().split("\\s+");
            // Only the NTRIP 1.0 SOURCE form registers a data source here. A real NTRIP 2.0 caster
            // also accepts sources by POST, but this stub answers a POST with 400.
            if (parts.length >= 3 && parts[0].equals("SOURCE")) {
                serveSource(s, in, out, parts[1], mountName(parts[2]));
            } else if (parts.length >= 2 && parts[0].equals("GET")) {
                // A real caster answers a GET for the root path with its sourcetable. Here the
                // root path maps to an empty mount name, which no source can claim, so the request
                // gets 401 or 404.
                serveClient(s, in, out, mountName(parts[1]), headers);
            } else {
                System.out.println("[拒绝] 无法识别的请求: " + first);
                send(out, "HTTP/1.1 400 Bad Request\r\n\r\n");
                s.close();
            }
        } catch (IOException e) {
            try { s.close(); } catch (IOException ignored) {}
        }
    }

    static String mountName(String path) {
        return path.replaceAll("^/+", "");
    }

    static void serveSource(Socket s, InputStream in, OutputStream out, String password, String mount)
            throws IOException {
        if (!password.equals(sourcePassword)) {
            System.out.println("[源] /" + mount + " 密码错误");
            send(out, "ERROR - Bad Password\r\n");
            s.close();
            return;
        }
        if (mount.isEmpty() || mounts.containsKey(mount)) {
            System.out.println("[源] /" + mount + " 挂载点无效或已被占用");
            send(out, "ERROR - Mount Point Taken or Invalid\r\n");
            s.close();
            return;
        }
        List<Socket> clients = new CopyOnWriteArrayList<>();
        mounts.put(mount, clients);
        send(out, "ICY 200 OK\r\n\r\n");
        System.out.println("[源] /" + mount + " 上线 " + s.getRemoteSocketAddress());
        byte[] buf = new byte[4096];
        long total = 0;
        try {
            int n;
            while ((n = in.read(buf)) != -1) {
                total += n;
                for (Socket c : clients) {
                    try {
                        OutputStream co = c.getOutputStream();
                        co.write(buf, 0, n);
                        co.flush();
                    } catch (IOException e) {
                        clients.remove(c);
                        try { c.close(); } catch (IOException ignored) {}
                    }
                }
            }
        } finally {
            mounts.remove(mount);
            for (Socket c : clients) { try { c.close(); } catch (IOException ignored) {} }
            s.close();
            System.out.println("[源] /" + mount + " 下线，共转发 " + total + " 字节");
        }
    }

    static void serveClient(Socket s, InputStream in, OutputStream out, String mount, List<String> headers)
            throws IOException {
        String account = null;
        for (String h : headers) {
            int colon = h.indexOf(':');
            if (colon > 0 && h.substring(0, colon).trim().equalsIgnoreCase("Authorization")) {
                String v = h.substring(colon + 1).trim();
                if (v.regionMatches(true, 0, "Basic ", 0, 6)) {
                    try {
                        account = new String(Base64.getDecoder().decode(v.substring(6).trim()), StandardCharsets.UTF_8);
                    } catch (IllegalArgumentException ignored) {
                    }
                }
            }
        }
        String user = account == null ? "(无)" : account.substring(0, Math.max(0, account.indexOf(':')));
        if (account == null || !accounts.contains(account)) {
            System.out.println("[客户端] " + user + " 认证失败 → 401");
            send(out, "HTTP/1.1 401 Unauthorized\r\nWWW-Authenticate: Basic realm=\"/" + mount + "\"\r\n"
                    + "Content-Length: 0\r\n\r\n");
            s.close();
            return;
        }
        List<Socket> clients = mounts.get(mount);
        if (clients == null) {
            System.out.println("[客户端] " + user + " 请求 /" + mount + "，无此挂载点 → 404");
            send(out, "HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\n\r\n");
            s.close();
            return;
        }
        boolean ntrip2 = false;
        for (String h : headers) {
            if (h.replace(" ", "").equalsIgnoreCase("Ntrip-Version:Ntrip/2.0")) ntrip2 = true;
        }
        send(out, ntrip2 ? "HTTP/1.1 200 OK\r\nContent-Type: gnss/data\r\nConnection: close\r\n\r\n"
                : "ICY 200 OK\r\n\r\n");
        clients.add(s);
        System.out.println("[客户端] " + user + " 挂载 /" + mount);
        // 打印客户端上行的文本（GGA），直到断开
        try {
            String line;
            while ((line = readLine(in)) != null) {
                if (!line.isEmpty()) System.out.println("[客户端 " + user + "] " + line);
            }
        } catch (IOException ignored) {
        } finally {
            clients.remove(s);
            try { s.close(); } catch (IOException ignored) {}
            System.out.println("[客户端] " + user + " 断开 /" + mount);
        }
    }

    static void send(OutputStream out, String text) throws IOException {
        out.write(text.getBytes(StandardCharsets.US_ASCII));
        out.flush();
    }

    /** 逐字节读一行（去掉 CR），流结束且无内容时返回 null */
    static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1) {
            if (c == '\n') break;
            if (c != '\r') b.write(c);
        }
        if (c == -1 && b.size() == 0) return null;
        return b.toString(StandardCharsets.UTF_8);
    }
}
