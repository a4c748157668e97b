/*
 * Turns a GIF byte stream into a Glide GifDrawable resource. decode reads the whole stream into
 * memory and borrows a header parser and a frame decoder from pools. decodeBytes then parses the
 * header and renders the first frame, returning null when the header reports no frames or a
 * non-zero status, or when the first frame is missing. The resulting drawable shares this
 * decoder's bitmap pool and buffer provider and holds the full byte array and the first frame. The
 * parser and decoder are cleared and put back into their pools in a finally block, whatever the
 * outcome.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.bumptech.glide.gifdecoder.GifDecoder;
import com.bumptech.glide.gifdecoder.GifHeader;
import com.bumptech.glide.gifdecoder.GifHeaderParser;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.UnitTransformation;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.load.resource.gif.GifDrawableResource;
import com.bumptech.glide.util.Util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Queue;

/**
 * A {@link ResourceDecoder} that decodes {@link GifDrawable}s from {@link InputStream}s.
 */
public class GifResourceDecoder implements ResourceDecoder<InputStream, GifDrawable> {
  private static final String TAG = "GifResourceDecoder";

  /**
   * These static pools are shared by every instance built with the two-argument constructor, which
   * is why their methods are synchronized.
   */
  public static final HeaderParserPool defaultParserPool = new HeaderParserPool();
  public static final GifDecoderPool defaultDecoderPool = new GifDecoderPool();

  public final Context appContext;
  public final BitmapPool bitmapPool;
  public final GifDecoderPool decoderPool;
  public final HeaderParserPool parserPool;
  public final GifBitmapProvider bufferProvider;

  public GifResourceDecoder(Context context, BitmapPool bitmapPool) {
    this(context, bitmapPool, defaultParserPool, defaultDecoderPool);
  }

  public GifResourceDecoder(Context context, BitmapPool bitmapPool, HeaderParserPool parserPool,
      GifDecoderPool decoderPool) {
    // Keeps the application context rather than the given one, so the drawable does not hold on to
    // a short-lived context.
    this.appContext = context.getApplicationContext();
    this.bitmapPool = bitmapPool;
    this.decoderPool = decoderPool;
    this.bufferProvider = new GifBitmapProvider(bitmapPool);
    this.parserPool = parserPool;
  }

  @Override
  public String getId() {
    return "";
  }

  @Override
  public GifDrawableResource decode(InputStream source, int width, int height) {
    // width and height play no part in decoding; they are only passed on to the GifDrawable.
    byte[] data = inputStreamToBytes(source);
    final GifHeaderParser parser = parserPool.obtain(data);
    final GifDecoder decoder = decoderPool.obtain(bufferProvider);
    try {
      return decodeBytes(data, width, height, parser, decoder);
    } finally {
      parserPool.release(parser);
      decoderPool.release(decoder);
    }
  }

  public final GifDrawableResource decodeBytes(byte[] data, int width, int height, GifHeaderParser
      parser, GifDecoder decoder) {
    final GifHeader header = parser.parseHeader();
    if (header.getNumFrames() <= 0 || header.getStatus() != 0) {
      // If we couldn't decode the GIF, we will end up with a frame count of 0.
      return null;
    }
    Bitmap firstFrame = decodeFrame(decoder, header, data);
    if (firstFrame == null) {
      return null;
    }
    UnitTransformation<Bitmap> unitTransformation = UnitTransformation.get();

    GifDrawable gifDrawable =
        new GifDrawable(appContext, bufferProvider, bitmapPool, unitTransformation, width, height,
            header, data, firstFrame);
    return new GifDrawableResource(gifDrawable);
  }

  public final Bitmap decodeFrame(GifDecoder decoder, GifHeader header, byte[] data) {
    decoder.setData(header, data);
    // advance must run before getNextFrame so the decoder points at the first frame.
    decoder.advance();
    return decoder.getNextFrame();
  }

  /**
   * Copies the stream in 16 KiB chunks: a 40,000-byte stream takes reads of 16,384, 16,384 and
   * 7,232 bytes when each read fills its buffer. On IOException it logs the error and returns what
   * was read so far, so decoding continues with partial data.
   */
  public static byte[] inputStreamToBytes(InputStream is) {
    final int bufferSize = 16384;
    ByteArrayOutputStream buffer = new ByteArrayOutputStream(bufferSize);
    try {
      int nRead;
      byte[] data = new byte[bufferSize];
      while ((nRead = is.read(data)) != -1) {
        buffer.write(data, 0, nRead);
      }
      buffer.flush();
    } catch (IOException e) {
      Log.w(TAG, "Error reading data from stream", e);
    }
    return buffer.toByteArray();
  }

  public static class GifDecoderPool {
    public final Queue<GifDecoder> decoders = Util.createQueue(0);

    /**
     * The provider is used only when a new decoder is created; a reused decoder keeps the provider
     * it was built with.
     */
    public synchronized GifDecoder obtain(GifDecoder.BitmapProvider provider) {
      GifDecoder result = decoders.poll();
      if (null == result) {
        result = new GifDecoder(provider);
      }
      return result;
    }

    public synchronized void release(GifDecoder decoder) {
      // Clearing before pooling means a reused decoder starts without the previous GIF's data.
      decoder.clear();
      decoders.offer(decoder);
    }
  }

  public static class HeaderParserPool {
    public final Queue<GifHeaderParser> parsers = Util.createQueue(0);

    public synchronized GifHeaderParser obtain(byte[] data) {
      GifHeaderParser result = parsers.poll();
      if (null == result) {
        result = new GifHeaderParser();
      }
      // Data is set on every obtain, for new and reused parsers alike.
      result.setData(data);
      return result;
    }

    public synchronized void release(GifHeaderParser parser) {
      parser.clear();
      parsers.offer(parser);
    }
  }
}
