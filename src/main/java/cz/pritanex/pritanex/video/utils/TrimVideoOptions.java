package cz.pritanex.pritanex.video.utils;

/**
 * Options to change trimming process
 */
public class TrimVideoOptions {
    /**
     * Apart from trimType, every field keeps its Java default (0, false or null) until the caller
     * sets it.
     */
    public TrimType trimType = TrimType.DEFAULT;
    public long fixedDuration;
    public long minDuration;
    public long[] minToMax;
    public boolean hideSeekBar;
    public boolean accurateCut;
    public CompressOption compressOption;
    public boolean showFileLocationAlert;
    //APPEND FILE NAME TO VIDEO FILE
    public String fileName;
    public String title;
    public String local;
}
