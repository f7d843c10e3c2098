/*
 * Uploads streams to an FTP server over one shared, lazily opened FTPClient held in a static
 * field. Every public method takes the same ReentrantLock. Because the lock is reentrant,
 * uploadFile can hold it while calling connect and, on failure, disconnect. connect reuses a
 * still-connected client or builds, logs in and configures a new one from SessionManager values,
 * and any failure leaves client null. uploadFile moves into baseDir, then into remoteDir and an
 * optional tableName folder, creating the last two when missing, and stores the file.
 */
package cn.ixbenix.instrument.vibration.common.sample;

import android.util.Log;

import cn.ixbenix.instrument.vibration.common.SessionManager;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.util.concurrent.locks.ReentrantLock;

public class FtpClientUtil {

    private static String logTag = "FtpClientUtil";
    /**
     * Null until connect succeeds. disconnect resets it to null, so the next connect builds a
     * fresh client.
     */
    private static FTPClient client;
	/**
	 * Replaced on every new connection by the session's user name, with a leading slash added.
	 */
	private static String baseDir = "/stsfiles";
	private static String host = "";
    private static String user = "";
    private static String password = "";
    public static Logger log = LoggerFactory.getLogger(FtpClientUtil.class);
	/**
	 * Each lock() is paired with exactly one unlock(), so nested acquisitions from uploadFile
	 * release correctly.
	 */
	private final static ReentrantLock lock = new ReentrantLock();
    
	public static void disconnect(){
        log.info(logTag + " try to disConnect");
		lock.lock();
		try{
        if (client != null) {
            try {
                client.disconnect();
            } catch (Exception e) {
                log.error(logTag + " disconnect error", e);
            } catch (Throwable e) {
                log.error(logTag + " disconnect error", e);
            }
            client = null;
        }
		}finally{
			lock.unlock();
		}
    }

	public static synchronized FTPClient connect() throws Exception {
		lock.lock();
		try{
			// A client that has lost its connection is torn down and rebuilt rather than reused.
			if (client != null) {
				if(client.isConnected()){
					return client;
				}else{
					try {
						client.disconnect();
					} catch (Exception e) {
						Log.e(logTag, "Unable to disconnect from FTP server after server refused connection. "
							+ e.toString());
					    log.error(logTag, e);	
					}
					client = null;
				}
			}
			if (client == null) {
				try {
					host = SessionManager.getInstance().getMacAddress();
					user = SessionManager.getInstance().getUnitName();
					password = SessionManager.getInstance().getFirmwareVersion();
					baseDir = SessionManager.getInstance().getUserName();
					// For example, "data" becomes "/data", so changeWorkingDirectory treats it as
					// an absolute path.
					if(!baseDir.startsWith("/")){
					    baseDir = "/" + baseDir;
					}
					if (host == null || host.isEmpty()) {
						throw new Exception("FTP Server name not defined");
					}
					client = new FTPClient();
					try{
					    int temt = client.getDefaultTimeout();
					    int temc = client.getConnectTimeout();
					    
					    log.info(logTag + " default timeout:" + temt + " connect timeout:" + temc);
					    // Values are milliseconds: 5 minutes by default and 10 seconds to connect.
					    // A failure here is only logged, and connecting continues with the library
					    // defaults.
					    client.setDefaultTimeout(300000);
					    client.setConnectTimeout(10000);
					}catch(Throwable e){
					    log.error(logTag, e);
					}
	
					// The IP setting may name a port, as it does for the MQTT broker: "127.0.0.1:2121".
					int colon = host.lastIndexOf(':');
					// Because colon must be greater than 0, a host without a colon or starting
					// with one is used whole with the default FTP port.
					client.connect(InetAddress.getByName(colon > 0 ? host.substring(0, colon) : host),
							colon > 0 ? Integer.parseInt(host.substring(colon + 1)) : client.getDefaultPort());
	
					int reply = client.getReplyCode();
					// A greeting reply outside the 2xx range closes the socket and fails the
					// connection.
					if (!FTPReply.isPositiveCompletion(reply)) {
						try {
							client.disconnect();
						} catch (Exception e) {
							Log.e(logTag, "Unable to disconnect from FTP server after server refused connection. "
								+ e.toString());
						}
						throw new Exception("FTP server refused connection.");
					}
					boolean success = client.login(user, password);
                    log.info(logTag + " login succussful.");
	
					if (!success) {
						try {
							client.disconnect();
						} catch (Exception e) {
							Log.e(logTag, "Unable to disconnect from FTP server after server refused connection. "
								+ e.toString());
						}
						throw new Exception("Unable login to FTP server.");
					}
					client.setFileType(2);
					try{
		                int temSo = client.getSoTimeout();
		                log.info(logTag + "  soTimeout:" +temSo);
		                client.setSoTimeout(300000);
		                log.info(logTag + " Set sotimeout to 20000");
		            }catch(Throwable e){
		            	log.error(logTag, e);
		            }
				} catch (Exception e) {
					// disconnect reacquires the lock reentrantly and nulls client, so the
					// half-built client is never reused. The cause is kept, wrapped in the new
					// exception.
					e.printStackTrace();
					disconnect();// 出错则关闭ftpclient
					throw new Exception(e);
				}
			}
		}finally{
			lock.unlock();
		}
		return client;
	}

	/*
	 * 上传文件，ftp连接成功之后，需要cd到指定文件夹。
	 */
	public static boolean uploadFile(InputStream inputStream, String remoteDir, String tableName,
			String fileName) throws Exception {
		// The lock is held for the whole upload, because this method changes the shared client's
		// working directory.
		lock.lock();
		FTPClient client;
		try {
			client = connect(); // 登录连接FTP
		} catch (Exception e) {
			// Released here because the finally block below has not been entered yet. connect only
			// released its own nested hold.
			lock.unlock();
			throw e;
		}

        InputStream _inputStream = null;
        BufferedInputStream bufferedInput = null;
        // 出错时断开连接
        boolean failed = false;
		try {
            // A missing baseDir returns false but keeps the connection; the finally block still
            // unlocks.
            if (!client.changeWorkingDirectory(baseDir)) {
                log.error("Failed to change to Folder: " + baseDir + " on Ftp server.file name is " +fileName);
                return false;
            }
            
            // remoteDir is resolved relative to baseDir unless it is absolute.
            if(!client.changeWorkingDirectory(remoteDir)){
                if(!client.makeDirectory(remoteDir)){
                    throw new Exception("Failed to create Folder  " + remoteDir + " on Ftp server.");
                }
                client.changeWorkingDirectory(remoteDir);
            }

            Log.e("uploadFile====", "file name is " + fileName);
            log.info("try to uploadFile: " + fileName);
            
			// Directory is created if it doesn't exist
            if (tableName != null && !tableName.equals("")) {
                log.info("try to uploadFile,subDirectoryInBucket: " + tableName);

                if(!client.changeWorkingDirectory(tableName)){
                    if(!client.makeDirectory(tableName)){
                        throw new Exception("Failed to create Folder  " + tableName + " fails on Ftp server.");
                    }
                    client.changeWorkingDirectory(tableName);
                }
            }

			_inputStream = inputStream;
			bufferedInput = new BufferedInputStream(_inputStream);

			// Passive mode is set before each transfer so that the client opens the data
			// connection.
			client.enterLocalPassiveMode();
			return client.storeFile(fileName, bufferedInput);
		} catch (Exception e) {
			e.printStackTrace();
			failed = true;
			throw e;
		} catch (Throwable e) {
			e.printStackTrace();
			failed = true;
			throw e;
		} finally {
			// Closing the buffered wrapper also closes the caller's inputStream.
			if (bufferedInput != null) {
				try {
					bufferedInput.close();
				} catch (Throwable e) {

				}
				bufferedInput = null;
			}
			// Only an exception drops the connection. A false result from storeFile leaves it open
			// for reuse.
			if (failed) {
				disconnect();
			}
			lock.unlock();
		}
	}
}
