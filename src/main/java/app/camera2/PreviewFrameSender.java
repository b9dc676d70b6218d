package app.camera2;

import android.hardware.Camera;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import encoder.FrameConverter;

public final class PreviewFrameSender
        implements Camera.PreviewCallback {

	public final CameraDevice session;
	public final FrameConverter converter;
	public long lastFrameTime;
	public long frameCounter;
	public final ByteBuffer[] inputBuffers;
	
	public PreviewFrameSender(final CameraDevice session, final FrameConverter converter) {
		this.session = session;
		this.converter = converter;
		lastFrameTime = System.nanoTime() / 1000L;
		frameCounter = 0L;
		inputBuffers = session.mMediaCodec.getInputBuffers();
	}
	
	@Override public final void onPreviewFrame(final byte[] data, final Camera camera) {
        lastFrameTime = System.nanoTime() / 1000L;
        // The counter cycles through 0 to 4, wrapping once it exceeds 3.
        if (frameCounter++ > 3L) frameCounter = 0L;
        
		try {
			// Waits up to 500000 µs (0.5 s) for an encoder buffer; on timeout the frame is
			// dropped.
			final int bufferIndex = session.mMediaCodec.dequeueInputBuffer(500000L);
			if (bufferIndex >= 0) {
				((Buffer) inputBuffers[bufferIndex]).clear();
				
				if (data != null) {
					// The length is capped by the raw data length rather than the converted
					// output, assuming both are the same size.
					inputBuffers[bufferIndex].put(converter.convert(data),
							0, inputBuffers[bufferIndex].capacity() < data.length ?
							inputBuffers[bufferIndex].capacity() : data.length);
				}
				
				session.mMediaCodec.queueInputBuffer(
						bufferIndex, 0, inputBuffers[bufferIndex].position(),
						lastFrameTime, 0
						);
			}
		} finally {
			// The buffer is handed back to the camera even when encoding throws, so preview
			// callbacks keep receiving buffers.
			CameraDevice.camera.addCallbackBuffer(data);
		}
	}
}
