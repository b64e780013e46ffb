/*
 * Fills a triangle as a translucent mesh inside a scene2d stage, using a shader pair loaded from
 * internal files. The constructor copies the triangle's corners into a static three-vertex mesh
 * and picks a fill color. draw pauses the SpriteBatch, renders only while shown, and then reopens
 * the batch. destroy frees the mesh and shader, and the actor must not draw after that.
 */
package com.zenvonia.thief.entities.common;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.VertexAttributes.Usage;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;

public class KTriangleArea extends Actor{
	public static final int COLOR_GREEN = 1;
	public static final int COLOR_RED = 2;
	
	/**
	 * Holds three vertices of x, y and z; only x and y are written, so every z stays 0.
	 */
	private float vertexs[] = new float[] { 0, 0,
            0, 0,
            0, 0,
            0, 0,
            0};  
    short[] indices = new short[] {0, 1, 2};  
    private boolean isShow;
    private Camera camera ;
    private ShaderProgram shader ;
    private Mesh mesh;
    private Color color;
    
	public KTriangleArea(KTriangle tri, Camera camera, int colorType){
		isShow = false;
		
		this.camera = camera;
		
		String vertexShader = Gdx.files.internal("data/shader/green_vertex.glsl").readString();
		String fragmentShader = Gdx.files.internal("data/shader/green_fragment.glsl").readString();
		shader = new ShaderProgram(vertexShader, fragmentShader);
		
		mesh = new Mesh(true, 3, 3, new VertexAttribute(Usage.Position, 3, "a_position"));
		Vector2 tmpPoint = tri.getA();
		// Each corner is shifted by -240 on x and -400 on y, so (300, 500) becomes (60, 100).
		vertexs[0] = tmpPoint.x - 240.0F; vertexs[1] = tmpPoint.y - 400F;
		tmpPoint = tri.getB();
		vertexs[3] = tmpPoint.x - 240.0F; vertexs[4] = tmpPoint.y - 400F;
		tmpPoint = tri.getC();
		vertexs[6] = tmpPoint.x - 240.0F; vertexs[7] = tmpPoint.y - 400F;
		mesh.setVertices(vertexs);
		mesh.setIndices(indices);
		
		// Any other type falls back to opaque white.
		if(colorType == COLOR_GREEN){
			color = new Color(0.234F, 0.63F, 0.26F, 0.35F);
		}else if(colorType == COLOR_RED){
			color = new Color(0.769F, 0.208F, 0.208F, 0.5F);
		}else{
			color = new Color(1.0F, 1.0F, 1.0F, 1.0F);
		}
	}
	public void show(){
		isShow = true;
	}
	
	public void hide(){
		isShow = false;
	}
	
	@Override
	public void draw (SpriteBatch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);
		
		// The batch is ended so the mesh, with its own shader and blend state, does not interleave
		// with batched sprites. It is begun again because the stage expects it open.
		batch.end();
		render();
		batch.begin();
	}
	
	public void render(){
		if(isShow){
			Gdx.gl20.glEnable(GL20.GL_BLEND);
	        // This is additive blending: the source color, scaled by its alpha, is added to the
	        // existing pixels.
	        Gdx.gl20.glBlendFunc(GL20.GL_SRC_ALPHA,GL20.GL_ONE);
	        shader.begin();
	        shader.setUniformMatrix("u_worldView", camera.projection);
	        shader.setUniformf("u_color", color);
	        mesh.render(shader, GL20.GL_TRIANGLES);
	        shader.end();
		}
    }
	
	public void destroy(){
		 mesh.dispose();
	     shader.dispose();
	}
}
