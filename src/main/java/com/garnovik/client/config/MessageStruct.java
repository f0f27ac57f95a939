/*
 * Holds a message's header and body bytes and builds the frame that is sent. toMessage lays out
 * flag, head, body, checksum slot and flag, fills the slot with GarnoVikData.GetCheckSum, keeps
 * that value in checkCode and returns the escaped frame. head must be set before toMessage; body
 * may be null.
 */
package com.garnovik.client.config;

/**
 * @description: 消息定义
 * @file: MessageStruct.java
 */
public class MessageStruct {

    /**
     * The check code starts as one zero byte; toMessage sets it.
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
        //组装消息：标识、消息头、消息体、校验码、标识
        byte[] message = new byte[this.head.length+(this.body == null ? 0:this.body.length)+3];
        message[0] = 0x7E;
        message[message.length -1] = 0x7E;//开头、结尾标识
        // head starts at offset 1 and body follows at head.length+1, leaving index length-2 for
        // the checksum; e.g. a 4-byte head and a 2-byte body give 9 bytes, with the body at 5–6
        // and the checksum at 7.
        System.arraycopy(this.head,0, message, 1, this.head.length);
        if(this.body!=null) {
            System.arraycopy(this.body, 0, message, this.head.length + 1, this.body.length);
        }
        // 对消息头、消息体异或得到校验码，再对整帧转义
        this.checkCode[0] = GarnoVikData.GetCheckSum(message);
        // Writes the checksum into checkCode[0], so a checkCode set to an empty array makes this
        // method throw.
        message[message.length -2] = this.checkCode[0];
        return GarnoVikData.ToESC(message);
    }

}
