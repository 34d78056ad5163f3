/*
 * Immutable value holder: the constructor takes ten strings in a fixed order, the getters return
 * them unchanged, and toString lists each one by name.
 */
package maven.recorder.db;

/**
 * One row of the MavenFiles table. Every value is kept as text, as the table stores it.
 */
public class RecordInfo {
    /**
     * All fields are final and there are no setters, so a record never changes after construction;
     * a different value needs a new instance.
     */
    private final String type;
    private final String title;
    private final String path;
    private final String channels;
    private final String bitrate;
    private final String format;
    private final String fileSize;
    private final String duration;
    private final String sampleRate;
    private final String modifiedDate;

    /**
     * Parameters are positional and all of type String, so swapping two, such as channels and
     * bitrate, still compiles and silently stores the wrong values.
     */
    public RecordInfo(String type, String title, String path, String channels, String bitrate,
            String format, String fileSize, String duration, String sampleRate, String modifiedDate) {
        this.type = type;
        this.title = title;
        this.path = path;
        this.channels = channels;
        this.bitrate = bitrate;
        this.format = format;
        this.fileSize = fileSize;
        this.duration = duration;
        this.sampleRate = sampleRate;
        this.modifiedDate = modifiedDate;
    }

    public String getType() { return type; }

    public String getTitle() { return title; }

    public String getPath() { return path; }

    public String getChannels() { return channels; }

    public String getBitrate() { return bitrate; }

    public String getFormat() { return format; }

    public String getFileSize() { return fileSize; }

    public String getDuration() { return duration; }

    public String getSampleRate() { return sampleRate; }

    public String getModifiedDate() { return modifiedDate; }

    @Override
    public String toString() {
        // Null fields appear as the text null, because string concatenation converts them that
        // way.
        return "RecordInfo [type=" + type + ", title=" + title + ", path=" + path + ", channels="
                + channels + ", bitrate=" + bitrate + ", format=" + format + ", fileSize="
                + fileSize + ", duration=" + duration + ", sampleRate=" + sampleRate
                + ", modifiedDate=" + modifiedDate + "]";
    }
}
