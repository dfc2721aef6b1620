package com.google.a;

import com.google.flatbuffers.FlatBufferBuilder;

import java.nio.ByteBuffer;

/**
 * FlatBufferBuilder under the short names that LocalizationHandler and LocationEvaluator call.
 */
public class b extends FlatBufferBuilder {

	public b(int initialSize) {
		super(initialSize);
	}

	/** createString */
	public int a(String s) {
		return createString(s);
	}

	/** forceDefaults */
	public void c(boolean forceDefaults) {
		forceDefaults(forceDefaults);
	}

	/** createString from a buffer */
	public int c(ByteBuffer s) {
		return createString(s);
	}

	/** dataBuffer */
	public ByteBuffer f() {
		return dataBuffer();
	}

	/** offset */
	public int a() {
		return offset();
	}
}
