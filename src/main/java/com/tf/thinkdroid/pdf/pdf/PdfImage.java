/*
 * Turns one image's encoded sample stream into an ImageResult: either a Bitmap drawn row by row,
 * or encoded PNG/JPEG bytes, usually reduced by an integer factor. decode picks a path from the
 * mask flags and the concrete class of source. Each path opens the stream, reads rows, maps
 * samples to ARGB through tables built from imageParams, and writes them into a Bitmap. Every path
 * reports progress through reportProgress and stops when the listener reports a cancel. Several
 * paths record their reduction in downscale, decodeStream may fill colorMatrix, and decodeMasked
 * clears softMask while it recurses. setImage and releaseImage manage the kept result.
 */
package com.tf.thinkdroid.pdf.pdf;

import android.graphics.Bitmap;

import com.tf.thinkdroid.pdf.render.ImageResult;
import com.tf.thinkdroid.pdf.render.PdfRenderListener;
import com.tf.thinkdroid.pdf.render.PredictorEncoder;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.zip.DeflaterOutputStream;

public final class PdfImage {
    /**
     * Built only by decodeStream, for one-channel Separation, DeviceN or inverted-decode images.
     * It stays null on every other path, so null means no color transform was built.
     */
    public float[] colorMatrix;
    /**
     * Copy of the constructor's keys, or null. Each path reads it in its own shape. One-component
     * Flate images use [0] and [1] as an inclusive index range. Three-component paths read six
     * lower/upper bounds and four-component paths read eight. Mask paths use [0]..[2] as the RGB
     * of the painted color.
     */
    public int[] colorKey;
    /**
     * Stored from bpc only; the decode paths take their bit depth from
     * imageParams.bitsPerComponent instead.
     */
    public int bitDepth;
    /**
     * Together with sourceHeight, compared against width and height in decodeMasked. The soft mask
     * is applied only when all sizes agree, because mask rows are read with sourceWidth bits each.
     */
    public int sourceWidth;
    public int sourceHeight;
    /**
     * Reduction factor of the last decode. It is 1 until decodeLzw, decodeBitonal, decodeGray or
     * decodeJpeg overwrites it; the other paths leave it as it was.
     */
    public int downscale;
    /**
     * Sample dimensions of the image, and every row size below is derived from them. For example,
     * a 1-bit row of width 10 takes (10 + 7) / 8 = 2 bytes.
     */
    int width;
    int height;
    /**
     * Result held between decodes. setImage recycles the previous one before replacing it, and the
     * size getters read from here rather than from width and height.
     */
    ImageResult image;
    /**
     * Encoded sample stream. Its concrete class decides which path decode takes, and each path
     * opens and closes it itself.
     */
    PdfInput source;
    /**
     * Color space, component count, bit depth, decode ranges and decode tables; every color lookup
     * table below is built from it through getColor.
     */
    ImageColorSpace imageParams;
    /**
     * When true, decode treats the samples as a stencil and sends them to decodeImageMask before
     * any other test.
     */
    boolean imageMask;
    /**
     * Mask polarity. decodeMasked and decodeImageMask start from it and flip it for JbigStream
     * data, and decodeLzw falls back to it when no decode table applies.
     */
    boolean inverted;
    /**
     * One-bit mask stream read row by row in decodeMasked. While it is non-null, decode sends
     * non-mask images to that method first.
     */
    PdfInput softMask;
    /**
     * True only for three-component images whose decode range differs from the default 0..1 on
     * some component. It keeps such raw images out of decodeStream, and it makes decodeGrayScaled
     * and decodeRgbPixels rescale samples.
     */
    boolean hasDecodeMap;

    /**
     * Stores the parameters as given, except keys, which is cloned so that later writes to the
     * caller's array do not change colorKey. downscale starts at 1, and hasDecodeMap is worked out
     * last.
     */
    public PdfImage(PdfInput input, int w, int h, ImageColorSpace params,
                    int[] keys, boolean imagemask, boolean invert,
                    int bpc, PdfInput smask, int sw, int sh) {
        hasDecodeMap = false;
        source = input;
        width = w;
        height = h;
        imageParams = params;
        if (keys != null) {
            colorKey = keys.clone();
        }
        imageMask = imagemask;
        inverted = invert;
        bitDepth = bpc;
        softMask = smask;
        sourceWidth = sw;
        sourceHeight = sh;
        downscale = 1;
        // Only three-component images can get a decode map. For a range of 1 0 0 1 0 1, red's low
        // end is 1, so hasDecodeMap becomes true at i = 0 and the loop stops. A range of 0 1 0 1 0
        // 1 leaves it false.
        if (imageParams != null) {
            int ncomp = imageParams.numComponents;
            if (ncomp == 3) {
                for (int i = 0; i < ncomp; i++) {
                    if (imageParams.decodeLow[i] != 0.0 ||
                        imageParams.decodeHigh[i] != 1.0) {
                        hasDecodeMap = true;
                        // Returning here leaves the constructor early, which skips nothing because
                        // this test is its last step.
                        return;
                    }
                }
            }
        }
    }

    /**
     * Size of the stored result, not of the source samples; it is 0 before setImage has stored
     * anything.
     */
    public final int getWidth() {
        return image == null ? 0 : image.width;
    }

    public final int getHeight() {
        return image == null ? 0 : image.height;
    }

    /**
     * Null until setImage has stored a result.
     */
    public final Bitmap getBitmap() {
        return image == null ? null : image.bitmap;
    }

    /**
     * Chooses one decoding path per image, and the order of the tests matters. Mask flags win over
     * stream type, and a RawPixelStream with a decode map falls through to the later tests. maxDim
     * and render_size steer the reduction of the bilevel paths, and render_zoom and render_zoom_y
     * set the sampling step of the others. panel_width and panel_height are the start and end
     * values for progress reports. Any Exception or Error thrown inside a path is swallowed, and
     * the result is then null.
     */
    public final ImageResult decode(PdfRenderListener listener,
                                    int maxDim, int render_size,
                                    int render_zoom, int render_zoom_y,
                                    int panel_width, int panel_height) {
        ImageResult imgResult = null;
        try {
            if (imageMask) {
                imgResult = decodeImageMask(listener, maxDim,
                    render_size, render_zoom, render_zoom_y,
                    panel_width, panel_height);
            } else if (softMask != null) {
                // The soft-mask path recurses into decode with softMask cleared, so the color data
                // goes through the remaining tests below.
                imgResult = decodeMasked(listener, maxDim,
                    render_size, render_zoom, render_zoom_y, panel_width);
            } else if (source instanceof CcittStream) {
                // CCITT-coded bilevel data is drawn from run-length coverage. false means the
                // image is painted in gray rather than as a colored stencil.
                imgResult = decodeLzw(listener, maxDim, render_size,
                    false, render_zoom, render_zoom_y, panel_width,
                    panel_height);
            } else if (source instanceof RawPixelStream && !hasDecodeMap) {
                // Raw samples without a decode map. With a decode map they skip this branch and
                // reach decodeByComponents through the last test.
                imgResult = decodeStream(listener, render_zoom,
                    render_zoom_y, panel_width, panel_height);
            } else if (source instanceof FlateDecodeStream &&
                ((FlateDecodeStream) source).params != null &&
                ((FlateDecodeStream) source).params.predictor >= 10 &&
                imageParams.numComponents <= 3 &&
                imageParams.bitsPerComponent ==
                ((FlateDecodeStream) source).params.bitsPerComponent) {
                // Flate data that uses PNG predictors (10 and up) and whose bit depth matches the
                // image can be wrapped into a PNG as it is. The limit of three components keeps it
                // within a palette or RGB PNG.
                imgResult = decodeFlate(render_zoom, render_zoom_y);
            } else if (source instanceof FlateDecodeStream) {
                // Any other Flate data is decoded here by bit depth and component count.
                imgResult = decodeByType(listener, maxDim,
                    render_size, render_zoom, render_zoom_y,
                    panel_width, panel_height);
            } else if (source instanceof JbigStream) {
                // JbigStream images are drawn from reduced coverage; false means gray output, not
                // a stencil.
                imgResult = decodeBitonal(listener, maxDim,
                    false, render_zoom, render_zoom_y,
                    panel_width, panel_height);
            } else if (source instanceof JpxStream) {
                // JPX streams decode their own rows; decodeJpeg only maps and subsamples them.
                imgResult = decodeJpeg(listener, render_zoom,
                    render_zoom_y, panel_width, panel_height);
            } else if (!(source instanceof UnsupportedStream)) {
                // Every other stream except UnsupportedStream goes through the generic
                // per-component path. An UnsupportedStream leaves imgResult null.
                imgResult = decodeByComponents(listener, maxDim,
                    render_size, render_zoom, render_zoom_y,
                    panel_width, panel_height);
            }
        } catch (Exception ex) {
        } catch (Error e) { }
        // Null when no path matched, when a path gave up or was cancelled, or when something was
        // thrown before imgResult was assigned.
        return imgResult;
    }

    /**
     * Draws the image without its soft mask, then clears the alpha of every pixel the 1-bit mask
     * marks. The mask needs a full-resolution image, so the recursive decode asks for zoom 1 by 1.
     * The result is returned unmasked when it comes back smaller or when the mask and image sizes
     * differ. panel_width is passed as both progress ends, so the inner decode never advances the
     * bar.
     */
    private ImageResult decodeMasked(PdfRenderListener listener,
                                     int maxDim, int render_size,
                                     int render_zoom, int render_zoom_y,
                                     int panel_width) {
        PdfInput saved_stream = softMask;
        // Cleared before recursing so decode does not choose this path again, and restored right
        // after so later decodes still see the mask.
        softMask = null;
        ImageResult imgResult = decode(listener, maxDim, render_size, 1,
            1, panel_width, panel_width);
        softMask = saved_stream;

        // Masking needs one mask bit per result pixel on the same grid. A subsampled result, or a
        // mask of another size, is returned without masking.
        if (imgResult.width != width ||
            sourceWidth != width || sourceHeight != height) {
            return imgResult;
        }
        try {
            Bitmap color = imgResult.bitmap;
            Bitmap render = Bitmap.createBitmap(width, height,
                    Bitmap.Config.ARGB_8888);
            // Bytes per mask row, rounded up to whole bytes; a 10-pixel mask row takes (10 + 7) /
            // 8 = 2 bytes.
            int step_size = (sourceWidth + 7) / 8;
            byte[] mask_data = new byte[step_size];
            softMask.open();
            // JbigStream masks are read with the opposite bit sense, so their polarity is flipped
            // before use.
            boolean mask_inverted = inverted;
            if (softMask instanceof JbigStream) {
                mask_inverted ^= true;
            }
            // Seven spare slots let the unrolled loop write all eight pixels of the last mask
            // byte. With width 10, the second byte writes indices 8..15, which lie inside the
            // 17-slot array. setPixels copies only the first width values, so the spare slots
            // never reach the bitmap.
            int[] pixel_array = new int[width + 7];
            int ptr1;
            int ptr2;
            // For each row, the color row is copied out, one mask row is read, alpha is cleared
            // where the mask says so, and the row is written into the new ARGB bitmap.
            for (int offset = 0; offset < height; ++offset) {
                // Copies exactly one row of the unmasked bitmap into pixel_array.
                color.getPixels(pixel_array, 0, width, 0, offset, width, 1);
                softMask.read(mask_data, 0, step_size);
                // With inverted polarity, a 0 bit hides a pixel. A byte of all ones (-1) hides
                // none of its eight pixels and is skipped at once.
                if (mask_inverted) {
                    ptr1 = 0;
                    ptr2 = 0;
                    while (ptr1 < width) {
                        byte mask_word = mask_data[ptr2];
                        if (mask_word != -1) {
                            if ((mask_word & 0x80) == 0) {
                                // Clearing the top byte makes the pixel fully transparent but
                                // keeps its RGB; for example, 0xFF336699 becomes 0x00336699.
                                pixel_array[ptr1] &= 0xFFFFFF;
                            }
                            if ((mask_word & 0x40) == 0) {
                                pixel_array[ptr1 + 1] &= 0xFFFFFF;
                            }
                            if ((mask_word & 0x20) == 0) {
                                pixel_array[ptr1 + 2] &= 0xFFFFFF;
                            }
                            if ((mask_word & 0x10) == 0) {
                                pixel_array[ptr1 + 3] &= 0xFFFFFF;
                            }
                            if ((mask_word & 0x8) == 0) {
                                pixel_array[ptr1 + 4] &= 0xFFFFFF;
                            }
                            if ((mask_word & 0x4) == 0) {
                                pixel_array[ptr1 + 5] &= 0xFFFFFF;
                            }
                            if ((mask_word & 0x2) == 0) {
                                pixel_array[ptr1 + 6] &= 0xFFFFFF;
                            }
                            if ((mask_word & 0x1) == 0) {
                                pixel_array[ptr1 + 7] &= 0xFFFFFF;
                            }
                        }
                        // Eight pixels per mask byte: ptr1 walks pixels and ptr2 walks bytes.
                        ptr1 += 8;
                        ++ptr2;
                    }
                } else {
                    // Normal polarity: a set bit hides the pixel, and a zero byte leaves all eight
                    // visible.
                    ptr1 = 0;
                    ptr2 = 0;
                    while (ptr1 < width) {
                        byte mask_word = mask_data[ptr2];
                        if (mask_word != 0) {
                            if ((mask_word & 0x80) != 0) {
                                pixel_array[ptr1] &= 0xFFFFFF;
                            }
                            if ((mask_word & 0x40) != 0) {
                                pixel_array[ptr1 + 1] &= 0xFFFFFF;
                            }
                            if ((mask_word & 0x20) != 0) {
                                pixel_array[ptr1 + 2] &= 0xFFFFFF;
                            }
                            if ((mask_word & 0x10) != 0) {
                                pixel_array[ptr1 + 3] &= 0xFFFFFF;
                            }
                            if ((mask_word & 0x8) != 0) {
                                pixel_array[ptr1 + 4] &= 0xFFFFFF;
                            }
                            if ((mask_word & 0x4) != 0) {
                                pixel_array[ptr1 + 5] &= 0xFFFFFF;
                            }
                            if ((mask_word & 0x2) != 0) {
                                pixel_array[ptr1 + 6] &= 0xFFFFFF;
                            }
                            if ((mask_word & 0x1) != 0) {
                                pixel_array[ptr1 + 7] &= 0xFFFFFF;
                            }
                        }
                        ptr1 += 8;
                        ++ptr2;
                    }
                }
                render.setPixels(pixel_array, 0, width, 0, offset, width, 1);
            }
            softMask.close();
            // The unmasked bitmap is recycled only after the masked one is complete. An exception
            // before this point returns the unmasked result, and one thrown while building the new
            // result leaves null.
            imgResult.recycle();
            imgResult = null;
            // Masked output is kept as PNG at quality 100, a format that carries the alpha
            // channel, with the caller's zoom values.
            imgResult = new ImageResult(render,
                    Bitmap.CompressFormat.PNG, 100, width, height,
                    render_zoom, render_zoom_y, true);
        } catch (IllegalArgumentException | IOException ex) {
        } catch (Error e) {
        }
        return imgResult;
    }

    /**
     * Paints a CCITT-coded bilevel image reduced by xStep by yStep. Each output pixel sums a fixed
     * weight for every painted source pixel it covers. The sum becomes either a gray level or,
     * when force_render is set for image masks, the alpha of a solid color. The decoder supplies
     * each line as change positions, and only every other span between changes is painted,
     * starting at Subsampler.runIndex.
     */
    private ImageResult decodeLzw(PdfRenderListener listener,
                                  int maxDim, int render_size,
                                  boolean force_render,
                                  int render_zoom, int render_zoom_y,
                                  int panel_width, int panel_height) {
        // Decides which bit value counts as paint. It uses the image's decode table when there is
        // one and this is not a mask; otherwise it uses the inverted flag.
        boolean white_is_zero;
        if (!force_render && imageParams != null) {
            white_is_zero = imageParams.decodeTable[0][0] != 0;
        } else {
            white_is_zero = inverted;
        }

        CcittStream render_stream = (CcittStream) source;
        ImageResult img_result = null;
        try {
            render_stream.open();
            // Subsampler picks the step sizes from the image and target sizes and records which
            // run parity is painted. It also owns the run buffer and the row counter used below.
            Subsampler sampler = new Subsampler(render_stream, width,
                    height, maxDim, render_size, white_is_zero);

            int new_width = sampler.sampledWidth;
            int new_height = sampler.sampledHeight;

            // Reduction actually reached, rounded up. Width 1000 with xStep 3 gives new_width 334
            // and downscale (1000 + 333) / 334 = 3.
            downscale = (width + new_width - 1) / new_width;

            // For masks, the paint color is built from colorKey[0..2] as 0x00RRGGBB. Alpha stays
            // zero so that coverage can be placed into the alpha byte later.
            int transparent_color = 0;
            if (force_render) {
                transparent_color = (colorKey[0] << 16) +
                    (colorKey[1] << 8) + colorKey[2];
            }

            // per-pixel coverage accumulated over the sampled source rows
            int[] coverage = new int[new_width];
            // line_1 is scratch for rows that have paint. empty_line stays all zero and is copied
            // into coverage to clear it. line_2 holds the background row.
            int[] line_1 = new int[new_width];
            int[] empty_line = new int[new_width];
            int[] line_2 = new int[new_width];
            // -1 means no line has yet been decoded for the current source row.
            int run_count = -1;

            // Background: the transparent paint color for masks, opaque white (0xFFFFFFFF)
            // otherwise.
            if (force_render) {
                Arrays.fill(line_2, transparent_color);
            } else {
                Arrays.fill(line_2, 0xFFFFFFFF);
            }

            // ARGB_4444 keeps an alpha channel, which mask output needs, at four bits per channel.
            Bitmap render = Bitmap.createBitmap(new_width, new_height,
                    Bitmap.Config.ARGB_4444);

            int progress = 0;

            // Each output row consumes yStep source rows. Coverage is cleared first, and run_level
            // stays true while no paint has been seen, so the plain background row can be written.
            for (int offset = 0; offset < new_height; ++offset) {
                System.arraycopy(empty_line, 0, coverage, 0, new_width);
                int run_limit = 0;
                boolean run_level = true;

                for (int l = 0; l < sampler.yStep; ++l) {
                    // Rows past the image height, reached when height is not a multiple of yStep,
                    // decode nothing.
                    if (sampler.rowCount < sampler.height) {
                        CcittStream decoder = sampler.decoder;
                        short[] runs = sampler.runs;
                        if (!decoder.endOfData) {
                            // decodeLine returns the number of change positions in the new line,
                            // or -1 when none was produced. The positions are then copied into the
                            // subsampler's run buffer.
                            int changes = decoder.decodeLine();
                            if (changes != -1) {
                                decoder.lineCount++;
                                System.arraycopy(decoder.changes, 0, runs, 0, changes);
                                run_count = changes;
                            }
                        }
                        // There is paint when at least one start/end pair remains from the
                        // starting parity, so the row must be built in line_1 rather than taken
                        // from the background.
                        if (sampler.runIndex < run_count - 1) {
                            run_limit = run_count;
                            run_level = false;
                        } else {
                            run_limit = run_count;
                        }
                    }

                    // Pairs (runs[i], runs[i+1]) are painted from runIndex onward. runIndex 0
                    // paints the spans between changes 0-1, 2-3 and so on, while runIndex 1 paints
                    // 1-2, 3-4.
                    int run_index = sampler.runIndex;

                    // Weights keep a fully painted block below 256. One pixel gives 0xFF, 2 by 1
                    // gives 2 x 0x7F = 254, 2 by 2 gives 4 x 0x3F = 252, 3 by 3 gives 9 x 0x1C =
                    // 252, and 4 by 4 gives 16 x 0x0F = 240.
                    if (sampler.xStep == 1) {
                        for (; run_index < run_limit - 1;) {
                            int run_start = sampler.runs[run_index++];
                            int run_end = sampler.runs[run_index++];
                            for (int i = run_start; i < run_end; ++i) {
                                coverage[i] = 0xFF;
                            }
                        }
                    } else if (sampler.xStep == 2) {
                        if (sampler.yStep == 1) {
                            for (; run_index < run_limit - 1;) {
                                int run_start = sampler.runs[run_index++];
                                int run_end = sampler.runs[run_index++];
                                for (int i = run_start; i < run_end; ++i) {
                                    coverage[i / 2] += 0x7F;
                                }
                            }
                        } else {
                            for (; run_index < run_limit - 1;) {
                                int run_start = sampler.runs[run_index++];
                                int run_end = sampler.runs[run_index++];
                                for (int i = run_start; i < run_end; ++i) {
                                    coverage[i / 2] += 0x3F;
                                }
                            }
                        }
                    } else if (sampler.xStep == 3) {
                        for (; run_index < run_limit - 1;) {
                            int run_start = sampler.runs[run_index++];
                            int run_end = sampler.runs[run_index++];
                            for (int i = run_start; i < run_end; ++i) {
                                coverage[i / 3] += 0x1C;
                            }
                        }
                    } else if (sampler.xStep == 4) {
                        for (; run_index < run_limit - 1;) {
                            int run_start = sampler.runs[run_index++];
                            int run_end = sampler.runs[run_index++];
                            for (int i = run_start; i < run_end; ++i) {
                                coverage[i / 4] += 0x0F;
                            }
                        }
                    } else if (sampler.xStep == 8) {
                        // In an 8 by 8 block, 64 pixels at weight 4 would reach 256. So rows 0 to
                        // 6 add 4 and row 7 adds 3: 7 x 8 x 4 + 8 x 3 = 248.
                        for (; run_index < run_limit - 1;) {
                            int run_start = sampler.runs[run_index++];
                            int run_end = sampler.runs[run_index++];
                            if (l < 7) {
                                for (int i = run_start; i < run_end; ++i) {
                                    coverage[i / 8] += 0x04;
                                }
                            } else {
                                for (int i = run_start; i < run_end; ++i) {
                                    coverage[i / 8] += 0x03;
                                }
                            }
                        }
                    }
                    // Moves to the next source row and forgets its runs, so they are not painted
                    // again for the following row.
                    ++sampler.rowCount;
                    run_count = -1;
                }
                // Rows with paint start from a copy of the background and overwrite only the
                // pixels that have coverage.
                if (!run_level) {
                    System.arraycopy(line_2, 0, line_1, 0, new_width);
                    if (force_render) {
                        for (int i = 0; i < new_width; ++i) {
                            int value = coverage[i];
                            if (value != 0) {
                                // Multiplying by 0x1000000 moves coverage into the alpha byte.
                                // Full 2 by 2 coverage of 252 over color 0x00112233 gives
                                // 0xFC112233.
                                line_1[i] = value * 0x1000000 | line_1[i];
                            }
                        }
                    } else {
                        for (int i = 0; i < new_width; ++i) {
                            int value = coverage[i];
                            if (value != 0) {
                                // Gray rows invert the coverage after copying it into all three
                                // channels. Coverage 252 gives ~0x00FCFCFC = 0xFF030303, nearly
                                // black and opaque, while uncovered pixels keep the white
                                // background.
                                line_1[i] = ~(value * 0x10101);
                            }
                        }
                    }
                    render.setPixels(line_1, 0, new_width, 0, offset,
                            new_width, 1);
                } else {
                    render.setPixels(line_2, 0, new_width, 0, offset,
                            new_width, 1);
                }
                // Progress and cancellation are checked every eight output rows. A cancelled
                // render is recycled, and the method returns null.
                if (offset % 8 == 0) {
                    progress = reportProgress(listener, offset,
                            new_height, progress, panel_width, panel_height);
                    if (listener != null && listener.pdfCancelled()) {
                        render.recycle();
                        render = null;
                        break;
                    }
                }
                run_count = -1;
            }

            if (render != null) {
                // Zoom values are divided by the reduction actually used, and the height factor
                // never drops below 1. render_zoom 4 with downscale 3 gives ceil(4 / 3) = 2, and
                // render_zoom_y 2 gives max(0, 1) = 1.
                int imageWidth = (int) Math.ceil((float) render_zoom / downscale);
                int imageHeight = Math.max(render_zoom_y / downscale, 1);
                return new ImageResult(render,
                        Bitmap.CompressFormat.PNG,
                        80, new_width, new_height,
                        imageWidth, imageHeight, true);
            }
            return null;
        } catch (IllegalArgumentException ex) {
        } catch (OutOfMemoryError ex) {
        }
        // Reached only after an IllegalArgumentException or OutOfMemoryError, so the result is
        // null.
        return img_result;
    }

    /**
     * Handles raw samples that need no decode map. All bytes are read from the base input first,
     * and the result then depends on the component count. One to three components (except
     * three-component ICC) are returned as the raw bytes. Four components are drawn into an
     * ARGB_8888 bitmap with power-of-two sampling. Three-component ICC samples are resolved pixel
     * by pixel at full size.
     */
    private ImageResult decodeStream(PdfRenderListener listener,
                                     int render_zoom, int render_zoom_y,
                                     int panel_width, int panel_height) {
        int color_channels = imageParams.numComponents;
        int render_region_width = width;
        int render_region_height = height;
        double[] decode_high = imageParams.decodeHigh;
        boolean cancelled = false;
        boolean inverted_decode;
        // A negative upper decode bound on the first component marks the samples as inverted.
        if (decode_high[0] < 0.0) {
            inverted_decode = true;
        } else {
            inverted_decode = false;
        }
        ColorSpace cs = imageParams.colorSpace;
        // One-channel images in a Separation or DeviceN space, or with inverted decoding, get a
        // color matrix instead of converted pixels. The raw bytes are returned, and the matrix
        // carries the mapping from sample to color.
        if (color_channels == 1 && (inverted_decode || cs instanceof SeparationColorSpace
                || cs instanceof DeviceNColorSpace)) {
            // 4x5 color matrix mapping the sample range onto the colors of its two ends
            colorMatrix = new float[20];
            // The plain invert matrix is used for a Separation named Black, for a DeviceN whose
            // first colorant is Black, or for any other inverted one-channel image. In all other
            // cases, the colors of sample 0 and sample 255 are looked up and interpolated.
            boolean black_only = cs instanceof SeparationColorSpace
                    ? !inverted_decode && ((SeparationColorSpace) cs).name.equals("Black")
                    : cs instanceof DeviceNColorSpace
                            ? !inverted_decode && ((DeviceNColorSpace) cs).names[0].equals("Black")
                            : inverted_decode;
            if (black_only) {
                // Each of R, G and B becomes 255 minus itself (scale -1, with offset 255 at
                // indices 4, 9 and 14), and alpha is copied through index 18. Sample 0 therefore
                // shows white and sample 255 black.
                colorMatrix[0] = -1.0F;
                colorMatrix[4] = 255.0F;
                colorMatrix[6] = -1.0F;
                colorMatrix[9] = 255.0F;
                colorMatrix[12] = -1.0F;
                colorMatrix[14] = 255.0F;
                colorMatrix[18] = 1.0F;
            } else {
                // Looks up the colors at both ends of the sample range: byte 0 and byte -1, which
                // is sample 255.
                byte[] map_color = {0};
                ColorValue low = imageParams.getColor(map_color);
                int low_red = FixedValues.unitToByte(low.red) & 0xff;
                int low_green = FixedValues.unitToByte(low.green) & 0xff;
                int low_blue = FixedValues.unitToByte(low.blue) & 0xff;
                map_color[0] = -1;
                ColorValue high = imageParams.getColor(map_color);
                int high_red = FixedValues.unitToByte(high.red) & 0xff;
                int high_green = FixedValues.unitToByte(high.green) & 0xff;
                int high_blue = FixedValues.unitToByte(high.blue) & 0xff;
                // Builds a linear map per channel from the two end colors. Low red 255 and high
                // red 0 give scale (0 - 255) / 255 = -1 and offset 255, the same as the invert
                // case.
                colorMatrix[0] = (high_red - low_red) / 255.0F;
                colorMatrix[4] = low_red;
                colorMatrix[6] = (high_green - low_green) / 255.0F;
                colorMatrix[9] = low_green;
                colorMatrix[12] = (high_blue - low_blue) / 255.0F;
                colorMatrix[14] = low_blue;
                colorMatrix[18] = 1.0F;
            }
            // The matrix now carries the inversion, so the bytes must not be inverted again when
            // rows are read.
            inverted_decode = false;
        }
        byte[] data;
        ImageResult img_result;
        try {
            PdfInput pixel_source = source.getBaseInput();
            int progress;
            // A RandomAccessStream is read in one call, and progress starts at zero.
            if (pixel_source instanceof RandomAccessStream) {
                RandomAccessStream ris = (RandomAccessStream) pixel_source;
                ris.open();
                data = ris.readAll();
                ris.close();
                progress = 0;
            } else if (pixel_source instanceof StreamedInput) {
                // Reading a streamed input uses the first half of the progress range, and drawing
                // continues from the midpoint. With ends 0 and 1000, reading reports up to 500.
                int mid_progress = (panel_width + panel_height) / 2;
                StreamedInput input = (StreamedInput) pixel_source;
                input.open();
                ByteArrayOutputStream baos = new ByteArrayOutputStream(1024);
                int total = input.getBaseInput().getLength();
                int read_count = 0;
                int since_update = 0;
                progress = 0;
                // Copies byte by byte and reports progress after each run of more than 3000 bytes,
                // measured against the base input's total length. A cancel stops the copy and
                // makes the method return null.
                while (true) {
                    int ch = input.read();
                    if (ch == -1) {
                        cancelled = false;
                        break;
                    }
                    baos.write((byte) ch);
                    read_count++;
                    since_update++;
                    if (since_update <= 3000) {
                        continue;
                    }
                    progress = reportProgress(listener, read_count, total,
                            progress, panel_width, mid_progress);
                    if (listener != null && listener.pdfCancelled()) {
                        cancelled = true;
                        break;
                    }
                    since_update = 0;
                }
                input.close();
                data = !cancelled ? baos.toByteArray() : null;
                // Later row progress starts where reading stopped.
                panel_width = mid_progress;
            } else {
                if (pixel_source instanceof ByteInput) {
                    data = ((ByteInput) pixel_source).readAll();
                } else {
                    data = null;
                }
                cancelled = false;
                progress = 0;
            }
            if (cancelled) {
                return null;
            }
            // The collected bytes are wrapped in a fresh RawPixelStream so rows can be read again
            // from the start.
            RawPixelStream pixels = new RawPixelStream(
                    new ByteInput(data, 0, data.length, null), -1);
            // One to three components, except three-component ICC, are not drawn here. Progress
            // jumps straight to its end value, and img_result stays null so the raw bytes are
            // wrapped further down.
            if (color_channels <= 3 && (color_channels != 3 ||
                    !(cs instanceof ColorSpaceIcc))) {
                if (listener != null && panel_height > 0) {
                    listener.pdfUpdate(8, panel_height);
                }
                img_result = null;
            } else if (color_channels == 4) {
                // The sampling step is the largest of 8, 4 or 2 that does not exceed
                // render_zoom_y, or render_zoom_y itself if that is below 2. A value of 5 gives 4,
                // so a 1001-pixel row becomes 1001 / 4 = 250 pixels, truncated.
                int scale;
                if (render_zoom_y >= 8) {
                    scale = 8;
                } else if (render_zoom_y >= 4) {
                    scale = 4;
                } else if (render_zoom_y >= 2) {
                    scale = 2;
                } else {
                    scale = render_zoom_y;
                }
                render_region_width = width / scale;
                render_region_height = height / scale;

                int[] render_data = new int[render_region_width + 1];
                Bitmap render = Bitmap.createBitmap(render_region_width,
                        render_region_height, Bitmap.Config.ARGB_8888);
                pixels.open();
                for (int offset = 0; offset < render_region_height; ++offset) {
                    // readRow fills one output row, applying the sampling step and the inversion
                    // flag, and the row is then copied into the bitmap.
                    pixels.readRow(render_data, inverted_decode, scale);
                    render.setPixels(render_data, 0, render_region_width, 0,
                            offset, render_region_width, 1);
                    if (offset % 8 == 0) {
                        progress = reportProgress(listener, offset,
                                render_region_height, progress,
                                panel_width, panel_height);
                        if (listener != null && listener.pdfCancelled()) {
                            render.recycle();
                            data = null;
                            render = null;
                            break;
                        }
                    }
                }
                pixels.close();
                if (render != null) {
                    // The result is marked JPEG at quality 80. Its width factor is
                    // ceil(render_zoom / scale), and its height factor is fixed at 1.
                    int imageWidth = (int) Math.ceil((float) render_zoom / scale);
                    img_result = new ImageResult(render,
                            Bitmap.CompressFormat.JPEG, 80,
                            render_region_width, render_region_height,
                            imageWidth, 1, true);
                } else {
                    img_result = null;
                }
            } else {
                // Remaining case, mainly three-component ICC, drawn at full size into RGB_565,
                // which has no alpha.
                render_region_width = width / 1;
                render_region_height = height / 1;
                int[] render_data = new int[render_region_width + 1];
                Bitmap render = Bitmap.createBitmap(render_region_width,
                        render_region_height, Bitmap.Config.RGB_565);
                pixels.open();
                if (color_channels == 3) {
                    boolean row_cancelled = false;
                    if (cs instanceof ColorSpaceIcc) {
                        // Each pixel's three samples go through the decode tables into a
                        // FixedValues triple, and the ICC space resolves that triple to RGB. Each
                        // channel is then scaled to a byte and packed with opaque alpha.
                        FixedValues color = new FixedValues();
                        int[][] table = imageParams.decodeTable;
                        for (int offset = 0; offset < render_region_height; ++offset) {
                            for (int x = 0; x < render_region_width; ++x) {
                                color.values[0] = table[0][pixels.read()];
                                color.values[1] = table[1][pixels.read()];
                                color.values[2] = table[2][pixels.read()];
                                ColorValue value = cs.resolve(color);
                                render_data[x] = -16777216
                                        + ((FixedValues.unitToByte(value.red) & 0xff) << 16)
                                        + ((FixedValues.unitToByte(value.green) & 0xff) << 8)
                                        + (FixedValues.unitToByte(value.blue) & 0xff);
                            }
                            render.setPixels(render_data, 0, render_region_width,
                                    0, offset, render_region_width, 1);
                            if (offset % 8 == 0) {
                                // Progress uses height as the total, which equals the row count
                                // here because this branch never subsamples.
                                progress = reportProgress(listener, offset,
                                        height, progress, panel_width, panel_height);
                                if (listener != null && listener.pdfCancelled()) {
                                    row_cancelled = true;
                                    break;
                                }
                            }
                        }
                    } else {
                        for (int offset = 0; offset < render_region_height; ++offset) {
                            for (int x = 0; x < render_region_width; ++x) {
                                render_data[x] = -16777216 + ((byte) pixels.read() << 16)
                                        + ((byte) pixels.read() << 8) + (byte) pixels.read();
                            }
                            render.setPixels(render_data, 0, render_region_width,
                                    0, offset, render_region_width, 1);
                            if (offset % 8 == 0) {
                                progress = reportProgress(listener, offset,
                                        height, progress, panel_width, panel_height);
                                if (listener != null && listener.pdfCancelled()) {
                                    row_cancelled = true;
                                    break;
                                }
                            }
                        }
                    }
                    if (row_cancelled) {
                        data = null;
                        render = null;
                    }
                } else {
                    data = null;
                }
                pixels.close();
                // Full-size result, marked JPEG at quality 80 with zoom factors 1 and 1.
                img_result = render != null
                        ? new ImageResult(render, Bitmap.CompressFormat.JPEG, 80,
                                render_region_width, render_region_height, 1, 1, true)
                        : null;
            }
        } catch (OutOfMemoryError ex) {
            return null;
        }
        // When bytes were read but no bitmap was built, the raw bytes become the result, at the
        // full sample size and with the caller's zoom. An OutOfMemoryError at that point leaves
        // null.
        if (img_result == null && data != null) {
            try {
                return new ImageResult(data, render_region_width,
                        render_region_height, render_zoom, render_zoom_y, true);
            } catch (OutOfMemoryError ex) {
                return img_result;
            }
        }
        return img_result;
    }

    /**
     * Turns Flate data that already uses PNG row predictors into a PNG without decoding its rows.
     * The base input's bytes go to PredictorEncoder unchanged, with the same flag that
     * decodeGrayScaled uses for bytes it has deflated itself. One-component images also get a
     * palette.
     */
    private ImageResult decodeFlate(int render_zoom, int render_zoom_y) {
        int image_depth = imageParams.bitsPerComponent;
        int n_components = imageParams.numComponents;

        PdfInput render_source = source.getBaseInput();
        ImageResult img_result = null;
        try {
            byte[] render_source_ba;
            // The whole input is read in one call where its type allows it; any other input is
            // copied byte by byte until read returns -1.
            if (render_source instanceof RandomAccessStream) {
                RandomAccessStream ris = (RandomAccessStream) render_source;
                ris.open();
                render_source_ba = ris.readAll();
                ris.close();
            } else if (render_source instanceof ByteInput) {
                render_source_ba = ((ByteInput) render_source).readAll();
            } else {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                render_source.open();
                int ch = 0;
                while (true) {
                    ch = render_source.read();
                    if (ch == -1) {
                        break;
                    }
                    baos.write((byte)ch);
                }
                render_source.close();
                render_source_ba = baos.toByteArray();
            }
            byte[] clut = null;
            // Palette size: 2 entries for 1-bit, 16 for 4-bit, and 256 otherwise, 2-bit included.
            // Indexed spaces use abs(decodeHigh[0]) + 1 instead, so 15 there gives 16 entries.
            if (n_components == 1) {
                int lookup_entries = 256;
                if (image_depth == 4) {
                    lookup_entries = 16;
                } else if (image_depth == 1) {
                    lookup_entries = 2;
                }
                if (imageParams.colorSpace instanceof IndexedColorSpace) {
                    lookup_entries = Math.abs((int) imageParams.decodeHigh[0]) + 1;
                }
                // Three bytes per entry, R then G then B, each scaled from getColor's unit value
                // to a byte.
                clut = new byte[lookup_entries * 3];
                byte[] map_color = new byte[1];
                int j = 0;
                for (int i = 0; i < lookup_entries; ++i) {
                    map_color[0] = (byte)i;
                    ColorValue value = imageParams.getColor(map_color);
                    clut[j++] = (byte)(FixedValues.unitToByte(value.red) & 0xFF);
                    clut[j++] = (byte)(FixedValues.unitToByte(value.green) & 0xFF);
                    clut[j++] = (byte)(FixedValues.unitToByte(value.blue) & 0xFF);
                }
            }
            PredictorEncoder encoder = new PredictorEncoder(width,
                    height, image_depth, n_components);
            // Sized to the input plus 1024 bytes of headroom.
            ByteArrayOutputStream baos = new ByteArrayOutputStream(
                    render_source_ba.length + 1024);
            encoder.encode(new DataOutputStream(baos),
                    render_source_ba, render_source_ba.length,
                    true, clut, null, false, false);
            byte[] pngdata = baos.toByteArray();
            if (pngdata != null) {
                // The result holds encoded PNG bytes at the full sample size with the caller's
                // zoom factors. An IOException or OutOfMemoryError leaves null.
                img_result = new ImageResult(pngdata, width, height,
                        render_zoom, render_zoom_y, true);
            }
        } catch (IOException ex) {
        } catch (OutOfMemoryError ex) { }
        return img_result;
    }

    /**
     * Decodes Flate images for which the PNG fast path does not apply. It forwards 1-bit gray,
     * four components, other component counts and plain 8-bit data to other methods. The rest is
     * drawn here by nearest sampling: every dsf-th row and column is kept, where dsf is the larger
     * zoom value.
     */
    private ImageResult decodeByType(PdfRenderListener listener,
                                     int maxDim, int render_size,
                                     int render_zoom, int render_zoom_y,
                                     int panel_width, int panel_height) {
        int image_depth = imageParams.bitsPerComponent;
        int color_channels = imageParams.numComponents;
        ColorSpace cs = imageParams.colorSpace;

        ImageResult img_result;

        // 1-bit gray goes to coverage-based scaling. Four components go to decodeCmyk for 1 bit
        // and to decodeRgb otherwise. Component counts other than 1 and 3 use the generic path.
        if (image_depth == 1 && color_channels == 1) {
            img_result = decodeGray(listener, maxDim, render_size,
                    render_zoom, render_zoom_y, panel_width, panel_height);
        } else if (color_channels == 4) {
            img_result = image_depth == 1
                    ? decodeCmyk(listener, render_zoom, render_zoom_y, panel_width, panel_height)
                    : decodeRgb(listener, render_zoom, render_zoom_y, panel_width, panel_height);
        } else if (color_channels != 1 && color_channels != 3) {
            img_result = decodeByComponents(listener, maxDim,
                    render_size, render_zoom, render_zoom_y,
                    panel_width, panel_height);
        } else if (colorKey == null && image_depth == 8
                && ((FlateDecodeStream) source).predictor != 2
                && (color_channels == 3 && cs.getFamily() == 2
                    || color_channels == 1 && cs.getFamily() == 0)) {
            // 8-bit data with no color key, no horizontal differencing and a color family matching
            // the tests above (family 2 for three components, 0 for one) is re-deflated into a PNG
            // by decodeGrayScaled.
            img_result = decodeGrayScaled(render_zoom, render_zoom_y);
        } else {
            // Bytes per source row, with bits rounded up. Width 10 with one 4-bit component is 40
            // bits, so 5 bytes.
            int line_size = ((width * color_channels * image_depth) + 7) / 8;
            int render_region_width = width, render_region_height = height;
            try {
                FlateDecodeStream flsi = (FlateDecodeStream)source;
                flsi.open();
                // Both axes use the larger zoom value as the sampling step.
                int dsf = Math.max(render_zoom, render_zoom_y);
                Bitmap render = null;
                if (color_channels == 1) {
                    // One lookup entry per possible sample value, or abs(decodeHigh[0]) + 1
                    // entries for Indexed spaces.
                    int lookup_entries = 1 << image_depth;
                    if (imageParams.colorSpace instanceof IndexedColorSpace) {
                        lookup_entries = Math.abs((int) imageParams.decodeHigh[0]) + 1;
                    }
                    int[] rgb_lut = new int[lookup_entries];
                    byte[] map_color = new byte[1];
                    for (int i = 0; i < lookup_entries; ++i) {
                        map_color[0] = (byte)i;
                        ColorValue value = imageParams.getColor(map_color);
                        int rgb = ((FixedValues.unitToByte(value.red) & 0xFF) << 16) +
                            ((FixedValues.unitToByte(value.green) & 0xFF) << 8) +
                            (FixedValues.unitToByte(value.blue) & 0xFF);
                        // color-keyed entries stay fully transparent
                        if (colorKey == null || i < colorKey[0] || i > colorKey[1]) {
                            // Subtracting 0x1000000 sets the alpha byte to 0xFF for any 24-bit
                            // color; 0x123456 becomes 0xFF123456. Entries inside the key range
                            // stay 0, which is transparent.
                            rgb_lut[i] = rgb - 0x1000000;
                        }
                    }
                    // Only 8, 4 and 2 bits per sample are drawn. Any other depth leaves render
                    // null, and the method returns null.
                    if (image_depth == 8 || image_depth == 4 ||
                        image_depth == 2) {
                        int skip = dsf - 1;
                        // Output size rounds up, so a partial last block still gets a pixel; width
                        // 100 with dsf 3 gives 34.
                        render_region_width = (width + skip) / dsf;
                        render_region_height = (height + skip) / dsf;
                        int[] render_data = new int[render_region_width];
                        // RGB_565 has no alpha, so keyed images use ARGB_4444 to keep their
                        // transparent pixels.
                        render = Bitmap.createBitmap(render_region_width,
                                render_region_height, colorKey == null
                                ? Bitmap.Config.RGB_565
                                : Bitmap.Config.ARGB_4444);
                        byte[] line_data = new byte[line_size + 32];
                        int step = 0;
                        int progress = 0;
                        // Every source row is read so the stream stays in step. Only rows with
                        // offset % dsf == 0 are drawn, into output row step.
                        for (int offset = 0; offset < height; ++offset) {
                            flsi.read(line_data, 0, line_size);
                            if (offset % dsf == 0) {
                                if (image_depth == 8) {
                                    // Without differencing, the sample at every dsf-th byte is
                                    // looked up directly.
                                    if (flsi.predictor != 2) {
                                        int mark = 0;
                                        for (int index = 0; index < render_region_width; ++index) {
                                            render_data[index] = rgb_lut[line_data[mark] & 0xFF];
                                            mark += skip + 1;
                                        }
                                    } else {
                                        // horizontal differencing: accumulate the deltas
                                        int v = line_data[0];
                                        // v sums every byte up to the sampled one. With dsf 2 and
                                        // bytes 10, 5, 3, output 0 is 10 and output 1 is 10 + 5 +
                                        // 3 = 18. Masking with 0xFF wraps the sum the way byte
                                        // arithmetic would.
                                        render_data[0] = rgb_lut[v & 0xFF];
                                        int mark = skip + 1;
                                        int i = 1;
                                        int index = 1;
                                        for (; index < render_region_width; ++index) {
                                            while (i <= mark) {
                                                v += line_data[i++];
                                            }
                                            render_data[index] = rgb_lut[v & 0xFF];
                                            mark += skip + 1;
                                        }
                                    }
                                } else if (image_depth == 4) {
                                    // Four-bit samples, two per byte, high nibble first; n is 1
                                    // when the next sample starts a new byte. After each pixel,
                                    // the skip loop steps over dsf - 1 nibbles and loads a byte
                                    // whenever it crosses into one. With dsf 3 the pixels are
                                    // nibbles 0, 3 and 6, so the second pixel is the low nibble of
                                    // byte 1.
                                    int pixel_index = 0;
                                    int n = 1;
                                    int p = 0;
                                    int index = 0;
                                    int v = 0;
                                    for (; pixel_index < render_region_width; ++pixel_index) {
                                        if (n != 0) {
                                            v = line_data[p++];
                                            render_data[index++] = rgb_lut[(v >>> 4) & 0xF];
                                            n = 0;
                                        } else {
                                            render_data[index++] = rgb_lut[v & 0xF];
                                            n = 1;
                                        }
                                        int m = skip;
                                        for (; m > 0; --m) {
                                            if (n != 0) {
                                                v = line_data[p++];
                                            }
                                            n = 1 - n;
                                        }
                                    }
                                } else if (image_depth == 2) {
                                    // Two-bit samples, four per byte from the top bits down. n is
                                    // the position within the current byte, and case 0 loads a new
                                    // byte. The skip loop advances n by dsf - 1 positions and
                                    // loads a byte each time n wraps to 0. With dsf 2 the pixels
                                    // taken are samples 0, 2, 4 and 6.
                                    int n = 0;
                                    int index = 0;
                                    int v = 0;
                                    int p = 0;
                                    for (int i = 0; i < render_region_width; ++i) {
                                        switch (n) {
                                            case 0:
                                                v = line_data[p];
                                                render_data[index] = rgb_lut[(v >>> 6) & 3];
                                                ++index; ++n;
                                                ++p;
                                                break;
                                            case 1:
                                                render_data[index++] = rgb_lut[(v >>> 4) & 3];
                                                ++n;
                                                break;
                                            case 2:
                                                render_data[index++] = rgb_lut[(v >>> 2) & 3];
                                                ++n;
                                                break;
                                            default:
                                                render_data[index] = rgb_lut[v & 3];
                                                ++index;
                                                n = 0;
                                                break;
                                        }
                                        int m = skip;
                                        for (; m > 0; --m) {
                                            if (n == 0) {
                                                v = line_data[p];
                                                ++p;
                                            }
                                            ++n;
                                            n &= 3;
                                        }
                                    }
                                }
                                render.setPixels(render_data, 0,
                                        render_region_width, 0, step,
                                        render_region_width, 1);
                                ++step;
                            }
                            // Progress counts source rows. On a cancel, the bitmap is recycled and
                            // null is returned.
                            if (offset % 8 == 0) {
                                progress = reportProgress(listener,
                                        offset, height, progress,
                                        panel_width, panel_height);
                                if (listener != null && listener.pdfCancelled()) {
                                    render.recycle();
                                    render = null;
                                    break;
                                }
                            }
                        }
                    }
                } else if (color_channels == 3 && image_depth == 8) {
                    int skip = dsf - 1;
                    render_region_width = (width + skip) / dsf;
                    render_region_height = (height + skip) / dsf;
                    int[] render_data = new int[render_region_width];
                    int ckr_lower;
                    int ckr_upper;
                    int ckg_lower;
                    int ckg_upper;
                    int ckb_lower;
                    int ckb_upper;
                    // colorKey holds inclusive lower/upper bounds for red, green and blue, in that
                    // order. Without a key the bounds are zero and never read.
                    if (colorKey == null) {
                        render = Bitmap.createBitmap(render_region_width,
                            render_region_height,
                            Bitmap.Config.RGB_565);
                        ckb_upper = 0;
                        ckb_lower = 0;
                        ckg_upper = 0;
                        ckg_lower = 0;
                        ckr_upper = 0;
                        ckr_lower = 0;
                    } else {
                        render = Bitmap.createBitmap(render_region_width,
                            render_region_height,
                            Bitmap.Config.ARGB_4444);
                        ckr_lower = colorKey[0];
                        ckr_upper = colorKey[1];
                        ckg_lower = colorKey[2];
                        ckg_upper = colorKey[3];
                        ckb_lower = colorKey[4];
                        ckb_upper = colorKey[5];
                    }
                    // DeviceN images whose alternate is an AlternateSpace have their RGB inverted
                    // with XOR 0xFFFFFF, which leaves alpha alone; 0xFF102030 becomes 0xFFEFDFCF.
                    boolean invert_value;
                    if (cs instanceof DeviceNColorSpace
                            && ((DeviceNColorSpace) cs).alternate instanceof AlternateSpace) {
                        invert_value = true;
                    } else {
                        invert_value = false;
                    }
                    byte[] line_data = new byte[line_size];
                    // Bytes skipped between sampled pixels: (dsf - 1) x 3.
                    int render_increment = skip * color_channels;
                    int progress = 0;
                    int render_line = 0;
                    for (int offset = 0; offset < height; ++offset) {
                        Arrays.fill(render_data, 0x00000000);
                        flsi.read(line_data, 0, line_size);
                        if (offset % dsf == 0) {
                            if (colorKey == null) {
                                // A predictor below 2 means no differencing. Each sampled pixel's
                                // three bytes are packed with opaque alpha, and each shifted byte
                                // is masked to drop its sign extension.
                                if (flsi.predictor < 2) {
                                    int index2 = 0;
                                    int k2 = 0;
                                    int index = 0;
                                    while (index2 < render_region_width) {
                                        int rgb = 0xFF000000 | ((line_data[k2] << 16) & 0xFF0000)
                                            | ((line_data[k2 + 1] << 8) & 0xFF00)
                                            | (line_data[k2 + 2] & 0xFF);
                                        if (invert_value) {
                                            rgb ^= 0x00FFFFFF;
                                        }
                                        render_data[index++] = rgb;
                                        ++index2;
                                        k2 += 3 + render_increment;
                                    }
                                } else if (flsi.predictor == 2) {
                                    int index2 = 0;
                                    int k2 = 0;
                                    int mark = 0;
                                    int sum_red = 0;
                                    int sum_green = 0;
                                    int sum_blue = 0;
                                    int index = 0;
                                    while (index2 < render_region_width) {
                                        for (; k2 <= mark; k2 += 3) {
                                            sum_red += line_data[k2];
                                            sum_green += line_data[k2 + 1];
                                            sum_blue += line_data[k2 + 2];
                                        }
                                        int rgb = sum_blue & 0xFF | (0xFF000000
                                            | ((sum_red << 16) & 0xFF0000)
                                            | ((sum_green << 8) & 0xFF00));
                                        if (invert_value) {
                                            rgb ^= 0x00FFFFFF;
                                        }
                                        render_data[index++] = rgb;
                                        ++index2;
                                        mark = k2 + render_increment;
                                    }
                                }
                            } else {
                                // With a key, a pixel whose three bytes all fall inside their
                                // ranges loses its alpha and becomes transparent.
                                if (flsi.predictor < 2) {
                                    int index2 = 0;
                                    int k2 = 0;
                                    int index = 0;
                                    while (index2 < render_region_width) {
                                        int red = line_data[k2] & 0xFF;
                                        int green = line_data[k2 + 1] & 0xFF;
                                        int blue = line_data[k2 + 2] & 0xFF;
                                        int rgb = 0xFF000000 | ((red << 16) & 0xFF0000)
                                            | ((green << 8) & 0xFF00) | (blue & 0xFF);
                                        if (red >= ckr_lower && red <= ckr_upper
                                            && green >= ckg_lower && green <= ckg_upper
                                            && blue >= ckb_lower && blue <= ckb_upper) {
                                            rgb &= 0x00FFFFFF;
                                        }
                                        render_data[index++] = rgb;
                                        ++index2;
                                        k2 += 3 + render_increment;
                                    }
                                } else if (flsi.predictor == 2) {
                                    int index2 = 0;
                                    int k2 = 0;
                                    int mark = 0;
                                    int sum_red = 0;
                                    int sum_green = 0;
                                    int sum_blue = 0;
                                    int index = 0;
                                    while (index2 < render_region_width) {
                                        for (; k2 <= mark; k2 += 3) {
                                            sum_red += line_data[k2];
                                            sum_green += line_data[k2 + 1];
                                            sum_blue += line_data[k2 + 2];
                                        }
                                        int rgb = sum_blue & 0xFF | (0xFF000000
                                            | ((sum_red << 16) & 0xFF0000)
                                            | ((sum_green << 8) & 0xFF00));
                                        if (sum_red >= ckr_lower && sum_red <= ckr_upper
                                            && sum_green >= ckg_lower && sum_green <= ckg_upper
                                            && sum_blue >= ckb_lower && sum_blue <= ckb_upper) {
                                            rgb &= 0x00FFFFFF;
                                        }
                                        render_data[index++] = rgb;
                                        ++index2;
                                        mark = k2 + render_increment;
                                    }
                                }
                            }
                        }
                        // Only rows kept by sampling are written, each into the next free output
                        // row.
                        if (offset % dsf == 0) {
                            render.setPixels(render_data, 0,
                                render_region_width, 0, render_line,
                                render_region_width, 1);
                            ++render_line;
                        }
                        if (offset % 8 == 0) {
                            progress = reportProgress(listener,
                                offset, height, progress,
                                panel_width, panel_height);
                            if (listener != null && listener.pdfCancelled()) {
                                render.recycle();
                                render = null;
                                break;
                            }
                        }
                    }
                }
                flsi.close();
                if (render != null) {
                    // The result's zoom factors are divided by the sampling step. render_zoom 3
                    // with dsf 3 gives 1, and a render_zoom_y below dsf still gives at least 1.
                    int imageWidth = (int) Math.ceil((float) render_zoom / dsf);
                    int imageHeight = Math.max(render_zoom_y / dsf, 1);
                    return new ImageResult(render,
                        Bitmap.CompressFormat.PNG,
                        80, render_region_width, render_region_height,
                        imageWidth, imageHeight, true);
                }
            } catch (IllegalArgumentException ex) {
            } catch (OutOfMemoryError ex) {
            }
            // Reached after an unsupported depth, a cancel, or a caught exception.
            img_result = null;
        }
        return img_result;
    }

    /**
     * Decodes four-component Flate samples to RGB, keeping every dsf-th row and column. Each pixel
     * becomes red = 255 - C - K, green = 255 - M - K and blue = 255 - Y - K, each clamped below at
     * 0. An optional eight-value color key makes matching pixels transparent. Rows are read
     * differently for no predictor, predictor 2 and the other predictors. limit and position carry
     * the byte cursor of the 1-bit odd-width case from one row to the next.
     */
    private ImageResult decodeRgb(PdfRenderListener listener,
                                  int render_zoom, int render_zoom_y,
                                  int panel_width, int panel_height) {
        int image_depth = imageParams.bitsPerComponent;
        int color_channels = imageParams.numComponents;
        FlateDecodeStream flsi = (FlateDecodeStream) source;
        int columns = flsi.columns;
        int line_size = (width * color_channels * image_depth + 7) / 8;
        ImageResult imgResult = null;
        try {
            int sample_bits;
            // PNG predictors (10 and up) take their bit depth from the stream's parameters;
            // otherwise 8 is assumed.
            if (flsi.predictor >= 10) {
                sample_bits = flsi.bitsPerComponent;
            } else {
                sample_bits = 8;
            }
            // row_bytes is half of columns x sample_bits, rounded up, so 10 columns of 4 bits give
            // 20. chunk_size is (columns + 1) / 2 + 1, so 11 columns give 7.
            int row_bytes = (columns * sample_bits + 1) / 2;
            int chunk_size = (columns + 1) / 2 + 1;
            flsi.open();
            // skip is the number of source pixels each kept pixel stands for beyond itself.
            int dsf = Math.max(render_zoom, render_zoom_y);
            int skip = dsf - 1;
            // Output sizes round up; width 100 with dsf 3 gives 34.
            int new_width = (width + skip) / dsf;
            int new_height = (height + skip) / dsf;
            int[] render_data = new int[new_width];
            int[] keys = colorKey;
            int c_upper = 0;
            int m_upper;
            int k_upper;
            int c_lower;
            int y_upper;
            int m_lower;
            int k_lower;
            int y_lower;
            Bitmap render;
            // Without a key the bitmap has no alpha. With one, colorKey gives inclusive
            // lower/upper bounds for C, M, Y and K, in that order.
            if (keys == null) {
                render = Bitmap.createBitmap(new_width, new_height, Bitmap.Config.RGB_565);
                m_upper = 0;
                m_lower = 0;
                c_lower = 0;
                y_lower = 0;
                y_upper = 0;
                k_lower = 0;
                k_upper = 0;
            } else {
                render = Bitmap.createBitmap(new_width, new_height, Bitmap.Config.ARGB_4444);
                c_lower = colorKey[0];
                c_upper = colorKey[1];
                m_lower = colorKey[2];
                m_upper = colorKey[3];
                y_lower = colorKey[4];
                y_upper = colorKey[5];
                k_lower = colorKey[6];
                k_upper = colorKey[7];
            }
            byte[] line_data = new byte[line_size + 16];
            // Bytes skipped between sampled pixels, four per skipped pixel.
            int increment = color_channels * skip;
            int limit = chunk_size;
            int row = 0;
            // predictor state carried between chunks of the odd-width path
            int run_yellow = 0;
            int run_black = 0;
            int run_cyan = 0;
            int run_magenta = 0;
            int render_line = 0;
            int progress = 0;
            // One pass per source row; only rows with row % dsf == 0 produce an output row.
            while (row < height) {
                Arrays.fill(render_data, 0);
                int position;
                if (colorKey == null) {
                    if (flsi.predictor < 2) {
                        flsi.read(line_data, 0, line_size);
                        if (row % dsf == 0) {
                            int x = 0;
                            int k = 0;
                            int index = 0;
                            while (x < new_width) {
                                int cyan = line_data[k] & 0xff;
                                int magenta = line_data[k + 1] & 0xff;
                                int yellow = line_data[k + 2] & 0xff;
                                int black = line_data[k + 3] & 0xff;
                                // Red falls to 0 once C + K reaches 255. C 100 with K 50 gives red
                                // 105, while C 200 with K 100 gives 0. Green and blue follow the
                                // same rule with M and Y.
                                int red = 255 - cyan - black;
                                int rgb;
                                if (red > 0) {
                                    rgb = -16777216 + (red << 16);
                                } else {
                                    rgb = -16777216;
                                }
                                int green = 255 - magenta - black;
                                if (green > 0) {
                                    rgb += green << 8;
                                }
                                int blue = 255 - yellow - black;
                                if (blue > 0) {
                                    rgb += blue;
                                }
                                render_data[index++] = rgb;
                                k += 4 + increment;
                                x++;
                            }
                        }
                        // Setting position to limit leaves limit unchanged when the row ends.
                        position = limit;
                    } else if (flsi.predictor != 2) {
                        // Read size for PNG-predicted rows: line_size plus one byte, or plus two
                        // for 4-bit samples. For 1-bit samples it is (1 + (columns x 4 + 7) / 8) x
                        // 8, so 10 columns give (1 + 5) x 8 = 48.
                        int read_size = line_size + 1;
                        if (sample_bits == 4) {
                            read_size = line_size + 2;
                        } else if (sample_bits == 1) {
                            read_size = (1 + (columns * 4 + 7) / 8) * 8;
                        }
                        // One-bit samples with an odd column count are read one chunk of
                        // chunk_size bytes at a time. Every source pixel is walked, even on rows
                        // that are not drawn, so the cursor stays aligned. emit says whether this
                        // row produces output.
                        if (sample_bits == 1 && columns % 2 == 1) {
                            boolean emit = row % dsf == 0;
                            position = limit;
                            int index = 0;
                            for (int x = 0; x < new_width; x++) {
                                // Walks four bytes per pixel until position passes limit, and each
                                // value is the previous one plus the next byte, across components
                                // and pixels. At the end of a chunk, a new chunk is read, byte 0
                                // is skipped and byte 1 starts the values afresh. limit then moves
                                // back by chunk_size - 1, so it still points at the same pixel in
                                // the new buffer.
                                while (position <= limit) {
                                    int next1;
                                    if (position == chunk_size) {
                                        flsi.read(line_data, 0, chunk_size);
                                        limit -= chunk_size - 1;
                                        run_cyan = line_data[1];
                                        next1 = 2;
                                    } else {
                                        next1 = position + 1;
                                        run_cyan = run_black + line_data[position];
                                    }
                                    int next2;
                                    if (next1 == chunk_size) {
                                        flsi.read(line_data, 0, chunk_size);
                                        limit -= chunk_size - 1;
                                        run_magenta = line_data[1];
                                        next2 = 2;
                                    } else {
                                        next2 = next1 + 1;
                                        run_magenta = line_data[next1] + run_cyan;
                                    }
                                    int next3;
                                    if (next2 == chunk_size) {
                                        flsi.read(line_data, 0, chunk_size);
                                        limit -= chunk_size - 1;
                                        run_yellow = line_data[1];
                                        next3 = 2;
                                    } else {
                                        next3 = next2 + 1;
                                        run_yellow = line_data[next2] + run_magenta;
                                    }
                                    if (next3 == chunk_size) {
                                        flsi.read(line_data, 0, chunk_size);
                                        limit -= chunk_size - 1;
                                        run_black = line_data[1];
                                        position = 2;
                                        continue;
                                    }
                                    run_black = line_data[next3] + run_yellow;
                                    position = next3 + 1;
                                }
                                // Only the low eight bits of each running value are used as the
                                // component.
                                if (emit) {
                                    int magenta = run_magenta & 0xff;
                                    int yellow = run_yellow & 0xff;
                                    int black = run_black & 0xff;
                                    int red = 255 - (run_cyan & 0xff) - black;
                                    int rgb;
                                    if (red > 0) {
                                        rgb = -16777216 + (red << 16);
                                    } else {
                                        rgb = -16777216;
                                    }
                                    int green = 255 - magenta - black;
                                    if (green > 0) {
                                        rgb += green << 8;
                                    }
                                    int blue = 255 - yellow - black;
                                    if (blue > 0) {
                                        rgb += blue;
                                    }
                                    render_data[index++] = rgb;
                                }
                                // The next pixel to convert lies increment bytes past the current
                                // cursor.
                                limit = position + increment;
                            }
                        } else {
                            // Other predicted rows are read whole. Byte 0 is skipped, and values
                            // are rebuilt by adding each byte to a running value.
                            flsi.read(line_data, 0, read_size);
                            if (row % dsf == 0) {
                                int row_end = 1 + row_bytes;
                                int x = 0;
                                int cyan = 0;
                                int magenta = 0;
                                int yellow = 0;
                                int black = 0;
                                int mark = 1;
                                int index = 0;
                                int pos = 1;
                                while (x < new_width) {
                                    // 8-bit samples keep one running sum per component, stepping
                                    // four bytes per pixel up to the sampled pixel.
                                    if (sample_bits == 8) {
                                        while (pos <= mark) {
                                            cyan += line_data[pos];
                                            magenta += line_data[pos + 1];
                                            yellow += line_data[pos + 2];
                                            black += line_data[pos + 3];
                                            pos += 4;
                                        }
                                    } else if (sample_bits == 4) {
                                        // 4-bit samples add each byte to the value two places
                                        // before it, and the branch below adds to the value one
                                        // place before. Every row_bytes bytes, the byte at row_end
                                        // is skipped and the values restart from the bytes after
                                        // it.
                                        while (pos <= mark) {
                                            if (pos == row_end) {
                                                pos++;
                                                row_end = pos + row_bytes;
                                                yellow = 0;
                                                black = 0;
                                            }
                                            int p1 = pos + 1;
                                            cyan = yellow + line_data[pos];
                                            int p2 = p1 + 1;
                                            magenta = black + line_data[p1];
                                            if (p2 == row_end) {
                                                p2++;
                                                row_end = p2 + row_bytes;
                                                int p3 = p2 + 1;
                                                yellow = line_data[p2];
                                                pos = p3 + 1;
                                                black = line_data[p3];
                                                continue;
                                            }
                                            int p3 = p2 + 1;
                                            yellow = cyan + line_data[p2];
                                            pos = p3 + 1;
                                            black = magenta + line_data[p3];
                                        }
                                    } else {
                                        while (pos <= mark) {
                                            int p1;
                                            if (pos == row_end) {
                                                pos++;
                                                row_end = pos + row_bytes;
                                                p1 = pos + 1;
                                                cyan = line_data[pos];
                                            } else {
                                                p1 = pos + 1;
                                                cyan = black + line_data[pos];
                                            }
                                            int p2;
                                            if (p1 == row_end) {
                                                p1++;
                                                row_end = p1 + row_bytes;
                                                p2 = p1 + 1;
                                                magenta = line_data[p1];
                                            } else {
                                                p2 = p1 + 1;
                                                magenta = cyan + line_data[p1];
                                            }
                                            int p3;
                                            if (p2 == row_end) {
                                                p2++;
                                                row_end = p2 + row_bytes;
                                                p3 = p2 + 1;
                                                yellow = line_data[p2];
                                            } else {
                                                p3 = p2 + 1;
                                                yellow = magenta + line_data[p2];
                                            }
                                            if (p3 == row_end) {
                                                p3++;
                                                row_end = p3 + row_bytes;
                                                pos = p3 + 1;
                                                black = line_data[p3];
                                            } else {
                                                pos = p3 + 1;
                                                black = line_data[p3] + yellow;
                                            }
                                        }
                                    }
                                    // The low eight bits of each running value give the
                                    // components, which are converted as above.
                                    int m_value = magenta & 0xff;
                                    int y_value = yellow & 0xff;
                                    int k_value = black & 0xff;
                                    int red = 255 - (cyan & 0xff) - k_value;
                                    int rgb;
                                    if (red > 0) {
                                        rgb = -16777216 + (red << 16);
                                    } else {
                                        rgb = -16777216;
                                    }
                                    int green = 255 - m_value - k_value;
                                    if (green > 0) {
                                        rgb += green << 8;
                                    }
                                    int blue = 255 - y_value - k_value;
                                    if (blue > 0) {
                                        rgb += blue;
                                    }
                                    render_data[index++] = rgb;
                                    x++;
                                    mark = pos + increment;
                                }
                            }
                            position = limit;
                        }
                    } else {
                        // Predictor 2 without a key: running sums per component, with the low
                        // eight bits of each sum taken as its value.
                        flsi.read(line_data, 0, line_size);
                        if (row % dsf == 0) {
                            int x = 0;
                            int magenta = 0;
                            int yellow = 0;
                            int black = 0;
                            int mark = 0;
                            int pos = 0;
                            int index = 0;
                            int cyan = 0;
                            while (x < new_width) {
                                while (pos <= mark) {
                                    cyan += line_data[pos];
                                    magenta += line_data[pos + 1];
                                    yellow += line_data[pos + 2];
                                    black += line_data[pos + 3];
                                    pos += 4;
                                }
                                int m_value = magenta & 0xff;
                                int y_value = yellow & 0xff;
                                int k_value = black & 0xff;
                                int red = 255 - (cyan & 0xff) - k_value;
                                int rgb;
                                if (red > 0) {
                                    rgb = -16777216 + (red << 16);
                                } else {
                                    rgb = -16777216;
                                }
                                int green = 255 - m_value - k_value;
                                if (green > 0) {
                                    rgb += green << 8;
                                }
                                int blue = 255 - y_value - k_value;
                                if (blue > 0) {
                                    rgb += blue;
                                }
                                render_data[index++] = rgb;
                                mark = pos + increment;
                                x++;
                            }
                        }
                        position = limit;
                    }
                } else {
                    if (flsi.predictor < 2) {
                        flsi.read(line_data, 0, line_size);
                        if (row % dsf == 0) {
                            int x = 0;
                            int k = 0;
                            int index = 0;
                            while (x < new_width) {
                                int cyan = line_data[k] & 0xff;
                                int magenta = line_data[k + 1] & 0xff;
                                int yellow = line_data[k + 2] & 0xff;
                                int black = line_data[k + 3] & 0xff;
                                int red = 255 - cyan - black;
                                int rgb;
                                if (red > 0) {
                                    rgb = -16777216 + (red << 16);
                                } else {
                                    rgb = -16777216;
                                }
                                int green = 255 - magenta - black;
                                if (green > 0) {
                                    rgb += green << 8;
                                }
                                int blue = 255 - yellow - black;
                                if (blue > 0) {
                                    rgb += blue;
                                }
                                // A pixel whose four components all lie inside their key ranges
                                // keeps its RGB but loses its alpha.
                                if (cyan >= c_lower && cyan <= c_upper
                                        && magenta >= m_lower && magenta <= m_upper
                                        && yellow >= y_lower && yellow <= y_upper
                                        && black >= k_lower && black <= k_upper) {
                                    rgb &= 0xffffff;
                                }
                                render_data[index++] = rgb;
                                x++;
                                k += 4 + increment;
                            }
                        }
                    } else if (flsi.predictor == 2) {
                        int mark = 0;
                        flsi.read(line_data, 0, line_size);
                        if (row % dsf == 0) {
                            int x = 0;
                            int magenta = 0;
                            int yellow = 0;
                            int black = 0;
                            int pos = 0;
                            int cyan = 0;
                            int index = 0;
                            while (x < new_width) {
                                while (pos <= mark) {
                                    cyan += line_data[pos];
                                    magenta += line_data[pos + 1];
                                    yellow += line_data[pos + 2];
                                    black += line_data[pos + 3];
                                    pos += 4;
                                }
                                int c_value = cyan & 0xff;
                                int m_value = magenta & 0xff;
                                int y_value = yellow & 0xff;
                                int k_value = black & 0xff;
                                int red = 255 - c_value - k_value;
                                int rgb;
                                if (red > 0) {
                                    rgb = -16777216 + (red << 16);
                                } else {
                                    rgb = -16777216;
                                }
                                int green = 255 - m_value - k_value;
                                if (green > 0) {
                                    rgb += green << 8;
                                }
                                int blue = 255 - y_value - k_value;
                                if (blue > 0) {
                                    rgb += blue;
                                }
                                // Here the key bounds are tested on the low bytes of the summed
                                // components.
                                if (c_value >= c_lower && c_value <= c_upper
                                        && m_value >= m_lower && m_value <= m_upper
                                        && y_value >= y_lower && y_value <= y_upper
                                        && k_value >= k_lower && k_value <= k_upper) {
                                    rgb &= 0xffffff;
                                }
                                render_data[index++] = rgb;
                                x++;
                                mark = pos + increment;
                            }
                        }
                    }
                    position = limit;
                }
                // Kept rows go to the next output row; the other rows were read only to advance
                // the stream.
                if (row % dsf == 0) {
                    render.setPixels(render_data, 0, new_width, 0, render_line, new_width, 1);
                    render_line++;
                }
                if (row % 8 == 0) {
                    progress = reportProgress(listener, row, height, progress,
                            panel_width, panel_height);
                    if (listener != null && listener.pdfCancelled()) {
                        render.recycle();
                        render = null;
                        break;
                    }
                }
                // limit takes the final cursor, so the odd-width 1-bit case resumes inside its
                // current chunk on the next row.
                row++;
                limit = position;
            }
            flsi.close();
            if (render != null) {
                // Zoom factors are divided by dsf, and the height factor is at least 1.
                int imageWidth = (int) Math.ceil((float) render_zoom / dsf);
                int imageHeight = Math.max(render_zoom_y / dsf, 1);
                return new ImageResult(render, Bitmap.CompressFormat.PNG, 80,
                        new_width, new_height, imageWidth, imageHeight, true);
            }
            return null;
        } catch (IllegalArgumentException ex) {
        } catch (OutOfMemoryError ex) {
        }
        return imgResult;
    }

    /**
     * Paints a JbigStream bilevel image reduced by 2 to 4 in both directions. Coverage of the
     * source bits is gathered into one byte per output pixel. Either the stream fills it itself
     * through renderScaled, or it is built row by row through expandBits. Each byte then becomes a
     * gray level or, for masks, the alpha of a solid color.
     */
    private ImageResult decodeBitonal(PdfRenderListener listener,
                                      int maxDim, boolean force_render,
                                      int render_zoom, int render_zoom_y,
                                      int panel_width, int panel_height) {
        JbigStream bitonal_stream = (JbigStream)source;

        ImageResult img_result = null;
        try {
            // The step depends on source width relative to maxDim: 300 x width / maxDim over 320
            // gives 4, over 210 gives 3, and anything else gives 2. Width 2000 with maxDim 1000
            // gives 600, so the step is 4.
            int n_pixels = width * 300 / maxDim;
            int dsf = n_pixels > 320 ? 4 :
                n_pixels > 210 ? 3 : 2;

            int new_width = 0, new_height = 0;

            // The step grows only while it is below 4 and the output exceeds 2,500,000 pixels, so
            // it never passes 4.
            while (true) {
                new_width = (width + dsf - 1) / dsf;
                new_height = (height + dsf - 1) / dsf;
                if (dsf >= 4 || new_width * new_height <= 2500000) {
                    break;
                }
                ++dsf;
            }

            // Reduction recorded on the object, rounded up from the output width.
            downscale = (width + new_width - 1) / new_width;

            int transparent_color = 0;
            if (force_render) {
                transparent_color = (colorKey[0] << 16) +
                    (colorKey[1] << 8) + colorKey[2];
            }
            // Paint is dark on white unless the space is Indexed or a DefaultPathPainter with a
            // non-zero first decode-table entry; in that case it is light on black.
            boolean white_background = !(imageParams != null
                    && (imageParams.colorSpace instanceof IndexedColorSpace
                        || imageParams.colorSpace instanceof DefaultPathPainter)
                    && imageParams.decodeTable[0][0] != 0);

            byte[] buffer = new byte[new_width];
            int[] render_line = new int[new_width];

            int[] mix_buffer = new int[new_width];
            if (force_render) {
                Arrays.fill(mix_buffer, transparent_color);
            } else if (white_background) {
                Arrays.fill(mix_buffer, 0xFFFFFFFF);
            } else {
                Arrays.fill(mix_buffer, 0xFF000000);
            }
            // One coverage byte per output pixel, plus eight spare bytes for the unrolled writes
            // of expandBits.
            byte[] data = new byte[new_width * new_height + 8];
            int jbig_width = width;
            int jbig_height = height;
            // raw_stride is bytes per source row. line_stride and img_size are the output row
            // length and output size for step dsf, both rounded up.
            int raw_stride = (jbig_width + 7) / 8;
            int skip = dsf - 1;
            int line_stride = (jbig_width + skip) / dsf;
            int img_size = line_stride * ((jbig_height + skip) / dsf);

            bitonal_stream.open(listener);
            // Decoding continues only when the stream's size agrees with the image: widths are
            // compared in whole bytes and heights exactly. Otherwise img_size becomes -1 and no
            // coverage is read.
            if (jbig_width / 8 == bitonal_stream.imageWidth / 8
                    && jbig_height == bitonal_stream.imageHeight) {
                // When the page's region data is present and nothing has been read yet, the stream
                // renders the reduced coverage into data itself.
                if (bitonal_stream.pageInfo.regionData != null
                        && bitonal_stream.readPosition == 0) {
                    bitonal_stream.renderScaled(bitonal_stream.pageInfo, 0, 0, data, 0,
                        jbig_width, jbig_height, dsf, listener,
                        panel_width, panel_height);
                } else {
                    // The line buffer is allocated once per page, with one raw row per source row,
                    // and is set as the stream's output buffer.
                    if (bitonal_stream.pageInfo.lineBuffer == null) {
                        bitonal_stream.pageInfo.lineBuffer = new byte[raw_stride * jbig_height];
                    }
                    bitonal_stream.outputBuffer = bitonal_stream.pageInfo.lineBuffer;
                    byte[] raw_data_line = new byte[raw_stride];
                    int line_offset = 0;
                    int progress = 0;
                    for (int offset = 0; offset < jbig_height; ++offset) {
                        // Each source row adds its coverage into the current output row.
                        // line_offset moves on after the last row of each group, when offset % dsf
                        // equals dsf - 1, so with dsf 3 rows 0 to 2 share output row 0.
                        bitonal_stream.read(raw_data_line, 0, raw_stride);
                        expandBits(raw_data_line, 0, jbig_width, data,
                            line_offset, dsf, true);
                        if (offset % dsf == skip) {
                            line_offset += line_stride;
                        }
                        if (offset % 8 == 0) {
                            progress = reportProgress(listener, offset,
                                    jbig_height, progress, panel_width, panel_height);
                            if (listener != null && listener.pdfCancelled()) {
                                break;
                            }
                        }
                    }
                }
                bitonal_stream.close();
                // A cancel during reading also marks the coverage as unusable.
                if (listener != null && listener.pdfCancelled()) {
                    img_size = -1;
                }
            } else {
                img_size = -1;
            }
            byte[] render_image = img_size == -1 ? null : data;
            Bitmap render = Bitmap.createBitmap(new_width,
                    new_height, Bitmap.Config.ARGB_4444);

            int progress = 0;
            for (int y = 0; y < new_height; ++y) {
                System.arraycopy(render_image, y * new_width, buffer,
                        0, new_width);
                System.arraycopy(mix_buffer, 0, render_line, 0,
                        new_width);
                if (force_render) {
                    for (int x = 0; x < new_width; ++x) {
                        byte b = buffer[x];
                        if (b != 0) {
                            // Multiplying the signed coverage byte by 0x1000000 still sets the
                            // right alpha byte. 252 is stored as -4, and -4 x 0x1000000 is
                            // 0xFC000000.
                            render_line[x] = b * 0x1000000 | render_line[x];
                        }
                    }
                } else if (white_background) {
                    for (int x = 0; x < new_width; ++x) {
                        byte b = buffer[x];
                        if (b != 0) {
                            // Dark paint on white: coverage 252 gives ~0x00FCFCFC = 0xFF030303.
                            render_line[x] = ~((b & 0xFF) * 0x10101);
                        }
                    }
                } else {
                    for (int x = 0; x < new_width; ++x) {
                        byte b = buffer[x];
                        if (b != 0) {
                            // Light paint on black: coverage 252 gives opaque gray 0xFFFCFCFC.
                            render_line[x] = (b & 0xFF) * 0x10101 | 0xFF000000;
                        }
                    }
                }
                render.setPixels(render_line, 0, new_width, 0, y,
                        new_width, 1);
                if (y % 8 == 0) {
                    progress = reportProgress(listener, y, new_height,
                            progress, panel_width, panel_height);
                    if (listener != null && listener.pdfCancelled()) {
                        render.recycle();
                        render = null;
                        break;
                    }
                }
            }

            if (render != null) {
                // Zoom factors are divided by downscale, and the height factor is at least 1.
                int imageWidth = (int) Math.ceil((float) render_zoom / downscale);
                int imageHeight = Math.max(render_zoom_y / downscale, 1);
                img_result = new ImageResult(render,
                        Bitmap.CompressFormat.PNG, 80,
                        new_width, new_height,
                        imageWidth,
                        imageHeight, true);
            }
            return img_result;
        } catch (IllegalArgumentException ex) {
        }
        return img_result;
    }

    /**
     * Draws a JPX image and lets the stream reduce rows where it can. One-component images get a
     * palette of at most 1 << bitsPerComponent entries. Indexed images are read unreduced and
     * subsampled here by render_zoom, while other images are used as readRow delivers them.
     */
    private ImageResult decodeJpeg(PdfRenderListener listener,
                                   int render_zoom, int render_zoom_y,
                                   int panel_width, int panel_height) {
        // render_zoom_y is snapped down to 8, 4 or 2; values below 2 stay as they are.
        if (render_zoom_y >= 8) {
            render_zoom_y = 8;
        } else if (render_zoom_y >= 4) {
            render_zoom_y = 4;
        } else if (render_zoom_y >= 2) {
            render_zoom_y = 2;
        }
        RenderSettings settings = RenderSettings.instance;
        // Under low memory, the reduction doubles if the reduced image would exceed limit x limit
        // pixels, where limit is ceil(700 / zoom). For example, zoom 2 on 3000 by 2000 gives 1500
        // by 1000, far above 350 x 350, so zoom becomes 4.
        if (settings != null && settings.isLowMemory()) {
            int image_width = width;
            int image_height = height;
            int limit = 700;
            if (render_zoom_y > 0) {
                limit = (700 + (render_zoom_y - 1)) / render_zoom_y;
            }
            int round = render_zoom_y - 1;
            int scaled_width = image_width + round;
            int scaled_height = image_height + round;
            if (render_zoom_y > 0) {
                scaled_width /= render_zoom_y;
                scaled_height /= render_zoom_y;
            }
            if (scaled_width * scaled_height > limit * limit) {
                render_zoom_y *= 2;
            }
        }
        JpxStream render_source = (JpxStream) source;
        try {
            int image_depth = imageParams.bitsPerComponent;
            boolean indexed;
            int[] palette;
            if (imageParams.numComponents == 1) {
                int lookup_entries = 1 << image_depth;
                if (imageParams.colorSpace instanceof IndexedColorSpace) {
                    lookup_entries = Math.abs((int) imageParams.decodeHigh[0]) + 1;
                    indexed = true;
                } else {
                    indexed = false;
                }
                palette = new int[lookup_entries];
                byte[] map_color = new byte[1];
                for (int i = 0; i < lookup_entries; i++) {
                    map_color[0] = (byte) i;
                    ColorValue value = imageParams.getColor(map_color);
                    // Entries stay 24-bit RGB. 16777216 is subtracted when they are used, which
                    // sets alpha to 0xFF.
                    palette[i] = ((FixedValues.unitToByte(value.red) & 0xff) << 16)
                            + ((FixedValues.unitToByte(value.green) & 0xff) << 8)
                            + (FixedValues.unitToByte(value.blue) & 0xff);
                }
            } else {
                indexed = false;
                palette = null;
            }
            // prepare is asked for the reduction, or for 1 with Indexed images so that raw indices
            // come back. It returns the sample step, which Indexed images then replace with
            // render_zoom.
            int sample_size = render_source.prepare(indexed ? 1 : render_zoom_y, indexed, listener);
            if (indexed) {
                sample_size = render_zoom;
            }
            // downscale takes the stream's own reduction.
            downscale = render_source.scale;
            int skip = sample_size - 1;
            int new_width = (width + skip) / sample_size;
            int new_height = (height + skip) / sample_size;
            // Rows are width long so that unreduced indexed rows fit.
            int[] row_data = new int[width];
            Bitmap render = Bitmap.createBitmap(new_width, new_height, Bitmap.Config.RGB_565);
            int failures = 0;
            int progress = 0;
            for (int row = 0; row < new_height; row++) {
                // A failed row read recycles the bitmap and ends decoding with null.
                if (!render_source.readRow(row_data, listener)) {
                    render.recycle();
                    render = null;
                    break;
                }
                if (render_source.components < 3) {
                    if (render_source.components == 1) {
                        // Indexed rows are subsampled in place, taking every sample_size-th index.
                        // Reading forward from slot x is sound because source_index is never below
                        // x.
                        if (indexed && sample_size != 1) {
                            int source_index = 0;
                            for (int x = 0; x < new_width; x++) {
                                row_data[x] = palette[row_data[source_index] & 0xff] - 16777216;
                                source_index += sample_size;
                            }
                            render.setPixels(row_data, 0, new_width, 0, row, new_width, 1);
                            // skip the source rows dropped by subsampling
                            for (int i = 0; i < skip && failures < height; i++) {
                                // Rows between kept rows are read and thrown away, and a failed
                                // read ends the image.
                                if (!render_source.readRow(row_data, listener)) {
                                    failures++;
                                    render.recycle();
                                    render = null;
                                    break;
                                }
                            }
                        } else {
                            // Unreduced one-component rows map each low byte through the palette.
                            for (int x = 0; x < new_width; x++) {
                                row_data[x] = palette[row_data[x] & 0xff] - 16777216;
                            }
                            render.setPixels(row_data, 0, new_width, 0, row, new_width, 1);
                        }
                    }
                } else {
                    // Rows with three or more components are written exactly as readRow delivered
                    // them.
                    render.setPixels(row_data, 0, new_width, 0, row, new_width, 1);
                }
                if (row % 8 == 0) {
                    progress = reportProgress(listener, row, new_height, progress,
                            panel_width, panel_height);
                    if (listener != null && listener.pdfCancelled()) {
                        render.recycle();
                        render = null;
                        break;
                    }
                }
            }
            render_source.close();
            if (render != null) {
                // Clearing the reference means that an exception thrown while building the result
                // returns null, without closing the stream a second time.
                render_source = null;
                int imageWidth = (int) Math.ceil((float) render_zoom / sample_size);
                return new ImageResult(render, Bitmap.CompressFormat.JPEG, 80,
                        new_width, new_height, imageWidth, 1, true);
            }
            return null;
        } catch (Exception ex) {
            // An Exception or Error while the stream is still referenced falls through to the
            // close below and returns null.
            if (render_source == null) {
                return null;
            }
        } catch (Error e) {
            if (render_source == null) {
                return null;
            }
        } catch (Throwable e) {
            // Any other Throwable closes the stream and is rethrown.
            if (render_source != null) {
                render_source.close();
            }
            throw e;
        }
        render_source.close();
        return null;
    }

    /**
     * Rebuilds 8-bit rows as PNG-ready data. Each decoded row gets a leading zero byte, and
     * three-component samples are rescaled by the decode map. The rows are deflated, and the
     * deflated bytes go to PredictorEncoder, with a palette for one-component images.
     */
    private ImageResult decodeGrayScaled(int render_zoom, int render_zoom_y) {
        ImageResult imgResult = null;
        try {
            int n_components = imageParams.numComponents;
            float red_scale;
            float green_scale;
            float blue_scale;
            float red_offset;
            float green_offset;
            float blue_offset;
            // With a decode map, each sample becomes sample x decodeHigh + decodeLow, clamped to
            // 0..255; sample 200 with high 0.5 and low 10 gives 110. Without a map, the scale is 1
            // and the offset 0.
            if (hasDecodeMap) {
                red_offset = (float) imageParams.decodeLow[0];
                green_offset = (float) imageParams.decodeLow[1];
                blue_offset = (float) imageParams.decodeLow[2];
                red_scale = (float) imageParams.decodeHigh[0];
                green_scale = (float) imageParams.decodeHigh[1];
                blue_scale = (float) imageParams.decodeHigh[2];
            } else {
                red_scale = 1.0F;
                green_scale = 1.0F;
                blue_scale = 1.0F;
                red_offset = 0.0F;
                green_offset = 0.0F;
                blue_offset = 0.0F;
            }
            FlateDecodeStream fcis = (FlateDecodeStream) source;
            fcis.open();
            int row_size = width * n_components;
            // byte 0 of every row stays 0: the PNG "no filter" marker
            byte[] line_data = new byte[row_size + 2];
            // Initial size is the input length plus two bytes per row.
            ByteArrayOutputStream baos = new ByteArrayOutputStream(
                    source.getBaseInput().getLength() + height * 2);
            DeflaterOutputStream deflater = new DeflaterOutputStream(baos);
            for (int row = 0; row < height; row++) {
                // Samples land at offset 1, right after the zero byte.
                fcis.read(line_data, 1, row_size);
                // Only three-component rows can have a decode map, so the loop moves in steps of
                // three bytes.
                if (hasDecodeMap) {
                    int pos = 1;
                    for (int x = 0; x < width; x++) {
                        float red = (line_data[pos] & 0xff) * red_scale + red_offset;
                        if (red > 255.0F) {
                            line_data[pos] = -1;
                        } else if (red < 0.0F) {
                            line_data[pos] = 0;
                        } else {
                            line_data[pos] = (byte) ((int) red & 0xff);
                        }
                        pos++;
                        float green = (line_data[pos] & 0xff) * green_scale + green_offset;
                        if (green > 255.0F) {
                            line_data[pos] = -1;
                        } else if (green < 0.0F) {
                            line_data[pos] = 0;
                        } else {
                            line_data[pos] = (byte) ((int) green & 0xff);
                        }
                        pos++;
                        float blue = (line_data[pos] & 0xff) * blue_scale + blue_offset;
                        if (blue > 255.0F) {
                            line_data[pos] = -1;
                        } else if (blue < 0.0F) {
                            line_data[pos] = 0;
                        } else {
                            line_data[pos] = (byte) ((int) blue & 0xff);
                        }
                        pos++;
                    }
                }
                // Writes the marker byte and row_size samples; the second spare byte is never
                // written.
                deflater.write(line_data, 0, row_size + 1);
            }
            // finish completes the deflate data before the bytes are taken from baos.
            deflater.finish();
            deflater.close();
            fcis.close();
            int n_bits = imageParams.bitsPerComponent;
            // Palette size follows the same rule as in decodeFlate.
            int lookup_entries = 256;
            if (n_bits == 4) {
                lookup_entries = 16;
            } else if (n_bits == 1) {
                lookup_entries = 2;
            }
            if (imageParams.colorSpace instanceof IndexedColorSpace) {
                lookup_entries = Math.abs((int) imageParams.decodeHigh[0]) + 1;
            }
            byte[] clut;
            if (n_components == 1) {
                clut = new byte[lookup_entries * 3];
                byte[] map_color = new byte[n_components];
                int j = 0;
                for (int i = 0; i < lookup_entries; i++) {
                    for (int k = 0; k < n_components; k++) {
                        map_color[k] = (byte) i;
                    }
                    ColorValue value = imageParams.getColor(map_color);
                    clut[j++] = (byte) (FixedValues.unitToByte(value.red) & 0xff);
                    clut[j++] = (byte) (FixedValues.unitToByte(value.green) & 0xff);
                    clut[j++] = (byte) (FixedValues.unitToByte(value.blue) & 0xff);
                }
            } else {
                clut = null;
            }
            byte[] compressed = baos.toByteArray();
            // Bit depth is always 8 here.
            PredictorEncoder encoder = new PredictorEncoder(width, height, 8, n_components);
            ByteArrayOutputStream png_stream = new ByteArrayOutputStream(compressed.length + 1024);
            encoder.encode(new DataOutputStream(png_stream), compressed, compressed.length,
                    true, clut, null, false, false);
            byte[] pngdata = png_stream.toByteArray();
            imgResult = pngdata != null
                    ? new ImageResult(pngdata, width, height, render_zoom, render_zoom_y, true)
                    : null;
        } catch (IOException ex) {
        } catch (OutOfMemoryError ex) {
        }
        return imgResult;
    }

    /**
     * Fallback decoder chosen by component count. 1-bit gray goes to decodeGray. Flate data with a
     * predictor above 1 is read fully, up to 6,291,456 bytes, and encoded as a PNG with the flag
     * set to false, unlike the paths that pass deflated bytes. Other data is drawn by
     * decodeIndexed, decodeRgbPixels or decodeCmykPixels, and any other component count gives
     * null.
     */
    private ImageResult decodeByComponents(PdfRenderListener listener,
                                           int maxDim, int render_size,
                                           int render_zoom, int render_zoom_y,
                                           int panel_width, int panel_height) {
        int n_bits = imageParams.bitsPerComponent;
        int n_components = imageParams.numComponents;
        ImageResult img_result = null;
        if (n_bits == 1 && n_components == 1) {
            img_result = decodeGray(listener, maxDim, render_size,
                    render_zoom, render_zoom_y, panel_width, panel_height);
        } else if (source instanceof FlateDecodeStream
                && ((FlateDecodeStream) source).params != null
                && ((FlateDecodeStream) source).params.predictor > 1) {
            int line_size = (width * n_components * n_bits + 7) / 8;
            int total = height * line_size;
            // Caps memory use. For example, 3000 by 3000 RGB at 8 bits needs 27,000,000 bytes and
            // gives null.
            if (total > 6291456) {
                return null;
            }
            byte[] raw_data;
            try {
                raw_data = new byte[total];
                source.open();
                int k = 0;
                int progress = 0;
                for (int row = 0; row < height; row++) {
                    for (int i = 0; i < line_size; i++) {
                        // Read one byte at a time through the stream.
                        raw_data[k++] = (byte) source.read();
                    }
                    if (row % 8 == 0) {
                        progress = reportProgress(listener, row, height, progress,
                                panel_width, panel_height);
                        if (listener != null && listener.pdfCancelled()) {
                            // A cancel drops the data, so no result is built.
                            raw_data = null;
                            break;
                        }
                    }
                }
                source.close();
            } catch (OutOfMemoryError | IllegalArgumentException ex) {
                raw_data = null;
            }
            if (raw_data != null) {
                try {
                    PredictorEncoder encoder = new PredictorEncoder(width, height, n_bits, n_components);
                    ByteArrayOutputStream baos = new ByteArrayOutputStream(1024);
                    byte[] clut;
                    if (n_components == 1) {
                        int lookup_entries = 256;
                        if (n_bits == 4) {
                            lookup_entries = 16;
                        } else if (n_bits == 1) {
                            lookup_entries = 2;
                        }
                        if (imageParams.colorSpace instanceof IndexedColorSpace) {
                            lookup_entries = Math.abs((int) imageParams.decodeHigh[0]) + 1;
                        }
                        clut = new byte[lookup_entries * 3];
                        byte[] map_color = new byte[1];
                        int j = 0;
                        for (int i = 0; i < lookup_entries; i++) {
                            map_color[0] = (byte) i;
                            ColorValue value = imageParams.getColor(map_color);
                            clut[j++] = (byte) (FixedValues.unitToByte(value.red) & 0xff);
                            clut[j++] = (byte) (FixedValues.unitToByte(value.green) & 0xff);
                            clut[j++] = (byte) (FixedValues.unitToByte(value.blue) & 0xff);
                        }
                    } else {
                        clut = null;
                    }
                    encoder.encode(new DataOutputStream(baos), raw_data, raw_data.length,
                            false, clut, null, false, false);
                    byte[] pngdata = baos.toByteArray();
                    img_result = new ImageResult(pngdata, width, height, render_zoom, render_zoom_y, false);
                } catch (IllegalArgumentException | IOException | OutOfMemoryError ex) {
                }
            }
        } else if (n_components == 1) {
            img_result = decodeIndexed(listener, render_zoom, render_zoom_y, panel_width, panel_height);
        } else if (n_components == 3) {
            img_result = decodeRgbPixels(listener, render_zoom, render_zoom_y, panel_width, panel_height);
        } else if (n_components == 4) {
            img_result = decodeCmykPixels(listener, render_zoom, render_zoom_y, panel_width, panel_height);
        }
        return img_result;
    }

    /**
     * Draws a 1-bit single-component image reduced by x_scale by y_scale. Each output pixel adds a
     * weight for every painting bit it covers. At the end of each group of y_scale rows, the
     * coverage is mapped through a 256-entry palette that blends between two end colors, giving
     * gray edges. At x_scale 1, bits map directly to black or white.
     */
    private ImageResult decodeGray(PdfRenderListener listener,
                                   int maxDim, int render_size,
                                   int render_zoom, int render_zoom_y,
                                   int panel_width, int panel_height) {
        // Bytes per packed 1-bit source row.
        int row_bytes = (width + 7) / 8;
        ImageResult imgResult = null;
        try {
            if (source instanceof JbigStream) {
                ((JbigStream) source).open(listener);
            } else {
                source.open();
            }
            // n_pixels is 300 x width / maxDim, and aspect_ratio compares horizontal with vertical
            // density. Width 800, height 1000, maxDim 1000 and render_size 1000 give n_pixels 240,
            // n_lines 100 and aspect_ratio 80.
            int n_pixels = width * 300 / maxDim;
            int n_lines = 100 * height / render_size;
            int aspect_ratio = n_lines > 0 ? 100 * (100 * width / maxDim) / n_lines : 100;
            int x_scale;
            int y_scale;
            // Steps: over 320 gives 4, over 210 gives 3, and anything else gives 2, so the example
            // above uses 3 by 3.
            if (n_pixels > 320) {
                x_scale = 4;
                y_scale = 4;
            } else if (n_pixels > 210) {
                x_scale = 3;
                y_scale = 3;
            } else {
                x_scale = 2;
                y_scale = 2;
            }
            // At step 2, when width relative to maxDim is more than 1.5 times height relative to
            // render_size, every row is kept.
            if (x_scale == 2 && aspect_ratio > 150) {
                y_scale = 1;
            }
            // Neither step may exceed render_zoom_y, so zoom 1 leads to the unscaled x_scale 1
            // path.
            if (x_scale > render_zoom_y) {
                x_scale = render_zoom_y;
            }
            if (y_scale > render_zoom_y) {
                y_scale = render_zoom_y;
            }
            int new_width = (width + (x_scale - 1)) / x_scale;
            int y_skip = y_scale - 1;
            int new_height = (height + y_skip) / y_scale;
            // Reduction recorded on the object, rounded up from the output width.
            downscale = (width + new_width - 1) / new_width;
            // Seven spare slots take the unrolled writes for the last source byte.
            int buffer_size = new_width + 7;
            int[] coverage = new int[buffer_size];
            // keeps only the padding bits of the last byte of a row
            byte tail_mask = (byte) (255 << ((width & 7) == 0 ? 0 : 8 - (width & 7)));
            int[] render_data = new int[buffer_size];
            Bitmap render = Bitmap.createBitmap(new_width, new_height, Bitmap.Config.RGB_565);
            boolean set_bits_black;
            // A non-zero low decode bound means set bits paint; otherwise clear bits paint.
            // JbigStream data flips this further down.
            if (imageParams.decodeLow[0] != 0.0) {
                set_bits_black = true;
            } else {
                set_bits_black = false;
            }
            int end_green;
            int end_blue;
            int end_red;
            int start_blue;
            int start_red;
            int start_green;
            boolean two_tone;
            // Indexed spaces take their two end colors from palette entries 0 and 1. start_red,
            // end_green and end_blue come from entry 0, and the other three from entry 1. two_tone
            // is set when the entries are pure black and pure white, in either order.
            if (imageParams.colorSpace instanceof IndexedColorSpace) {
                byte[] map_color = {0};
                ColorValue first = imageParams.getColor(map_color);
                start_red = FixedValues.unitToByte(first.red) & 0xff;
                end_green = FixedValues.unitToByte(first.green) & 0xff;
                end_blue = FixedValues.unitToByte(first.blue) & 0xff;
                map_color[0] = 1;
                ColorValue second = imageParams.getColor(map_color);
                end_red = FixedValues.unitToByte(second.red) & 0xff;
                start_green = FixedValues.unitToByte(second.green) & 0xff;
                start_blue = FixedValues.unitToByte(second.blue) & 0xff;
                int color0 = (start_red << 16) - 16777216 + (end_green << 8) + end_blue;
                int color1 = -16777216 + (end_red << 16) + (start_green << 8) + start_blue;
                if (color0 == -16777216 && color1 == -1 || color0 == -1 && color1 == -16777216) {
                    two_tone = true;
                } else {
                    two_tone = false;
                }
            } else {
                // Without an Indexed space, the ends are black and white.
                start_red = 0;
                start_green = 255;
                start_blue = 255;
                two_tone = true;
                end_green = 0;
                end_blue = 0;
                end_red = 255;
            }
            // The swaps sort the end colors. For any black and white pair, start becomes black and
            // end white; the defaults take the second branch and end as start 0,0,0 and end
            // 255,255,255. For other indexed pairs, the second branch leaves start as entry 0's
            // color and end as entry 1's.
            if (two_tone && (end_red < start_red || start_green < end_green || start_blue < end_blue)) {
                int swap = end_red;
                end_red = start_red;
                start_red = swap;
            } else {
                int swap = end_green;
                end_green = start_green;
                start_green = swap;
                int swap2 = end_blue;
                end_blue = start_blue;
                start_blue = swap2;
            }
            int delta_red = end_red - start_red;
            int delta_green = end_green - start_green;
            int delta_blue = end_blue - start_blue;
            // maps accumulated coverage to a color between the two ends
            int[] palette = new int[256];
            // Coverage from a single row at step 2 tops out at 64 + 63 = 127, so entries 0..127
            // span the range. Entry 0 is the end color, entry 127 gets level 0 (the start color),
            // and the level falls by 2 per step.
            if (y_scale == 1 && x_scale == 2) {
                palette[0] = (end_red << 16) - 16777216 + (end_green << 8) + end_blue;
                for (int i = 1; i < 128; i++) {
                    int level = (127 - i) * 2;
                    palette[i] = (delta_red * level / 255 + start_red << 16) - 16777216
                            + (delta_green * level / 255 + start_green << 8)
                            + (level * delta_blue / 255 + start_blue);
                }
            } else if (two_tone) {
                // Two-tone: coverage 0 gives the end color (white), and rising coverage moves
                // toward start. Entries 252 to 255, which a full block reaches (254 for 2 by 2,
                // 252 for 3 by 3 and 4 by 4), are pinned to start.
                for (int i = 0; i < 252; i++) {
                    int level = 255 - i;
                    palette[i] = (delta_red * level / 255 + start_red << 16) - 16777216
                            + (delta_green * level / 255 + start_green << 8)
                            + (level * delta_blue / 255 + start_blue);
                }
                int color = -16777216 + (start_red << 16) + (start_green << 8) + start_blue;
                palette[255] = color;
                palette[254] = color;
                palette[253] = color;
                palette[252] = color;
            } else {
                // Other color pairs: coverage i blends i/255 of the way from start to end, with
                // entries 252 to 255 pinned to end.
                for (int i = 0; i < 252; i++) {
                    palette[i] = (delta_red * i / 255 + start_red << 16) - 16777216
                            + (delta_green * i / 255 + start_green << 8)
                            + (delta_blue * i / 255 + start_blue);
                }
                int color = -16777216 + (end_red << 16) + (end_green << 8) + end_blue;
                palette[255] = color;
                palette[254] = color;
                palette[253] = color;
                palette[252] = color;
            }
            if (source instanceof JbigStream) {
                set_bits_black ^= true;
            }
            byte[] line_data = new byte[row_bytes];
            // Height is rounded up to a multiple of y_scale so that the last partial group is
            // emitted. The extra rows read nothing and add the last row's bits again. Height 10
            // with y_scale 3 gives 12.
            int padded_height = height % y_scale != 0 ? height + (y_scale - height % y_scale) : height;
            int render_line = 0;
            int progress = 0;
            for (int row = 0; row < padded_height; row++) {
                if (row < height) {
                    source.read(line_data, 0, row_bytes);
                    // tail_mask has the top width % 8 bits set, so width 10 gives 0xC0. When those
                    // real pixels of the last byte are all clear, the AND also clears the byte's
                    // padding bits, so they add no coverage.
                    if (tail_mask != 0) {
                        int last = row_bytes - 1;
                        if ((line_data[last] & tail_mask) == 0) {
                            line_data[last] &= tail_mask;
                        } else {
                            int masked = line_data[last] & tail_mask;
                            int padding = ~tail_mask;
                            if (masked == padding) {
                                line_data[last] |= padding;
                            }
                        }
                    }
                }
                if (x_scale == 1) {
                    // At step 1, every bit is one pixel. Pixels start white (-1 is 0xFFFFFFFF),
                    // and painting bits turn them black.
                    Arrays.fill(render_data, -1);
                    if (set_bits_black) {
                        int px = 0;
                        for (int i = 0; i < row_bytes; i++) {
                            byte b = line_data[i];
                            // Zero bytes have no painting bits and are skipped; in the clear-bit
                            // branch below, bytes of -1 are skipped the same way.
                            if (b != 0) {
                                if ((b & 0x80) != 0) {
                                    render_data[px] = -16777216;
                                }
                                if ((b & 0x40) != 0) {
                                    render_data[px + 1] = -16777216;
                                }
                                if ((b & 0x20) != 0) {
                                    render_data[px + 2] = -16777216;
                                }
                                if ((b & 0x10) != 0) {
                                    render_data[px + 3] = -16777216;
                                }
                                if ((b & 8) != 0) {
                                    render_data[px + 4] = -16777216;
                                }
                                if ((b & 4) != 0) {
                                    render_data[px + 5] = -16777216;
                                }
                                if ((b & 2) != 0) {
                                    render_data[px + 6] = -16777216;
                                }
                                if ((b & 1) != 0) {
                                    render_data[px + 7] = -16777216;
                                }
                            }
                            px += 8;
                        }
                    } else {
                        int px = 0;
                        for (int i = 0; i < row_bytes; i++) {
                            byte b = line_data[i];
                            if (b != -1) {
                                if ((b & 0x80) == 0) {
                                    render_data[px] = -16777216;
                                }
                                if ((b & 0x40) == 0) {
                                    render_data[px + 1] = -16777216;
                                }
                                if ((b & 0x20) == 0) {
                                    render_data[px + 2] = -16777216;
                                }
                                if ((b & 0x10) == 0) {
                                    render_data[px + 3] = -16777216;
                                }
                                if ((b & 8) == 0) {
                                    render_data[px + 4] = -16777216;
                                }
                                if ((b & 4) == 0) {
                                    render_data[px + 5] = -16777216;
                                }
                                if ((b & 2) == 0) {
                                    render_data[px + 6] = -16777216;
                                }
                                if ((b & 1) == 0) {
                                    render_data[px + 7] = -16777216;
                                }
                            }
                            px += 8;
                        }
                    }
                    // Non-two-tone images are recolored through the palette. White's low byte 0xFF
                    // picks entry 255, the end color, and black's 0x00 picks entry 0, the start
                    // color.
                    if (!two_tone) {
                        for (int x = 0; x < new_width; x++) {
                            render_data[x] = palette[render_data[x] & 0xff];
                        }
                    }
                    render.setPixels(render_data, 0, new_width, 0, render_line, new_width, 1);
                    render_line++;
                } else {
                    // Step 2: each byte feeds four output pixels, two bits each, weighted 64 and
                    // 63, so two full rows total 254.
                    if (x_scale == 2) {
                        if (set_bits_black) {
                            int px = 0;
                            for (int i = 0; i < row_bytes; i++) {
                                byte b = line_data[i];
                                if (b != 0) {
                                    if ((b & 0x80) != 0) {
                                        coverage[px] += 64;
                                    }
                                    if ((b & 0x40) != 0) {
                                        coverage[px] += 63;
                                    }
                                    px++;
                                    if ((b & 0x20) != 0) {
                                        coverage[px] += 64;
                                    }
                                    if ((b & 0x10) != 0) {
                                        coverage[px] += 63;
                                    }
                                    px++;
                                    if ((b & 8) != 0) {
                                        coverage[px] += 64;
                                    }
                                    if ((b & 4) != 0) {
                                        coverage[px] += 63;
                                    }
                                    px++;
                                    if ((b & 2) != 0) {
                                        coverage[px] += 64;
                                    }
                                    if ((b & 1) != 0) {
                                        coverage[px] += 63;
                                    }
                                    px++;
                                } else {
                                    px += 4;
                                }
                            }
                        } else {
                            int px = 0;
                            for (int i = 0; i < row_bytes; i++) {
                                byte b = line_data[i];
                                if (b != -1) {
                                    if ((b & 0x80) == 0) {
                                        coverage[px] += 64;
                                    }
                                    if ((b & 0x40) == 0) {
                                        coverage[px] += 63;
                                    }
                                    px++;
                                    if ((b & 0x20) == 0) {
                                        coverage[px] += 64;
                                    }
                                    if ((b & 0x10) == 0) {
                                        coverage[px] += 63;
                                    }
                                    px++;
                                    if ((b & 8) == 0) {
                                        coverage[px] += 64;
                                    }
                                    if ((b & 4) == 0) {
                                        coverage[px] += 63;
                                    }
                                    px++;
                                    if ((b & 2) == 0) {
                                        coverage[px] += 64;
                                    }
                                    if ((b & 1) == 0) {
                                        coverage[px] += 63;
                                    }
                                    px++;
                                } else {
                                    px += 4;
                                }
                            }
                        }
                    } else if (x_scale == 3) {
                        // Step 3: 24 bits cover 8 output pixels, and stride_mark tracks the byte's
                        // place in a three-byte cycle. px advances after bits 2 and 5 in byte 0,
                        // bits 0, 3 and 6 in byte 1, and bits 1, 4 and 7 in byte 2, counting from
                        // the top bit. Nine bits of 28 give 252.
                        if (set_bits_black) {
                            int stride_mark = 0;
                            int px = 0;
                            for (int i = 0; i < row_bytes; i++) {
                                byte b = line_data[i];
                                if (b != 0) {
                                    if ((b & 0x80) != 0) {
                                        coverage[px] += 28;
                                    }
                                    if (stride_mark == 1) {
                                        px++;
                                    }
                                    if ((b & 0x40) != 0) {
                                        coverage[px] += 28;
                                    }
                                    if (stride_mark == 2) {
                                        px++;
                                    }
                                    if ((b & 0x20) != 0) {
                                        coverage[px] += 28;
                                    }
                                    if (stride_mark == 0) {
                                        px++;
                                    }
                                    if ((b & 0x10) != 0) {
                                        coverage[px] += 28;
                                    }
                                    if (stride_mark == 1) {
                                        px++;
                                    }
                                    if ((b & 8) != 0) {
                                        coverage[px] += 28;
                                    }
                                    if (stride_mark == 2) {
                                        px++;
                                    }
                                    if ((b & 4) != 0) {
                                        coverage[px] += 28;
                                    }
                                    if (stride_mark == 0) {
                                        px++;
                                    }
                                    if ((b & 2) != 0) {
                                        coverage[px] += 28;
                                    }
                                    if (stride_mark == 1) {
                                        px++;
                                    }
                                    if ((b & 1) != 0) {
                                        coverage[px] += 28;
                                    }
                                    if (stride_mark == 2) {
                                        px++;
                                    }
                                } else if (stride_mark == 0) {
                                    px += 2;
                                } else {
                                    px += 3;
                                }
                                if (++stride_mark == 3) {
                                    stride_mark = 0;
                                }
                            }
                        } else {
                            int stride_mark = 0;
                            int px = 0;
                            for (int i = 0; i < row_bytes; i++) {
                                byte b = line_data[i];
                                if (b != -1) {
                                    if ((b & 0x80) == 0) {
                                        coverage[px] += 28;
                                    }
                                    if (stride_mark == 1) {
                                        px++;
                                    }
                                    if ((b & 0x40) == 0) {
                                        coverage[px] += 28;
                                    }
                                    if (stride_mark == 2) {
                                        px++;
                                    }
                                    if ((b & 0x20) == 0) {
                                        coverage[px] += 28;
                                    }
                                    if (stride_mark == 0) {
                                        px++;
                                    }
                                    if ((b & 0x10) == 0) {
                                        coverage[px] += 28;
                                    }
                                    if (stride_mark == 1) {
                                        px++;
                                    }
                                    if ((b & 8) == 0) {
                                        coverage[px] += 28;
                                    }
                                    if (stride_mark == 2) {
                                        px++;
                                    }
                                    if ((b & 4) == 0) {
                                        coverage[px] += 28;
                                    }
                                    if (stride_mark == 0) {
                                        px++;
                                    }
                                    if ((b & 2) == 0) {
                                        coverage[px] += 28;
                                    }
                                    if (stride_mark == 1) {
                                        px++;
                                    }
                                    if ((b & 1) == 0) {
                                        coverage[px] += 28;
                                    }
                                    if (stride_mark == 2) {
                                        px++;
                                    }
                                } else if (stride_mark == 0) {
                                    px += 2;
                                } else {
                                    px += 3;
                                }
                                if (++stride_mark == 3) {
                                    stride_mark = 0;
                                }
                            }
                        }
                    } else if (x_scale == 4) {
                        // Step 4: two output pixels per byte, with weights 16, 16, 16 and 15, so
                        // four full rows give 4 x 63 = 252.
                        if (set_bits_black) {
                            int px = 0;
                            for (int i = 0; i < row_bytes; i++) {
                                byte b = line_data[i];
                                if (b != 0) {
                                    if ((b & 0x80) != 0) {
                                        coverage[px] += 16;
                                    }
                                    if ((b & 0x40) != 0) {
                                        coverage[px] += 16;
                                    }
                                    if ((b & 0x20) != 0) {
                                        coverage[px] += 16;
                                    }
                                    if ((b & 0x10) != 0) {
                                        coverage[px] += 15;
                                    }
                                    px++;
                                    if ((b & 8) != 0) {
                                        coverage[px] += 16;
                                    }
                                    if ((b & 4) != 0) {
                                        coverage[px] += 16;
                                    }
                                    if ((b & 2) != 0) {
                                        coverage[px] += 16;
                                    }
                                    if ((b & 1) != 0) {
                                        coverage[px] += 15;
                                    }
                                    px++;
                                } else {
                                    px += 2;
                                }
                            }
                        } else {
                            int px = 0;
                            for (int i = 0; i < row_bytes; i++) {
                                byte b = line_data[i];
                                if (b != -1) {
                                    if ((b & 0x80) == 0) {
                                        coverage[px] += 16;
                                    }
                                    if ((b & 0x40) == 0) {
                                        coverage[px] += 16;
                                    }
                                    if ((b & 0x20) == 0) {
                                        coverage[px] += 16;
                                    }
                                    if ((b & 0x10) == 0) {
                                        coverage[px] += 15;
                                    }
                                    px++;
                                    if ((b & 8) == 0) {
                                        coverage[px] += 16;
                                    }
                                    if ((b & 4) == 0) {
                                        coverage[px] += 16;
                                    }
                                    if ((b & 2) == 0) {
                                        coverage[px] += 16;
                                    }
                                    if ((b & 1) == 0) {
                                        coverage[px] += 15;
                                    }
                                    px++;
                                } else {
                                    px += 2;
                                }
                            }
                        }
                    }
                    // At the last row of a group, coverage is turned into colors, the row is
                    // written, and coverage is cleared for the next group.
                    if (row % y_scale == y_skip) {
                        for (int x = 0; x < new_width; x++) {
                            render_data[x] = palette[coverage[x]];
                        }
                        render.setPixels(render_data, 0, new_width, 0, render_line, new_width, 1);
                        render_line++;
                        Arrays.fill(coverage, 0);
                    }
                }
                if (row % 8 == 0) {
                    progress = reportProgress(listener, row, height, progress,
                            panel_width, panel_height);
                    if (listener != null && listener.pdfCancelled()) {
                        render.recycle();
                        render = null;
                        break;
                    }
                }
            }
            source.close();
            if (render != null) {
                // Both zoom factors are divided by x_scale, even when y_scale differs.
                int imageWidth = (int) Math.ceil((float) render_zoom / x_scale);
                int imageHeight = Math.max(render_zoom_y / x_scale, 1);
                return new ImageResult(render, Bitmap.CompressFormat.PNG, 80,
                        new_width, new_height, imageWidth, imageHeight, true);
            }
            return null;
        } catch (IllegalArgumentException | IOException ex) {
        } catch (OutOfMemoryError ex) {
        }
        return imgResult;
    }

    /**
     * Draws one-component images of 2, 4, 8 or 16 bits through a lookup table, keeping every
     * dsf-th row and column. Up to 8 bits the table comes from getColor, while 16-bit samples map
     * to a gray ramp built from their high byte. Any other depth gives null.
     */
    private ImageResult decodeIndexed(PdfRenderListener listener,
                                      int render_zoom, int render_zoom_y,
                                      int panel_width, int panel_height) {
        int image_depth = imageParams.bitsPerComponent;
        int n_components = imageParams.numComponents;
        int line_size = (width * n_components * image_depth + 7) / 8;
        int render_region_width = width;
        int render_region_height = height;
        ImageResult img_result = null;
        try {
            source.open();
            int dsf = Math.max(render_zoom, render_zoom_y);
            int lookup_entries = 1 << image_depth;
            boolean indexed = imageParams.colorSpace instanceof IndexedColorSpace;
            // count tracks pixels done in the 8-bit loop and is reset after every row.
            int count = 0;
            if (indexed) {
                lookup_entries = Math.abs((int) imageParams.decodeHigh[0]) + 1;
            }
            int[] rgb_lut = new int[lookup_entries];
            if (image_depth <= 8) {
                byte[] map_color = new byte[1];
                for (int i = 0; i < lookup_entries; i++) {
                    map_color[0] = (byte) i;
                    ColorValue value = imageParams.getColor(map_color);
                    rgb_lut[i] = ((FixedValues.unitToByte(value.red) & 0xff) << 16)
                            + ((FixedValues.unitToByte(value.green) & 0xff) << 8)
                            + (FixedValues.unitToByte(value.blue) & 0xff);
                }
            } else if (image_depth == 16) {
                for (int i = 0; i < lookup_entries; i++) {
                    // 16-bit gray keeps only the high byte: sample 0x8040 gives gray 0x80, that is
                    // 0x808080.
                    int gray = i >> 8;
                    rgb_lut[i] = (gray << 16) + (gray << 8) + gray;
                }
            }
            Bitmap render;
            // Depths outside these four leave render null, so the result is null.
            if (image_depth == 8 || image_depth == 16 || image_depth == 4 || image_depth == 2) {
                int skip = dsf - 1;
                render_region_width = (width + skip) / dsf;
                render_region_height = (height + skip) / dsf;
                int[] render_data = new int[render_region_width];
                render = Bitmap.createBitmap(render_region_width, render_region_height,
                        Bitmap.Config.RGB_565);
                byte[] line_data = new byte[line_size + 1];
                int progress = 0;
                int render_line = 0;
                for (int offset = 0; offset < height; offset++) {
                    source.read(line_data, 0, line_size);
                    if (offset % dsf == 0) {
                        if (image_depth == 8) {
                            int index = 0;
                            int p = 0;
                            while (count < render_region_width) {
                                // Adding -16777216, which is 0xFF000000, to a 24-bit table entry
                                // makes the pixel opaque.
                                render_data[index] = rgb_lut[line_data[p] & 0xff] - 16777216;
                                p = p + 1 + skip;
                                count++;
                                index++;
                            }
                        } else if (image_depth == 16) {
                            int pixel_index = 0;
                            int p = 0;
                            int index = 0;
                            while (pixel_index < render_region_width) {
                                int low = p + 1;
                                // Two bytes per sample, high byte first. p then jumps over the
                                // skipped samples at two bytes each.
                                render_data[index] = rgb_lut[(line_data[p] << 8 & 0xff00)
                                        + (line_data[low] & 0xff)] - 16777216;
                                p = low + 1 + skip * 2;
                                pixel_index++;
                                index++;
                            }
                        } else if (image_depth == 4) {
                            // Same nibble walk as in decodeByType: high nibble first, with dsf - 1
                            // nibbles skipped after each pixel.
                            int pixel_index = 0;
                            int n = 1;
                            int p = 0;
                            int index = 0;
                            byte v = 0;
                            while (pixel_index < render_region_width) {
                                int next;
                                if (n != 0) {
                                    next = p + 1;
                                    v = line_data[p];
                                    render_data[index] = rgb_lut[v >>> 4 & 0xf] - 16777216;
                                    index++;
                                    n = 0;
                                } else {
                                    render_data[index] = rgb_lut[v & 0xf] - 16777216;
                                    index++;
                                    next = p;
                                    n = 1;
                                }
                                for (int m = skip; m > 0; m--) {
                                    if (n != 0) {
                                        v = line_data[next];
                                        next++;
                                    }
                                    n ^= 1;
                                }
                                pixel_index++;
                                p = next;
                            }
                        } else if (image_depth == 2) {
                            // Same two-bit walk as in decodeByType: four samples per byte from the
                            // top, with dsf - 1 positions skipped after each pixel.
                            int n = 0;
                            int index = 0;
                            byte v = 0;
                            int p = 0;
                            for (int i = 0; i < render_region_width; i++) {
                                switch (n) {
                                    case 0:
                                        v = line_data[p];
                                        render_data[index] = rgb_lut[v >>> 6 & 3] - 16777216;
                                        n++;
                                        index++;
                                        p++;
                                        break;
                                    case 1:
                                        render_data[index++] = rgb_lut[v >>> 4 & 3] - 16777216;
                                        n++;
                                        break;
                                    case 2:
                                        render_data[index++] = rgb_lut[v >>> 2 & 3] - 16777216;
                                        n++;
                                        break;
                                    default:
                                        render_data[index] = rgb_lut[v & 3] - 16777216;
                                        index++;
                                        n = 0;
                                        break;
                                }
                                for (int m = skip; m > 0; m--) {
                                    if (n == 0) {
                                        v = line_data[p];
                                        p++;
                                    }
                                    n++;
                                    n &= 3;
                                }
                            }
                        }
                        render.setPixels(render_data, 0, render_region_width, 0, render_line,
                                render_region_width, 1);
                        render_line++;
                    }
                    if (offset % 8 == 0) {
                        progress = reportProgress(listener, offset, height, progress,
                                panel_width, panel_height);
                        if (listener != null && listener.pdfCancelled()) {
                            render.recycle();
                            render = null;
                            break;
                        }
                    }
                    count = 0;
                }
            } else {
                render = null;
            }
            source.close();
            if (render != null) {
                int imageWidth = (int) Math.ceil((float) render_zoom / dsf);
                int imageHeight = Math.max(render_zoom_y / dsf, 1);
                img_result = new ImageResult(render, Bitmap.CompressFormat.PNG, 80,
                        render_region_width, render_region_height, imageWidth, imageHeight, true);
            } else {
                img_result = null;
            }
        } catch (IllegalArgumentException | IOException ex) {
        } catch (OutOfMemoryError ex) {
        }
        return img_result;
    }

    /**
     * Draws three-component samples, keeping every dsf-th row and column. With a decode map, each
     * channel becomes sample x high + low, clamped. Without one, the bytes are packed directly and
     * inverted for DeviceN spaces whose alternate is an AlternateSpace. With a color key, pixels
     * inside all three ranges become transparent, and no decode map is applied.
     */
    private ImageResult decodeRgbPixels(PdfRenderListener listener,
                                        int render_zoom, int render_zoom_y,
                                        int panel_width, int panel_height) {
        int image_depth = imageParams.bitsPerComponent;
        int color_channels = imageParams.numComponents;
        boolean decode_map = hasDecodeMap;
        int red_lower = 0;
        float blue_scale;
        float green_scale;
        float red_scale;
        boolean scaled;
        float red_offset;
        float green_offset;
        float blue_offset;
        if (decode_map) {
            red_offset = (float) imageParams.decodeLow[0];
            green_offset = (float) imageParams.decodeLow[1];
            blue_offset = (float) imageParams.decodeLow[2];
            red_scale = (float) imageParams.decodeHigh[0];
            green_scale = (float) imageParams.decodeHigh[1];
            blue_scale = (float) imageParams.decodeHigh[2];
            scaled = true;
        } else {
            red_scale = 1.0F;
            green_scale = 1.0F;
            blue_scale = 1.0F;
            scaled = false;
            red_offset = 0.0F;
            green_offset = 0.0F;
            blue_offset = 0.0F;
        }
        try {
            source.open();
            int dsf = Math.max(render_zoom, render_zoom_y);
            int line_size = (width * color_channels * image_depth + 7) / 8;
            int skip = dsf - 1;
            int new_width = (width + skip) / dsf;
            int new_height = (height + skip) / dsf;
            int[] render_data = new int[new_width];
            int green_upper;
            int blue_lower;
            int blue_upper;
            int green_lower;
            int red_upper;
            Bitmap render;
            if (colorKey == null) {
                render = Bitmap.createBitmap(new_width, new_height, Bitmap.Config.RGB_565);
                red_upper = 0;
                green_upper = 0;
                blue_lower = 0;
                blue_upper = 0;
                green_lower = 0;
            } else {
                render = Bitmap.createBitmap(new_width, new_height, Bitmap.Config.ARGB_4444);
                red_lower = colorKey[0];
                red_upper = colorKey[1];
                green_lower = colorKey[2];
                green_upper = colorKey[3];
                blue_lower = colorKey[4];
                blue_upper = colorKey[5];
            }
            ColorSpace cs = imageParams.colorSpace;
            boolean invert_value = cs instanceof DeviceNColorSpace
                    && ((DeviceNColorSpace) cs).alternate instanceof AlternateSpace;
            byte[] line_data = new byte[line_size];
            int increment = color_channels * skip;
            int render_line = 0;
            int progress = 0;
            for (int offset = 0; offset < height; offset++) {
                Arrays.fill(render_data, 0);
                source.read(line_data, 0, line_size);
                if (offset % dsf == 0) {
                    if (colorKey == null) {
                        if (scaled) {
                            int x = 0;
                            int k = 0;
                            int index = 0;
                            while (x < new_width) {
                                float red = (line_data[k] & 0xff) * red_scale + red_offset;
                                int rgb;
                                if (red > 255.0F) {
                                    // Overflow saturates the channel: red above 255 gives
                                    // 0xFFFF0000, and the other channels are ORed in afterwards.
                                    rgb = -65536;
                                } else if (red > 0.0F) {
                                    // Truncating to a byte and masking after the shift keeps
                                    // exactly eight bits. Red 200 becomes byte -56, which shifts
                                    // to 0xFFC80000 and masks to 0x00C80000.
                                    rgb = 0xff000000 | (byte) (int) red << 16 & 0xff0000;
                                } else {
                                    rgb = -16777216;
                                }
                                float green = (line_data[k + 1] & 0xff) * green_scale + green_offset;
                                if (green > 255.0F) {
                                    rgb |= 0xff00;
                                } else if (green > 0.0F) {
                                    rgb |= (byte) (int) green << 8 & 0xff00;
                                }
                                float blue = (line_data[k + 2] & 0xff) * blue_scale + blue_offset;
                                if (blue > 255.0F) {
                                    rgb |= 0xff;
                                } else if (blue > 0.0F) {
                                    rgb |= (byte) (int) blue & 0xff;
                                }
                                render_data[index++] = rgb;
                                k += 3 + increment;
                                x++;
                            }
                        } else {
                            int x = 0;
                            int k = 0;
                            int index = 0;
                            while (x < new_width) {
                                // Shifting a signed byte sign-extends it, so each channel is
                                // masked after its shift.
                                int rgb = 0xff000000 | line_data[k] << 16 & 0xff0000
                                        | line_data[k + 1] << 8 & 0xff00
                                        | line_data[k + 2] & 0xff;
                                if (invert_value) {
                                    rgb ^= 0xffffff;
                                }
                                render_data[index++] = rgb;
                                k += 3 + increment;
                                x++;
                            }
                        }
                    } else {
                        int x = 0;
                        int k = 0;
                        int index = 0;
                        while (x < new_width) {
                            int red = line_data[k] & 0xff;
                            int green = line_data[k + 1] & 0xff;
                            int blue = line_data[k + 2] & 0xff;
                            int rgb = 0xff000000 | red << 16 & 0xff0000 | green << 8 & 0xff00 | blue & 0xff;
                            // Key ranges are inclusive and tested on the raw channel bytes.
                            if (red >= red_lower && red <= red_upper
                                    && green >= green_lower && green <= green_upper
                                    && blue >= blue_lower && blue <= blue_upper) {
                                rgb &= 0xffffff;
                            }
                            render_data[index++] = rgb;
                            x++;
                            k += 3 + increment;
                        }
                    }
                }
                if (offset % dsf == 0) {
                    render.setPixels(render_data, 0, new_width, 0, render_line, new_width, 1);
                    render_line++;
                }
                if (offset % 8 == 0) {
                    progress = reportProgress(listener, offset, height, progress,
                            panel_width, panel_height);
                    if (listener != null && listener.pdfCancelled()) {
                        render.recycle();
                        render = null;
                        break;
                    }
                }
            }
            source.close();
            if (render != null) {
                int imageWidth = (int) Math.ceil((float) render_zoom / dsf);
                int imageHeight = Math.max(render_zoom_y / dsf, 1);
                return new ImageResult(render, Bitmap.CompressFormat.PNG, 80,
                        new_width, new_height, imageWidth, imageHeight, true);
            }
        } catch (IllegalArgumentException | IOException ex) {
        } catch (OutOfMemoryError ex) {
        }
        return null;
    }

    /**
     * Draws four-component samples without any predictor, keeping every dsf-th row and column. The
     * CMYK-to-RGB conversion and its clamping at 0 match decodeRgb. With an eight-value color key,
     * pixels inside all four ranges become transparent.
     */
    private ImageResult decodeCmykPixels(PdfRenderListener listener,
                                         int render_zoom, int render_zoom_y,
                                         int panel_width, int panel_height) {
        int image_depth = imageParams.bitsPerComponent;
        int color_channels = imageParams.numComponents;
        try {
            source.open();
            int dsf = Math.max(render_zoom, render_zoom_y);
            int skip = dsf - 1;
            int new_width = (width + skip) / dsf;
            int new_height = (height + skip) / dsf;
            int line_size = (width * color_channels * image_depth + 7) / 8;
            int[] render_data = new int[new_width];
            int[] keys = colorKey;
            int m_lower = 0;
            int c_lower;
            int m_upper;
            int k_upper;
            int k_lower;
            int y_upper;
            int y_lower;
            int c_upper;
            Bitmap render;
            if (keys == null) {
                render = Bitmap.createBitmap(new_width, new_height, Bitmap.Config.RGB_565);
                c_lower = 0;
                k_lower = 0;
                y_upper = 0;
                y_lower = 0;
                m_upper = 0;
                c_upper = 0;
                k_upper = 0;
            } else {
                render = Bitmap.createBitmap(new_width, new_height, Bitmap.Config.ARGB_4444);
                c_lower = colorKey[0];
                c_upper = colorKey[1];
                m_lower = colorKey[2];
                m_upper = colorKey[3];
                y_lower = colorKey[4];
                y_upper = colorKey[5];
                k_lower = colorKey[6];
                k_upper = colorKey[7];
            }
            byte[] line_data = new byte[line_size + 16];
            int increment = color_channels * skip;
            int row = 0;
            int render_line = 0;
            int progress = 0;
            while (row < height) {
                Arrays.fill(render_data, 0);
                // Every row is read so the stream stays in step, but only kept rows are converted.
                source.read(line_data, 0, line_size);
                if (colorKey != null) {
                    if (row % dsf == 0) {
                        int x = 0;
                        int k = 0;
                        int index = 0;
                        while (x < new_width) {
                            int cyan = line_data[k] & 0xff;
                            int magenta = line_data[k + 1] & 0xff;
                            int yellow = line_data[k + 2] & 0xff;
                            int black = line_data[k + 3] & 0xff;
                            int red = 255 - cyan - black;
                            int rgb;
                            if (red > 0) {
                                rgb = -16777216 + (red << 16);
                            } else {
                                rgb = -16777216;
                            }
                            int green = 255 - magenta - black;
                            if (green > 0) {
                                rgb += green << 8;
                            }
                            int blue = 255 - yellow - black;
                            if (blue > 0) {
                                rgb += blue;
                            }
                            // All four raw components must lie within their inclusive ranges for
                            // the pixel to lose its alpha.
                            if (cyan >= c_lower && cyan <= c_upper && magenta >= m_lower
                                    && magenta <= m_upper && yellow >= y_lower && yellow <= y_upper
                                    && black >= k_lower && black <= k_upper) {
                                rgb &= 0xffffff;
                            }
                            render_data[index++] = rgb;
                            x++;
                            k += 4 + increment;
                        }
                    }
                } else if (row % dsf == 0) {
                    int x = 0;
                    int k = 0;
                    int index = 0;
                    while (x < new_width) {
                        int cyan = line_data[k] & 0xff;
                        int magenta = line_data[k + 1] & 0xff;
                        int yellow = line_data[k + 2] & 0xff;
                        int black = line_data[k + 3] & 0xff;
                        int red = 255 - cyan - black;
                        int rgb;
                        if (red > 0) {
                            rgb = -16777216 + (red << 16);
                        } else {
                            rgb = -16777216;
                        }
                        int green = 255 - magenta - black;
                        if (green > 0) {
                            rgb += green << 8;
                        }
                        int blue = 255 - yellow - black;
                        if (blue > 0) {
                            rgb += blue;
                        }
                        render_data[index++] = rgb;
                        k += 4 + increment;
                        x++;
                    }
                }
                if (row % dsf == 0) {
                    render.setPixels(render_data, 0, new_width, 0, render_line, new_width, 1);
                    render_line++;
                }
                if (row % 8 == 0) {
                    progress = reportProgress(listener, row, height, progress,
                            panel_width, panel_height);
                    if (listener != null && listener.pdfCancelled()) {
                        render.recycle();
                        render = null;
                        break;
                    }
                }
                row++;
            }
            source.close();
            if (render != null) {
                int imageWidth = (int) Math.ceil((float) render_zoom / dsf);
                int imageHeight = Math.max(render_zoom_y / dsf, 1);
                return new ImageResult(render, Bitmap.CompressFormat.PNG, 80,
                        new_width, new_height, imageWidth, imageHeight, true);
            }
            return null;
        } catch (IllegalArgumentException | IOException ex) {
        } catch (OutOfMemoryError ex) {
        }
        return null;
    }

    /**
     * Scales row / total onto the span from start to end and sends the listener start plus that
     * amount, but only when it has changed. The return value is what the caller passes back next
     * time. Row 40 of 100 between 200 and 400 gives 80 and a report of 280. Nothing happens
     * without a listener or when end is 0 or below.
     */
    public static int reportProgress(PdfRenderListener listener, int row,
                                     int total, int progress,
                                     int start, int end) {
        if (listener != null && end > 0) {
            int new_progress = row * (end - start) / total;
            if (new_progress != progress) {
                listener.pdfUpdate(8, start + new_progress);
                return new_progress;
            }
        }
        return progress;
    }

    /**
     * Adds the coverage of one packed row of set bits into outData, one byte per output pixel,
     * using decodeGray's weights. Scale 2 adds 64 and 63 per bit pair, scale 3 adds 28 per bit in
     * three-byte cycles, and scale 4 adds 16, 16, 16, 15 per nibble. Callers pass the same
     * outOffset for all rows of a group, so the sums build up; any other scale adds nothing.
     */
    public static void expandBits(byte[] inData, int inOffset, int width,
                                 byte[] outData, int outOffset, int scale,
                                 boolean draw_flag) {
        int n_bytes = (width + 7) / 8;
        int index = 0;
        if (scale == 2) {
            for (; index < n_bytes; ++index) {
                byte line_data = inData[inOffset++];
                // A zero byte paints nothing but still moves the output on by its four pixels.
                if (line_data == 0) {
                    outOffset += 4;
                    continue;
                }
                if ((line_data & 0x80) != 0) {
                    outData[outOffset] += 64;
                }
                if ((line_data & 0x40) != 0) {
                    outData[outOffset] += 63;
                }
                ++outOffset;
                if ((line_data & 0x20) != 0) {
                    outData[outOffset] += 64;
                }
                if ((line_data & 0x10) != 0) {
                    outData[outOffset] += 63;
                }
                ++outOffset;
                if ((line_data & 0x08) != 0) {
                    outData[outOffset] += 64;
                }
                if ((line_data & 0x04) != 0) {
                    outData[outOffset] += 63;
                }
                ++outOffset;
                if ((line_data & 0x02) != 0) {
                    outData[outOffset] += 64;
                }
                if ((line_data & 0x01) != 0) {
                    outData[outOffset] += 63;
                }
                ++outOffset;
            }
        } else if (scale == 3) {
            // stride_mark follows the three-byte cycle in which 24 bits fill 8 output pixels, as
            // in decodeGray.
            int stride_mark = 0;
            for (index = 0; index < n_bytes; ++index) {
                byte line_data = inData[inOffset++];
                if (line_data != 0) {
                    if ((line_data & 0x80) != 0) {
                        outData[outOffset] += 28;
                    }
                    if (stride_mark == 1) {
                        ++outOffset;
                    }
                    if ((line_data & 0x40) != 0) {
                        outData[outOffset] += 28;
                    }
                    if (stride_mark == 2) {
                        ++outOffset;
                    }
                    if ((line_data & 0x20) != 0) {
                        outData[outOffset] += 28;
                    }
                    if (stride_mark == 0) {
                        ++outOffset;
                    }
                    if ((line_data & 0x10) != 0) {
                        outData[outOffset] += 28;
                    }
                    if (stride_mark == 1) {
                        ++outOffset;
                    }
                    if ((line_data & 0x08) != 0) {
                        outData[outOffset] += 28;
                    }
                    if (stride_mark == 2) {
                        ++outOffset;
                    }
                    if ((line_data & 0x04) != 0) {
                        outData[outOffset] += 28;
                    }
                    if (stride_mark == 0) {
                        ++outOffset;
                    }
                    if ((line_data & 0x02) != 0) {
                        outData[outOffset] += 28;
                    }
                    if (stride_mark == 1) {
                        ++outOffset;
                    }
                    if ((line_data & 0x01) != 0) {
                        outData[outOffset] += 28;
                    }
                    if (stride_mark == 2) {
                        ++outOffset;
                    }
                } else if (stride_mark == 0) {
                    // Skipped zero bytes advance by 2 at the start of a cycle and by 3 otherwise,
                    // as a painted byte would.
                    outOffset += 2;
                } else {
                    outOffset += 3;
                }
                ++stride_mark;
                if (stride_mark == 3) {
                    stride_mark = 0;
                }
            }
        } else if (scale == 4) {
            for (index = 0; index < n_bytes; ++index) {
                byte line_data = inData[inOffset++];
                if (line_data == 0) {
                    // Each byte covers two output pixels at step 4, so a zero byte moves on by 2.
                    outOffset += 2;
                    continue;
                }
                if ((line_data & 0x80) != 0) {
                    outData[outOffset] += 16;
                }
                if ((line_data & 0x40) != 0) {
                    outData[outOffset] += 16;
                }
                if ((line_data & 0x20) != 0) {
                    outData[outOffset] += 16;
                }
                if ((line_data & 0x10) != 0) {
                    outData[outOffset] += 15;
                }
                ++outOffset;
                if ((line_data & 0x08) != 0) {
                    outData[outOffset] += 16;
                }
                if ((line_data & 0x04) != 0) {
                    outData[outOffset] += 16;
                }
                if ((line_data & 0x02) != 0) {
                    outData[outOffset] += 16;
                }
                if ((line_data & 0x01) != 0) {
                    outData[outOffset] += 15;
                }
                ++outOffset;
            }
        }
    }

    /**
     * Draws a stencil mask. CCITT and JbigStream data reuse the coverage painters in force_render
     * mode. Other streams are read into memory as 1-bit rows and handed to PredictorEncoder, with
     * colorKey[0..2] as the paint color and mask_inverted as the polarity. An UnsupportedStream
     * gives null.
     */
    private ImageResult decodeImageMask(PdfRenderListener listener,
                                        int maxDim, int render_size,
                                        int render_zoom, int render_zoom_y,
                                        int panel_width, int panel_height) {
        try {
            ImageResult imgResult;
            // Masks always pass force_render, so coverage becomes alpha over the colorKey color.
            if (source instanceof CcittStream) {
                imgResult = decodeLzw(listener, maxDim, render_size, true,
                        render_zoom, render_zoom_y, panel_width, panel_height);
            } else if (source instanceof JbigStream) {
                imgResult = decodeBitonal(listener, maxDim, true, render_zoom,
                        render_zoom_y, panel_width, panel_height);
            } else {
                if (source instanceof UnsupportedStream) {
                    return null;
                }
                // One bit per pixel, with rows padded to whole bytes; a 10 by 3 mask needs 2 x 3 =
                // 6 bytes.
                int row_bytes = (width + 7) / 8;
                int total = row_bytes * height;
                boolean mask_inverted = inverted;
                int mask_width = width;
                int mask_height = height;
                byte[] data;
                if (source instanceof FlateDecodeStream) {
                    FlateDecodeStream crypt = (FlateDecodeStream) source;
                    crypt.open();
                    data = new byte[total];
                    // With decode parameters the stream is read one byte at a time; without them,
                    // in one bulk read.
                    if (crypt.params != null) {
                        for (int i = 0; i < total; i++) {
                            data[i] = (byte) crypt.read();
                        }
                    } else {
                        crypt.read(data, 0, total);
                    }
                    crypt.close();
                } else if (source instanceof JbigStream) {
                    ((JbigStream) source).open(listener);
                    data = new byte[total];
                    source.read(data, 0, total);
                    source.close();
                    mask_inverted ^= true;
                } else if (source instanceof RandomAccessStream) {
                    RandomAccessStream ris = (RandomAccessStream) source;
                    ris.open();
                    data = ris.readAll();
                    ris.close();
                    // Fewer bytes than the mask needs produce no image.
                    if (data.length < total) {
                        data = null;
                    }
                } else {
                    source.open();
                    data = new byte[total];
                    int k = 0;
                    for (int row = 0; row < height; row++) {
                        for (int i = 0; i < row_bytes; i++) {
                            data[k++] = (byte) source.read();
                        }
                    }
                    source.close();
                }
                byte[] pngdata;
                if (data != null) {
                    // 1-bit, one-component encoding; the RGB triple for painted pixels comes from
                    // the first three colorKey entries.
                    PredictorEncoder encoder = new PredictorEncoder(mask_width, mask_height, 1, 1);
                    ByteArrayOutputStream baos = new ByteArrayOutputStream(1024);
                    encoder.encode(new DataOutputStream(baos), data, total, false,
                            new byte[]{(byte) colorKey[0], (byte) colorKey[1], (byte) colorKey[2]},
                            null, true, mask_inverted);
                    pngdata = baos.toByteArray();
                } else {
                    pngdata = null;
                }
                if (pngdata == null) {
                    return null;
                }
                // The result holds the encoded PNG at the full mask size with the caller's zoom
                // factors.
                imgResult = new ImageResult(pngdata, mask_width, mask_height, render_zoom, render_zoom_y, false);
            }
            return imgResult;
        } catch (IllegalArgumentException | IOException | OutOfMemoryError ex) {
        }
        return null;
    }

    /**
     * Draws 1-bit, four-component Flate data. Rows arrive in chunks of row_bytes + 1 bytes, and
     * the first byte of each chunk is skipped. Each later byte is added in turn to one of four
     * running sums, and each sum serves two pixels: its high nibble gives C, M, Y, K for an even
     * column and its low nibble those of the odd column after it. Output pixels come from column
     * target = width x count / new_width.
     */
    private ImageResult decodeCmyk(PdfRenderListener listener,
                                   int render_zoom, int render_zoom_y,
                                   int panel_width, int panel_height) {
        // running sums of the four components
        int[] sums = new int[4];
        FlateDecodeStream flsi = (FlateDecodeStream) source;
        // 10 columns give (80 + 1) / 2 = 40 bytes per row and chunks of 41.
        int row_bytes = (flsi.columns * 8 + 1) / 2;
        int chunk_size = row_bytes + 1;
        int dsf = Math.max(render_zoom, render_zoom_y);
        int skip = dsf - 1;
        int new_width = (width + skip) / dsf;
        int new_height = (height + skip) / dsf;
        ImageResult imgResult = null;
        try {
            flsi.open();
            int[] render_data = new int[new_width];
            Bitmap render = Bitmap.createBitmap(new_width, new_height, Bitmap.Config.RGB_565);
            byte[] line_data = new byte[row_bytes + 16];
            // Starting at chunk_size forces a chunk read before the first pixel.
            int position = chunk_size;
            int component = 0;
            int cyan = 0;
            int magenta = 0;
            int render_line = 0;
            int black = 0;
            int yellow = 0;
            int progress = 0;
            for (int row = 0; row < height; row++) {
                boolean emit;
                if (row % dsf == 0) {
                    emit = true;
                } else {
                    emit = false;
                }
                if (emit) {
                    Arrays.fill(render_data, 0);
                }
                int column = 0;
                int index = 0;
                int count = 0;
                while (count < new_width) {
                    // Source column for output pixel count. Width 10 with new_width 4 picks
                    // columns 0, 2, 5 and 7.
                    int target = width * count / new_width;
                    boolean found = false;
                    while (true) {
                        // A new chunk resets the sums and the component cycle, and reading starts
                        // after its first byte.
                        if (position == chunk_size) {
                            flsi.read(line_data, 0, chunk_size);
                            sums[3] = 0;
                            sums[2] = 0;
                            sums[1] = 0;
                            sums[0] = 0;
                            component = 0;
                            position = 1;
                        }
                        int next;
                        // Even columns consume a byte, and odd columns reuse the current sum
                        // without reading.
                        if (column % 2 == 0) {
                            int sum = sums[component];
                            next = position + 1;
                            sums[component] = sum + line_data[position];
                            if (target == column) {
                                if (emit) {
                                    int value = sums[component];
                                    // Each component is all or nothing: bit 0x80 gives cyan 255,
                                    // 0x40 magenta, 0x20 yellow and 0x10 black.
                                    black = (value & 0x10) == 0 ? 0 : 255;
                                    cyan = (value & 0x80) == 0 ? 0 : 255;
                                    magenta = (value & 0x40) == 0 ? 0 : 255;
                                    yellow = (value & 0x20) == 0 ? 0 : 255;
                                }
                                found = true;
                            }
                            component++;
                            if (component == 4) {
                                component = 0;
                            }
                        } else if (target == column) {
                            // Odd columns take their four components from the low-nibble bits 8,
                            // 4, 2 and 1.
                            if (emit) {
                                int value = sums[component];
                                if ((value & 8) == 0) {
                                    cyan = 0;
                                } else {
                                    cyan = 255;
                                }
                                if ((value & 4) == 0) {
                                    magenta = 0;
                                } else {
                                    magenta = 255;
                                }
                                if ((value & 2) == 0) {
                                    yellow = 0;
                                } else {
                                    yellow = 255;
                                }
                                if ((value & 1) == 0) {
                                    black = 0;
                                } else {
                                    black = 255;
                                }
                            }
                            next = position;
                            found = true;
                        } else {
                            next = position;
                        }
                        column++;
                        // Once the target column is reached, its pixel is converted (only on drawn
                        // rows), and the scan moves on to the next output pixel.
                        if (found) {
                            if (emit) {
                                int red = 255 - cyan - black;
                                int rgb = -16777216;
                                if (red > 0) {
                                    rgb = -16777216 + (red << 16);
                                }
                                int green = 255 - magenta - black;
                                if (green > 0) {
                                    rgb += green << 8;
                                }
                                int blue = 255 - yellow - black;
                                if (blue > 0) {
                                    rgb += blue;
                                }
                                render_data[index++] = rgb;
                            }
                            count++;
                            position = next;
                            break;
                        }
                        position = next;
                    }
                }
                // The rest of the row is consumed, one byte per even column, so the next row
                // starts in step.
                for (; column < width; column++) {
                    if (column % 2 == 0) {
                        sums[component] += line_data[position];
                        position++;
                        component++;
                        if (component == 4) {
                            component = 0;
                        }
                    }
                }
                if (emit) {
                    render.setPixels(render_data, 0, new_width, 0, render_line, new_width, 1);
                    render_line++;
                }
                if (row % 8 == 0) {
                    progress = reportProgress(listener, row, height, progress,
                            panel_width, panel_height);
                    if (listener != null && listener.pdfCancelled()) {
                        render.recycle();
                        render = null;
                        break;
                    }
                }
            }
            flsi.close();
            if (render != null) {
                int imageWidth = (int) Math.ceil((float) render_zoom / dsf);
                int imageHeight = Math.max(render_zoom_y / dsf, 1);
                imgResult = new ImageResult(render, Bitmap.CompressFormat.PNG, 80,
                        new_width, new_height, imageWidth, imageHeight, true);
            }
            return imgResult;
        } catch (IllegalArgumentException ex) {
        } catch (OutOfMemoryError ex) {
        }
        return imgResult;
    }

    /**
     * Recycles the held result before keeping the new one.
     */
    public final void setImage(ImageResult newImage) {
        if (image != null) {
            image.recycle();
        }
        image = newImage;
    }

    public final int getByteCount() {
        return image == null ? 0 : image.getByteCount();
    }

    /**
     * Recycles the held result but keeps the reference to it.
     */
    public final void releaseImage() {
        if (image != null) {
            image.recycle();
        }
    }

    /**
     * Sampling state for decodeLzw: step sizes, the source row counter, the run buffer and which
     * parity of runs is painted. decodeLzw reads and advances these fields directly.
     */
    private static final class Subsampler {
        int xStep = 2;
        int yStep = 2;

        int width;
        int height;
        int rowCount;

        int runIndex;

        short[] runs;

        CcittStream decoder;

        int sampledWidth;
        int sampledHeight;

        public Subsampler(CcittStream decoder, int width, int height,
                          int maxDim, int render_size,
                          boolean white_is_zero) {
            rowCount = 0;
            this.decoder = decoder;
            this.width = width;
            this.height = height;

            // Room for a change position at every pixel, plus two.
            runs = new short[this.width + 2];
            // runIndex 0 paints the pairs that start at the first change, and 1 the pairs that
            // start at the second. It follows blackIs1 and is flipped when white_is_zero is set.
            runIndex = !this.decoder.blackIs1 ? 1 : 0;
            if (white_is_zero) {
                if (runIndex == 0) {
                    runIndex = 1;
                } else {
                    runIndex = 0;
                }
            }
            // Same density measures as in decodeGray: 300 x width / maxDim, and a
            // horizontal-to-vertical density ratio scaled by 100.
            int n_pixels = this.width * 300 / maxDim;
            int n_lines = this.height * 100 / render_size;
            int pixel_aspect_ratio = 100;
            if (n_lines > 0) {
                pixel_aspect_ratio = (this.width * 100) / maxDim;
                pixel_aspect_ratio *= 100;
                pixel_aspect_ratio /= n_lines;
            }
            // Images over 64,000,000 pixels use step 8; 10000 by 7000 gives 4,375,000 after the
            // division by 16. Otherwise, n_pixels over 440 gives 4, over 320 gives 3, and the
            // default is 2.
            if ((this.width * this.height) / 16 > 4000000) {
                xStep = yStep = 8;
            } else if (n_pixels > 440) {
                xStep = yStep = 4;
            } else if (n_pixels > 320) {
                xStep = yStep = 3;
            }
            // At step 2, a ratio above 150 keeps every row.
            if (xStep == 2 && pixel_aspect_ratio > 150) {
                yStep = 1;
            }
            // Small targets, with maxDim and render_size both under 100 and n_pixels under 600,
            // are not reduced at all.
            if (maxDim < 100 && render_size < 100 && n_pixels < 600) {
                yStep = 1;
                xStep = 1;
            }
            // Sampled size rounds up; 1000 with step 3 gives 334.
            sampledWidth = (this.width + (xStep - 1)) / xStep;
            sampledHeight = (this.height + (yStep - 1)) / yStep;
        }
    }
}
