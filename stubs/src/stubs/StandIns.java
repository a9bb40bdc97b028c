/*
 * STAND-INS, NOT THE REAL SERVERS. Starts, once per JVM, the two stand-ins written for the tests and
 * the start command: the web service (WebService, HTTP on 127.0.0.1:80) and the FTP server
 * (FtpStandIn, on 127.0.0.1:21, passive ports 50021-50030). The app reaches them under its own host
 * names because the JVM gets -Djdk.net.hosts.file=stubs/hosts, which maps those names to 127.0.0.1.
 *
 * Paths are relative to the project root (the JVM's working directory): the data come from
 * stubs/data, and each start lays a fresh runtime folder target/stand-ins/ (the FTP root ftp/, and
 * records/ with what reached the stand-ins), so runs leave the repository untouched.
 *
 * What reached the stand-ins is kept in JSON files under target/stand-ins/records/ rather than in
 * static fields, so that a test loaded by another class loader (a Robolectric sandbox and the plain
 * one load this class separately) sees the same orders, reports and requests as the server.
 */
package stubs;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import org.apache.ftpserver.FtpServer;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Type;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Stream;

public final class StandIns {

    public static final String HOST = "127.0.0.1";
    public static final int HTTP_PORT = 80;
    public static final int FTP_PORT = 21;
    public static final String FTP_PASSIVE_PORTS = "50021-50030";

    /** An order stored by WhPlaceOrder; total is the GrandTotal sent (or the sum of the lines). */
    public record Order(String orderNo, String userId, String distributorId, String distributorName,
                        String orderDate, String total, List<OrderLine> lines) {
    }

    /** One order line with a quantity above 0: the Productcode sent ("" when absent), quantity and total as sent. */
    public record OrderLine(String productCode, String quantity, String total) {
    }

    /** A SaveReportError request: usrid and report_desc as sent. */
    public record ErrorReport(String userId, String description) {
    }

    // A string literal is interned, so this is the same object in every class loader of the JVM.
    private static final Object LOCK = "stubs.StandIns.LOCK";
    private static final String STARTED_PROPERTY = "stubs.standins.started";
    private static final Gson GSON = new Gson();

    private static final ThreadGroup GROUP = new ThreadGroup("stand-ins");
    private static boolean started;
    private static WebService web;
    private static FtpServer ftp;

    private StandIns() {
    }

    /**
     * Starts both stand-ins unless this JVM already has them (from any class loader). Their threads
     * are daemon threads. Throws IllegalStateException when a port is taken by something else.
     */
    public static void start() {
        synchronized (LOCK) {
            if (started || Boolean.getBoolean(STARTED_PROPERTY)) {
                started = true;
                return;
            }
            Throwable[] failure = new Throwable[1];
            // Started from a daemon thread of their own group: the HTTP dispatcher inherits daemon
            // status from it, and the FTP server's threads (which MINA makes non-daemon) are known
            // by that group, so that the watcher below can end them as if they were daemons.
            Thread starter = new Thread(GROUP, () -> {
                try {
                    startServers();
                } catch (Throwable t) {
                    failure[0] = t;
                }
            }, "stand-ins-start");
            starter.setDaemon(true);
            starter.start();
            try {
                starter.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new IllegalStateException("interrupted while starting the stand-ins", e);
            }
            if (failure[0] != null) {
                if (web != null) web.stop();
                if (ftp != null) ftp.stop();
                web = null;
                ftp = null;
                throw new IllegalStateException("Could not start the stand-ins on " + HOST + " ports " + HTTP_PORT + "/" + FTP_PORT
                        + " (taken by another process? ports below 1024 need root): " + failure[0], failure[0]);
            }
            System.setProperty(STARTED_PROPERTY, "true");
            started = true;
            Thread watcher = new Thread(StandIns::stopFtpWhenOnlyItRuns, "stand-ins-ftp-watcher");
            watcher.setDaemon(true);
            watcher.start();
        }
    }

    /**
     * MINA's threads are not daemons, so FtpServer would keep a finished JVM alive. This daemon
     * thread stops the FTP server once no non-daemon thread outside GROUP is left (the JVM's
     * DestroyJavaVM thread aside), which is what daemon threads would allow.
     */
    private static void stopFtpWhenOnlyItRuns() {
        ThreadGroup root = GROUP;
        while (root.getParent() != null) root = root.getParent();
        while (true) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                return;
            }
            Thread[] threads = new Thread[root.activeCount() + 16];
            int n = root.enumerate(threads, true);
            boolean others = false;
            for (int i = 0; i < n; i++) {
                Thread t = threads[i];
                others |= t.isAlive() && !t.isDaemon() && !"DestroyJavaVM".equals(t.getName()) && !isIn(t, GROUP);
            }
            if (!others) {
                ftp.stop();
                return;
            }
        }
    }

    private static boolean isIn(Thread t, ThreadGroup group) {
        for (ThreadGroup g = t.getThreadGroup(); g != null; g = g.getParent()) {
            if (g == group) return true;
        }
        return false;
    }

    private static void startServers() throws Exception {
        ExecutorService pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "stand-in-http");
            t.setDaemon(true);
            return t;
        });
        web = new WebService(project("stubs/data/service-data.json"), project("stubs/data/banners"));
        // bound before the runtime folder is laid anew, so a start that finds port 80 taken (say by
        // the start command's JVM) leaves that JVM's folder alone
        web.start(new InetSocketAddress(HOST, HTTP_PORT), pool);

        File runtime = runtimeDir();
        deleteTree(runtime.toPath());
        File ftpRoot = new File(runtime, "ftp");
        copyTree(project("stubs/data/ftp").toPath(), ftpRoot.toPath());
        Files.createDirectories(new File(ftpRoot, "web").toPath());
        Files.createDirectories(recordsDir().toPath());
        ftp = FtpStandIn.start(ftpRoot, HOST, FTP_PORT, FTP_PASSIVE_PORTS);
    }

    /** For the start command: starts the stand-ins and keeps the JVM alive until it is stopped. */
    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("Stand-ins running: web service http://" + HOST + ":" + HTTP_PORT + "/Service1.svc/, FTP "
                + HOST + ":" + FTP_PORT + " (root " + ftpRoot() + ")");
        new CountDownLatch(1).await();
    }

    // ---------------------------------------------------------------- what reached the stand-ins

    /** The orders stored by WhPlaceOrder, oldest first. */
    public static List<Order> orders() {
        return read("orders", new TypeToken<List<Order>>() { }.getType());
    }

    /** The FTP root's web/ folder, where the app's order files arrive (named with the order number). */
    public static File uploadDir() {
        return new File(ftpRoot(), "web");
    }

    /** The FTP root (a fresh copy of stubs/data/ftp made by start()). */
    public static File ftpRoot() {
        return new File(runtimeDir(), "ftp");
    }

    /** The SaveRegistration requests accepted, with the client's keys (name, compname, address, contact, email, roleid, drugLicNo, IMEI, areaId, pcode). */
    public static List<Map<String, String>> registrations() {
        return read("registrations", new TypeToken<List<Map<String, String>>>() { }.getType());
    }

    /** The SaveReportError requests with a non-empty description. */
    public static List<ErrorReport> errorReports() {
        return read("error-reports", new TypeToken<List<ErrorReport>>() { }.getType());
    }

    /** The usernames sent to ForgotPassword, as sent (trimmed). */
    public static List<String> forgotPasswordRequests() {
        return read("forgot-password", new TypeToken<List<String>>() { }.getType());
    }

    /** Forgets every stored order, registration, report and request, and empties web/. */
    public static void reset() {
        synchronized (LOCK) {
            try {
                deleteTree(recordsDir().toPath());
                Files.createDirectories(recordsDir().toPath());
                deleteTree(uploadDir().toPath());
                Files.createDirectories(uploadDir().toPath());
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    // ---------------------------------------------------------------- used by WebService

    static Order storeOrder(String userId, String distributorId, String distributorName, String date, String total, List<OrderLine> lines) {
        synchronized (LOCK) {
            List<Order> orders = new ArrayList<>(orders());
            Order order = new Order("ORD" + (10001 + orders.size()), userId, distributorId, distributorName, date, total, List.copyOf(lines));
            orders.add(order);
            write("orders", orders);
            return order;
        }
    }

    static void recordRegistration(Map<String, String> registration) {
        append("registrations", registrations(), registration);
    }

    static void recordErrorReport(ErrorReport report) {
        append("error-reports", errorReports(), report);
    }

    static void recordForgotPassword(String username) {
        append("forgot-password", forgotPasswordRequests(), username);
    }

    // ---------------------------------------------------------------- files

    private static <T> void append(String name, List<T> current, T item) {
        synchronized (LOCK) {
            List<T> all = new ArrayList<>(current);
            all.add(item);
            write(name, all);
        }
    }

    private static <T> List<T> read(String name, Type type) {
        synchronized (LOCK) {
            File file = new File(recordsDir(), name + ".json");
            if (!file.isFile()) return Collections.emptyList();
            try {
                List<T> list = GSON.fromJson(Files.readString(file.toPath(), StandardCharsets.UTF_8), type);
                return list == null ? Collections.emptyList() : Collections.unmodifiableList(list);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    private static void write(String name, List<?> list) {
        try {
            Path dir = recordsDir().toPath();
            Files.createDirectories(dir);
            Path tmp = dir.resolve(name + ".json.tmp");
            Files.writeString(tmp, GSON.toJson(list), StandardCharsets.UTF_8);
            Files.move(tmp, dir.resolve(name + ".json"), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static File project(String relative) {
        return new File(System.getProperty("user.dir"), relative);
    }

    private static File runtimeDir() {
        return project("target/stand-ins");
    }

    private static File recordsDir() {
        return new File(runtimeDir(), "records");
    }

    private static void copyTree(Path from, Path to) throws IOException {
        try (Stream<Path> paths = Files.walk(from)) {
            for (Path p : (Iterable<Path>) paths::iterator) {
                Path target = to.resolve(from.relativize(p).toString());
                if (Files.isDirectory(p)) Files.createDirectories(target);
                else Files.copy(p, target, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    private static void deleteTree(Path root) throws IOException {
        if (!Files.exists(root)) return;
        try (Stream<Path> paths = Files.walk(root)) {
            for (Path p : (Iterable<Path>) paths.sorted(Comparator.reverseOrder())::iterator) {
                Files.delete(p);
            }
        }
    }
}
