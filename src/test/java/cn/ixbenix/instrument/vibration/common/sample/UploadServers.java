/*
 * Starts the three local servers once per JVM and exposes their ports and received contents to the
 * tests. start() is synchronized and returns early once the servers run. The port fields and
 * ftpHome hold meaningful values only after it returns. s3Bytes and nextMqttMessage read back what
 * the app has sent: objects from the in-memory blob store, and payloads the broker's interceptor
 * queued.
 */
package cn.ixbenix.instrument.vibration.common.sample;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;
import io.moquette.interception.AbstractInterceptHandler;
import io.moquette.interception.InterceptHandler;
import io.moquette.interception.messages.InterceptPublishMessage;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.gaul.s3proxy.AuthenticationType;
import org.gaul.s3proxy.S3Proxy;
import org.jclouds.ContextBuilder;
import org.jclouds.blobstore.BlobStore;
import org.jclouds.blobstore.BlobStoreContext;
import org.jclouds.blobstore.domain.Blob;

/**
 * The servers the upload jobs send to, all on 127.0.0.1 on free ports: Apache FtpServer (one user
 * whose home holds the root folder), a moquette MQTT broker (the same user and code; what is
 * published to the topic is kept) and s3proxy over an in-memory store (the keys of res/raw/awscredentials,
 * the buckets of organisation "demo"). Started once for the test JVM; main() starts them for a run.
 */
public final class UploadServers {

    /**
     * The FTP user and the MQTT login share these credentials. FOLDER is both the folder made
     * under the FTP home and the MQTT topic whose messages are recorded.
     */
    public static final String USER = "collector";
    public static final String CODE = "c0de";
    public static final String FOLDER = "vrouter";
    /**
     * Bucket names are ORG followed by json, wave or report, for example demojson.
     */
    public static final String ORG = "demo";

    public static File ftpHome;
    public static int ftpPort;
    public static int mqttPort;
    public static int s3Port;
    /**
     * Filled by the broker's interceptor and drained by test threads through nextMqttMessage. The
     * blocking queue hands messages across those threads.
     */
    private static final BlockingQueue<String> mqttMessages = new LinkedBlockingQueue<>();
    private static BlobStore blobs;
    /**
     * Read and set only inside the synchronized start(), so a second caller returns without
     * starting the servers again.
     */
    private static boolean started;

    private UploadServers() {
    }

    public static synchronized void start() throws Exception {
        if (started) {
            return;
        }
        System.setProperty("aws.java.v1.disableDeprecationAnnouncement", "true");
        // A new temporary directory per JVM, with the FOLDER subfolder created up front inside the
        // user's home.
        ftpHome = Files.createTempDirectory("ftp-home").toFile();
        new File(ftpHome, FOLDER).mkdirs();
        ftpPort = freePort();
        FtpServerFactory ftp = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        listener.setPort(ftpPort);
        ftp.addListener("default", listener.createListener());
        UserManager users = new PropertiesUserManagerFactory().createUserManager();
        BaseUser user = new BaseUser();
        user.setName(USER);
        user.setPassword(CODE);
        user.setHomeDirectory(ftpHome.getAbsolutePath());
        // WritePermission lets the user create folders and store files under the home.
        user.setAuthorities(Collections.<Authority>singletonList(new WritePermission()));
        users.save(user);
        ftp.setUserManager(users);
        ftp.createServer().start();

        mqttPort = freePort();
        Properties broker = new Properties();
        broker.setProperty("host", "127.0.0.1");
        broker.setProperty("port", String.valueOf(mqttPort));
        broker.setProperty("websocket_port", "disabled");
        broker.setProperty("persistence_enabled", "false");
        broker.setProperty("telemetry_enabled", "false");
        // Anonymous clients are refused. The authenticator below admits only USER with CODE,
        // decoding the password bytes as UTF-8 and rejecting a null password.
        broker.setProperty("allow_anonymous", "false");
        InterceptHandler arrivals = new AbstractInterceptHandler() {
            @Override
            public String getID() {
                return "arrivals";
            }

            @Override
            public void onPublish(InterceptPublishMessage message) {
                // Only publishes to the FOLDER topic are kept, with the payload read as UTF-8
                // text.
                if (FOLDER.equals(message.getTopicName())) {
                    mqttMessages.add(message.getPayload().toString(StandardCharsets.UTF_8));
                }
            }

            @Override
            public void onSessionLoopError(Throwable error) {
            }
        };
        new Server().startServer(new MemoryConfig(broker), Collections.singletonList(arrivals), null,
                (clientId, name, password) -> USER.equals(name) && password != null
                        && CODE.equals(new String(password, StandardCharsets.UTF_8)), null);

        s3Port = freePort();
        // The transient provider keeps blobs in memory, so s3Bytes reads the same store that S3
        // clients write to through the proxy.
        blobs = ContextBuilder.newBuilder("transient").credentials("local", "local")
                .build(BlobStoreContext.class).getBlobStore();
        for (String bucket : new String[] {ORG + "json", ORG + "wave", ORG + "report"}) {
            blobs.createContainerInLocation(null, bucket);
        }
        // The proxy accepts AWS V2 or V4 signatures for one fixed key pair and listens on the
        // endpoint built from s3Port.
        S3Proxy s3 = S3Proxy.builder().blobStore(blobs)
                .awsAuthentication(AuthenticationType.AWS_V2_OR_V4, "localkey", "localsecret")
                .endpoint(URI.create(s3Endpoint())).build();
        s3.start();
        // Polls every 10 ms until the proxy reports STARTED, so start() returns only once it
        // listens.
        while (!"STARTED".equals(s3.getState())) {
            Thread.sleep(10);
        }
        // Set only after all three servers are up.
        started = true;
    }

    public static String s3Endpoint() {
        return "http://127.0.0.1:" + s3Port;
    }

    /** The object's bytes on the S3 server, or null when it has none under that key. */
    public static byte[] s3Bytes(String bucket, String key) throws IOException {
        // getBlob gives null for a missing key, and the method passes that on. The payload stream
        // is closed after reading.
        Blob blob = blobs.getBlob(bucket, key);
        if (blob == null) {
            return null;
        }
        try (InputStream in = blob.getPayload().openStream()) {
            return in.readAllBytes();
        }
    }

    /** The next message that arrived at the broker on the topic, or null after 10 s. */
    public static String nextMqttMessage() throws InterruptedException {
        // Blocks up to 10 s. Each call takes one message, in arrival order.
        return mqttMessages.poll(10, TimeUnit.SECONDS);
    }

    /**
     * Binds port 0 so the system picks a free port, then closes the socket so that a server can
     * bind the port.
     */
    public static int freePort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /** Starts the three servers for a run of the app and prints the settings that reach them. */
    public static void main(String[] args) throws Exception {
        start();
        System.out.println("FTP   127.0.0.1:" + ftpPort + "  home " + ftpHome);
        System.out.println("MQTT  127.0.0.1:" + mqttPort + "  topic " + FOLDER);
        System.out.println("S3    " + s3Endpoint() + "  buckets " + ORG + "json " + ORG + "wave " + ORG + "report");
        System.out.println("user " + USER + "  code " + CODE + "  root folder " + FOLDER + "  (Ctrl-C stops)");
        // Joining the current thread never returns, so the servers run until the process is
        // stopped.
        Thread.currentThread().join();
    }
}
