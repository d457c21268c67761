/*
 * Sends one datagram to host:port on its own thread, resolving the host name there too, and when
 * waitForReply is set waits up to timeout ms for a single reply of at most 1024 bytes. Every
 * exception, including a receive timeout, is printed and swallowed.
 */
package com.velsanix.location.engine;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

class UdpSendThread extends Thread {
    final LocationResultLogger owner;
    final int timeout;
    final byte[] data;
    final String host;
    final int port;
    final boolean waitForReply;

    UdpSendThread(LocationResultLogger logger, int timeout, byte[] data, String host, int port,
                  boolean waitForReply) {
        this.owner = logger;
        this.timeout = timeout;
        this.data = data;
        this.host = host;
        this.port = port;
        this.waitForReply = waitForReply;
    }

    @Override
    public void run() {
        // try-with-resources closes the socket on every path; setSoTimeout bounds only the
        // receive.
        try (DatagramSocket mSocket = new DatagramSocket()) {
            mSocket.setSoTimeout(timeout);
            // Send message to host
            DatagramPacket datagramPacket = new DatagramPacket(data, data.length,
                    InetAddress.getByName(host), port);
            mSocket.send(datagramPacket);

            // Receive data
            if (waitForReply) {
                // A longer reply is truncated to 1024 bytes.
                byte[] reply = new byte[1024];
                datagramPacket = new DatagramPacket(reply, reply.length);
                mSocket.receive(datagramPacket);

                String result = new String(datagramPacket.getData(), 0, datagramPacket.getLength());
            }

            mSocket.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
