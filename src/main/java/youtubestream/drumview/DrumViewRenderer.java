/*
 * Draws an OpenGL ES 1.1 frame on a GLSurfaceView. Each frame clears the screen to blue, draws a
 * four-vertex triangle strip from two buffer objects, then issues a GLHelper draw with a texture
 * decoded from a drawable. onSurfaceCreated fills the vbo, mTextureNo and mGLHelper fields and
 * sets blending and texture state. onSurfaceChanged sets a pixel-space orthographic projection.
 * onDrawFrame reads those fields, so it depends on GLSurfaceView calling onSurfaceCreated before
 * any frame.
 */
package youtubestream.drumview;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;
import android.opengl.GLUtils;

import com.facebook.android.R;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

import youtubestream.main.MainActivity;
import youtubestream.opengl.GLHelper;

public class DrumViewRenderer implements GLSurfaceView.Renderer {

	/**
	 * Buffer object names: index 0 holds the quad's vertex positions and index 1 its element
	 * indices.
	 */
	int[] vbo;
	int mTextureNo;
	GLHelper mGLHelper;
	
	@Override
	public void onDrawFrame(GL10 gl) {
		GL11 gl11 = (GL11)gl;
		gl11.glClearColor(0f, 0f, 1f, 1f);
	    gl11.glClear(GL10.GL_COLOR_BUFFER_BIT |  GL10.GL_DEPTH_BUFFER_BIT);
	    gl11.glMatrixMode(GL10.GL_MODELVIEW);
	    gl11.glLoadIdentity();
	    gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, vbo[0]);
	    // With a buffer bound to GL_ARRAY_BUFFER, the last argument is a byte offset into that
	    // buffer, not client memory; positions are tightly packed xyz floats.
	    gl11.glVertexPointer(3, GL10.GL_FLOAT, 0, 0);
	    gl11.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, vbo[1]);
	    // Four indices drawn as a strip give two triangles, vertices 0-1-2 and 1-2-3.
	    gl11.glDrawElements(GL11.GL_TRIANGLE_STRIP, 4, GL11.GL_UNSIGNED_SHORT, 0);
	    
	    mGLHelper.draw(gl, mTextureNo);
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		GL11 gl11 = (GL11)gl;
		
	    gl11.glViewport(0, 0, width, height);
	    
	    gl11.glMatrixMode(GL10.GL_PROJECTION);
        
        gl11.glLoadIdentity();
        // Top is 0 and bottom is height, so one unit is one pixel and y grows downward; the
        // square's corner at (10,10) sits near the top-left.
        gl11.glOrthof(0, width, height, 0, 0.5f, -0.5f);
        
        resetCamera(gl);
	}

	private void resetCamera(GL10 gl) {
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
		GLU.gluLookAt(gl, 0, 0, 0, 0, 0, 0, 0, 1, 0);
	}
	
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		GL11 gl11 = (GL11) gl;
		
		//define elements for polygon(square)
		final float[] squareCoords = { 10, 10, 0,
	            100, 10, 0,
	            0, 100, 0,
	            100, 100, 0};
		//define vertex array 
		FloatBuffer vertices = FloatBuffer.wrap(squareCoords);
		short[] indexStride = {0, 1, 2, 3};
		ShortBuffer indices = ShortBuffer.wrap(indexStride);
		
        vbo = new int[2];
        gl11.glGenBuffers(2, vbo, 0);
        
        gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, vbo[0]);
        // Sizes are in bytes: 12 floats times 4 is 48 here, and 4 shorts times 2 is 8 for the
        // indices below.
        gl11.glBufferData(GL11.GL_ARRAY_BUFFER, squareCoords.length*4, vertices, GL11.GL_STATIC_DRAW);
        gl11.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, vbo[1]);
        gl11.glBufferData(GL11.GL_ELEMENT_ARRAY_BUFFER, indexStride.length*2, indices, GL11.GL_STATIC_DRAW);
        
        // Enabled once here and never disabled, so onDrawFrame can source vertices without
        // enabling it again.
        gl11.glEnableClientState(GL11.GL_VERTEX_ARRAY);
        
        //prepare texture
        Bitmap image = BitmapFactory.decodeResource(MainActivity.mainActivity.getResources(), R.drawable.gltest);
        int textureNo[] = new int[1];
        gl11.glGenTextures(1, textureNo, 0);
        gl11.glBindTexture(GL10.GL_TEXTURE_2D, textureNo[0]);
        GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, image, 0);

        mTextureNo = textureNo[0];
        
        mGLHelper = new GLHelper();
        
        // Runs while the new texture is still bound, so the wrap and filter parameters set in
        // glInitialize apply to mTextureNo.
        this.glInitialize(gl11);
	}
	
	private void glInitialize(GL10 gl) {
        // OpenGL初期設定
        // アルファブレンド（透過処理）を設定
        gl.glEnable(GL10.GL_ALPHA_TEST);
        gl.glEnable(GL10.GL_BLEND);
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        
        // テクスチャ設定
        gl.glEnable(GL10.GL_TEXTURE_2D);
        // テクスチャ環境色設定 テクスチャ色 * Maths::clamp(frag, 0.0f, 1.0f)の色がそのピクセルの色となる
        gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);
        // テクスチャラップ モードを指定
        // GL_TEXTURE_WRAP_S : 画像＝＞画面 横向き フィルモード
        gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_REPEAT);
        // GL_TEXTURE_WRAP_T : 画像＝＞画面 縦向き フィルモード
        gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_REPEAT);
        // ターゲットは GL_TEXTURE_2D, テクスチャが描画サイズよりも大きい場合
        // テクスチャの色情報の重み付け平均値をテクセルに割り当てる
        gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
        // ターゲットは GL_TEXTURE_2D, テクスチャが描画サイズよりも小さい場合
        // テクスチャの色情報の重み付け平均値をテクセルに割り当てる
        gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
	}
}
