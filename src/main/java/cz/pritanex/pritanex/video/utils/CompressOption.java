package cz.pritanex.pritanex.video.utils;

/**
 * Output settings for compressing the trimmed video: frame rate, bit rate (for example "1M") and
 * frame size. ActVideoTrimmer itself only picks the range; AddStoryFragment compresses the result.
 */
public class CompressOption {

    public final int frameRate;
    public final String bitRate;
    public final int width;
    public final int height;

    public CompressOption(int frameRate, String bitRate, int width, int height) {
        this.frameRate = frameRate;
        this.bitRate = bitRate;
        this.width = width;
        this.height = height;
    }
}
