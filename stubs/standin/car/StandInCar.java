/*
 * Stand-in for the car's head unit, the device at the far end of the app's link (Bluetooth RFCOMM
 * or TCP); not part of the product. It speaks the link's framing as the app's DMPLayer and
 * IRAPLayer read and write it: DMP frames (BE A1 A1 F7, version, kind, msgID, flag, whole-frame
 * length, object header, payload) carrying IRAP frames ("IRAP", type, then JSON and binary
 * sections) in vendor objects 0x80/0x01/0x80. It ACKs every request frame of the app, sends the
 * head unit's requests (deviceDescription, actionRequest) and keeps every IRAP message the app
 * sends for the caller to take.
 */
package standin.car;

import org.codehaus.jackson.map.ObjectMapper;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public class StandInCar
{
    /** One IRAP message from the app: its JSON (first key = command) and binary section. */
    public static class Message
    {
        public final Map<String, Object> json;
        public final byte[] binary;

        Message(Map<String, Object> json, byte[] binary)
        {
            this.json = json;
            this.binary = binary;
        }

        public String command()
        {
            return json == null ? null : json.keySet().iterator().next();
        }

        /** The object under the command key. */
        @SuppressWarnings("unchecked")
        public Map<String, Object> body()
        {
            return (Map<String, Object>) json.get(command());
        }
    }

    private static final byte[] DMP_MAGIC = {(byte) 0xBE, (byte) 0xA1, (byte) 0xA1, (byte) 0xF7};
    private static final byte[] IRAP_MAGIC = {'I', 'R', 'A', 'P'};

    private final DataInputStream m_in;
    private final OutputStream m_out;
    private final ObjectMapper m_mapper = new ObjectMapper();
    private final List<Message> m_inbox = new ArrayList<Message>();
    private byte[] m_irap = new byte[0];
    private int m_msgId = 0;
    private volatile boolean m_acking = true;
    private volatile boolean m_open = true;

    public StandInCar(InputStream fromApp, OutputStream toApp)
    {
        m_in = new DataInputStream(fromApp);
        m_out = toApp;
        Thread reader = new Thread("StandInCar read")
        {
            @Override
            public void run()
            {
                try
                {
                    while (true)
                        readFrame();
                }
                catch (IOException e)
                {
                    // the app closed the link
                }
                synchronized (StandInCar.this)
                {
                    m_open = false;
                    StandInCar.this.notifyAll();
                }
            }
        };
        reader.setDaemon(true);
        reader.start();
    }

    /** While false, the app's frames get no ACK (the app then resends after its timeout). */
    public void setAcking(boolean acking)
    {
        m_acking = acking;
    }

    public synchronized boolean isOpen()
    {
        return m_open;
    }

    /** The head unit's description: image sizes 100x100 (large) and 32x32 (small). */
    public void sendDeviceDescription(int language, int listCount, String modelName, String vin)
            throws IOException
    {
        Map<String, Object> body = new LinkedHashMap<String, Object>();
        body.put("language", language);
        body.put("listCount", listCount);
        body.put("uniqueImageList", Arrays.asList(size(100, 100), size(32, 32)));
        body.put("modelName", modelName);
        body.put("vin", vin);
        send("deviceDescription", body);
    }

    /** {"actionRequest":{"name":name, ...params}} */
    public void sendActionRequest(String name, Map<String, Object> params) throws IOException
    {
        Map<String, Object> body = new LinkedHashMap<String, Object>();
        body.put("name", name);
        if (params != null)
            body.putAll(params);
        send("actionRequest", body);
    }

    /** Takes the first kept message that matches, waiting up to timeoutMs; null if none came. */
    public synchronized Message take(Predicate<Message> match, long timeoutMs) throws InterruptedException
    {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true)
        {
            for (Iterator<Message> it = m_inbox.iterator(); it.hasNext();)
            {
                Message m = it.next();
                if (match.test(m))
                {
                    it.remove();
                    return m;
                }
            }
            long left = end - System.currentTimeMillis();
            if (left <= 0)
                return null;
            wait(left);
        }
    }

    /** Takes the app's actionResponse for the named action. */
    public Message takeResponse(final String name, long timeoutMs) throws InterruptedException
    {
        return take(new Predicate<Message>()
        {
            @Override
            public boolean test(Message m)
            {
                return "actionResponse".equals(m.command()) && name.equals(m.body().get("name"));
            }
        }, timeoutMs);
    }

    /** Ends the link from the car's side. */
    public void close() throws IOException
    {
        m_out.close();
    }

    private static Map<String, Object> size(int width, int height)
    {
        Map<String, Object> size = new LinkedHashMap<String, Object>();
        size.put("width", width);
        size.put("height", height);
        return size;
    }

    private void send(String command, Map<String, Object> body) throws IOException
    {
        Map<String, Object> json = new LinkedHashMap<String, Object>();
        json.put(command, body);
        byte[] text = m_mapper.writeValueAsBytes(json);

        ByteArrayOutputStream irap = new ByteArrayOutputStream();
        irap.write(IRAP_MAGIC);
        irap.write(1); // JSON only
        irap.write(0); // JSON section
        irap.write(text.length >> 8);
        irap.write(text.length);
        irap.write(text);

        writeFrame(0, nextMsgId(), irap.toByteArray());
    }

    private int nextMsgId()
    {
        synchronized (m_out)
        {
            return m_msgId++ & 0xFFFF;
        }
    }

    /** kind 0 (request) with a vendor data object, or kind 1 (ACK) without an object. */
    private void writeFrame(int kind, int msgId, byte[] payload) throws IOException
    {
        int length = 12 + (payload == null ? 0 : 4 + payload.length);
        ByteArrayOutputStream frame = new ByteArrayOutputStream(length);
        frame.write(DMP_MAGIC);
        frame.write(1); // version
        frame.write(kind);
        frame.write(msgId >> 8);
        frame.write(msgId);
        frame.write(0); // flag
        frame.write(0);
        frame.write(length >> 8);
        frame.write(length);
        if (payload != null)
        {
            frame.write(4); // object header length
            frame.write(0x80); // vendor
            frame.write(0x01);
            frame.write(0x80); // IRAP data
            frame.write(payload);
        }
        synchronized (m_out)
        {
            m_out.write(frame.toByteArray());
            m_out.flush();
        }
    }

    private void readFrame() throws IOException
    {
        // find the frame start
        int matched = 0;
        while (matched < DMP_MAGIC.length)
        {
            byte b = m_in.readByte();
            matched = b == DMP_MAGIC[matched] ? matched + 1 : (b == DMP_MAGIC[0] ? 1 : 0);
        }
        byte[] header = new byte[8];
        m_in.readFully(header);
        int kind = header[1];
        int msgId = ((header[2] & 0xFF) << 8) | (header[3] & 0xFF);
        int length = ((header[6] & 0xFF) << 8) | (header[7] & 0xFF);
        byte[] rest = new byte[Math.max(0, length - 12)];
        m_in.readFully(rest);

        if (kind != 0)
            return; // ACK, NAK, read-ACK: nothing to answer
        if (m_acking)
            writeFrame(1, msgId, null);
        if (rest.length > 4 && rest[1] == (byte) 0x80 && rest[2] == 0x01 && rest[3] == (byte) 0x80)
            irapBytes(Arrays.copyOfRange(rest, 4, rest.length));
    }

    /** IRAP frames may span several DMP frames: bytes are kept until a frame is whole. */
    private void irapBytes(byte[] bytes) throws IOException
    {
        byte[] all = Arrays.copyOf(m_irap, m_irap.length + bytes.length);
        System.arraycopy(bytes, 0, all, m_irap.length, bytes.length);
        m_irap = all;

        while (m_irap.length >= 5)
        {
            if (!Arrays.equals(Arrays.copyOf(m_irap, 4), IRAP_MAGIC))
                throw new IOException("no IRAP frame");
            int type = m_irap[4];
            int pos = 5;
            byte[] json = null;
            byte[] binary = null;
            if (type != 0)
            {
                json = section(pos);
                if (json == null)
                    return;
                pos += 3 + json.length;
                if (type == 2)
                {
                    binary = section(pos);
                    if (binary == null)
                        return;
                    pos += 3 + binary.length;
                }
            }
            m_irap = Arrays.copyOfRange(m_irap, pos, m_irap.length);

            @SuppressWarnings("unchecked")
            Map<String, Object> map = json == null ? null : m_mapper.readValue(json, LinkedHashMap.class);
            synchronized (this)
            {
                m_inbox.add(new Message(map, binary));
                notifyAll();
            }
        }
    }

    /** A section at pos (index, 2-byte length, bytes), or null while not all of it is here. */
    private byte[] section(int pos)
    {
        if (m_irap.length < pos + 3)
            return null;
        int length = ((m_irap[pos + 1] & 0xFF) << 8) | (m_irap[pos + 2] & 0xFF);
        if (m_irap.length < pos + 3 + length)
            return null;
        return Arrays.copyOfRange(m_irap, pos + 3, pos + 3 + length);
    }
}
