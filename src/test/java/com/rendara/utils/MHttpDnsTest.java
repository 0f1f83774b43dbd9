package com.rendara.utils;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xbill.DNS.ARecord;
import org.xbill.DNS.DClass;
import org.xbill.DNS.Flags;
import org.xbill.DNS.Message;
import org.xbill.DNS.Section;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Collections;

/** MHttpDns asks the DNS servers of the setting "dns.resolvers" (a local one here). */
@RunWith(RobolectricTestRunner.class)
public class MHttpDnsTest {
    private DatagramSocket socket;
    private Thread server;

    @Before
    public void setUp() throws Exception {
        socket = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), 53));
        server = new Thread(() -> {
            try {
                // 512 bytes is the classic UDP DNS message size; one buffer is reused for every
                // packet.
                byte[] buf = new byte[512];
                while (true) {
                    DatagramPacket packet = new DatagramPacket(buf, buf.length);
                    socket.receive(packet);
                    Message query = new Message(packet.getData());
                    // The reply carries the query's id and the QR flag, so the client matches it
                    // to its query as a response.
                    Message answer = new Message(query.getHeader().getID());
                    answer.getHeader().setFlag(Flags.QR);
                    answer.addRecord(query.getQuestion(), Section.QUESTION);
                    // The answer holds a single address with a 60-second TTL, which the lookup
                    // must return as a one-element list.
                    answer.addRecord(new ARecord(query.getQuestion().getName(), DClass.IN, 60,
                            InetAddress.getByName("192.0.2.7")), Section.ANSWER);
                    byte[] out = answer.toWire();
                    socket.send(new DatagramPacket(out, out.length, packet.getSocketAddress()));
                }
            } catch (Exception ignored) {
                // closed
            }
        });
        server.start();
    }

    @After
    public void tearDown() throws Exception {
        socket.close();
        server.join();
    }

    @Test
    public void resolvesThroughTheConfiguredServer() throws Exception {
        assertEquals("127.0.0.1", MHttpDns.resolverAddrs()[0]);
        MHttpDns dns = new MHttpDns(RuntimeEnvironment.getApplication());
        assertEquals(Collections.singletonList(InetAddress.getByName("192.0.2.7")), dns.lookup("media-service.example"));
        dns.release();
        assertEquals(Collections.singletonList(InetAddress.getByName("127.0.0.1")), dns.lookup("media-service.example"));
    }
}
