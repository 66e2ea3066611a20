// A stand-in for Google Cloud Logging and its sign-in service, not the real service.
import com.google.logging.v2.LogEntry;
import com.google.logging.v2.LoggingServiceV2Grpc;
import com.google.logging.v2.WriteLogEntriesRequest;
import com.google.logging.v2.WriteLogEntriesResponse;
import com.google.protobuf.TextFormat;
import com.sun.net.httpserver.HttpServer;

import io.grpc.Grpc;
import io.grpc.TlsServerCredentials;
import io.grpc.stub.StreamObserver;

import java.io.File;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;
import javax.net.ssl.KeyManagerFactory;

import org.slf4j.LoggerFactory;

public class CloudLoggingStandIn extends LoggingServiceV2Grpc.LoggingServiceV2ImplBase {

    public static final LinkedBlockingQueue<LogEntry> ENTRIES = new LinkedBlockingQueue<>();
    public static volatile int tokens;

    public static void start() throws Exception {
        // logback must configure itself before netty's OpenSSL classes are set up
        LoggerFactory.getILoggerFactory();
        char[] password = "stand-in".toCharArray();
        KeyManagerFactory keys = KeyManagerFactory.getInstance("SunX509");
        keys.init(KeyStore.getInstance(new File("stubs/stand-in.p12"), password), password);
        Grpc.newServerBuilderForPort(443, TlsServerCredentials.newBuilder().keyManager(keys.getKeyManagers()).build())
                .addService(new CloudLoggingStandIn()).build().start();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8089), 0);
        // Any path and body gets a fresh token here, unlike Google's token endpoint, which checks
        // the signed request before granting one.
        server.createContext("/", exchange -> {
            byte[] body = ("{\"access_token\":\"" + UUID.randomUUID() + "\",\"expires_in\":3600}").getBytes();
            tokens++;
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }

    public static void main(String[] args) throws Exception {
        start();
        Thread.currentThread().join();
    }

    @Override
    public void writeLogEntries(WriteLogEntriesRequest request, StreamObserver<WriteLogEntriesResponse> response) {
        for (LogEntry entry : request.getEntriesList()) {
            System.out.println(TextFormat.shortDebugString(entry));
            ENTRIES.add(entry);
        }
        response.onNext(WriteLogEntriesResponse.getDefaultInstance());
        response.onCompleted();
    }
}
