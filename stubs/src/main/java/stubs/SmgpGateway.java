/*
 * STAND-IN for the China Telecom SMGP 3.0 short-message gateway, which cannot be had here. It lets
 * the project's SmsClient, demos and tests run against a real socket on this machine's loopback
 * address only. It reads and writes the PDUs itself, from the protocol as the client speaks it,
 * and shares no code with the client, so that it catches the client's faults.
 *
 * Start: java -cp stubs/target/classes stubs.SmgpGateway [port=3058] [user=demouser] [password=PASSWORD]
 * Lines typed on its standard input:
 *   test               sends an Active_Test to each logged-in client
 *   mo SRC DEST TEXT   sends TEXT from the phone SRC to each logged-in client (over 70 characters:
 *                      a long message, in parts of 67 characters)
 * It prints one line for each PDU that it receives or sends.
 */
package stubs;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public class SmgpGateway {
    static final int LOGIN = 0x1, SUBMIT = 0x2, DELIVER = 0x3, ACTIVE_TEST = 0x4, EXIT = 0x6, RESP = 0x80000000;
    static final int TP_UDHI = 0x0002, PK_TOTAL = 0x0009, PK_NUMBER = 0x000A;
    static final String GATEWAY_CODE = "012345";
    static final Charset UCS2 = StandardCharsets.UTF_16BE;

    private final int port;
    private final String user;
    private final String password;
    private ServerSocket server;
    private Thread acceptor;
    private final List<Connection> connections = new CopyOnWriteArrayList<>();
    private final List<String> lines = new ArrayList<>();
    private int sequence = 0;
    private int msgSequence = 0;
    private int udhKey = 0;

    public SmgpGateway(int port, String user, String password) {
        this.port = port;
        this.user = user;
        this.password = password;
    }

    public static void main(String[] args) throws IOException {
        SmgpGateway gateway = new SmgpGateway(args.length > 0 ? Integer.parseInt(args[0]) : 3058,
                args.length > 1 ? args[1] : "demouser", args.length > 2 ? args[2] : "PASSWORD");
        gateway.start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            gateway.command(line.trim());
        }
    }

    /** Listens on 127.0.0.1 at the port (0: a free one); each connection is served on a thread of its own. */
    public void start() throws IOException {
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
        log("listening on 127.0.0.1:" + getPort() + " for " + user);
        acceptor = new Thread(() -> {
            try {
                while (true) {
                    Connection connection = new Connection(server.accept());
                    connections.add(connection);
                    connection.reader.start();
                    connection.sender.start();
                }
            } catch (IOException e) {
                log("stopped listening");
            }
        }, "gateway-accept");
        acceptor.start();
    }

    public int getPort() {
        return server.getLocalPort();
    }

    /** Stops listening and closes every connection. */
    public void stop() throws IOException, InterruptedException {
        server.close();
        acceptor.join();
        for (Connection connection : connections) {
            connection.close();
        }
    }

    /** Carries out one line of the standard input: "test" or "mo SRC DEST TEXT". */
    public void command(String line) throws IOException {
        String[] words = line.split(" ", 4);
        boolean test = words[0].equals("test");
        if (!test && !(words[0].equals("mo") && words.length == 4)) {
            log("commands: test | mo SRC DEST TEXT");
            return;
        }
        for (Connection connection : connections) {
            if (!connection.loggedIn) {
                continue;
            }
            if (test) {
                int seq = nextSequence();
                connection.write(pdu(ACTIVE_TEST, seq, new byte[0]));
                log("-> Active_Test to " + connection.client + " seq " + seq);
            } else {
                connection.sendMo(words[1], words[2], words[3]);
            }
        }
    }

    /** The lines printed so far. */
    public List<String> lines() {
        synchronized (lines) {
            return new ArrayList<>(lines);
        }
    }

    /** Waits up to millis for a printed line that contains part; returns it, or null. */
    public String await(String part, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        do {
            for (String line : lines()) {
                if (line.contains(part)) {
                    return line;
                }
            }
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        return null;
    }

    private void log(String line) {
        synchronized (lines) {
            lines.add(line);
        }
        System.out.println("gateway: " + line);
    }

    private synchronized int nextSequence() {
        return ++sequence;
    }

    /** A new MsgID: BCD of the gateway code, MMDDHHMM and a running sequence number. */
    private byte[] newMsgId() {
        int number;
        synchronized (this) {
            number = msgSequence = msgSequence % 999999 + 1;
        }
        String digits = GATEWAY_CODE + new SimpleDateFormat("MMddHHmm").format(new Date())
                + String.format("%06d", number);
        byte[] id = new byte[10];
        for (int i = 0; i < 10; i++) {
            id[i] = (byte) ((digits.charAt(2 * i) - '0') << 4 | (digits.charAt(2 * i + 1) - '0'));
        }
        return id;
    }

    static byte[] pdu(int requestId, int seq, byte[] body) {
        return ByteBuffer.allocate(12 + body.length).putInt(12 + body.length).putInt(requestId).putInt(seq)
                .put(body).array();
    }

    static byte[] fixed(String text, int length) {
        return Arrays.copyOf(text.getBytes(StandardCharsets.US_ASCII), length);
    }

    static String text(byte[] bytes, int offset, int length) {
        return new String(bytes, offset, length, StandardCharsets.US_ASCII).replace("\0", "");
    }

    static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    static byte[] md5(byte[]... parts) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            for (byte[] part : parts) {
                md.update(part);
            }
            return md.digest();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A Deliver waiting to be sent, with the line printed when it goes. */
    private static final class Outgoing {
        final byte[] pdu;
        final String line;

        Outgoing(byte[] pdu, String line) {
            this.pdu = pdu;
            this.line = line;
        }
    }

    private final class Connection {
        final Socket socket;
        final DataInputStream in;
        final OutputStream out;
        final Thread reader = new Thread(this::read, "gateway-read");
        final Thread sender = new Thread(this::sendDelivers, "gateway-deliver");
        final BlockingQueue<Outgoing> delivers = new LinkedBlockingQueue<>();
        final Semaphore deliverAnswered = new Semaphore(0);
        volatile int deliverAwaited;
        volatile boolean loggedIn;
        String client = "?";

        Connection(Socket socket) throws IOException {
            this.socket = socket;
            in = new DataInputStream(socket.getInputStream());
            out = socket.getOutputStream();
            sender.setDaemon(true);
        }

        void read() {
            try {
                while (true) {
                    int length = in.readInt();
                    byte[] pdu = new byte[length];
                    ByteBuffer.wrap(pdu).putInt(length);
                    in.readFully(pdu, 4, length - 4);
                    handle(pdu);
                }
            } catch (Exception e) {
                close();
            }
        }

        synchronized void write(byte[] pdu) throws IOException {
            out.write(pdu);
            out.flush();
        }

        void close() {
            if (connections.remove(this)) {
                log("connection of " + client + " closed");
            }
            sender.interrupt();
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }

        /** Sends the next Deliver only after the Deliver_Resp to the last one, or 3 s without one. */
        void sendDelivers() {
            try {
                while (true) {
                    Outgoing next = delivers.take();
                    deliverAwaited = ByteBuffer.wrap(next.pdu).getInt(8);
                    write(next.pdu);
                    log(next.line);
                    deliverAnswered.tryAcquire(3, TimeUnit.SECONDS);
                }
            } catch (InterruptedException | IOException e) {
                close();
            }
        }

        void handle(byte[] pdu) throws IOException {
            ByteBuffer buf = ByteBuffer.wrap(pdu);
            int requestId = buf.getInt(4);
            int seq = buf.getInt(8);
            switch (requestId) {
                case LOGIN:
                    login(pdu, seq);
                    break;
                case SUBMIT:
                    submit(pdu, seq);
                    break;
                case ACTIVE_TEST:
                    log("<- Active_Test from " + client + " seq " + seq);
                    write(pdu(ACTIVE_TEST | RESP, seq, new byte[0]));
                    log("-> Active_Test_Resp to " + client + " seq " + seq);
                    break;
                case ACTIVE_TEST | RESP:
                    log("<- Active_Test_Resp from " + client + " seq " + seq);
                    break;
                case DELIVER | RESP:
                    log("<- Deliver_Resp from " + client + " seq " + seq + " status " + buf.getInt(22));
                    if (seq == deliverAwaited) {
                        deliverAnswered.release();
                    }
                    break;
                case EXIT:
                    log("<- Exit from " + client + " seq " + seq);
                    write(pdu(EXIT | RESP, seq, new byte[0]));
                    log("-> Exit_Resp to " + client + " seq " + seq);
                    close();
                    break;
                default:
                    // Any other RequestID, such as a Query, is only printed and gets no response,
                    // whereas a real gateway answers the requests that the protocol defines.
                    log("<- RequestID 0x" + Integer.toHexString(requestId) + " from " + client + " seq " + seq
                            + ", not served");
            }
        }

        /** Login: ClientID(8) AuthenticatorClient(16) LoginMode(1) TimeStamp(4) ClientVersion(1). */
        void login(byte[] pdu, int seq) throws IOException {
            String clientId = text(pdu, 12, 8);
            byte[] authenticator = Arrays.copyOfRange(pdu, 20, 36);
            String timeStamp = String.format("%010d", ByteBuffer.wrap(pdu).getInt(37));
            String account = user.length() > 8 ? user.substring(0, 8) : user;
            byte[] expected = md5(clientId.getBytes(StandardCharsets.US_ASCII), new byte[7],
                    password.getBytes(StandardCharsets.US_ASCII), timeStamp.getBytes(StandardCharsets.US_ASCII));
            // Only the one configured account can log in, and the LoginMode at pdu[36] is printed
            // but never acted on. A real gateway serves many accounts and uses LoginMode to decide
            // whether the connection sends, receives or both.
            int status = clientId.equals(account) && Arrays.equals(authenticator, expected) ? 0 : 21;
            log("<- Login " + clientId + " seq " + seq + " mode " + pdu[36] + " timestamp " + timeStamp);
            byte[] statusBytes = ByteBuffer.allocate(4).putInt(status).array();
            byte[] body = ByteBuffer.allocate(21).put(statusBytes)
                    .put(md5(statusBytes, authenticator, password.getBytes(StandardCharsets.US_ASCII)))
                    .put((byte) 0x30).array();
            if (status == 0) {
                client = clientId;
                loggedIn = true;
            }
            write(pdu(LOGIN | RESP, seq, body));
            log("-> Login_Resp to " + clientId + " status " + status + (status == 0 ? "" : " (refused)"));
            if (status != 0) {
                close();
            }
        }

        /** Submit: decodes it, prints a line a part, answers Submit_Resp, then the status report if asked. */
        void submit(byte[] pdu, int seq) throws IOException {
            int body = 12;
            boolean needReport = pdu[body + 1] == 1;
            int format = pdu[body + 27];
            String src = text(pdu, body + 62, 21);
            int count = pdu[body + 104] & 0xFF;
            // Only the first DestTermID is decoded and printed; the others are merely skipped
            // over. A real gateway delivers to each recipient that the count lists.
            String dest = text(pdu, body + 105, 21);
            int at = body + 105 + 21 * count;
            int msgLength = pdu[at] & 0xFF;
            byte[] content = Arrays.copyOfRange(pdu, at + 1, at + 1 + msgLength);
            Map<Integer, Integer> tlvs = new HashMap<>();
            String note = "";
            for (int t = at + 1 + msgLength + 8; t < pdu.length; ) {
                int tag = pdu.length - t >= 4 ? ByteBuffer.wrap(pdu).getShort(t) & 0xFFFF : -1;
                int length = tag < 0 ? 0 : ByteBuffer.wrap(pdu).getShort(t + 2) & 0xFFFF;
                if (tag < 0x0001 || tag > 0x0012 || t + 4 + length > pdu.length) { // SMGP 3.0 tags: 0x0001 to 0x0012
                    note = " (" + (pdu.length - t) + " bytes after the TLVs that are no TLV)";
                    break;
                }
                if (length == 1) {
                    tlvs.put(tag, pdu[t + 4] & 0xFF);
                }
                t += 4 + length;
            }
            String part = "";
            int skip = 0;
            if (tlvs.getOrDefault(TP_UDHI, 0) == 1) {
                int number = tlvs.getOrDefault(PK_NUMBER, -1);
                int total = tlvs.getOrDefault(PK_TOTAL, -1);
                part = " [" + number + "/" + total + "]";
                if (content.length >= 6 && content[0] == 5 && content[1] == 0 && content[2] == 3
                        && content[4] == total && content[5] == number) {
                    skip = 6;
                } else {
                    part += " (no UDH for that part)";
                }
            }
            String text = new String(content, skip, content.length - skip,
                    format == 8 ? UCS2 : StandardCharsets.UTF_8);
            log("<- Submit seq " + seq + " format " + format + " report " + (needReport ? 1 : 0) + ": MT "
                    + src + " -> " + dest + part + " " + text + note);
            byte[] msgId = newMsgId();
            // Every Submit is answered with status 0, and when a report is asked for, a DELIVRD
            // report follows at once. No phone is reached, whereas a real gateway's report gives
            // the actual delivery result.
            write(pdu(SUBMIT | RESP, seq, ByteBuffer.allocate(14).put(msgId).putInt(0).array()));
            log("-> Submit_Resp seq " + seq + " msgID " + hex(msgId) + " status 0");
            if (needReport) {
                String now = new SimpleDateFormat("yyMMddHHmm").format(new Date());
                ByteArrayOutputStream report = new ByteArrayOutputStream();
                report.write("id:".getBytes(StandardCharsets.US_ASCII));
                report.write(msgId);
                report.write((" sub:001 dlvrd:001 submit date:" + now + " done date:" + now
                        + " stat:DELIVRD err:000 text:").getBytes(StandardCharsets.US_ASCII));
                report.write(Arrays.copyOf(text.getBytes(UCS2), 20));
                deliver(1, 0, dest, src, report.toByteArray(), new byte[0],
                        "report of " + hex(msgId) + " DELIVRD " + dest + " -> " + src);
            }
        }

        /** A message from a phone; over 70 characters it goes in parts of 67, each with its UDH and TP_udhi. */
        void sendMo(String src, String dest, String text) {
            if (text.length() <= 70) {
                deliver(0, 8, src, dest, text.getBytes(UCS2), new byte[0], "MO " + src + " -> " + dest + " " + text);
                return;
            }
            int total = (text.length() + 66) / 67;
            int key;
            synchronized (SmgpGateway.this) {
                key = udhKey = udhKey % 255 + 1;
            }
            for (int i = 0; i < total; i++) {
                String piece = text.substring(67 * i, Math.min(text.length(), 67 * (i + 1)));
                byte[] udh = {5, 0, 3, (byte) key, (byte) total, (byte) (i + 1)};
                byte[] bytes = piece.getBytes(UCS2);
                byte[] content = Arrays.copyOf(udh, 6 + bytes.length);
                System.arraycopy(bytes, 0, content, 6, bytes.length);
                deliver(0, 8, src, dest, content, new byte[] {0, TP_UDHI, 0, 1, 1},
                        "MO " + src + " -> " + dest + " [" + (i + 1) + "/" + total + "] " + piece);
            }
        }

        /** Deliver: MsgID(10) IsReport(1) MsgFormat(1) RecvTime(14) SrcTermID(21) DestTermID(21) MsgLength(1) ... */
        void deliver(int isReport, int format, String src, String dest, byte[] content, byte[] tlvs, String what) {
            ByteBuffer body = ByteBuffer.allocate(77 + content.length + tlvs.length).put(newMsgId())
                    .put((byte) isReport).put((byte) format)
                    .put(fixed(new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()), 14))
                    .put(fixed(src, 21)).put(fixed(dest, 21)).put((byte) content.length).put(content)
                    .put(new byte[8]).put(tlvs);
            int seq = nextSequence();
            delivers.add(new Outgoing(pdu(DELIVER, seq, body.array()), "-> Deliver seq " + seq + " " + what));
        }
    }
}
