/*
 * Only the shown name changes; the path and every other file operation come from LocalFile.
 */
package com.tf.thinkdroid.manager.file;

/**
 * A storage root shown in the list of roots: a real folder shown under its volume's label.
 * Subclasses tell the storage type ("internal" or "extra").
 */
public class VirtualLocalRootFile extends LocalFile {
    private final String label;

    public VirtualLocalRootFile(String path, String label) {
        super(path);
        this.label = label;
    }

    @Override
    public String getName() {
        // With a null label the folder's own name is shown.
        return label != null ? label : super.getName();
    }
}
