/*
 * Drives SendManager's loss detection and probe timer through Conn, a Connection2 that records
 * declared losses and requested probes. Packets go in through onPacketSent and acknowledgements
 * through onAckFrame. The armed lossDetectionDeadline is read directly and fired with
 * onLossDetectionTimeout. The tests cover packet-threshold and time-threshold loss, the probe
 * timeout and its doubling, and the probe sent before address validation.
 */
package DalveVo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import org.junit.Test;

public class SendManagerTest {
    /** The connection's side of loss recovery: it records lost packets and probes. */
    static class Conn implements Connection2, Connection2.HandshakeState {
        final RttEstimator rtt = new RttEstimator();
        final List<Long> lost = new ArrayList<>();
        final List<String> probes = new ArrayList<>();
        /**
         * Both default to true; tests set them to false to reach the unvalidated-client and
         * unconfirmed-handshake branches.
         */
        boolean validated = true;
        boolean confirmed = true;
        /**
         * A non-null array makes getPendingHandshakeData report waiting data, as the anti-deadlock
         * test needs.
         */
        byte[] pendingHandshake;

        public RttEstimator getRttEstimator() { return rtt; }
        public HandshakeState getHandshakeState() { return this; }
        public boolean hasPeerCompletedAddressValidation() { return validated; }
        public boolean isDebugEnabled() { return true; }
        public void onPacketsLost(Vector packets) {
            for (Object p : packets) {
                // Only packet numbers are kept, in the order the Vector yields them.
                lost.add(((SentPacket) p).packetNumber);
            }
        }
        /**
         * Each probe is logged as space:inFlight, e.g. 2:true.
         */
        public void sendProbePackets(int space, boolean inFlight) { probes.add(space + ":" + inFlight); }
        public boolean isHandshakeConfirmed() { return confirmed; }
        public TransportParameters getPeerTransportParameters() { return new TransportParameters(); }
        public void log(String message) { }
        public void markPacketSent(int space, boolean inFlight, long largestSent) { }
        public byte[] getPendingInitialData() { return null; }
        public byte[] getPendingHandshakeData() { return pendingHandshake; }
    }

    private static SentPacket packet(long pn) {
        // Every packet is 1200 bytes, so all byte counts below are multiples of 1200.
        return new SentPacket(pn, 1200, true, true);
    }

    @Test
    public void declaresLossByPacketThresholdThenByTimeThreshold() throws Exception {
        Conn conn = new Conn();
        SendManager sm = new SendManager(conn);
        long t = System.currentTimeMillis();
        for (int pn = 0; pn < 5; pn++) {
            sm.onPacketSent(2, packet(pn), t);
        }
        // Five 1200-byte packets put 6000 bytes in flight before this ack; the assertions below
        // show packets 3 and 4 acknowledged.
        sm.onAckFrame(new AckFrame(2, 0, 4, 3));

        // 0 and 1 are three or more below the largest acked (4); 2 waits for the time threshold
        assertEquals(List.of(0L, 1L), conn.lost);
        // Of the 6000 bytes, packets 3 and 4 acknowledged give 2400 and packets 0 and 1 are lost,
        // leaving only packet 2, 1200 bytes, in flight.
        assertEquals(1200, sm.bytesInFlight);
        assertEquals(2400, sm.bytesAcked);
        assertEquals(sm.getSpace(2).lossTime, sm.lossDetectionDeadline);
        // Packet 2 was sent at t, so its time-threshold loss falls due at t plus the estimator's
        // loss delay, and that is the deadline armed.
        assertEquals(t + conn.rtt.getLossDelay(), sm.lossDetectionDeadline);

        // Sleeping to just past the deadline lets the timeout declare packet 2 lost; the max with
        // 0 keeps the argument non-negative, which Thread.sleep requires.
        Thread.sleep(Math.max(0, sm.lossDetectionDeadline - System.currentTimeMillis() + 2));
        sm.onLossDetectionTimeout();
        assertEquals(List.of(0L, 1L, 2L), conn.lost);
        assertEquals(0, sm.bytesInFlight);
        assertEquals(0, sm.lossDetectionDeadline);
        // With nothing left in flight the deadline is cleared. A 2400-byte budget yields two
        // packets, the first being packet number 2.
        assertEquals(2, sm.getAppPacketsToSend(2400).size());
        assertEquals(2L, ((SentPacket) sm.getAppPacketsToSend(2400).get(0)).packetNumber);
    }

    @Test
    public void armsTheProbeTimeoutAndBacksOff() {
        Conn conn = new Conn();
        SendManager sm = new SendManager(conn);
        long t = System.currentTimeMillis();
        sm.onPacketSent(2, packet(0), t);
        // initial RTT 333 ms, rttvar 166.5 ms: PTO = 333 + 4 * 166.5 + max_ack_delay 25
        assertEquals(t + 999 + 25, sm.lossDetectionDeadline);

        // With nothing acknowledged, the timer fires as a probe timeout: one probe is requested in
        // space 2, and the next deadline doubles to 2 × 1024 = 2048 ms after t.
        sm.onLossDetectionTimeout();
        assertEquals(List.of("2:true"), conn.probes);
        assertEquals(t + 2 * (999 + 25), sm.lossDetectionDeadline);

        // before the handshake is confirmed the application space arms no probe timer; a send keeps the backoff
        conn.confirmed = false;
        sm.onPacketSent(1, packet(0), t + 10);
        // Space 1 uses 999 ms without the 25 ms max_ack_delay, still doubled by the backoff: t +
        // 10 + 1998.
        assertEquals(t + 10 + 2 * 999, sm.lossDetectionDeadline);
    }

    @Test
    public void clientProbesForTheAntiDeadlockBeforeAddressValidation() {
        Conn conn = new Conn();
        conn.validated = false;
        conn.pendingHandshake = new byte[1];
        SendManager sm = new SendManager(conn);
        long before = System.currentTimeMillis();
        // No packet has been sent, yet the timer is armed at least one initial PTO of 999 ms
        // ahead.
        sm.setLossDetectionTimer();
        assertTrue(sm.lossDetectionDeadline >= before + 999);
        assertFalse(sm.hasAckElicitingInFlight());
        sm.onLossDetectionTimeout();
        // The probe goes to space 1 with inFlight false.
        assertEquals(List.of("1:false"), conn.probes);
    }
}
