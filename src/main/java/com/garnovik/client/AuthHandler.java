/*
 * Queues an authentication frame on a background loop that wakes every three minutes. A frame is
 * built when the client is unauthenticated or idle past the limit, and SendHandler later drains it
 * from the shared send queue.
 */
package com.garnovik.client;

import com.garnovik.client.config.MessageStruct;
import com.garnovik.client.config.SendTask;
import com.garnovik.config.SysBaseData;
import com.garnovik.utils.ByteUtil;

import java.util.Date;

public class AuthHandler implements Runnable {

    private final String LTAG = AuthHandler.class.getSimpleName();
    /**
     * Volatile so a stop() call from another thread reaches the loop; ClientManage.stop also
     * interrupts the sleep, and the loop then rechecks this flag.
     */
    private volatile boolean stoped = false;

    public void stop() {
        stoped = true;
    }

    @Override
    public void run() {
        while (!stoped) {
            // 未认证或超过10分钟无活动时重新认证
            if (!ClientManage.isAuth
                    || ClientManage.lastActiveTime < System.currentTimeMillis() - 600000L) {
                doTask();
            }

            try {
                // Because checks happen only every three minutes, an expired session can go up to
                // that long before re-authentication is queued.
                Thread.sleep(180000L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public void doTask() {
        MessageStruct ms = new MessageStruct();
        // byte:8bit
        byte[] head = new byte[26];
        // 消息类型：认证
        head[0] = 1;
        // 设备类型
        head[1] = 2;

        String DeviceNO = SysBaseData.getInstance().getDeviceNO();
        byte[] imei = ByteUtil.toByteArray(DeviceNO);
        // The id is right-aligned to end at index 23 of the 26-byte header: a 15-byte id starts at
        // 9 and fills 9 to 23, leaving 2 to 8 and 24 to 25 zero.
        System.arraycopy(imei, 0, head, 20 - imei.length + 4, imei.length);

        // 封装消息体
        byte[] body = imei;
        if (null != body) {
            ms.setHead(head);
            ms.setBody(body);

            SendTask sendTask = new SendTask();
            sendTask.setData(ms.toMessage());
            sendTask.setTaskDate(new Date());
            ClientManage.sendTasks.offer(sendTask);
        }
    }
}
