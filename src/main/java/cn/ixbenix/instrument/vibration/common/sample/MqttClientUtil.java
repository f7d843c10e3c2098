/*
 * Keeps one process-wide MQTT client for publishing text payloads with the Paho library.
 * getInstance creates the holder, whose constructor copies host, user name, password and topic
 * from SessionManager, and then builds the client if none exists; connect must succeed before
 * publish sends anything. Results are IntResultObj codes: 0 for success, 2 for a failed connect or
 * publish, 3 when there is no connected client or no topic. release closes the client and clears
 * both statics, so the next getInstance reads the settings again.
 */
package cn.ixbenix.instrument.vibration.common.sample;

import android.util.Log;

import cn.ixbenix.instrument.vibration.common.SessionManager;
import cn.ixbenix.instrument.vibration.common.model.IntResultObj;

import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.MqttTopic;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MqttClientUtil {
    /**
     * volatile so the double-checked creation in getInstance sees a fully built instance.
     */
    private static volatile MqttClientUtil instance;

    private static String host;

    private static String clientId;

    private static String userName;

    private static String password;

    private static String topic;

    /**
     * Static and shared by every caller; created lazily in getInstance and cleared only by
     * release.
     */
    private static MqttClient mqttClient;

    public static Logger logger = LoggerFactory.getLogger(MqttClientUtil.class);

    private MqttClientUtil() {
        // These settings are read once per instance, so later SessionManager changes take effect
        // only after release.
        MqttClientUtil.host = SessionManager.getInstance2().getMacAddress();
        MqttClientUtil.userName = SessionManager.getInstance2().getUnitName();
        MqttClientUtil.password = SessionManager.getInstance2().getFirmwareVersion();
        MqttClientUtil.topic = SessionManager.getInstance2().getUserName();
    }

    public static MqttClientUtil getInstance() {
        if (instance == null) {
            synchronized (MqttClientUtil.class) {
                if (instance == null) {
                    instance = new MqttClientUtil();
                }
            }
        }

        // The client is created under the class lock even when the instance already exists, so a
        // failed creation is retried on each call. A failure is logged and leaves the field null,
        // and the instance is still returned.
        synchronized (MqttClientUtil.class) {
        if (mqttClient == null) {
            try {
                clientId = MqttClient.generateClientId();
                mqttClient = new MqttClient("tcp://" + host, clientId, new MemoryPersistence());
            } catch (Exception e) {
                Log.e("MqttClientUtil", "new MqttClient", e);
                logger.error("new MqttClient error ", e);
            }

        }
        }
        if (mqttClient == null) {
            logger.error("mqttClient is null=====");
            Log.e("MqttClientUtil", "mqttClient is null");
        }

        return instance;
    }


    public IntResultObj connect() {
        MqttConnectOptions options = new MqttConnectOptions();
        // Uses a clean session, a 30 s connect timeout and a 45 s keep-alive; the single server
        // URI matches the host the client was built with.
        options.setCleanSession(true);
        options.setConnectionTimeout(30);
        options.setUserName(userName);
        options.setPassword(password.toCharArray());
        options.setServerURIs(new String[]{"tcp://" + host});
        options.setKeepAliveInterval(45);
        try {
            mqttClient.connect(options);
            logger.info("Connect Success to " + host + " userName:" + userName);
            Log.i("MqttClientUtil", "Connect Success to " + host + " userName:" + userName);
            // Reports 0 only if the client is connected after connect returns; exceptions are
            // logged and reported as code 2 with their message.
            if (mqttClient.isConnected()) {
                return new IntResultObj(0, null);
            } else {
                return new IntResultObj(2, "Mqtt Connect failed");
            }
        } catch (Exception e) {
            Log.e("MqttClientUtil", e.getMessage(), e);
            logger.error(e.getMessage());
            return new IntResultObj(2, e.getMessage());
        }
    }

    public boolean isConnected() {
        if (mqttClient != null) {
            return mqttClient.isConnected();
        } else {
            return false;
        }
    }

    public IntResultObj publish(String payload) {
        // Sends with QoS 0 and the payload in the platform default charset, then waits up to 30000
        // ms for the delivery token; it reports 2 if delivery has not completed by then.
        if (mqttClient != null && mqttClient.isConnected()) {
            logger.info("Try to publish msg len: " + payload.length());
            MqttMessage msg = new MqttMessage();
            msg.setQos(0);
            msg.setPayload(payload.getBytes());
            MqttTopic t = mqttClient.getTopic(topic);
            if (t != null) {
                try {
                    MqttDeliveryToken mdat = t.publish(msg);
                    mdat.waitForCompletion(30000L);
                    if (mdat.isComplete()) {
                        logger.info("Public success: " + topic);
                        return new IntResultObj(0, "");
                    } else {
                        logger.info("Public fail not complete: " + topic);
                        return new IntResultObj(2, "Public not complete");
                    }

                } catch (Exception e) {
                    Log.e("MqttClientUtil", e.getMessage(), e);
                    logger.error(e.getMessage());
                    return new IntResultObj(2, e.getMessage());
                }
            } else {
                logger.info("mqttTopic == null");

            }
        } else {
            logger.info("mqttClient == null");

        }
        // Reached when there is no connected client or no topic object.
        return new IntResultObj(3, "");
    }

    public static void disconnect() {
        // Only disconnects a connected client; errors are logged and swallowed.
        if (mqttClient != null && mqttClient.isConnected()) {
            try {
                mqttClient.disconnect();
                logger.info("Mqtt Disconnected.");
                Log.i("MqttClientUtil", "Disconnected.");
            } catch (Exception e) {
                Log.e("MqttClientUtil", e.getMessage(), e);
                logger.error(e.getMessage());
            }
        }
    }


    public static void release() {
        // After closing, both statics are cleared, so the next getInstance builds a new holder and
        // client.
        disconnect();
        if (mqttClient != null) {
            try {
                mqttClient.close();
            } catch (Exception e) {
                Log.e("MqttClientUtil", e.getMessage(), e);
                logger.error(e.getMessage());
            }
            mqttClient = null;
        }
        instance = null;
    }


}
