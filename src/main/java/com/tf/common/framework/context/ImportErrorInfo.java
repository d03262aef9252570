/*
 * Identifies one unsupported feature by an integer id. Equality and hash are both taken from that
 * id alone, so two instances built with the same id are interchangeable in lists and hash sets.
 */
package com.tf.common.framework.context;

/**
 * A feature of a document that the import could not keep, by its feature id (the ids that
 * UnsupportedMessageProvider turns into messages).
 */
public final class ImportErrorInfo {

    public static final ImportErrorInfo UNSUPPORTED_CHART_ELEMENT = new ImportErrorInfo(1007);
    public static final ImportErrorInfo UNSUPPORTED_NUMBER_FORMAT = new ImportErrorInfo(3000);

    public final int featureId;

    public ImportErrorInfo(int featureId) {
        this.featureId = featureId;
    }

    @Override
    public boolean equals(Object o) {
        // Identity is ignored, e.g. new ImportErrorInfo(1007) equals UNSUPPORTED_CHART_ELEMENT and
        // both hash to 1007.
        return o instanceof ImportErrorInfo && ((ImportErrorInfo) o).featureId == featureId;
    }

    @Override
    public int hashCode() {
        return featureId;
    }

    @Override
    public String toString() {
        return "ImportErrorInfo[" + featureId + "]";
    }
}
