/*
 * Draws one textured square with OpenGL ES 1.x client-side arrays. The vertex and
 * texture-coordinate arrays are built once into direct, native-order buffers, which
 * glVertexPointer and glTexCoordPointer need. draw expects the caller to have set up the
 * projection and enabled texturing.
 */
package youtubestream.opengl;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public class GLHelper {

	/**
	 * Four corners as x, y, z in triangle-strip order: (10,10), (100,10), (10,100), (100,100).
	 */
	private static final float[] SQUARE = { 10, 10, 0, 100, 10, 0, 10, 100, 0, 100, 100, 0 };
	/**
	 * One u, v pair for each corner in the same order, so the texture's 0 to 1 range spans the
	 * whole square.
	 */
	private static final float[] TEXTURE_COORDS = { 0, 0, 1, 0, 0, 1, 1, 1 };

	private FloatBuffer vertices = toBuffer(SQUARE);
	private FloatBuffer textureCoords = toBuffer(TEXTURE_COORDS);

	private static FloatBuffer toBuffer(float[] values){
		// Four bytes per float; direct memory in native byte order so GL can read the buffer in
		// place.
		FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		// put leaves the position at the end, so it is rewound; otherwise GL would start reading
		// past the data.
		buffer.put(values).position(0);
		return buffer;
	}

	// draws the texture on a square
	public void draw(GL10 gl, int textureNo){
		if (gl instanceof GL11){
			// client-side arrays below, not the buffer the caller left bound
			((GL11) gl).glBindBuffer(GL11.GL_ARRAY_BUFFER, 0);
		}
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textureNo);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertices);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, textureCoords);
		// Four strip vertices make two triangles that cover the square.
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
	}
}
