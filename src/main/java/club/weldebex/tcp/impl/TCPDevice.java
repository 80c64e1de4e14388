/*
 * Keeps one TCP connection to a server on two background threads and reports its state through
 * EventBus as MessageTCPEvent values. connect starts a reader thread that waits for the network,
 * opens the socket, starts the writer thread and then reads lines, posting each assembled message
 * as a text event. Whatever ends that thread, its finally block calls closeConnection. write hands
 * text to the writer thread through a SynchronousQueue, so text goes out only while that thread is
 * polling. destroy sets disconnectedByUser so that the teardown posts no disconnect event.
 */
package club.weldebex.tcp.impl;

import club.weldebex.MessageTCPEvent;
import club.weldebex.tcp.ITCPDevice;
import club.weldebex.utils.NetUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TCPDevice implements ITCPDevice {

    private static final String CAR_LIST_SIGNATURE = "$GetCarList";

    /**
     * Written by the reader thread and by destroy, and read on every thread. While it is non-null,
     * openConnection refuses to open another socket.
     */
    private volatile Socket socket;
    private BufferedReader inputReader;
    private BufferedWriter outputWriter;
    private Thread writerThread;
    private Thread readerThread;
    /**
     * True after destroy, which makes closeConnection skip CODE_TCP_DISCONNECTED. makeReady resets
     * it.
     */
    private boolean disconnectedByUser = false;

    /**
     * Has no capacity, so an offer succeeds only while the writer thread is waiting in poll.
     */
    private SynchronousQueue<String> queue = new SynchronousQueue<>();

    private static final Logger log = LoggerFactory.getLogger(TCPDevice.class);
    /**
     * Read timeout in ms: readLine then throws SocketTimeoutException, which the reader loop
     * catches so it can poll again.
     */
    private static final int SOCKET_SO_TIMEOUT = 5000;


    public TCPDevice() {
        log.debug("new TCPDevice()");
    }

    @Override
    public synchronized void connect(String host, int port) {
        log.debug("connect() host: {} port: {}", host, port);
        if (!isReady()) {
            makeReady(host, port);

            // The connection is made on the reader thread, so isReady may still be false after
            // this pause. A caller that needs the link must check isReady again.
            try {
                TimeUnit.MILLISECONDS.sleep(800);
            } catch (InterruptedException e) {
                log.debug("connect: ", e);
                Thread.currentThread().interrupt();
            }
        }
    }

    @Override
    public boolean isReady() {
        Socket socket = this.socket; // read once: destroy may null it on another thread
        return socket != null && !socket.isClosed() && socket.isConnected();
    }


    /**
     * Runs on the reader thread. If the 10 s connect fails, it returns with socket set but
     * unconnected. The read loop then exits at once, and closeConnection closes the socket and
     * posts the disconnect event rather than CODE_TCP_CONNECTION_ERROR.
     */
    private void openConnection(String host, int port) throws IOException {
        if (socket != null) {
            log.error("===============================");
            log.error("Second connection is forbidden");
            log.error("===============================");
            return;
        }

        socket = new Socket();
        InetSocketAddress inetSocketAddress = new InetSocketAddress(host, port);
        try {
            socket.connect(inetSocketAddress, 10000);
        } catch (IOException e) {
            log.debug("openConnection failed:", e);
            return;
        }
        socket.setSoTimeout(SOCKET_SO_TIMEOUT);
        socket.setSoLinger(false, 0);
        // Turns off Nagle buffering so short commands are sent without delay.
        socket.setTcpNoDelay(true);
        inputReader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
        outputWriter = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream()));
        EventBus.getDefault().post(new MessageTCPEvent(MessageTCPEvent.CodeMessage.CODE_TCP_CONNECTED));
        log.debug("Connected to: {}:{}", host, port);
        // The writer exists only after a connection is made, so write calls before this point find
        // no taker.
        startWriter();
    }

    /**
     * Called by callers and also from the reader thread's finally block. In the second case,
     * interrupting readerThread only sets the calling thread's own interrupt flag as it is about
     * to end.
     */
    @Override
    public synchronized void closeConnection() {
        log.debug("closeConnection()");
        if (writerThread != null) {
            writerThread.interrupt();
            writerThread = null;
        }
        if (readerThread != null) {
            readerThread.interrupt();
            readerThread = null;
        }
        if (socket != null) {
            try {
                socket.close();
                socket = null;
            } catch (IOException e) {
                log.debug("closeConnection error:", e);
            } finally {
                inputReader = null;
                outputWriter = null;
            }
        }
        // no disconnect event after destroy()
        if(!disconnectedByUser) {
            EventBus.getDefault().post(new MessageTCPEvent(MessageTCPEvent.CodeMessage.CODE_TCP_DISCONNECTED));
        }
    }

    /**
     * Sets disconnectedByUser before closing, so the reader's own closeConnection, which waits for
     * this lock, posts no disconnect event. Does nothing when there is neither a connection nor a
     * reader thread.
     */
    @Override
    public synchronized void destroy() {
        log.debug("destroy()");
        if(isReady()){
            try {
                if (writerThread != null) {
                    writerThread.interrupt();
                    writerThread = null;
                }
                if (readerThread != null) {
                    readerThread.interrupt();
                    readerThread = null;
                }
                disconnectedByUser = true;
                // Closing the socket makes a blocked readLine fail with SocketException, which
                // ends the read loop.
                socket.close();
                socket = null;
            } catch (IOException e) {
                log.debug("error:", e);
            } finally {
                inputReader = null;
                outputWriter = null;
            }
        } else if (readerThread != null) {
            // still waiting for the network or connecting: stopped, so that it opens nothing later
            disconnectedByUser = true;
            // An interrupt during the isOnline wait ends that sleep, and the exception reaches the
            // thread's catch, which posts CODE_TCP_CONNECTION_ERROR. Closing the socket aborts a
            // connect in progress. socket is left for the reader's closeConnection to clear.
            readerThread.interrupt();
            readerThread = null;
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException e) {
                    log.debug("error:", e);
                }
            }
        }
    }


    /**
     * Only one reader thread may exist; a call made while one is set returns without starting
     * anything.
     */
    private synchronized void makeReady(String host, int port) {
        log.debug("makeReady()");
        if (readerThread != null) {
            log.error("reader is not null");
            return;
        }

        disconnectedByUser = false;
        readerThread = new Thread(() -> {
            try {
                // Polls connectivity every 300 ms, with no limit, until the network is online or
                // the thread is interrupted.
                while (!NetUtils.isOnline()) {
                    TimeUnit.MILLISECONDS.sleep(300);
                }
                openConnection(host, port);
                startReadInputMessages();
            } catch (Exception e) {
                log.debug("error:", e);
                EventBus.getDefault().post(new MessageTCPEvent(MessageTCPEvent.CodeMessage.CODE_TCP_CONNECTION_ERROR));
            } finally {
                closeConnection();
            }
        });
        readerThread.start();
    }

    /**
     * Runs until isReady turns false. Each pass waits 500 ms and then reads one line; a null line
     * (end of stream) or an empty line counts as a dead socket. The very first message is two
     * lines joined by ';', so "A" and "B" give "A;B". A $GetCarList line without "Error" pulls
     * further lines until one has two chars or fewer, so "$GetCarList", "car1", "car2", "" give
     * "$GetCarList;car1;car2;". Any other line is a message by itself.
     */
    private void startReadInputMessages() throws IOException {
        // Counts the lines read. Only its first value, 0 after the increment, selects the two-line
        // first message.
        int n = -1;
        StringBuilder stringBuilder = null;
        String line = "";
        while (isReady()) {
            try {
                TimeUnit.MILLISECONDS.sleep(500);
                if (!isReady()) {
                    return;
                }
                if (inputReader != null) {
                    line = inputReader.readLine();
                    stringBuilder = (line != null) ? new StringBuilder(line) : new StringBuilder();
                } else {
                    stringBuilder = new StringBuilder();
                }

                log.debug("[TCP] <--1 :{}", stringBuilder);
                if (stringBuilder.length() <= 0) {
                    log.debug("[TCPx] <-- < n = {}", n+1);
                    throw new IOException("bad socket");
                }
                n++;
                if (n == 0) {
                    stringBuilder.append(";");
                    if (inputReader != null) {
                        stringBuilder.append(inputReader.readLine());
                    }
                    n++;
                    log.debug("[TCP] <--2 :{}", stringBuilder);
                } else if (stringBuilder.indexOf(CAR_LIST_SIGNATURE) == 0 && stringBuilder.indexOf("Error") < 0) {
                    line = "";
                    do {
                        stringBuilder.append(";");
                        if (inputReader != null) {
                            line = inputReader.readLine();
                        } else {
                            line = "";
                        }
                        n++;
                        log.debug("[TCP] <--3s :{}", line);
                        stringBuilder.append(line);
                    } while (line != null && line.length() > 2);
                    log.debug("[TCP] <--3 :{}", stringBuilder);
                }

            } catch (InterruptedException e) {
                log.debug("InterruptedException: ",e);
                Thread.currentThread().interrupt();
                return; // stopped by closeConnection or destroy
            } catch (SocketTimeoutException e) { // read timeout: keep polling
                continue;
            } catch (SocketException e) {
                // Thrown when destroy or closeConnection closes the socket under a blocked read.
                // The loop then ends without CODE_TCP_CONNECTION_ERROR.
                log.debug("SocketException: ",e);
                return;
            }

            if (stringBuilder != null && stringBuilder.length() > 0) {
                log.debug("[TCP] <-- " + stringBuilder);
                // Messages starting with ping are only logged; everything else goes out as
                // CODE_TCP_TEXT_MESSAGE.
                if (stringBuilder.indexOf("ping") == 0) {
                    log.debug("[TCP] <-- ping {}", stringBuilder);
                } else {
                    log.debug("CODE_TCP_TEXT_MESSAGE {} ", stringBuilder.toString());
                    EventBus.getDefault().post(new MessageTCPEvent(MessageTCPEvent.CodeMessage.CODE_TCP_TEXT_MESSAGE, stringBuilder.toString()));
                }
            }
        }
    }

    private void startWriter() {
        log.debug("startWriter");
        writerThread = new Thread(this::startWriterLocal);
        writerThread.start();
    }

    /**
     * Loops while socket is non-null, sleeping 200 ms and then waiting up to 200 ms for a queued
     * message. Any exception ends the thread, and a new one starts only with the next
     * openConnection.
     */
    private void startWriterLocal(){
        try {
            while (socket != null) {
                TimeUnit.MILLISECONDS.sleep(200);
                if (isReady()) {
                    String message = queue.poll(200, TimeUnit.MILLISECONDS);
                    if (message != null) {
                        writeOutputMessages(message);
                    }
                } else {
                    if (!isReady()) {
                        log.debug(".");
                    } else {
                        log.debug("queue.size()={}", queue.size());
                    }
                }
            }
        } catch (InterruptedException e) {
            log.debug("", e);
            Thread.currentThread().interrupt();
        } catch (IOException e) {
            log.debug("", e);
        } catch (Exception e) {
            log.error("", e);
        }
    }

    private void writeOutputMessages(String text) throws IOException {
        // Flushes each message so it leaves at once. If teardown has already cleared the writer,
        // the text is dropped.
        if (outputWriter != null) {
            outputWriter.write(text);
            outputWriter.flush();
        }
    }

    @Override
    public void write(String text) {
        // only the length is logged: messages may carry login and password
        int length = text != null ? text.length() : 0;
        try {
            log.debug("[TCP] write..{} chars", length);
            // handed to the writer thread, which takes it within 400 ms; dropped when none takes it
            if (queue.offer(text, 1, TimeUnit.SECONDS)) {
                log.debug("[TCP] write -->{} chars", length);
            }
        } catch (InterruptedException e) {
            log.debug("", e);
            Thread.currentThread().interrupt();
        }
    }
}
