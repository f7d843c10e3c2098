package cn.ixbenix.instrument.vibration.common.sample;

import android.util.Log;

import cn.ixbenix.instrument.vibration.common.SessionManager;

import i.a.a.a.f.b;
import i.a.a.a.f.e_2;
import i.c.c;
import i.c.d_2;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Keeps one static FTP client shared by all callers. connect reuses it, and every failure path
 * drops it.
 */
public class FtpClientUtil {

    private static String logTag = "FtpClientUtil";
    private static b client;
	private static String baseDir = "/stsfiles";
	private static String host = "";
    private static String user = "";
    private static String password = "";
    public static c log = d_2.i(FtpClientUtil.class);
	/**
	 * Reentrant, so connect can call disconnect while it already holds the lock.
	 */
	private final static ReentrantLock lock = new ReentrantLock();
    
	public static void disconnect(){
        log.info(logTag + " try to disConnect");
		lock.lock();
		try{
        if (client != null) {
            try {
                client.g();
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

	/**
	 * Connection settings are read again from SessionManager each time a new client is built.
	 */
	public static synchronized b connect() throws Exception {
		lock.lock();
		try{
			if (client != null) {
				if(client.p()){
					return client;
				}else{
					try {
						client.g();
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
					host = SessionManager.getInstance().getFtpHost();
					user = SessionManager.getInstance().getFtpUser();
					password = SessionManager.getInstance().getFtpPassword();
					baseDir = SessionManager.getInstance().getFtpBaseDir();
					// The base dir is made absolute, so "stsfiles" becomes "/stsfiles".
					if(!baseDir.startsWith("/")){
					    baseDir = "/" + baseDir;
					}
					// A null or empty host fails here, before any client is created.
					if (host == null || host.isEmpty()) {
						throw new Exception("FTP Server name not defined");
					}
					client = new b();
					try{
					    int temt = client.l();
					    int temc = client.k();
					    
					    log.info(logTag, "default timeout:" + temt + " connect timeout:" + temc);
					    client.s(300000);
					    client.q(10000);
					}catch(Throwable e){
					    log.error(logTag, e);
					}
	
					client.e(InetAddress.getByName(host));
	
					int reply = client.K();
					if (!e_2.a(reply)) {
						try {
							client.g();
						} catch (Exception e) {
							Log.e(logTag, "Unable to disconnect from FTP server after server refused connection. "
								+ e.toString());
						}
						throw new Exception("FTP server refused connection.");
					}
					boolean success = client.s0(user, password);
                    log.info(logTag + " login succussful.");
	
					if (!success) {
						try {
							client.g();
						} catch (Exception e) {
							Log.e(logTag, "Unable to disconnect from FTP server after server refused connection. "
								+ e.toString());
						}
						throw new Exception("Unable login to FTP server.");
					}
					client.v0(2);
					try{
		                int temSo = client.o();
		                log.info(logTag, "  soTimeout:" +temSo);
		                client.t(300000);
		                log.info(logTag, "Set sotimeout to 20000");
		            }catch(Throwable e){
		            	log.error(logTag, e);
		            }
				} catch (Exception e) {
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
		b client = connect(); // 登录连接FTP

        InputStream _inputStream = null;
        BufferedInputStream bufferedInput = null;
        // 出错时断开连接
        boolean failed = false;
		try {
            // A false result here returns false without disconnecting. Only exceptions set failed
            // and drop the connection.
            if (!client.h0(baseDir)) {
                log.error("Failed to change to Folder: " + baseDir + " on Ftp server.file name is " +fileName);
                return false;
            }
            
            if(!client.h0(remoteDir)){
                if(!client.t0(remoteDir)){
                    throw new Exception("Failed to create Folder  " + remoteDir + " on Ftp server.");
                }
                client.h0(remoteDir);
            }

            Log.e("uploadFile====", "file name is " + fileName);
            log.info("try to uploadFile: " + fileName);
            
			// Directory is created if it doesn't exist
            if (tableName != null && !tableName.equals("")) {
                log.info("try to uploadFile,subDirectoryInBucket: " + tableName);

                if(!client.h0(tableName)){
                    if(!client.t0(tableName)){
                        throw new Exception("Failed to create Folder  " + tableName + " fails on Ftp server.");
                    }
                    client.h0(tableName);
                }
            }

			_inputStream = inputStream;
			bufferedInput = new BufferedInputStream(_inputStream);

			client.j0();
			return client.w0(fileName, bufferedInput);
		} catch (Exception e) {
			e.printStackTrace();
			failed = true;
			throw e;
		} catch (Throwable e) {
			e.printStackTrace();
			failed = true;
			throw e;
		} finally {
			// Closing the buffered wrapper also closes the caller's stream. If the method exits
			// before the wrapper exists, the caller's stream stays open.
			if (bufferedInput != null) {
				try {
					bufferedInput.close();
				} catch (Throwable e) {

				}
				bufferedInput = null;
			}
			if (failed) {
				disconnect();
			}
		}
	}
}
