/*
 * Builds a multipart/form-data body in memory for HttpClient-style requests. Each add call appends
 * one boundary-delimited part to a byte buffer. Every request for the length, the content or
 * writeTo rebuilds the full body by copying that buffer and appending the closing boundary.
 * Because the body is regenerated on each read, the entity is repeatable, and the reported length
 * matches the bytes written as long as no part is added in between.
 */
package com.qualelia.carneeds.net;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.message.BasicHeader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * multipart/form-data 请求体 (头像上传): 文本字段和一张 JPEG 图片
 */
public class MultipartEntity implements HttpEntity {

    /**
     * The boundary is fixed per instance from the creation time in milliseconds. The part
     * separators and the Content-Type header both read it from this one field, so they always
     * agree.
     */
    private String mBoundary = "----carneeds" + System.currentTimeMillis();
    private ByteArrayOutputStream mParts = new ByteArrayOutputStream();

    public MultipartEntity() {
    }

    public void addStringPart(String name, String value) {
        // The value is encoded as UTF-8; a null value throws NullPointerException from getBytes.
        writePart("Content-Disposition: form-data; name=\"" + name + "\"\r\n\r\n", value.getBytes(StandardCharsets.UTF_8));
    }

    public void addBinaryPart(String name, byte[] data) {
        // Every binary part is labelled as file img.jpg of type image/jpeg, whatever bytes are
        // passed.
        writePart("Content-Disposition: form-data; name=\"" + name + "\"; filename=\"img.jpg\"\r\n"
                + "Content-Type: image/jpeg\r\n\r\n", data);
    }

    /**
     * Each part is laid out as two dashes, the boundary and CRLF, then the header lines ending in
     * a blank line, then the body, then CRLF.
     */
    private void writePart(String head, byte[] body) {
        try {
            mParts.write(("--" + mBoundary + "\r\n" + head).getBytes(StandardCharsets.UTF_8));
            mParts.write(body);
            mParts.write("\r\n".getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** 全部字段加结束分隔线 */
    private byte[] getBody() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(mParts.toByteArray(), 0, mParts.size());
        // The closing delimiter is the boundary followed by two dashes. It goes only into the
        // copy, so mParts can still take more parts afterwards.
        byte[] end = ("--" + mBoundary + "--\r\n").getBytes(StandardCharsets.UTF_8);
        out.write(end, 0, end.length);
        return out.toByteArray();
    }

    @Override
    public boolean isRepeatable() {
        return true;
    }

    @Override
    public boolean isChunked() {
        return false;
    }

    @Override
    public long getContentLength() {
        // Builds the whole body just to measure it, so the length equals what getContent and
        // writeTo produce.
        return getBody().length;
    }

    @Override
    public Header getContentType() {
        return new BasicHeader("Content-Type", "multipart/form-data; boundary=" + mBoundary);
    }

    @Override
    public Header getContentEncoding() {
        return null;
    }

    @Override
    public InputStream getContent() throws IOException, UnsupportedOperationException {
        return new ByteArrayInputStream(getBody());
    }

    @Override
    public void writeTo(OutputStream outstream) throws IOException {
        outstream.write(getBody());
    }

    @Override
    public boolean isStreaming() {
        return false;
    }

    @Override
    public void consumeContent() throws IOException {
    }
}
