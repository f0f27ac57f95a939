/*
 * Owns one MINA non-blocking TCP connector to the configured gateway. start attaches
 * ClwClientHandler, waits for the connect and publishes the session in ClientManage for
 * SendHandler to write to; stop closes that session and disposes the connector, and restart chains
 * the two.
 */
package com.garnovik.client;

import android.util.Log;

import com.garnovik.config.AppConfig;

import java.net.InetSocketAddress;

import org.apache.mina.core.future.ConnectFuture;
import org.apache.mina.core.service.IoConnector;
import org.apache.mina.transport.socket.nio.NioSocketConnector;

public class ClwClient {

    private static ClwClient clwClient = null;
    private final String LTAG = ClwClient.class.getSimpleName();
    private IoConnector connector = null;

    public static ClwClient getInstance() {
        if (clwClient == null) {
            clwClient = new ClwClient();
        }
        return clwClient;
    }

    public void start() {
        try {
            // 创建一个非阻塞TCP-IP客户端连接
            connector = new NioSocketConnector();

            connector.getSessionConfig().setReadBufferSize(2048);

            // 设置客户端传输的数据进行数据处理
            ClwClientHandler handler = new ClwClientHandler();
            connector.setHandler(handler);

            ConnectFuture cf = connector.connect(new InetSocketAddress(AppConfig.Gateway_Server, AppConfig.Gateway_Port));
            // Blocks the calling thread until the connect attempt ends; a failed attempt makes
            // getSession throw, so the session field keeps its old value and the catch only logs.
            cf.awaitUninterruptibly();

            ClientManage.session = cf.getSession();
            Log.d(LTAG, "客户端启动成功...   端口号为：" + AppConfig.Gateway_Port);
        } catch (Exception e) {
            Log.d(LTAG, "客户端启动异常...." + e.getMessage());
            e.printStackTrace();
        }
    }

    public void restart() {
        stop();
        start();
    }

    /**
     * Each step has its own catch, so a failing close still lets dispose run; the session field
     * still refers to the closed session afterwards.
     */
    public void stop() {
        try {
            if (ClientManage.session != null) {
                ClientManage.session.close();
            }
        } catch (Exception e) {
        }

        try {
            if (connector != null) {
                connector.dispose();
            }
        } catch (Exception e) {
        }
    }
}
