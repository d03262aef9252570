package com.tf.cvcalc.doc;

/** What a host shape on a sheet shows: a chart (ChartContext) or another embedded object. */
public interface HostObject {
}
