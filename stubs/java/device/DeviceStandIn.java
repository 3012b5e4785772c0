/*
 * A stand-in for the borescope Wi-Fi device, for the tests and the start, on 127.0.0.1: port 8899
 * answers the system commands (command 12 sets the resolution), 8336 the custom commands (LED sets the
 * LED level, every reply carries LED and battery), and 8888 serves GET /?action=stream as MJPEG at 10
 * frames a second, each a drawn picture numbered from 1. Run it alone with the battery level as
 * argument, or through start(battery) and stop().
 */
package device;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class DeviceStandIn {

    private final List<Closeable> open = new CopyOnWriteArrayList<>();
    private final int battery;
    private volatile String resolution = "640*480";
    private volatile String led = "0";

    private DeviceStandIn(int battery) {
        this.battery = battery;
    }

    public static void main(String[] args) throws Exception {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 80);
        Thread.currentThread().join();
    }

    public static DeviceStandIn start(int battery) throws IOException {
        System.setProperty("java.awt.headless", "true");
        DeviceStandIn device = new DeviceStandIn(battery);
        device.listen(8899);
        device.listen(8336);
        device.listen(8888);
        return device;
    }

    /** Closes the listening sockets and every open connection. */
    public void stop() {
        for (Closeable c : open) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
        open.clear();
    }

    public String getLed() {
        return led;
    }

    public String getResolution() {
        return resolution;
    }

    public int getBattery() {
        return battery;
    }

    private void listen(final int port) throws IOException {
        final ServerSocket server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress("127.0.0.1", port));
        open.add(server);
        daemon(() -> {
            try {
                while (true) {
                    final Socket s = server.accept();
                    open.add(s);
                    daemon(() -> serve(port, s));
                }
            } catch (IOException closed) {
            }
        });
    }

    private static void daemon(Runnable r) {
        Thread t = new Thread(r);
        t.setDaemon(true);
        t.start();
    }

    private void serve(int port, Socket s) {
        try (Socket socket = s) {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            OutputStream out = s.getOutputStream();
            if (port == 8888) {
                stream(in, out);
                return;
            }
            for (String line; (line = in.readLine()) != null; ) {
                String reply = port == 8899 ? system(line) : custom(line);
                if (reply != null) {
                    out.write((reply + "\n").getBytes(StandardCharsets.UTF_8));
                    out.flush();
                }
            }
        } catch (IOException | InterruptedException gone) {
        } finally {
            open.remove(s);
        }
    }

    private String system(String line) {
        String command = get(line, "command");
        if (command == null) return null;
        if (command.equals("12") && get(line, "info") != null) resolution = get(line, "info");
        return "{\"status\":\"0\",\"command\":\"" + command + "\",\"info\":\"" + resolution + "\"}";
    }

    private String custom(String line) {
        String cmd = get(line, "cmd");
        if (cmd == null) return null;
        if (cmd.equals("LED") && get(line, "value") != null) led = get(line, "value");
        return "{\"id\":\"0\",\"cmd\":\"" + cmd + "\",\"value\":\"" + led + "\",\"BAT\":\"" + battery + "\"}";
    }

    private static String get(String line, String key) {
        Matcher m = Pattern.compile("\"" + key + "\"\\s*:\\s*\"([^\"]*)\"").matcher(line);
        return m.find() ? m.group(1) : null;
    }

    private void stream(BufferedReader in, OutputStream out) throws IOException, InterruptedException {
        String request = in.readLine();
        if (request == null || !request.startsWith("GET /?action=stream")) return;
        for (String header; (header = in.readLine()) != null && !header.isEmpty(); ) {
        }
        out.write("HTTP/1.0 200 OK\r\nContent-Type: multipart/x-mixed-replace;boundary=frame\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
        for (int n = 1; ; n++) {
            byte[] jpeg = frame(n);
            out.write(("--frame\r\nContent-Type: image/jpeg\r\nContent-Length: " + jpeg.length + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
            out.write(jpeg);
            out.write("\r\n".getBytes(StandardCharsets.US_ASCII));
            out.flush();
            Thread.sleep(100);
        }
    }

    /** A picture of the current resolution: a background whose colour moves with n, and n in big digits. */
    private byte[] frame(int n) throws IOException {
        String[] size = resolution.split("\\*");
        int w = Integer.parseInt(size[0]), h = Integer.parseInt(size[1]);
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.getHSBColor((n % 50) / 50f, 0.6f, 0.8f));
        g.fillRect(0, 0, w, h);
        g.setColor(Color.WHITE);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, h / 3));
        g.drawString(String.valueOf(n), w / 10, h * 2 / 3);
        g.dispose();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", bytes);
        return bytes.toByteArray();
    }
}
