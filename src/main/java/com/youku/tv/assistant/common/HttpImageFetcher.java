/*
 * Wraps one HttpURLConnection for a single request, opened lazily on first getConnection through a
 * swappable static ConnectionFactory, optionally through an HTTP proxy. Status, header and body
 * reads first close any pending request body, so the request is complete before the response is
 * touched. Body reads go through getInputStream, which picks the normal or error stream by status
 * and can unwrap gzip; bytes copies that stream into a byte array. I/O failures are rethrown as
 * the unchecked FetchException, and stream copies run inside callables that flush and close in a
 * finally step.
 */
package com.youku.tv.assistant.common;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.Flushable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharsetEncoder;
import java.util.concurrent.Callable;
import java.util.zip.GZIPInputStream;

public class HttpImageFetcher {
    /**
     * Created on first getConnection and then reused, so timeouts set through it apply to this one
     * request.
     */
    private HttpURLConnection connection = null;
    private final URL url;
    private final String method;
    private boolean closeStreams = true;
    private static final String[] EMPTY_STRINGS = new String[0];
    private String proxyHost;
    private int proxyPort;
    private boolean multipart;
    /**
     * Pending request body: null when nothing is being written, and set back to null once
     * closeOutput closes it.
     */
    private RequestBodyStream requestBody;
    /**
     * When false, getInputStream returns the stream as received, without gzip unwrapping.
     */
    private boolean decompress = false;
    /**
     * Static and shared by every instance; each connection is opened through whichever factory is
     * set when getConnection first runs.
     */
    private static ConnectionFactory connectionFactory = ConnectionFactory.DEFAULT;
    private int bufferSize = 8192;
    /**
     * -1 means the total is unknown; it is passed as the total to the progress listener.
     */
    private long totalSize = -1;
    /**
     * Running count of bytes moved by copy, reported after each chunk; it is not reset between
     * copies.
     */
    private long uploadedSize = 0;

    /**
     * Opens the connection for a URL, either directly or through a proxy; DEFAULT calls
     * URL.openConnection and casts the result.
     */
    public static interface ConnectionFactory {
        public static final ConnectionFactory DEFAULT = new ConnectionFactory() {

            public HttpURLConnection open(final URL url) throws IOException {
                return (HttpURLConnection) url.openConnection();
            }

            public HttpURLConnection openWithProxy(final URL url, final Proxy proxy)
                    throws IOException {
                return (HttpURLConnection) url.openConnection(proxy);
            }
        };

        public HttpURLConnection open(URL url) throws IOException;

        public HttpURLConnection openWithProxy(URL url, Proxy proxy) throws IOException;
    }

    /**
     * Never null, because setProgressListener swaps null for NO_OP, so copy calls it without
     * checks.
     */
    private UploadProgressListener progressListener = UploadProgressListener.NO_OP;

    public static interface UploadProgressListener {
        public static final UploadProgressListener NO_OP = new UploadProgressListener() {
            @Override
            public void onProgress(long uploaded, long total) {
            }
        };
        public void onProgress(long uploaded, long total);
    }

    /**
     * Unchecked wrapper so the fluent methods need no throws clause. The only constructor takes an
     * IOException, so getCause always returns one, typed.
     */
    public static class FetchException extends RuntimeException {
        public FetchException(final IOException cause) {
            super(cause);
        }
        public IOException getIOException() {
            return (IOException) super.getCause();
        }

        @Override
        public Throwable getCause() {
            return getIOException();
        }
    }

    /**
     * Runs execute and then cleanup. A FetchException passes through and an IOException is
     * wrapped. A failing cleanup is wrapped and thrown only when execute succeeded, so the caller
     * sees the first error.
     */
    protected static abstract class SafeCallable<V> implements Callable<V> {
        protected abstract V execute() throws FetchException, IOException;
        protected abstract void cleanup() throws IOException;

        @Override
        public V call() throws FetchException {
            boolean threw = false;
            try {
                return execute();
            } catch (final FetchException e) {
                threw = true;
                throw e;
            } catch (final IOException e) {
                threw = true;
                throw new FetchException(e);
            } finally {
                try {
                    cleanup();
                } catch (final IOException e) {
                    if (!threw)
                        throw new FetchException(e);
                }
            }
        }
    }

    /**
     * Cleanup flushes the stream if it is Flushable and then closes it in both branches. With
     * closeOnFinish true a close failure is swallowed; with false it reaches SafeCallable, which
     * rethrows it only if execute did not throw.
     */
    protected static abstract class StreamCallable<V> extends SafeCallable<V> {
        private final Closeable closeable;
        private final boolean closeOnFinish;

        protected StreamCallable(final Closeable stream, final boolean closeOnFinish) {
            this.closeable = stream;
            this.closeOnFinish = closeOnFinish;
        }

        @Override
        protected void cleanup() throws IOException {
            if (closeable instanceof Flushable)
                ((Flushable) closeable).flush();

            if (closeOnFinish)
                try {
                    closeable.close();
                } catch (final IOException ignored) {
                }
            else
                closeable.close();
        }
    }

    /**
     * Only the URL is parsed here, and no connection opens until getConnection. A malformed URL
     * surfaces as a FetchException wrapping the MalformedURLException.
     */
    public HttpImageFetcher(final CharSequence urlText, final String method)
            throws FetchException {
        try {
            this.url = new URL(urlText.toString());
        } catch (final MalformedURLException e) {
            throw new FetchException(e);
        }
        this.method = method;
    }

    public static HttpImageFetcher get(final CharSequence url) throws FetchException {
        final HttpImageFetcher request = new HttpImageFetcher(url, "GET");
        return request;
    }

    private Proxy createProxy() {
        return new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyHost, proxyPort));
    }

    /**
     * The proxy is used only when proxyHost is non-null, and proxyPort is then taken as it stands.
     */
    private HttpURLConnection createConnection() {
        try {
            final HttpURLConnection connection;
            if (proxyHost != null)
                connection = connectionFactory.openWithProxy(url, createProxy());
            else
                connection = connectionFactory.open(url);
            connection.setRequestMethod(method);
            return connection;
        } catch (final IOException e) {
            throw new FetchException(e);
        }
    }

    /**
     * Closing the output first completes any request body; getResponseCode then sends the request
     * if it has not gone yet and waits for the status line.
     */
    public int getStatusCode() throws FetchException {
        try {
            closeOutput();
            return getConnection().getResponseCode();
        } catch (final IOException e) {
            throw new FetchException(e);
        }
    }

    public int getIntHeader(final String name) throws FetchException {
        return getIntHeader(name, -1);
    }

    /**
     * Returns defaultValue when the header is missing or not an integer, following
     * getHeaderFieldInt; with no Content-Length, contentLength gets -1.
     */
    public int getIntHeader(final String name, final int defaultValue)
            throws FetchException {
        closeOutputQuietly();
        return getConnection().getHeaderFieldInt(name, defaultValue);
    }

    /**
     * Resets the listener to NO_OP, writes the closing multipart boundary if the body is
     * multipart, then closes the body. With closeStreams true a close failure is ignored;
     * otherwise it is thrown. Once requestBody is null, later calls only reset the listener.
     */
    protected HttpImageFetcher closeOutput() throws IOException {
        setProgressListener(null);
        if (requestBody != null) {
            if (multipart)
                requestBody.writeString("\r\n--00content0boundary00--\r\n");
            if (closeStreams) {
                try {
                    requestBody.close();
                } catch (IOException e) {
                }
            } else {
                requestBody.close();
            }
            requestBody = null;
        }
        return this;
    }

    public HttpImageFetcher setReadTimeout(final int timeout) {
        getConnection().setReadTimeout(timeout);
        return this;
    }

    public HttpImageFetcher setProgressListener(
            final UploadProgressListener progressListener) {
        if (progressListener == null)
            this.progressListener = UploadProgressListener.NO_OP;
        else
            this.progressListener = progressListener;
        return this;
    }

    /**
     * Reads the input in chunks of at most bufferSize bytes (8192 by default) until read returns
     * -1, writing each chunk and updating uploadedSize and the listener. A 20,000-byte input needs
     * at least three reads, for example 8192, 8192 and 3616. Cleanup closes the input, with close
     * errors ignored when closeStreams is true, and leaves the output to the caller.
     */
    protected HttpImageFetcher copy(final InputStream input, final OutputStream output)
            throws IOException {
        return new StreamCallable<HttpImageFetcher>(input, closeStreams) {

            public HttpImageFetcher copyStream() throws IOException {
                final byte[] buffer = new byte[bufferSize];
                int read;
                while ((read = input.read(buffer)) != -1) {
                    output.write(buffer, 0, read);
                    uploadedSize += read;
                    progressListener.onProgress(uploadedSize, totalSize);
                }
                return HttpImageFetcher.this;
            }

            @Override
            public HttpImageFetcher execute() throws FetchException, IOException {
                return copyStream();
            }
        }.call();
    }

    public BufferedInputStream buffered() throws FetchException {
        return new BufferedInputStream(getInputStream(), bufferSize);
    }

    /**
     * Presizes the buffer from Content-Length. A header of 2048 gives a 2048-byte initial
     * capacity, while a missing header gives -1 and a default-sized buffer, which still grows as
     * needed.
     */
    protected ByteArrayOutputStream createByteBuffer() {
        final int size = contentLength();
        if (size > 0)
            return new ByteArrayOutputStream(size);
        else
            return new ByteArrayOutputStream();
    }

    /**
     * A status below 400 reads the normal stream. At 400 or above it prefers the error stream; if
     * that is null it tries the normal stream. If that throws, it returns an empty stream when
     * Content-Length is missing or not positive, and throws a FetchException otherwise. Gzip
     * unwrapping applies only when decompress is set and Content-Encoding is exactly gzip.
     */
    public InputStream getInputStream() throws FetchException {
        InputStream stream;
        if (getStatusCode() < HttpURLConnection.HTTP_BAD_REQUEST)
            try {
                stream = getConnection().getInputStream();
            } catch (final IOException e) {
                throw new FetchException(e);
            }
        else {
            stream = getConnection().getErrorStream();
            if (stream == null)
                try {
                    stream = getConnection().getInputStream();
                } catch (final IOException e) {
                    if (contentLength() > 0)
                        throw new FetchException(e);
                    else
                        stream = new ByteArrayInputStream(new byte[0]);
                }
        }

        if (!decompress)
            return stream;
        final String encoding = getContentEncoding();
        if ("gzip".equals(encoding))
            try {
                return new GZIPInputStream(stream);
            } catch (final IOException e) {
                throw new FetchException(e);
            }
        else
            return stream;
    }

    public String getContentEncoding() {
        return getHeader("Content-Encoding");
    }

    public String getHeader(final String name) throws FetchException {
        closeOutputQuietly();
        return getConnection().getHeaderField(name);
    }

    /**
     * Every configuring and reading method goes through here, so none of them needs the connection
     * opened beforehand.
     */
    public HttpURLConnection getConnection() {
        if (connection == null)
            connection = createConnection();
        return connection;
    }

    public URL getUrl() {
        return getConnection().getURL();
    }

    public boolean isOk() throws FetchException {
        return HttpURLConnection.HTTP_OK == getStatusCode();
    }

    /**
     * Reads the whole response body into memory through a buffered stream; copy's cleanup closes
     * that buffered input when it finishes.
     */
    public byte[] bytes() throws FetchException {
        final ByteArrayOutputStream output = createByteBuffer();
        try {
            copy(buffered(), output);
        } catch (final IOException e) {
            throw new FetchException(e);
        }
        return output.toByteArray();
    }

    public int contentLength() {
        return getIntHeader("Content-Length");
    }

    protected HttpImageFetcher closeOutputQuietly() throws FetchException {
        try {
            return closeOutput();
        } catch (final IOException e) {
            throw new FetchException(e);
        }
    }

    public HttpImageFetcher setConnectTimeout(final int timeout) {
        getConnection().setConnectTimeout(timeout);
        return this;
    }

    public String getMethod() {
        return getConnection().getRequestMethod();
    }

    public String toString() {
        return getMethod() + " " + getUrl();
    }

    /**
     * writeString encodes the text with the encoder field and writes the encoded bytes from index
     * 0 up to the buffer's limit.
     */
    public static class RequestBodyStream extends BufferedOutputStream {
        private CharsetEncoder encoder;
        public RequestBodyStream writeString(final String value) throws IOException {
            final ByteBuffer bytes = encoder.encode(CharBuffer.wrap(value));
            super.write(bytes.array(), 0, bytes.limit());
            return this;
        }
        protected RequestBodyStream() {
            super(null);
        }
    }
}
