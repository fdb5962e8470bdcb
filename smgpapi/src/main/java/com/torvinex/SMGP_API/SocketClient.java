/*
 * Wraps one TCP connection as a thread. Connect opens the socket and its streams,
 * WriteBytesToNetStream sends raw bytes, and run, once the thread is started, reads
 * length-prefixed packets and passes each to the registered MsgReceivedListener objects. Connect
 * must precede start and any write, because the streams are null until then. Disconnect closes the
 * streams and the socket, which makes a blocked read in run throw and ends the thread.
 */
package com.torvinex.SMGP_API;

import com.torvinex.SMGP_API.Util.NumberTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.swing.event.EventListenerList;

/**
 * TCP客户端封装类 提供WriteBytesToNetStream() 使程序员不需要编写流操作代码
 *
 */
public class SocketClient extends Thread {

    /**
     * TCP 客户端
     */
    protected Socket client;

    /**
     * 接收到封包
     */
    private byte[] recBytes;
    /**
     * A fresh buffer of this size is made per packet. A length field above 1024 makes readNBytes
     * throw, and the catch in run then ends the loop.
     */
    private static int bufferSize = 1024;
    private InputStream in;
    private OutputStream out;

    protected InputStream getIn() {
        return in;
    }

    private String ipAddress;
    private int port;

    /**
     * 构造函数
     *
     */
    public SocketClient() {
        this.setName("RecMsg");
    }

    /**
     * 构造函数
     *
     */
    public SocketClient(String ipAddress, int port) {
        this.ipAddress = ipAddress;
        this.port = port;
        this.setName("RecMsg");
    }

    /**
     * 连接到构造时给定的地址
     *
     * @throws IOException
     */
    public void Connect() throws IOException {
        client = new Socket();
        // Connects with no timeout, so this call blocks until the connection succeeds or the
        // system gives up.
        client.connect(new InetSocketAddress(ipAddress, port));
        out = client.getOutputStream();
        in = client.getInputStream();
    }

    /**
     * 连接到给定的地址
     *
     * @param ipAddress 服务器IP地址
     * @param port      服务器端口
     * @throws IOException
     */
    public void Connect(String ipAddress, int port) throws IOException {
        this.ipAddress = ipAddress;
        this.port = port;
        client = new Socket();
        client.connect(new InetSocketAddress(ipAddress, port));
        out = client.getOutputStream();
        in = client.getInputStream();
    }

    /*
     * 传送数据
     */
    public void WriteBytesToNetStream(byte[] msgBytes) throws IOException {
        // Flushes after every write so each packet leaves at once.
        out.write(msgBytes);
        out.flush();
    }


    public void Disconnect() {
        try {
            if (client != null) {
                // Closes input, output, then the socket. An IOException is only printed, and
                // anything after the failing close is skipped.
                if (getIn() != null)
                    getIn().close();
                if (out != null)
                    out.close();
                client.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 循环接收封包，按包头的长度每次一个整包通知监听器
     */
    @Override
    public void run() {
        try {
            do {
                // A new array per packet keeps the array handed to listeners from being
                // overwritten by the next read.
                recBytes = new byte[bufferSize];
                // readNBytes returns fewer than requested only at end of stream.
                if (getIn().readNBytes(recBytes, 0, 4) < 4) {
                    break; // 服务器已关闭连接
                }
                // The first 4 bytes hold the total length, including themselves. For example, 26
                // means 22 more bytes are read.
                int len = NumberTools.bytes2int(recBytes, 0);
                if (getIn().readNBytes(recBytes, 4, len - 4) < len - 4) {
                    break; // 包未读完时服务器已关闭连接
                }
                // Packets whose second 4-byte field is 0 are read in full but not passed to
                // listeners.
                if (NumberTools.bytes2int(recBytes, 4) != 0) {
                    fireRecMsgEvent(new MsgReceivedEvent(recBytes));
                }
            } while (!this.isInterrupted());

        } catch (Exception e) {
            // Any exception, including the one caused when Disconnect closes the socket, prints
            // and ends the thread.
            e.printStackTrace();
        }
    }

    /**
     * 事件管理表
     */
    protected EventListenerList msgReceivedEventListenerList = new EventListenerList();

    /**
     * 对事件注册监听器
     *
     * @param listener
     */
    public void addMyEventListener(MsgReceivedListener listener) {
        msgReceivedEventListenerList
                .add(MsgReceivedListener.class, listener);
    }

    /**
     * 注销指定的事件监听器
     *
     * @param listener
     */
    public void removeMyEventListener(MsgReceivedListener listener) {
        msgReceivedEventListenerList.remove(MsgReceivedListener.class,
                listener);
    }

    /**
     * 通知监听器收到了封包
     *
     * @param evt
     */
    void fireRecMsgEvent(MsgReceivedEvent evt) {
        Object[] listeners = msgReceivedEventListenerList.getListenerList();
        // The list holds alternating class and listener entries, hence the step of 2. Listeners
        // run on this receiving thread.
        for (int i = 0; i < listeners.length; i += 2) {
            if (listeners[i] == MsgReceivedListener.class) {
                ((MsgReceivedListener) listeners[i + 1])
                        .MsgReceived(evt);
            }
        }
    }
}
