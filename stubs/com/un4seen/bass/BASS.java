/*
 * Stand-in for the BASS audio library's Java binding (un4seen), which no registry serves. It makes
 * no sound: it keeps the state that the player reads. Channels come from an HTTP URL or a local
 * file, a playing channel's position advances at a fixed byte rate, END and META syncs fire, and a
 * stream's ICY metadata is read in a background thread.
 */
package com.un4seen.bass;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Static library calls, as in the binding. Every call sets the calling thread's error code.
 */
public class BASS {

    public static final int BASS_OK = 0;
    public static final int BASS_ERROR_MEM = 1;
    public static final int BASS_ERROR_FILEOPEN = 2;
    public static final int BASS_ERROR_HANDLE = 5;
    public static final int BASS_ERROR_FORMAT = 6;
    public static final int BASS_ERROR_POSITION = 7;
    public static final int BASS_ERROR_ALREADY = 14;
    public static final int BASS_ERROR_DEVICE = 23;
    public static final int BASS_ERROR_NOPLAY = 24;
    public static final int BASS_ERROR_DX = 29;
    public static final int BASS_ERROR_NOTAVAIL = 37;

    public static final int BASS_CONFIG_BUFFER = 0;
    public static final int BASS_CONFIG_UPDATEPERIOD = 1;
    public static final int BASS_CONFIG_NET_PREBUF = 15;
    public static final int BASS_CONFIG_NET_AGENT = 16;

    public static final int BASS_ACTIVE_STOPPED = 0;
    public static final int BASS_ACTIVE_PLAYING = 1;
    public static final int BASS_ACTIVE_PAUSED = 3;

    public static final int BASS_POS_BYTE = 0;
    public static final int BASS_FILEPOS_CONNECTED = 4;

    public static final int BASS_SYNC_END = 2;
    public static final int BASS_SYNC_META = 4;
    public static final int BASS_SYNC_OGG_CHANGE = 12;

    public static final int BASS_TAG_META = 5;

    /**
     * Rate at which a playing channel's position advances, and at which bytes and seconds convert:
     * 128 kbit/s, so that a file's length in bytes gives a plausible duration.
     */
    private static final long BYTES_PER_SECOND = 16000;

    private static final Map<Integer, Channel> channels = new HashMap<>();
    private static final Map<Integer, Object> config = new HashMap<>();
    private static final ThreadLocal<Integer> error = new ThreadLocal<>();
    private static boolean initialized;
    private static float volume = 1f;
    private static int nextHandle = 1;

    /**
     * Called when a sync set with BASS_ChannelSetSync is triggered.
     */
    public interface SYNCPROC {
        void SYNCPROC(int handle, int channel, int data, Object user);
    }

    /**
     * Receives the bytes read from a URL stream.
     */
    public interface DOWNLOADPROC {
        void DOWNLOADPROC(ByteBuffer buffer, int length, Object user);
    }

    /**
     * Starts the update thread that ends channels reaching their length. A second call fails with
     * BASS_ERROR_ALREADY.
     */
    public static synchronized boolean BASS_Init(int device, int freq, int flags) {
        // Device, freq and flags are not used, and no other call here needs Init first; the
        // library opens the device and fails stream calls made before Init with BASS_ERROR_INIT.
        if (initialized) {
            return fail(BASS_ERROR_ALREADY);
        }
        initialized = true;
        config.put(BASS_CONFIG_UPDATEPERIOD, 100);
        Thread updater = new Thread(new Runnable() {
            @Override
            public void run() {
                update();
            }
        }, "BASS update");
        updater.setDaemon(true);
        updater.start();
        return ok();
    }

    public static int BASS_ErrorGetCode() {
        Integer code = error.get();
        return code == null ? BASS_OK : code;
    }

    public static synchronized boolean BASS_SetConfig(int option, int value) {
        // Any option and value are kept and give true, and only BASS_CONFIG_UPDATEPERIOD has an
        // effect here; the library rejects an option it does not know.
        config.put(option, value);
        return ok();
    }

    public static synchronized boolean BASS_SetConfigPtr(int option, Object value) {
        config.put(option, value);
        return ok();
    }

    public static synchronized float BASS_GetVolume() {
        error.set(BASS_OK);
        return volume;
    }

    public static synchronized boolean BASS_SetVolume(float volume) {
        // Any value is kept here; the library fails with BASS_ERROR_ILLPARAM for a volume outside
        // 0 to 1.
        BASS.volume = volume;
        return ok();
    }

    /**
     * Opens the URL over HTTP, asking for ICY metadata; a background thread reads it from the
     * channel's first play on, so that syncs set before playing see all of it. The channel's
     * length is the response's content length, unknown for a live stream. Offset and flags are
     * not used.
     */
    public static int BASS_StreamCreateURL(String url, int offset, int flags, DOWNLOADPROC proc,
                                           Object user) {
        final HttpURLConnection connection;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestProperty("Icy-MetaData", "1");
            Object agent;
            synchronized (BASS.class) {
                agent = config.get(BASS_CONFIG_NET_AGENT);
            }
            if (agent != null) {
                connection.setRequestProperty("User-Agent", agent.toString());
            }
            // Any 2xx response makes a channel, whatever it holds; the library decodes the stream
            // and fails with BASS_ERROR_FORMAT when it cannot.
            if (connection.getResponseCode() / 100 != 2) {
                connection.disconnect();
                error.set(BASS_ERROR_FILEOPEN);
                return 0;
            }
        } catch (IOException | ClassCastException e) {
            error.set(BASS_ERROR_FILEOPEN);
            return 0;
        }

        final int metaInterval = connection.getHeaderFieldInt("icy-metaint", 0);
        final Channel channel;
        synchronized (BASS.class) {
            channel = newChannel(connection.getContentLengthLong());
            channel.connection = connection;
            channel.connected = true;
            channel.download = new Thread(new Runnable() {
                @Override
                public void run() {
                    download(channel, metaInterval, proc, user);
                }
            }, "BASS download");
        }
        error.set(BASS_OK);
        return channel.handle;
    }

    /**
     * A channel on a local file, whose length is the file's size in bytes (from offset, or the
     * given length when it is not 0).
     */
    public static synchronized int BASS_StreamCreateFile(String file, long offset, long length,
                                                         int flags) {
        File source = new File(file);
        // Any regular file opens; the library fails with BASS_ERROR_FORMAT for a file it cannot
        // decode.
        if (!source.isFile()) {
            error.set(BASS_ERROR_FILEOPEN);
            return 0;
        }
        Channel channel = newChannel(length != 0 ? length : source.length() - offset);
        error.set(BASS_OK);
        return channel.handle;
    }

    /**
     * Frees the channel and closes its connection; its syncs no longer fire.
     */
    public static boolean BASS_StreamFree(int handle) {
        Channel channel;
        synchronized (BASS.class) {
            channel = channels.remove(handle);
            if (channel == null) {
                return fail(BASS_ERROR_HANDLE);
            }
            error.set(BASS_OK);
        }
        if (channel.connection != null) {
            channel.connection.disconnect();
        }
        return true;
    }

    /**
     * Whether the channel's URL connection is still open (mode BASS_FILEPOS_CONNECTED): 1 or 0.
     */
    public static synchronized long BASS_StreamGetFilePosition(int handle, int mode) {
        Channel channel = channels.get(handle);
        if (channel == null) {
            error.set(BASS_ERROR_HANDLE);
            return -1;
        }
        // Only BASS_FILEPOS_CONNECTED is answered here; the library also reports download, buffer
        // and end positions in its other modes.
        if (mode != BASS_FILEPOS_CONNECTED || channel.connection == null) {
            error.set(BASS_ERROR_NOTAVAIL);
            return -1;
        }
        error.set(BASS_OK);
        return channel.connected ? 1 : 0;
    }

    public static synchronized boolean BASS_ChannelPlay(int handle, boolean restart) {
        Channel channel = channels.get(handle);
        if (channel == null) {
            return fail(BASS_ERROR_HANDLE);
        }
        channel.setState(BASS_ACTIVE_PLAYING);
        if (restart) {
            channel.position = 0;
        }
        if (channel.download != null && channel.download.getState() == Thread.State.NEW) {
            channel.download.start();
        }
        return ok();
    }

    public static synchronized boolean BASS_ChannelPause(int handle) {
        Channel channel = channels.get(handle);
        if (channel == null) {
            return fail(BASS_ERROR_HANDLE);
        }
        if (channel.state != BASS_ACTIVE_PLAYING) {
            return fail(BASS_ERROR_NOPLAY);
        }
        channel.setState(BASS_ACTIVE_PAUSED);
        return ok();
    }

    public static synchronized boolean BASS_ChannelStop(int handle) {
        Channel channel = channels.get(handle);
        if (channel == null) {
            return fail(BASS_ERROR_HANDLE);
        }
        channel.setState(BASS_ACTIVE_STOPPED);
        return ok();
    }

    /**
     * One of the BASS_ACTIVE_* values; BASS_ACTIVE_STOPPED for an unknown handle.
     */
    public static synchronized int BASS_ChannelIsActive(int handle) {
        Channel channel = channels.get(handle);
        if (channel == null) {
            error.set(BASS_ERROR_HANDLE);
            return BASS_ACTIVE_STOPPED;
        }
        error.set(BASS_OK);
        return channel.state;
    }

    /**
     * Positions are in bytes whatever the mode.
     */
    public static synchronized long BASS_ChannelGetPosition(int handle, int mode) {
        Channel channel = channels.get(handle);
        if (channel == null) {
            error.set(BASS_ERROR_HANDLE);
            return -1;
        }
        error.set(BASS_OK);
        return channel.position();
    }

    /**
     * Positions are in bytes whatever the mode's flags; a position past the length fails.
     */
    public static synchronized boolean BASS_ChannelSetPosition(int handle, long pos, int mode) {
        Channel channel = channels.get(handle);
        if (channel == null) {
            return fail(BASS_ERROR_HANDLE);
        }
        // A channel of unknown length takes any position here, while the library cannot seek a
        // live stream.
        if (channel.length >= 0 && pos > channel.length) {
            return fail(BASS_ERROR_POSITION);
        }
        channel.position = pos;
        channel.playStartNanos = System.nanoTime();
        return ok();
    }

    /**
     * The length in bytes, or -1 with BASS_ERROR_NOTAVAIL while it is unknown (a live stream).
     */
    public static synchronized long BASS_ChannelGetLength(int handle, int mode) {
        Channel channel = channels.get(handle);
        if (channel == null) {
            error.set(BASS_ERROR_HANDLE);
            return -1;
        }
        if (channel.length < 0) {
            error.set(BASS_ERROR_NOTAVAIL);
            return -1;
        }
        error.set(BASS_OK);
        return channel.length;
    }

    public static synchronized double BASS_ChannelBytes2Seconds(int handle, long pos) {
        if (!channels.containsKey(handle)) {
            error.set(BASS_ERROR_HANDLE);
            return -1;
        }
        error.set(BASS_OK);
        return pos / (double) BYTES_PER_SECOND;
    }

    public static synchronized long BASS_ChannelSeconds2Bytes(int handle, double pos) {
        if (!channels.containsKey(handle)) {
            error.set(BASS_ERROR_HANDLE);
            return -1;
        }
        error.set(BASS_OK);
        return (long) (pos * BYTES_PER_SECOND);
    }

    /**
     * Registers proc for BASS_SYNC_END, BASS_SYNC_META or BASS_SYNC_OGG_CHANGE (which never
     * fires here) and returns the sync's handle.
     */
    public static synchronized int BASS_ChannelSetSync(int handle, int type, long param,
                                                       SYNCPROC proc, Object user) {
        Channel channel = channels.get(handle);
        if (channel == null) {
            error.set(BASS_ERROR_HANDLE);
            return 0;
        }
        Sync sync = new Sync(nextHandle++, handle, type, proc, user);
        channel.syncs.add(sync);
        error.set(BASS_OK);
        return sync.handle;
    }

    /**
     * For BASS_TAG_META, the last ICY metadata block, e.g. "StreamTitle='Artist - Title';".
     */
    public static synchronized Object BASS_ChannelGetTags(int handle, int tags) {
        Channel channel = channels.get(handle);
        if (channel == null) {
            error.set(BASS_ERROR_HANDLE);
            return null;
        }
        // Only BASS_TAG_META is kept here; the library also answers other tag types, such as the
        // HTTP and ICY headers of a URL stream.
        if (tags != BASS_TAG_META || channel.meta == null) {
            error.set(BASS_ERROR_NOTAVAIL);
            return null;
        }
        error.set(BASS_OK);
        return channel.meta;
    }

    private static boolean ok() {
        error.set(BASS_OK);
        return true;
    }

    private static boolean fail(int code) {
        error.set(code);
        return false;
    }

    private static Channel newChannel(long length) {
        Channel channel = new Channel(nextHandle++, length);
        channels.put(channel.handle, channel);
        return channel;
    }

    private static void fire(List<Sync> syncs) {
        for (Sync sync : syncs) {
            sync.proc.SYNCPROC(sync.handle, sync.channel, 0, sync.user);
        }
    }

    /**
     * Every update period, stops the playing channels that have reached their length and fires
     * their END syncs.
     */
    private static void update() {
        while (true) {
            List<Sync> ended = new ArrayList<>();
            int period;
            synchronized (BASS.class) {
                for (Channel channel : channels.values()) {
                    if (channel.state == BASS_ACTIVE_PLAYING && channel.length >= 0
                            && channel.position() >= channel.length) {
                        channel.setState(BASS_ACTIVE_STOPPED);
                        ended.addAll(channel.syncs(BASS_SYNC_END));
                    }
                }
                period = (Integer) config.get(BASS_CONFIG_UPDATEPERIOD);
            }
            fire(ended);
            try {
                Thread.sleep(period);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /**
     * Reads a URL stream until its connection ends: the audio bytes go to proc, and with an ICY
     * metadata interval each block that follows metaInterval audio bytes becomes the channel's
     * META tag and fires its META syncs. When the connection ends before the channel's length
     * (always, for a live stream) the channel stops and its END syncs fire.
     */
    private static void download(Channel channel, int metaInterval, DOWNLOADPROC proc,
                                 Object user) {
        try (DataInputStream in = new DataInputStream(channel.connection.getInputStream())) {
            byte[] buffer = new byte[8192];
            int untilMeta = metaInterval;
            while (true) {
                int count = in.read(buffer, 0,
                        metaInterval > 0 ? Math.min(buffer.length, untilMeta) : buffer.length);
                if (count < 0) {
                    break;
                }
                synchronized (BASS.class) {
                    channel.downloaded += count;
                }
                if (proc != null) {
                    proc.DOWNLOADPROC(ByteBuffer.wrap(buffer, 0, count), count, user);
                }
                if (metaInterval > 0 && (untilMeta -= count) == 0) {
                    untilMeta = metaInterval;
                    byte[] meta = new byte[in.readUnsignedByte() * 16];
                    in.readFully(meta);
                    if (meta.length > 0) {
                        List<Sync> metaSyncs;
                        synchronized (BASS.class) {
                            // Blocks are padded with zero bytes, which trim() removes.
                            channel.meta = new String(meta, Charset.forName("UTF-8")).trim();
                            metaSyncs = channel.syncs(BASS_SYNC_META);
                        }
                        fire(metaSyncs);
                    }
                }
            }
        } catch (IOException e) {
            // The connection broke, or BASS_StreamFree closed it.
        }

        List<Sync> ended = new ArrayList<>();
        synchronized (BASS.class) {
            channel.connected = false;
            if (channels.get(channel.handle) == channel
                    && (channel.length < 0 || channel.downloaded < channel.length)) {
                channel.setState(BASS_ACTIVE_STOPPED);
                ended = channel.syncs(BASS_SYNC_END);
            }
        }
        fire(ended);
    }

    /**
     * One stream: its length, play state and position, its syncs and, for a URL, its connection.
     * Guarded by the BASS class lock.
     */
    private static class Channel {
        final int handle;
        final long length;
        final List<Sync> syncs = new ArrayList<>();
        int state = BASS_ACTIVE_STOPPED;
        long position;
        long playStartNanos;
        HttpURLConnection connection;
        Thread download;
        boolean connected;
        long downloaded;
        String meta;

        Channel(int handle, long length) {
            this.handle = handle;
            this.length = length;
        }

        /**
         * The position reached so far: while playing it grows with time from the position held
         * when play began, up to the length.
         */
        long position() {
            if (state != BASS_ACTIVE_PLAYING) {
                return position;
            }
            long pos = position
                    + (long) ((System.nanoTime() - playStartNanos) / 1e9 * BYTES_PER_SECOND);
            return length >= 0 ? Math.min(pos, length) : pos;
        }

        void setState(int newState) {
            position = position();
            playStartNanos = System.nanoTime();
            state = newState;
        }

        List<Sync> syncs(int type) {
            List<Sync> found = new ArrayList<>();
            for (Sync sync : syncs) {
                if (sync.type == type) {
                    found.add(sync);
                }
            }
            return found;
        }
    }

    private static class Sync {
        final int handle;
        final int channel;
        final int type;
        final SYNCPROC proc;
        final Object user;

        Sync(int handle, int channel, int type, SYNCPROC proc, Object user) {
            this.handle = handle;
            this.channel = channel;
            this.type = type;
            this.proc = proc;
            this.user = user;
        }
    }
}
