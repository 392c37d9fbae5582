package com.dallelix.wealthfreedom;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.stream.Stream;

import app.network.AppApiWrapper;
import app.network.IndexApiWrapper;
import app.network.StockQuoteApiWrapper;
import stubs.server.StubServers;

/**
 * The host's part in the tests: the stub servers the app talks to, and the main looper on which
 * the network answers arrive, as on a device. It creates no app class.
 */
public final class Host {

    private static StubServers servers;

    /** Starts the stub servers on the shipped data once, and points the app at them. */
    public static synchronized void stubs() {
        if (servers == null) servers = serve(Paths.get("stubs/server/data"));
    }

    /**
     * Serves a copy of the shipped data changed by edit, until close; the app's API wrappers are
     * made anew so that they reach it.
     */
    public static AutoCloseable stubsWith(Consumer<Path> edit) throws IOException {
        stubs();
        Path dir = Files.createTempDirectory("stub-data");
        try (Stream<Path> files = Files.list(Paths.get("stubs/server/data"))) {
            for (Path f : (Iterable<Path>) files::iterator) Files.copy(f, dir.resolve(f.getFileName()));
        }
        edit.accept(dir);
        StubServers other = serve(dir);
        return () -> {
            other.stop();
            point(servers);
        };
    }

    /**
     * Answers every request to either server with status and body, until close; the app's API
     * wrappers are made anew so that they reach it.
     */
    public static AutoCloseable replying(int status, String body) throws IOException {
        stubs();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", ex -> StubServers.send(ex, status, "text/plain; charset=utf-8", body));
        server.start();
        String base = "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
        point(base + "/invest/", base);
        return () -> {
            server.stop(0);
            point(servers);
        };
    }

    /** Replaces from, which file must hold, by to in file. */
    public static void replace(Path file, String from, String to) {
        try {
            String s = Files.readString(file);
            assertTrue(s.contains(from));
            Files.writeString(file, s.replace(from, to));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static StubServers serve(Path data) {
        try {
            StubServers s = StubServers.start(data, 0, 0);
            point(s);
            return s;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void point(StubServers s) {
        point(s.apiBaseUrl(), s.quoteBaseUrl());
    }

    private static void point(String apiBaseUrl, String quoteBaseUrl) {
        System.setProperty("wealthfreedom.api.baseUrl", apiBaseUrl);
        System.setProperty("wealthfreedom.quote.baseUrl", quoteBaseUrl);
        AppApiWrapper.instance = null;
        IndexApiWrapper.instance = null;
        StockQuoteApiWrapper.instance = null;
    }

    /** Runs the main looper while millis of the app's time pass. */
    public static void run(long millis) {
        for (long t = 0; t < millis; t += 100) {
            pause();
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        }
    }

    /** Runs the main looper, without moving the app's clock, until done holds (at most 10 s). */
    public static void until(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for the app");
            pause();
        }
    }

    private static void pause() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private Host() {
    }
}
