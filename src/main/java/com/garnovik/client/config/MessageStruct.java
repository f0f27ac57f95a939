package com.garnovik.client.config;

/**
 * @description: 消息定义
 * @file: MessageStruct.java
 */
public class MessageStruct {

    /**
     * The check code starts as one zero byte, so a message built before it is set carries 0.
     */
    public MessageStruct(){
        checkCode = new byte[1];//对head,body进行异或运算
        checkCode[0] = 0;
    }

    private byte[] head = null; // 消息头
    private byte[] body = null; // 消息包体
    private byte[] checkCode = null; // 校验码

    public byte[] getHead() {
        return head;
    }

    public void setHead(byte[] head) {
        this.head = head;
    }

    public byte[] getBody() {
        return body;
    }

    public void setBody(byte[] body) {
        this.body = body;
    }

    public byte[] getCheckCode() {
        return checkCode;
    }

    public void setCheckCode(byte[] checkCode) {
        this.checkCode = checkCode;
    }

    /**
     * 消息封装为字节数组
     * @return
     */
    public byte[] toMessage(){
        // toMessage overwrites head, body and checkCode with their escaped forms, so a second call
        // escapes them again. Each field must be a full frame with a first and last byte to drop,
        // since ToESC replaces both with 0x7E.
        this.head = GarnoVikData.ToESC(head);
        this.body = GarnoVikData.ToESC(body);
        this.checkCode = GarnoVikData.ToESC(this.checkCode);

        //组装消息
        byte[] message = new byte[this.head.length+this.body.length+this.checkCode.length+2];
        message[0] = 0x7E;
        message[message.length -1] = 0x7E;//开头、结尾标识
        System.arraycopy(this.head,0, message, 1, this.head.length);
        if(this.body!=null) {
            // Body is copied at offset head.length, not head.length+1, so it overwrites the last
            // head byte.
            System.arraycopy(this.body, 0, message, this.head.length, this.body.length);
        }
        System.arraycopy(this.checkCode, 0, message, this.head.length + (this.body == null ? 0:this.body.length), this.checkCode.length);
        return message;
    }

}
