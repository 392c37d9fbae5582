// Stand-in for the two servers the app talks to: its own API server (base ".../invest/") and the
// public quote server (qt.gtimg.cn). Both run on loopback from one data directory.
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Use in-process:
 * <pre>
 *   StubServers s = StubServers.start(Paths.get("stubs/server/data"), 0, 0);
 *   s.apiBaseUrl();   // http://127.0.0.1:P/invest/
 *   s.quoteBaseUrl(); // http://127.0.0.1:Q
 *   s.stop();
 * </pre>
 * or from the command line: {@code StubServers --api-port N --quote-port N --data DIR} (port 0 =
 * any free port), which prints the two base URLs and serves until killed.
 */
public final class StubServers {

    private final HttpServer api;
    private final HttpServer quote;
    private final ExecutorService threads;

    private StubServers(HttpServer api, HttpServer quote, ExecutorService threads) {
        this.api = api;
        this.quote = quote;
        this.threads = threads;
    }

    /** Loads dataDir and starts both servers on 127.0.0.1; a port of 0 takes any free port. */
    public static StubServers start(Path dataDir, int apiPort, int quotePort) throws IOException {
        StubData data = StubData.load(dataDir);
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        HttpServer api = HttpServer.create(new InetSocketAddress(loopback, apiPort), 0);
        HttpServer quote;
        try {
            quote = HttpServer.create(new InetSocketAddress(loopback, quotePort), 0);
        } catch (IOException e) {
            api.stop(0);
            throw e;
        }
        ExecutorService threads = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        api.createContext("/", new ApiHandler(data));
        quote.createContext("/", new QuoteHandler(data));
        api.setExecutor(threads);
        quote.setExecutor(threads);
        api.start();
        quote.start();
        return new StubServers(api, quote, threads);
    }

    /** http://127.0.0.1:P/invest/ */
    public String apiBaseUrl() {
        return "http://127.0.0.1:" + api.getAddress().getPort() + ApiHandler.BASE_PATH;
    }

    /** http://127.0.0.1:Q */
    public String quoteBaseUrl() {
        return "http://127.0.0.1:" + quote.getAddress().getPort();
    }

    public void stop() {
        api.stop(0);
        quote.stop(0);
        threads.shutdownNow();
    }

    public static void send(HttpExchange ex, int status, String contentType, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", contentType);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(status, head ? -1 : (bytes.length == 0 ? -1 : bytes.length));
        if (!head && bytes.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        }
        ex.close();
    }

    public static void main(String[] args) throws Exception {
        int apiPort = 0;
        int quotePort = 0;
        Path data = Paths.get("stubs/server/data");
        for (int i = 0; i < args.length; i++) {
            String a = args[i];
            if (!a.equals("--api-port") && !a.equals("--quote-port") && !a.equals("--data")) usage("unknown argument " + a);
            if (i + 1 >= args.length) usage("missing value after " + a);
            switch (a) {
                case "--api-port":
                    apiPort = Integer.parseInt(args[++i]);
                    break;
                case "--quote-port":
                    quotePort = Integer.parseInt(args[++i]);
                    break;
                case "--data":
                    data = Paths.get(args[++i]);
                    break;
                default:
                    usage("unknown argument " + a);
            }
        }
        StubServers servers = start(data, apiPort, quotePort);
        Runtime.getRuntime().addShutdownHook(new Thread(servers::stop));
        System.out.println("api:   " + servers.apiBaseUrl());
        System.out.println("quote: " + servers.quoteBaseUrl());
        System.out.flush();
        Thread.currentThread().join();
    }

    private static void usage(String problem) {
        System.err.println(problem);
        System.err.println("usage: StubServers [--api-port N] [--quote-port N] [--data DIR]   (port 0 = any free port)");
        System.exit(2);
    }
}
