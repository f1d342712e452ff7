package com.lordetro.captune.exoplayer;

import com.google.android.exoplayer2.extractor.ExtractorsFactory;

/**
 * The extractors factory LocalPlayer passes with every media source.
 */
public final class CapTuneExtractorsFactory implements ExtractorsFactory {
}
